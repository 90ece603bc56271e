/*
 * Drives MainActivity's bottom-bar tabs under Robolectric after seeding the database and signing
 * in. abrir loads the JSON, signs in and builds the activity, in that order, then drains pending
 * work; the row helpers forward to the shared Teste helpers with this activity. Tests tap a tab,
 * read the text of one view id in each list row, and tap a row to check the started screen and its
 * extras. The settings test also writes suggestions and reads them back from the database.
 */
package com.selmerel.fragments;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerel.R;
import com.selmerel.Teste;
import com.selmerel.modal.Noticia;
import com.selmerel.modal.Problema;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaComentarios;
import com.selmerel.telas.TelaMapa;
import com.selmerel.telas.TelaNoticia;
import com.selmerel.telas.TelaPrivacidade;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of MainActivity as a signed-in user taps them, on data in the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AbasTest {

    /**
     * The controller is kept so one test can pause, stop and destroy the activity mid-write.
     */
    private ActivityController<MainActivity> controle;
    private MainActivity activity;

    /**
     * The data and the sign-in must both exist before setup runs the activity's creation.
     */
    private void abrir(String json) throws Exception {
        banco(json);
        login();
        controle = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controle.get();
        idle();
    }

    private void tocar(int id) {
        Teste.tocar(activity, id);
    }

    private List<String> linhas(int rv, int text) {
        return Teste.linhas(activity, rv, text);
    }

    private Intent tocarLinha(int rv, int pos) {
        return Teste.tocarLinha(activity, rv, pos);
    }

    /**
     * These are three services with statuses 0, 2 and 1, all listed under u1 (the user id the
     * suggestion test sees as signed in). Only the 1700000000000 and 1705000000000 services carry
     * a sync time, 1720000000000 and 1715000000000.
     */
    private static final String SERVICOS = "'problemas':{'p1':{'nome':'Buraco'},'p2':{'nome':'Lixo'}},"
            + "'servicos':{'20231700000000000':{'status':0,'id_problema':'p1','timestamp':1700000000000},"
            + "'20241710000000000':{'status':2,'id_problema':'p2','timestamp':1710000000000},"
            + "'20231705000000000':{'status':1,'id_problema':'p1','timestamp':1705000000000}},"
            + "'servicos_per_municipes':{'u1':{'20231700000000000':{'timestamp':1700000000000,'sync':1720000000000},"
            + "'20241710000000000':{'timestamp':1710000000000},"
            + "'20231705000000000':{'timestamp':1705000000000,'sync':1715000000000}}}";

    @Test
    public void relatadosNewestFirstAndTapOpensConversation() throws Exception {
        abrir("{" + SERVICOS + "}");
        tocar(R.id.tab2);
        // Relatados lists all three by timestamp descending: 1710000000000 (Lixo), 1705000000000,
        // then 1700000000000.
        assertEquals("[Lixo, Buraco, Buraco]", linhas(R.id.rv_lista, R.id.row_nome).toString());
        // Each protocol is the service key formatted the same way as Util.formatProtocolo.
        assertEquals("[Protocolo: 2024.1710.00000, Protocolo: 2023.1705.00000, Protocolo: 2023.1700.00000]",
                linhas(R.id.rv_lista, R.id.row_protocolo).toString());
        // Statuses 2 and 1 both show Finalizado, and status 0 shows Em aberto.
        assertEquals("[Finalizado, Finalizado, Em aberto]", linhas(R.id.rv_lista, R.id.row_status).toString());
        // Position 2 is the oldest service; its key and its status 0 travel to TelaComentarios as
        // extras.
        Intent i = tocarLinha(R.id.rv_lista, 2);
        assertEquals(TelaComentarios.class.getName(), i.getComponent().getClassName());
        assertEquals("20231700000000000", i.getStringExtra("idServico"));
        assertEquals(0, i.getIntExtra("mStatus", -1));
    }

    @Test
    public void mensagensOnlyWithSyncLatestFirst() throws Exception {
        abrir("{" + SERVICOS + "}");
        tocar(R.id.tab3);
        // Mensagens keeps only the two services with a sync time and orders them by that time, not
        // by timestamp. Sync 1720000000000 puts the 1700000000000 service ahead of the
        // 1705000000000 one, whose sync is 1715000000000.
        assertEquals("[Buraco, Buraco]", linhas(R.id.rv_lista, R.id.row_nome).toString());
        assertEquals("[Em aberto, Finalizado]", linhas(R.id.rv_lista, R.id.row_status).toString());
        // Row 1 is therefore the 1705000000000 service, with status 1.
        Intent i = tocarLinha(R.id.rv_lista, 1);
        assertEquals("20231705000000000", i.getStringExtra("idServico"));
        assertEquals(1, i.getIntExtra("mStatus", -1));
    }

    @Test
    public void noticiasNewestFirstAndTapOpensTheNews() throws Exception {
        abrir("{'noticias':{'n1':{'title':'Velha','descricao':'a','timestamp':1600000000000},"
                + "'n2':{'title':'Nova','descricao':'b','timestamp':1700000000000,'url_photo':'http://x/y.jpg'}}}");
        tocar(R.id.tab4);
        // News is ordered by timestamp descending, so Nova (1700000000000) comes before Velha
        // (1600000000000).
        assertEquals("[Nova, Velha]", linhas(R.id.rv_lista, R.id.row_title).toString());
        Intent i = tocarLinha(R.id.rv_lista, 1);
        assertEquals(TelaNoticia.class.getName(), i.getComponent().getClassName());
        // The tapped item travels whole as a Serializable extra and keeps its title and timestamp.
        Noticia n = (Noticia) i.getSerializableExtra("noticia");
        assertEquals("Velha", n.getTitle());
        assertEquals(1600000000000L, n.getTimestamp());
    }

    @Test
    public void ajustesShowsProfileAndOpensPrivacyAndSuggestion() throws Exception {
        // The name and e-mail checked below are not in the seeded tree, so they come from login().
        abrir("{}");
        tocar(R.id.tab5);
        assertEquals("Ana Lima", ((TextView) activity.findViewById(R.id.ajustes_nome)).getText().toString());
        assertEquals("ana@ex.org", ((TextView) activity.findViewById(R.id.ajustes_email)).getText().toString());
        tocar(R.id.ajustes_privacidade);
        // The privacy link starts TelaPrivacidade, which is read back as the next started
        // activity.
        assertEquals(TelaPrivacidade.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tocar(R.id.ajustes_sugestao);
        // The suggestion entry replaces the fragment in R.id.content instead of starting an
        // activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SugestaoFragment);
        EditText campo = activity.findViewById(R.id.input_sugestao);
        // Sending with an empty field puts the campo_invalido error on it and writes nothing.
        tocar(R.id.sugestao_enviar);
        assertEquals(activity.getString(R.string.campo_invalido), campo.getError().toString());

        campo.setText("Mais árvores");
        tocar(R.id.sugestao_enviar);
        List<String> lidas = new ArrayList<>();
        for (DataSnapshot d : ler("sugestao").getChildren()) {
            lidas.add(d.child("id_user").getValue(String.class) + ":" + d.child("descricao").getValue(String.class));
        }
        // Each suggestion is stored under its own key below sugestao, together with the user id.
        assertEquals("[u1:Mais árvores]", lidas.toString());
        // The field is cleared after a successful send.
        assertEquals("", campo.getText().toString());

        campo.setText("Mais bancos"); // the screen is left before the write is confirmed
        activity.findViewById(R.id.sugestao_enviar).performClick();
        // Destroying the activity right after the click must not drop the pending write, so the
        // count still reaches 2.
        controle.pause().stop().destroy();
        assertEquals(2, ler("sugestao").getChildrenCount());
    }

    @Test
    public void relatarListsSectionsAndSearchIgnoresCaseAndAccents() throws Exception {
        abrir("{'problemas':{'p1':{'nome':'Buraco na rua','ativo':true},'p2':{'nome':'Iluminação pública','ativo':true,'geo':true},"
                + "'p3':{'nome':'Coleta','ativo':false}},'links':{'l1':{'nome':'Portal','url':'https://ex.org'}}}");
        // There are three sections, each headed by a row with a # prefix: the club with its Cupons
        // row, the active problems only (p3 has ativo false), and the links.
        assertEquals("[# CLUBE DE DESCONTOS, Cupons, # MANIFESTAÇÕES, Buraco na rua, Iluminação pública, # LINKS ÚTEIS, Portal]",
                linhas(R.id.rv_problemas, R.id.row_nome).toString());
        // The query typed next differs from the name in case and in the accent on the A, yet it
        // still matches, so search ignores both.
        tocar(R.id.action_search);
        ((EditText) activity.findViewById(R.id.search_src_text)).setText("ILUMINACÃO");
        idle();
        assertEquals("[Iluminação pública]", linhas(R.id.rv_problemas, R.id.row_nome).toString());
        // Position 0 of the filtered list is the match, and it is sent whole to TelaMapa as
        // mProblema.
        Intent i = tocarLinha(R.id.rv_problemas, 0);
        assertEquals(TelaMapa.class.getName(), i.getComponent().getClassName());
        assertEquals("p2", ((Problema) i.getSerializableExtra("mProblema")).getId());
    }

    @Test
    public void relatarOfflineShowsSnackbarAndPullRefreshes() throws Exception {
        // Connectivity is turned off before the activity is built, so the very first load sees no
        // connection.
        Teste.conectado(false);
        abrir("{'problemas':{'p1':{'nome':'Buraco na rua','ativo':true}}}");
        // The snackbar's text view is found by the Material library's own id.
        TextView aviso = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.sem_conexao), aviso.getText().toString());

        Teste.conectado(true);
        RelatarFragment aba = (RelatarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // onRefresh is called directly, as a pull-to-refresh would, after connectivity returns.
        aba.onRefresh();
        idle();
        assertEquals("[# CLUBE DE DESCONTOS, Cupons, # MANIFESTAÇÕES, Buraco na rua]", linhas(R.id.rv_problemas, R.id.row_nome).toString());
    }
}
