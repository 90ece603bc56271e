/*
 * A user profile with an id, a name, an email, a notification flag, a CPF and a phone. TelaValidar
 * builds it from stored JSON with Gson.
 */
package com.selmerel.modal;

public class User {

    private String id;
    private String nome;
    private String email;
    private boolean notificacao;
    /**
     * cpf and telefone have getters but no setters here, so they get values only through
     * field-level mapping such as Gson's.
     */
    private String cpf;
    private String telefone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNotificacao(boolean notificacao) {
        this.notificacao = notificacao;
    }

    public String getCpf() {
        return cpf;
    }

    public String getTelefone() {
        return telefone;
    }
}
