/*
 * An entry of a flat list that is either a section header or a row holding a Problema. Each
 * factory sets only its own field, so getProblema is null for a section and getSection is null for
 * a row.
 */
package com.selmerel.modal;

public class SectionOrRow {

    /**
     * This defaults to false, which marks a section; only createRow sets it.
     */
    private boolean isRow;
    private String section;
    private Problema problema;

    public static SectionOrRow createSection(String section) {
        SectionOrRow item = new SectionOrRow();
        item.section = section;
        return item;
    }

    public static SectionOrRow createRow(Problema problema) {
        SectionOrRow item = new SectionOrRow();
        item.isRow = true;
        item.problema = problema;
        return item;
    }

    public boolean isRow() {
        return isRow;
    }

    public String getSection() {
        return section;
    }

    public Problema getProblema() {
        return problema;
    }
}
