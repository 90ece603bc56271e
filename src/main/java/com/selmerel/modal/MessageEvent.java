/*
 * An immutable pair of ints, count and tipo, fixed by the constructor.
 */
package com.selmerel.modal;

public class MessageEvent {

    private int count;
    private int tipo;

    public MessageEvent(int count, int tipo) {
        this.count = count;
        this.tipo = tipo;
    }

    public int getCount() {
        return count;
    }

    public int getTipo() {
        return tipo;
    }
}
