/*
 * Checks the natural order the model classes give to Collections.sort: problems and categories by
 * name, and comments and coupons by timestamp with the newest first.
 */
package com.selmerel.modal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OrdenacaoTest {

    @Test
    public void problemasECategoriasPorNome() {
        List<Problema> p = new ArrayList<>(Arrays.asList(problema("buraco"), problema("Lixo"), problema("iluminação")));
        // Case is ignored here: a plain String order would put "Lixo" first, since capital L sorts
        // before lowercase b.
        Collections.sort(p);
        assertEquals("buraco", p.get(0).getNome());
        assertEquals("iluminação", p.get(1).getNome());
        assertEquals("Lixo", p.get(2).getNome());

        List<Categoria> c = new ArrayList<>();
        for (String nome : new String[]{"Saúde", "Óticas", "alimentação", "Beleza"}) {
            Categoria categoria = new Categoria();
            categoria.setNome(nome);
            c.add(categoria);
        }
        // Accents are ignored too: "Óticas" lands before "Saúde" even though Ó sorts after S by
        // character code.
        Collections.sort(c);
        assertEquals("alimentação", c.get(0).getNome());
        assertEquals("Óticas", c.get(2).getNome());
        assertEquals("Saúde", c.get(3).getNome());
    }

    @Test
    public void comentariosECuponsMaisNovosPrimeiro() {
        List<Comentario> m = new ArrayList<>();
        List<Cupom> c = new ArrayList<>();
        // The timestamps go in out of order, and each one is set on one comment and one coupon.
        for (long t : new long[]{1500000000000L, 1700000000000L, 1600000000000L}) {
            Comentario comentario = new Comentario();
            comentario.setTimestamp(t);
            m.add(comentario);
            Cupom cupom = new Cupom();
            cupom.setTimestamp(t);
            c.add(cupom);
        }
        Collections.sort(m);
        Collections.sort(c);
        // The order is descending for both types: 1700000000000 first and 1500000000000 last.
        assertEquals(1700000000000L, m.get(0).getTimestamp());
        assertEquals(1500000000000L, m.get(2).getTimestamp());
        assertEquals(1700000000000L, c.get(0).getTimestamp());
        assertEquals(1500000000000L, c.get(2).getTimestamp());
    }

    private static Problema problema(String nome) {
        return new Problema(1, "id", nome, false, null, null, false, true, null);
    }
}
