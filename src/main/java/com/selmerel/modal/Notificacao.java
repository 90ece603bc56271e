/*
 * A notification row mapped by ORMLite to the table "notificacao". It holds a generated int id, a
 * title, a text and a date.
 */
package com.selmerel.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "notificacao")
public class Notificacao {

    /**
     * The database assigns the id on insert; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String titleNotificacao;
    @DatabaseField
    private String textoNotificacao;
    @DatabaseField(columnName = "dataNotificacao")
    private Date dataNotificacao;

    /**
     * ORMLite uses this no-argument constructor to build an object when it reads a row.
     */
    public Notificacao() {
    }

    public Notificacao(String titleNotificacao, String textoNotificacao, Date dataNotificacao) {
        this.titleNotificacao = titleNotificacao;
        this.textoNotificacao = textoNotificacao;
        this.dataNotificacao = dataNotificacao;
    }

    public String getTitleNotificacao() {
        return titleNotificacao;
    }

    public String getTextoNotificacao() {
        return textoNotificacao;
    }
}
