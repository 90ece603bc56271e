/*
 * A mutable service record with a key, a name, an int status and a timestamp. The status codes
 * aren't defined in this class.
 */
package com.selmerel.modal;

public class Servico {

    private String key;
    private String nome;
    private int status;
    private long timestamp;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
