/*
 * A coupon with a title, a subtitle, a validity value, a timestamp, an image, a description,
 * address parts and a phone. Coupons are ordered newest first by timestamp. Description, street,
 * number, district, state, city and phone have setters but no getters in this class, so once
 * stored they can't be read back here.
 */
package com.selmerel.modal;

public class Cupom implements Comparable<Cupom> {

    private String key;
    private String title;
    private String sub_title;
    /**
     * A long value. The code gives it no unit, and it plays no part in the ordering.
     */
    private long validade;
    private long timestamp;
    private String imagem;
    private String descricao;
    private String rua;
    /**
     * The number is kept as text, unlike Endereco's int number.
     */
    private String numero;
    private String bairro;
    private String estado;
    private String cidade;
    private String telefone;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public long getValidade() {
        return validade;
    }

    public void setValidade(long validade) {
        this.validade = validade;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    @Override
    public int compareTo(Cupom outro) {
        // This gives descending timestamp order. With this at 5 and outro at 9, Long.compare(9, 5)
        // = 1 places outro first.
        return Long.compare(outro.getTimestamp(), timestamp);
    }
}
