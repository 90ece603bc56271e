/*
 * Checks that RemoverAcentos.remover strips accents and cedillas from letters while keeping their
 * case, the spaces and all other characters.
 */
package com.selmerel.extras;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoverAcentosTest {

    @Test
    public void removeAcentos() {
        assertEquals("Iluminacao Publica e agua", RemoverAcentos.remover("Iluminação Pública é água"));
        assertEquals("MANIFESTACOES OTICA", RemoverAcentos.remover("MANIFESTAÇÕES ÓTICA"));
    }
}
