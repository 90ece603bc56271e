/*
 * A category with an id and a name; categories are ordered by name using Brazilian Portuguese
 * collation, so accented names sort among their base letters and not after "z" as plain character
 * codes would.
 */
package com.selmerel.modal;

import java.text.Collator;
import java.util.Locale;

public class Categoria implements Comparable<Categoria> {

    private String id;
    private String nome;

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public int compareTo(Categoria outra) {
        // The collator's default strength ranks base letters first, so "Água" sorts next to "agua"
        // and before "banco".
        return Collator.getInstance(new Locale("pt", "BR")).compare(nome, outra.getNome());
    }
}
