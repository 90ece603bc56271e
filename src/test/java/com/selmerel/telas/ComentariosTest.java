/*
 * Drives TelaComentarios under Robolectric against a database seeded from JSON, and checks what
 * the comment list shows and what sending a comment writes. Each test seeds data with banco, signs
 * in with login, builds the screen for report s1 with mStatus 0, and runs pending work with idle.
 * The list is read back by binding every adapter row in linhas and comparing the result with the
 * ordered strings that esperadas builds. abrirDoze seeds twelve comments, so the first page holds
 * ten and scrolling to the end loads the older two.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.Teste;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.login;
import static com.selmerel.Teste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The conversation on report s1 of user u1. */
@RunWith(RobolectricTestRunner.class)
public class ComentariosTest {

    /**
     * Set by abrir, and every view lookup goes through it, so abrir or abrirDoze must run first.
     */
    private TelaComentarios tela;

    private void abrir(String json) throws Exception {
        banco(json);
        login();
        // setup() runs create, start and resume with a visible layout, and the extras select
        // report s1 with status 0.
        tela = Robolectric.buildActivity(TelaComentarios.class, new Intent(RuntimeEnvironment.getApplication(), TelaComentarios.class)
                .putExtra("idServico", "s1").putExtra("mStatus", 0)).setup().get();
        // Runs the database callbacks the screen queued, so the rows exist before any assertion.
        idle();
    }

    /** "title:body" of every row, each bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    private List<String> linhas() {
        RecyclerView rv = tela.findViewById(R.id.rv_list1);
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Binding by hand, instead of reading laid-out child views, covers rows that are off
            // screen, so the list always has getItemCount entries.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            l.add(((TextView) h.itemView.findViewById(R.id.row_title)).getText() + ":"
                    + ((TextView) h.itemView.findViewById(R.id.row_body)).getText());
        }
        return l;
    }

    private static String esperadas(int de, int ate) {
        List<String> l = new ArrayList<>();
        for (int i = de; i >= ate; i--) {
            // Counts down, so the newest comes first: esperadas(12, 10) gives [Atendimento:m12,
            // <user name>:m11, <user name>:m10]. Only m12, the staff comment, has the Atendimento
            // title.
            l.add((i == 12 ? "Atendimento" : "Ana Lima") + ":m" + i);
        }
        return l.toString();
    }

    /** Twelve comments of u1 (the newest a staff reply) on the open report s1. */
    private void abrirDoze() throws Exception {
        StringBuilder c = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Keys c01 to c12 are one minute apart, so c12 is the newest. Only c12 comes from adm
            // and carries tipo true.
            c.append(String.format("'c%02d':{'id_user':'%s','comment':'m%d','timestamp':%d%s},", i, i == 12 ? "adm" : "u1", i,
                    1700000000000L + i * 60000L, i == 12 ? ",'tipo':true" : ""));
        }
        // Drops the comma left after the last entry so the JSON object is valid.
        c.setLength(c.length() - 1);
        abrir("{'users':{'u1':{'nome':'Ana Lima'}},'servicos':{'s1':{'status':0}},'comentarios':{'u1':{'s1':{" + c + "}}}}");
    }

    @Test
    public void dezMaisNovasDepoisAsAntigasEComentarioPostado() throws Exception {
        abrirDoze();
        // The ten newest comments, m12 down to m3, form the first page.
        assertEquals(esperadas(12, 3), linhas().toString());

        RecyclerView rv = tela.findViewById(R.id.rv_list1);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Scrolling to the last row asks for the next page. The two idle passes run the queued
        // work before m2 and m1 are expected.
        idle();
        idle();
        assertEquals(esperadas(12, 1), linhas().toString());

        EditText campo = tela.findViewById(R.id.editText2);
        campo.setText("Olá");
        tocar(tela, R.id.send_comment);
        String key = null;
        // Seeded keys are c followed by two digits, so the one key that does not match is the
        // comment just sent.
        for (DataSnapshot d : ler("comentarios/u1/s1").getChildren()) {
            if (!d.getKey().matches("c\\d\\d")) {
                key = d.getKey();
                assertEquals("u1 Olá", d.child("id_user").getValue() + " " + d.child("comment").getValue());
                assertTrue(d.child("timestamp").getValue() instanceof Long);
            }
        }
        // The same key is marked true under count_mg, and both sync fields must hold numeric
        // timestamps.
        assertEquals(true, ler("servicos/s1/count_mg/" + key).getValue());
        assertTrue(ler("servicos/s1/sync_resolvedor").getValue() instanceof Long);
        assertTrue(ler("servicos_per_municipes/u1/s1/sync").getValue() instanceof Long);
        assertEquals("", campo.getText().toString());
        // Row 0 is the newest, so the sent comment must appear at the top under the user's name.
        assertEquals("Ana Lima:Olá", linhas().get(0));
    }

    @Test
    public void paginaOfflineNaoDeixaALinhaDeCarregarEPaginaDepois() throws Exception {
        abrirDoze();
        RecyclerView rv = tela.findViewById(R.id.rv_list1);
        // While offline, scrolling to row 9, the last row of the first page, must not bring in the
        // older page.
        Teste.conectado(false);
        rv.scrollToPosition(9);
        idle();
        idle();
        assertEquals(esperadas(12, 3), linhas().toString());
        Teste.conectado(true);
        // Scrolling away and back after reconnecting asks again, and this time m2 and m1 arrive.
        rv.scrollToPosition(0);
        idle();
        rv.scrollToPosition(9);
        idle();
        idle();
        assertEquals(esperadas(12, 1), linhas().toString());
    }

    /** Leaving within the first second: no live listener is left on the stand-in. */
    @Test
    public void sairNoPrimeiroSegundoNaoDeixaOuvintes() throws Exception {
        banco("{'servicos':{'s1':{'status':0}}}");
        login();
        // Drives the whole lifecycle with no idle between the steps, so the check below sees
        // whatever destroy left registered.
        Robolectric.buildActivity(TelaComentarios.class, new Intent(RuntimeEnvironment.getApplication(), TelaComentarios.class)
                .putExtra("idServico", "s1").putExtra("mStatus", 0)).create().start().resume().pause().stop().destroy();
        idle();
        // Reads the private registros list of the shared FirebaseDatabase instance by reflection
        // and expects it to be empty.
        Field registros = FirebaseDatabase.class.getDeclaredField("registros");
        registros.setAccessible(true);
        assertEquals(0, ((List<?>) registros.get(FirebaseDatabase.getInstance())).size());
    }

    @Test
    public void statusUmEscondeAEntradaEConversaVaziaMostraSeuBotao() throws Exception {
        // No comentarios are seeded, so the conversation is empty.
        abrir("{'servicos':{'s1':{'status':1}}}");
        // Status 1 shows not_message and hides the input row, while the empty list shows
        // button_vazio.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.not_message).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.edit_message).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.button_vazio).getVisibility());
    }
}
