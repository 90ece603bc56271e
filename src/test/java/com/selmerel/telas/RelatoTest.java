/*
 * Exercises reporting from the rv_problemas list in MainActivity, where a row opens TelaPartilhar
 * directly, goes through TelaMapa for a geo problem, opens a link or opens TelaAcesso. Each test
 * seeds problemas and links, signs in, builds MainActivity and reads the Intent that a row tap
 * produces. TelaPartilhar is then built from that Intent, and a send is checked by reading back
 * the servicos record and its copies. GeocoderTeste answers every Geocoder lookup in the class
 * from the list that mapa sets.
 */
package com.selmerel.telas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selmerel.R;
import com.selmerel.Teste;
import com.selmerel.modal.Problema;
import com.google.firebase.database.DataSnapshot;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.login;
import static com.selmerel.Teste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the Relatar tab: a report with and without photo or place, a link, the club row, the erased search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RelatoTest.GeocoderTeste.class)
public class RelatoTest {

    /** TelaMapa makes its own Geocoder, which Robolectric's shadow cannot seed: this one answers with a shared list. */
    @Implements(Geocoder.class)
    public static class GeocoderTeste {
        /**
         * Replaced by mapa before each map opens. The same instance is returned, not a copy.
         */
        static List<Address> enderecos = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and max, so every lookup gets this list. An empty list makes
            // the map show endereco_nao_encontrado.
            return enderecos;
        }
    }

    private MainActivity main;

    // Rows: 0 # CLUBE, 1 Cupons, 2 # MANIFESTAÇÕES, 3 Buraco, 4 Poste, 5 # LINKS, 6 Portal
    private void abrir() throws Exception {
        banco("{'problemas':{'p1':{'nome':'Buraco','ativo':true},'p2':{'nome':'Poste','ativo':true,'geo':true}},"
                + "'links':{'l1':{'nome':'Portal','url':'https://ex.org/a'}}}");
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Intent linha(int pos) {
        // Taps row pos of rv_problemas and returns the Intent that Teste.tocarLinha reports.
        // Positions follow the row list above abrir.
        return Teste.tocarLinha(main, R.id.rv_problemas, pos);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String campos(DataSnapshot d, String... nomes) {
        StringBuilder b = new StringBuilder();
        for (String n : nomes) {
            // A missing child gives null, which StringBuilder writes as the word null. For
            // example, campos(s, "rua", "numero") is "Rua X null" when no number was stored.
            b.append(d.child(n).getValue()).append(' ');
        }
        return b.toString().trim();
    }

    private static TelaPartilhar partilhar(Intent i) {
        // Fails at once if the tap led to another screen.
        assertEquals(TelaPartilhar.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(TelaPartilhar.class, i).setup().get();
    }

    /** Types the description, sends and returns the one servicos record. */
    private static DataSnapshot enviar(TelaPartilhar t, String descricao) {
        ((EditText) t.findViewById(R.id.descricao)).setText(descricao);
        tocar(t, R.id.bt_partilhar);
        idle();
        DataSnapshot s = ler("servicos");
        // Exactly one record is expected, so enviar works only once per freshly seeded database.
        assertEquals(1, s.getChildrenCount());
        return s.getChildren().iterator().next();
    }

    private static AlertDialog alerta() {
        // Takes the most recent dialog and requires that it is still showing before the cast.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    @Test
    public void problemaSemLocalGravaOsTresRegistrosEVolta() throws Exception {
        abrir();
        Intent i = linha(3);
        // Row 3 is Buraco. Its intent carries Problema p1 and an mEndereco extra even without the
        // map.
        assertEquals("p1", ((Problema) i.getSerializableExtra("mProblema")).getId());
        assertTrue(i.hasExtra("mEndereco"));
        TelaPartilhar t = partilhar(i);
        // Sending with an empty description sets campo_invalido on the field and writes nothing.
        tocar(t, R.id.bt_partilhar);
        assertEquals(t.getString(R.string.campo_invalido), ((EditText) t.findViewById(R.id.descricao)).getError().toString());
        assertEquals(0, ler("servicos").getChildrenCount());

        DataSnapshot s = enviar(t, "Buraco fundo");
        // With no photo, url_photo is absent and prints as null. status starts at 0, and
        // id_municipe is the signed-in u1.
        assertEquals("0 u1 p1 Buraco fundo null", campos(s, "status", "id_municipe", "id_problema", "descricao", "url_photo"));
        assertTrue(s.child("timestamp").getValue() instanceof Long);
        // The same key is used for the copies under servicos_per_cidades and
        // servicos_per_municipes/u1.
        assertEquals("0 ana@ex.org", campos(ler("servicos_per_cidades/" + s.getKey()), "status", "id_search_email_municipe"));
        assertEquals("0", campos(ler("servicos_per_municipes/u1/" + s.getKey()), "status"));

        AlertDialog d = alerta();
        assertEquals(t.getString(R.string.descricao101), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog ends the screen with RESULT_OK.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertTrue(t.isFinishing());
    }

    @Test
    public void fotoEscolhidaECortadaVaiAoArmazenamento() throws Exception {
        File pasta = Files.createTempDirectory("storage").toFile();
        // Storage writes go into this temporary folder, which is where the uploaded file is looked
        // for at the end.
        System.setProperty("firebase.storage", pasta.getPath());
        File png = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40x30 PNG, so the crop screen has an image to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        abrir();
        TelaPartilhar t = partilhar(linha(3));
        // Camera permission is granted before the tap, and the tap is then expected to start a
        // GET_CONTENT pick for images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tocar(t, R.id.relative_photo);
        ShadowActivity.IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The picker result is handed back with the PNG's file URI, and the screen then starts
        // CropImageActivity with it.
        shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent corte = shadowOf(t).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), corte.getComponent().getClassName());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, corte).setup().get();
        ViewGroup tela = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        // The confirm control is found by position, as the second child of the first view under
        // the content root, and its Confirmar text is checked.
        TextView confirmar = (TextView) tela.getChildAt(1);
        assertEquals("Confirmar", confirmar.getText().toString());
        confirmar.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The crop result is passed back the same way, after which the send button reads send2.
        shadowOf(t).receiveResult(corte, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        idle();
        assertEquals(t.getString(R.string.send2), texto(t, R.id.bt_partilhar));

        DataSnapshot s = enviar(t, "Com foto");
        String fullPath = s.child("fullPath").getValue(String.class);
        // fullPath must be servicos2/u1/ followed by hex digits and dashes and .jpg.
        assertTrue(fullPath, fullPath.matches("servicos2/u1/[-0-9a-f]+\\.jpg"));
        Uri url = Uri.parse(s.child("url_photo").getValue(String.class));
        assertEquals("file", url.getScheme());
        // url_photo must be a file URI to fullPath inside the temporary folder, and the file there
        // must not be empty.
        assertEquals(new File(pasta, fullPath), new File(url.getPath()));
        assertTrue(new File(url.getPath()).length() > 0);
    }

    private static Address endereco(String numero) {
        // A fixed pt-BR address where only numero varies, and a null numero means the address has
        // no house number.
        Address a = new Address(new Locale("pt", "BR"));
        a.setThoroughfare("Rua X");
        a.setSubThoroughfare(numero);
        a.setSubLocality("Bairro");
        a.setLocality("Cidade");
        a.setAdminArea("SP");
        a.setLatitude(-21.1);
        a.setLongitude(-48.9);
        return a;
    }

    /** Opens the geo row and denies the location, so the city's centre is looked up. */
    private TelaMapa mapa(Address... enderecos) {
        // Copies the arguments into a new list, so each call replaces what the geocoder answers.
        GeocoderTeste.enderecos = new ArrayList<>(Arrays.asList(enderecos));
        Intent i = linha(4);
        assertEquals(TelaMapa.class.getName(), i.getComponent().getClassName());
        TelaMapa m = Robolectric.buildActivity(TelaMapa.class, i).setup().get();
        ShadowActivity.PermissionsRequest p = shadowOf(m).getLastRequestedPermission();
        // Exactly one permission, fine location, must be requested. Answering it as denied through
        // onRequestPermissionsResult, then idling, runs the lookup.
        assertEquals("[" + Manifest.permission.ACCESS_FINE_LOCATION + "]", Arrays.toString(p.requestedPermissions));
        m.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        return m;
    }

    @Test
    public void localDoCentroDaCidadeVaiAoRegistroEFechaOMapa() throws Exception {
        abrir();
        TelaMapa m = mapa(endereco("120"));
        // The label is built as thoroughfare, number - sublocality.
        assertEquals("Rua X, 120 - Bairro", texto(m, R.id.endereco));
        tocar(m, R.id.confirmar);
        // The map starts TelaPartilhar for a result, which is handed back to it at the end.
        ShadowActivity.IntentForResult f = shadowOf(m).getNextStartedActivityForResult();
        TelaPartilhar t = partilhar(f.intent);
        assertEquals("Rua X, 120 - Bairro", texto(t, R.id.endereco));
        assertEquals("Cidade, SP", texto(t, R.id.cidade));

        DataSnapshot s = enviar(t, "Poste apagado");
        // The stored lat and lng differ from the Address's own -21.1 and -48.9, while the street
        // parts come from the Address.
        assertEquals("p2 -21.133659 -48.976005 Rua X 120 Bairro Cidade SP",
                campos(s, "id_problema", "lat", "lng", "rua", "numero", "bairro", "cidade", "estado"));
        alerta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Feeding TelaPartilhar's result code back to the map makes the map finish with RESULT_OK
        // as well.
        shadowOf(m).receiveResult(f.intent, shadowOf(t).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());
    }

    @Test
    public void enderecoSemNumeroOuNaoEncontrado() throws Exception {
        abrir();
        TelaMapa m = mapa(endereco(null));
        // A null number shows as s/n in the label but is stored with no numero.
        assertEquals("Rua X, s/n - Bairro", texto(m, R.id.endereco));
        tocar(m, R.id.confirmar);
        TelaPartilhar t = partilhar(shadowOf(m).getNextStartedActivity());
        assertEquals("Rua X, s/n - Bairro", texto(t, R.id.endereco));
        DataSnapshot s = enviar(t, "Sem número");
        assertEquals("Rua X null", campos(s, "rua", "numero"));

        // A second map gets an empty list, so its text says the address was not found and
        // confirmar is disabled.
        m = mapa();
        assertEquals(m.getString(R.string.endereco_nao_encontrado), texto(m, R.id.endereco));
        assertFalse(m.findViewById(R.id.confirmar).isEnabled());
    }

    @Test
    public void linkAbreSuaUrl() throws Exception {
        abrir();
        Intent i = linha(6);
        // Row 6 is the Portal link, which opens a VIEW intent with its url as data.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://ex.org/a", i.getDataString());
    }

    @Test
    public void cuponsDoServidorSelmeRelLevaAoAcesso() throws Exception {
        abrir();
        // The club header and the Cupons row lead the list even though the seeded data has no club
        // entry.
        assertEquals("[# CLUBE DE DESCONTOS, Cupons]", Teste.linhas(main, R.id.rv_problemas, R.id.row_nome).subList(0, 2).toString());
        assertEquals(TelaAcesso.class.getName(), linha(1).getComponent().getClassName());
    }

    @Test
    public void buscaApagadaAbreALinhaTocada() throws Exception {
        abrir();
        tocar(main, R.id.action_search);
        EditText busca = main.findViewById(R.id.search_src_text);
        // Typing filters the list. Clearing the text must bring all seven rows back.
        busca.setText("o");
        idle();
        busca.setText("");
        idle();
        assertEquals(7, Teste.linhas(main, R.id.rv_problemas, R.id.row_nome).size());
        Intent i = linha(3);
        // Row 3 must then open Buraco. The check takes the name from mProblema, or uses the
        // intent's data string when that extra is missing.
        assertEquals("Buraco", i.hasExtra("mProblema") ? ((Problema) i.getSerializableExtra("mProblema")).getNome() : i.getDataString());
    }
}
