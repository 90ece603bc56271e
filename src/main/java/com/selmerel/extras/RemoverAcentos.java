/*
 * Removes accents: NFD splits each letter into its base and combining marks, and the marks are
 * deleted, so "ação" gives "acao".
 */
package com.selmerel.extras;

import java.text.Normalizer;

public class RemoverAcentos {

    public static String remover(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
