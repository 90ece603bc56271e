/*
 * The description of a problem that can be reported: a type, an id, a name, a link flag and URL,
 * an app label, geo and photo flags, and a logo. It is immutable after construction and
 * serializable, so it can travel in Intent extras. Problems are ordered by name with Brazilian
 * Portuguese collation.
 */
package com.selmerel.modal;

import java.text.Collator;
import java.util.Locale;

import java.io.Serializable;

public class Problema implements Serializable, Comparable<Problema> {

    private int tipo;
    private String id;
    private String nome;
    private boolean link;
    private String url;
    private String labelApp;
    /**
     * geo and photo are Boolean objects, unlike the primitive link. They may be null, and unboxing
     * a null one throws.
     */
    private Boolean geo;
    private Boolean photo;
    private String logo;

    public Problema(int tipo, String id, String nome, boolean link, String url, String labelApp, Boolean geo, Boolean photo, String logo) {
        this.tipo = tipo;
        this.id = id;
        this.nome = nome;
        this.link = link;
        this.url = url;
        this.labelApp = labelApp;
        this.geo = geo;
        this.photo = photo;
        this.logo = logo;
    }

    public int getTipo() {
        return tipo;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public boolean getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public String getLabelApp() {
        return labelApp;
    }

    public Boolean getGeo() {
        return geo;
    }

    public Boolean getPhoto() {
        return photo;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int compareTo(Problema outro) {
        // Names compare by locale rules, so "Ônibus" sorts among the "O" names.
        return Collator.getInstance(new Locale("pt", "BR")).compare(nome, outro.getNome());
    }
}
