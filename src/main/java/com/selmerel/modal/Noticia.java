/*
 * A serializable news item with a title, a description, a photo URL and a long timestamp. Being
 * Serializable lets it travel in Intent extras.
 */
package com.selmerel.modal;

import java.io.Serializable;

public class Noticia implements Serializable {

    private String title;
    private String descricao;
    private String url_photo;
    /**
     * The code doesn't set the unit of this value.
     */
    private long timestamp;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
