/*
 * A serializable address that goes from screen to screen in Intent extras. It holds the id and
 * name of a problem, the street, number, district, city, state, latitude and longitude. TelaMapa
 * fills the location fields from a geocoded address before passing the object on.
 */
package com.selmerel.modal;

import java.io.Serializable;

public class Endereco implements Serializable {

    private String idProblema;
    private String nomeProblema;
    private String mRua;
    /**
     * -1 marks a missing house number. TelaMapa shows "s/n" for it and resets the field to -1
     * before each parse.
     */
    private int mNumero = -1;
    private String mBairro;
    private String mCidade;
    private String mEstado;
    /**
     * Latitude and longitude default to 0.0 until TelaMapa sets them.
     */
    private double mLat;
    private double mLng;

    public void setIdProblema(String idProblema) {
        this.idProblema = idProblema;
    }

    public void setNomeProblema(String nomeProblema) {
        this.nomeProblema = nomeProblema;
    }

    public String getmRua() {
        return mRua;
    }

    public void setmRua(String mRua) {
        this.mRua = mRua;
    }

    public int getmNumero() {
        return mNumero;
    }

    public void setmNumero(int mNumero) {
        this.mNumero = mNumero;
    }

    public String getmBairro() {
        return mBairro;
    }

    public void setmBairro(String mBairro) {
        this.mBairro = mBairro;
    }

    public String getmCidade() {
        return mCidade;
    }

    public void setmCidade(String mCidade) {
        this.mCidade = mCidade;
    }

    public String getmEstado() {
        return mEstado;
    }

    public void setmEstado(String mEstado) {
        this.mEstado = mEstado;
    }

    public double getmLat() {
        return mLat;
    }

    public void setmLat(double mLat) {
        this.mLat = mLat;
    }

    public double getmLng() {
        return mLng;
    }

    public void setmLng(double mLng) {
        this.mLng = mLng;
    }
}
