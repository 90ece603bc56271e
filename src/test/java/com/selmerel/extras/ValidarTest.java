/*
 * Checks Validar's rules for CPF check digits, e-mail form and matching password pairs.
 */
package com.selmerel.extras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidarTest {

    @Test
    public void cpf() {
        assertTrue(Validar.CPF("52998224725"));
        assertTrue(Validar.CPF("11144477735"));
        assertFalse(Validar.CPF("52998224726"));
        // Changing only the last digit (726) or only the first check digit (715) makes a valid
        // number fail.
        assertFalse(Validar.CPF("52998224715"));
        // All-equal digits pass the check-digit arithmetic, since both digits compute to 1, so
        // rejecting 11111111111 needs a separate repeated-digit rule.
        assertFalse(Validar.CPF("11111111111"));
        // Ten digits are rejected whatever their values.
        assertFalse(Validar.CPF("5299822472"));
    }

    @Test
    public void email() {
        assertTrue(Validar.Email("maria.silva@exemplo.com.br"));
        assertFalse(Validar.Email("maria.silva@exemplo"));
        assertFalse(Validar.Email("maria silva@exemplo.com"));
    }

    @Test
    public void senha() {
        assertTrue(Validar.Senha("abc123", "abc123"));
        assertFalse(Validar.Senha("abc123", "abc124"));
    }
}
