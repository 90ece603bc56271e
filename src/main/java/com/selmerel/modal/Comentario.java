/*
 * A comment record with a key, a title, a photo URL, a body, a timestamp and a boolean tipo.
 * Comments are ordered newest first by timestamp.
 */
package com.selmerel.modal;

public class Comentario implements Comparable<Comentario> {

    private String key;
    private String title;
    private String url_photo;
    private String body;
    private long timestamp;
    /**
     * This class has a setter for tipo but no getter.
     */
    private boolean tipo;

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

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTipo(boolean tipo) {
        this.tipo = tipo;
    }

    @Override
    public int compareTo(Comentario outro) {
        // The arguments are swapped to give descending order. With this at 100 and outro at 200,
        // the result is Long.compare(200, 100) = 1, so the one at 200 comes first.
        return Long.compare(outro.getTimestamp(), timestamp);
    }
}
