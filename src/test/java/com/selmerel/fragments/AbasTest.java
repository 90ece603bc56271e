package com.selmerel.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.Noticia;
import com.selmerel.modal.Problema;
import com.selmerel.telas.MainActivity;
import com.selmerel.telas.TelaComentarios;
import com.selmerel.telas.TelaMapa;
import com.selmerel.telas.TelaNoticia;
import com.selmerel.telas.TelaPrivacidade;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of MainActivity as a signed-in user taps them, on data in the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AbasTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;

    // Later tests get the stand-in's in-memory tree again, not this test's deleted file.
    @After
    public void fim() {
        System.clearProperty("firebase.database");
    }

    private void abrir(String json) throws Exception {
        File db = tmp.newFile("db.json");
        Files.write(db.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", db.getPath());
        Context ctx = RuntimeEnvironment.getApplication();
        Preferencias.savePref(ctx, "Preferencias.PREF_KEY_LOGADO", true);
        Preferencias.savePref(ctx, "Preferencias.PREF_KEY_PERFIL", "{\"id\":\"u1\",\"nome\":\"Ana Lima\",\"email\":\"ana@ex.org\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    // Also lets the 1-second click guards pass.
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private void tocar(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private List<String> linhas(int rv, int text) {
        RecyclerView r = activity.findViewById(rv);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            View v = r.findViewHolderForAdapterPosition(i).itemView;
            TextView t = v.findViewById(text);
            l.add(t != null ? t.getText().toString() : "# " + ((TextView) v).getText());
        }
        return l;
    }

    private Intent tocarLinha(int rv, int pos) {
        ((RecyclerView) activity.findViewById(rv)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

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
        assertEquals("[Lixo, Buraco, Buraco]", linhas(R.id.rv_lista, R.id.row_nome).toString());
        assertEquals("[Protocolo: 2024.1710.00000, Protocolo: 2023.1705.00000, Protocolo: 2023.1700.00000]",
                linhas(R.id.rv_lista, R.id.row_protocolo).toString());
        assertEquals("[Finalizado, Finalizado, Em aberto]", linhas(R.id.rv_lista, R.id.row_status).toString());
        Intent i = tocarLinha(R.id.rv_lista, 2);
        assertEquals(TelaComentarios.class.getName(), i.getComponent().getClassName());
        assertEquals("20231700000000000", i.getStringExtra("idServico"));
        assertEquals(0, i.getIntExtra("mStatus", -1));
    }

    @Test
    public void mensagensOnlyWithSyncLatestFirst() throws Exception {
        abrir("{" + SERVICOS + "}");
        tocar(R.id.tab3);
        assertEquals("[Buraco, Buraco]", linhas(R.id.rv_lista, R.id.row_nome).toString());
        assertEquals("[Em aberto, Finalizado]", linhas(R.id.rv_lista, R.id.row_status).toString());
        Intent i = tocarLinha(R.id.rv_lista, 1);
        assertEquals("20231705000000000", i.getStringExtra("idServico"));
        assertEquals(1, i.getIntExtra("mStatus", -1));
    }

    @Test
    public void noticiasNewestFirstAndTapOpensTheNews() throws Exception {
        abrir("{'noticias':{'n1':{'title':'Velha','descricao':'a','timestamp':1600000000000},"
                + "'n2':{'title':'Nova','descricao':'b','timestamp':1700000000000,'url_photo':'http://x/y.jpg'}}}");
        tocar(R.id.tab4);
        assertEquals("[Nova, Velha]", linhas(R.id.rv_lista, R.id.row_title).toString());
        Intent i = tocarLinha(R.id.rv_lista, 1);
        assertEquals(TelaNoticia.class.getName(), i.getComponent().getClassName());
        Noticia n = (Noticia) i.getSerializableExtra("noticia");
        assertEquals("Velha", n.getTitle());
        assertEquals(1600000000000L, n.getTimestamp());
    }

    @Test
    public void ajustesShowsProfileAndOpensPrivacyAndSuggestion() throws Exception {
        abrir("{}");
        tocar(R.id.tab5);
        assertEquals("Ana Lima", ((TextView) activity.findViewById(R.id.ajustes_nome)).getText().toString());
        assertEquals("ana@ex.org", ((TextView) activity.findViewById(R.id.ajustes_email)).getText().toString());
        tocar(R.id.ajustes_privacidade);
        assertEquals(TelaPrivacidade.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tocar(R.id.ajustes_sugestao);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SugestaoFragment);
        EditText campo = activity.findViewById(R.id.input_sugestao);
        tocar(R.id.sugestao_enviar);
        assertEquals(activity.getString(R.string.campo_invalido), campo.getError().toString());

        campo.setText("Mais árvores");
        tocar(R.id.sugestao_enviar);
        final List<String> lidas = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("sugestao").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                for (DataSnapshot s : ds.getChildren()) {
                    lidas.add(s.child("id_user").getValue(String.class) + ":" + s.child("descricao").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        assertEquals("[u1:Mais árvores]", lidas.toString());
        assertEquals("", campo.getText().toString());
    }

    @Test
    public void relatarListsSectionsAndSearchIgnoresCaseAndAccents() throws Exception {
        abrir("{'problemas':{'p1':{'nome':'Buraco na rua','ativo':true},'p2':{'nome':'Iluminação pública','ativo':true,'geo':true},"
                + "'p3':{'nome':'Coleta','ativo':false}},'links':{'l1':{'nome':'Portal','url':'https://ex.org'}}}");
        assertEquals("[# CLUBE DE DESCONTOS, Cupons, # MANIFESTAÇÕES, Buraco na rua, Iluminação pública, # LINKS ÚTEIS, Portal]",
                linhas(R.id.rv_problemas, R.id.row_nome).toString());
        tocar(R.id.action_search);
        ((EditText) activity.findViewById(R.id.search_src_text)).setText("iluminacao");
        idle();
        assertEquals("[Iluminação pública]", linhas(R.id.rv_problemas, R.id.row_nome).toString());
        Intent i = tocarLinha(R.id.rv_problemas, 0);
        assertEquals(TelaMapa.class.getName(), i.getComponent().getClassName());
        assertEquals("p2", ((Problema) i.getSerializableExtra("mProblema")).getId());
    }
}
