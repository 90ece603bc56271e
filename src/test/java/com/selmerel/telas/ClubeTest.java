/*
 * Walks through the discount club under Robolectric, always signed in, with the database seeded in
 * each test. Small static helpers build and settle an activity, write one path through
 * updateChildren, and read a field's text or error. The status under users_clube decides what the
 * Cupons row does. TelaAcesso checks its form in order, writes a six-digit code under users_sms
 * and passes the form on to TelaValidar, which writes the club request only for the right code.
 * The coupon list is checked for page order, paging on scroll, live removal, offline paging and a
 * missing record, and categories for order and search.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.linhas;
import static com.selmerel.Teste.login;
import static com.selmerel.Teste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discount club: entry by status, access request, code check, coupons and their categories. */
@RunWith(RobolectricTestRunner.class)
public class ClubeTest {

    private static <T extends Activity> T abrir(Class<T> c, Intent i) {
        // Without an intent, the activity is built from a plain one naming its own class; setup
        // takes it through create, start and resume before pending work is drained.
        T a = Robolectric.buildActivity(c, i != null ? i : new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        idle();
        return a;
    }

    private static void gravar(String path, Object valor) {
        // A single-entry map lets a test write any nested path, and a null value deletes it, as
        // done for cupons_list_all/c3.
        FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap(path, valor));
        idle();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String erro(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void digitar(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void cuponsRowFollowsClubStatus() throws Exception {
        banco("{'problemas':{'p1':{'nome':'Buraco','ativo':true}},'users_clube':{'u1':{'status':1}}}");
        login();
        MainActivity main = abrir(MainActivity.class, null);
        // Row 0 is the club header, so row 1 is Cupons.
        assertEquals("Cupons", linhas(main, R.id.rv_problemas, R.id.row_nome).get(1));
        // With status 1, a tap opens TelaCupons.
        Intent i = Teste.tocarLinha(main, R.id.rv_problemas, 1);
        assertEquals(TelaCupons.class.getName(), i.getComponent().getClassName());
        // msgs[status - 2] pairs status 2 with descricao133 and status 3 with descricao134.
        int[] msgs = {R.string.descricao133, R.string.descricao134};
        for (int status = 2; status <= 3; status++) {
            gravar("users_clube/u1/status", status);
            // For these statuses the tap starts nothing and shows a dialog instead.
            assertNull(Teste.tocarLinha(main, R.id.rv_problemas, 1));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(main.getString(msgs[status - 2]), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            // The dialog is dismissed so that the latest dialog in the next loop is the new one.
            d.dismiss();
        }
    }

    /** Fills TelaAcesso's form: dependent given, valid CPF, full phone. */
    private static void preencher(TelaAcesso a) {
        digitar(a, R.id.numero, "4521");
        digitar(a, R.id.nome, "Ana Lima");
        // A dependent name is given and switch1 stays off, so the request goes out with titular
        // false.
        digitar(a, R.id.dependente, "Rui Lima");
        digitar(a, R.id.cpf, "12345678909");
        // The mask needs all 13 digits for a complete phone.
        digitar(a, R.id.phone, "5511987654321");
    }

    @Test
    public void acessoChecksEachFieldInOrder() throws Exception {
        banco("{}");
        login();
        TelaAcesso a = abrir(TelaAcesso.class, null);
        String vazio = a.getString(R.string.campo_invalido);
        tocar(a, R.id.next);
        // Each tap reports only the first empty field, so every field must be filled before the
        // next one can be checked.
        assertEquals(vazio, erro(a, R.id.numero));
        digitar(a, R.id.numero, "4521");
        tocar(a, R.id.next);
        assertEquals(vazio, erro(a, R.id.nome));
        digitar(a, R.id.nome, "Ana Lima");
        tocar(a, R.id.next);
        assertEquals(vazio, erro(a, R.id.dependente));
        ((Switch) a.findViewById(R.id.switch1)).setChecked(true);
        // Turning switch1 on hides campo3 and clears the dependent error, so a dependent is no
        // longer required.
        assertEquals(View.GONE, a.findViewById(R.id.campo3).getVisibility());
        assertNull(erro(a, R.id.dependente));
        tocar(a, R.id.next);
        assertEquals(vazio, erro(a, R.id.cpf));
        digitar(a, R.id.cpf, "12345678900");
        // Typing the raw digits masks the field as they are entered.
        assertEquals("123.456.789-00", texto(a, R.id.cpf));
        tocar(a, R.id.next);
        // 12345678900 has wrong check digits (09 makes it valid), so the error changes to
        // cpf_invalido.
        assertEquals(a.getString(R.string.cpf_invalido), erro(a, R.id.cpf));
        digitar(a, R.id.cpf, "12345678909");
        digitar(a, R.id.phone, "551198765432");
        // With 12 digits the mask leaves the last group one digit short, and next rejects the
        // phone as campo_invalido.
        assertEquals("+55 (11) 98765-432", texto(a, R.id.phone));
        tocar(a, R.id.next);
        assertEquals(vazio, erro(a, R.id.phone));
        // A failed check neither starts TelaValidar nor writes a code.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ler("users_sms").getValue());
    }

    @Test
    public void acessoSendsCodeThenWaitsAMinute() throws Exception {
        banco("{}");
        login();
        TelaAcesso a = abrir(TelaAcesso.class, null);
        preencher(a);
        assertEquals("123.456.789-09", texto(a, R.id.cpf));
        assertEquals("+55 (11) 98765-4321", texto(a, R.id.phone));
        tocar(a, R.id.next);
        // The code and the unmasked phone are written under the signed-in user's key.
        DataSnapshot sms = ler("users_sms/u1");
        String code = String.valueOf(sms.child("code").getValue());
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals("5511987654321", sms.child("phone").getValue());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TelaValidar.class.getName(), i.getComponent().getClassName());
        // switch1 stayed off, so titular is false; the form values travel as extras, with the CPF
        // and phone unmasked.
        assertFalse(i.getBooleanExtra("titular", true));
        assertEquals("4521|Ana Lima|Rui Lima|12345678909|5511987654321", i.getStringExtra("titulo") + "|"
                + i.getStringExtra("nome_titular") + "|" + i.getStringExtra("nome_dependente") + "|"
                + i.getStringExtra("cpf") + "|" + i.getStringExtra("phone"));

        // A second tap right away hits the one-minute wait: nothing starts, a snackbar gives the
        // seconds left, and the stored code is unchanged.
        tocar(a, R.id.next);
        assertNull(shadowOf(a).getNextStartedActivity());
        String aviso = texto(a, R.id.snackbar_text);
        // The wait reads 59 or 60 seconds, depending on how much time passed between the two taps.
        assertTrue(aviso, aviso.matches("Aguarde (59|60) segundos para pedir um novo código"));
        assertEquals(code, String.valueOf(ler("users_sms/u1/code").getValue()));
    }

    @Test
    public void validarWritesRequestOnlyForTheRightCode() throws Exception {
        banco("{}");
        login();
        TelaAcesso a = abrir(TelaAcesso.class, null);
        preencher(a);
        ((Switch) a.findViewById(R.id.switch1)).setChecked(true);
        // switch1 is on, so this request is for the holder.
        tocar(a, R.id.next);
        Intent i = shadowOf(a).getNextStartedActivity();
        TelaValidar v = abrir(TelaValidar.class, i);
        digitar(v, R.id.codigo, "000000");
        // A wrong code puts codigo_invalido on the field, writes nothing to users_clube and keeps
        // the screen open.
        tocar(v, R.id.validar);
        assertEquals(v.getString(R.string.codigo_invalido), erro(v, R.id.codigo));
        assertNull(ler("users_clube").getValue());
        assertFalse(v.isFinishing());

        // The code that TelaAcesso wrote is read back and typed in.
        digitar(v, R.id.codigo, String.valueOf(ler("users_sms/u1/code").getValue()));
        tocar(v, R.id.validar);
        DataSnapshot c = ler("users_clube/u1");
        // The request lands with status 2, the status for which the Cupons row shows descricao133.
        assertEquals(2L, c.child("status").getValue());
        assertEquals(true, c.child("titular").getValue());
        // The dependent name is written as typed, even with titular true.
        assertEquals("4521|Ana Lima|Rui Lima|12345678909|5511987654321", c.child("titulo").getValue() + "|"
                + c.child("nome_titular").getValue() + "|" + c.child("nome_dependente").getValue() + "|"
                + c.child("cpf").getValue() + "|" + c.child("phone").getValue());
        // TelaValidar finishes with RESULT_OK, and once that result is handed back to TelaAcesso
        // it closes too.
        assertTrue(v.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    private static String cupom(int n, String parceiro) {
        // n becomes the last digit of the timestamp, so cupom(3, ...) gives 1700000000003 and a
        // higher n is a newer coupon, for one-digit n.
        return "'c" + n + "':{'created_id':'" + parceiro + "','title':'Oferta " + n + "','timestamp':170000000000" + n
                + ",'expired':1800000000000}";
    }

    /** The text of view id in each card, bound by the list's own adapter (rows off screen too). */
    private static String cartoes(RecyclerView rv, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getItemCount(); i++) {
            // Holders are created and bound through the adapter itself, so rows the RecyclerView
            // has not laid out are read too.
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(id);
            // A card without view id is written as "...", so an extra card of another kind still
            // shows up in the string.
            sb.append(i > 0 ? "|" : "").append(t == null ? "..." : t.getText());
        }
        return sb.toString();
    }

    /** A short screen: the first page does not reach its end, so the next loads only on a scroll. */
    @Test
    @Config(qualifiers = "h130dp")
    public void cuponsNewestPageFirstMoreOnScrollAndRemovedVanish() throws Exception {
        // cupons_list_all sets the order by timestamp, and each record under cupons names its
        // partner by created_id.
        banco("{'cupons_list_all':{'c1':{'timestamp':1700000000001},'c2':{'timestamp':1700000000002},"
                + "'c3':{'timestamp':1700000000003},'c4':{'timestamp':1700000000004}},"
                + "'cupons':{" + cupom(1, "p1") + "," + cupom(2, "p2") + "," + cupom(3, "p1") + "," + cupom(4, "p2") + "},"
                + "'parceiros':{'p1':{'nome':'Padaria'},'p2':{'nome':'Farmácia'}}}");
        login();
        TelaCupons t = abrir(TelaCupons.class, null);
        RecyclerView rv = t.findViewById(R.id.rv_list1);
        // The first page holds the three newest coupons: 4, 3 and 2.
        assertEquals("Oferta 4|Oferta 3|Oferta 2", cartoes(rv, R.id.row_sub_title));
        // Each title is the partner name looked up from created_id: p2, p1, then p2.
        assertEquals("Farmácia|Padaria|Farmácia", cartoes(rv, R.id.row_title));
        // The validity text is built from the expired field.
        assertEquals("Válido até 15/01/2027", cartoes(rv, R.id.row_data).split("[|]")[0]);
        // Scrolling to the last card of the page loads the next, older page.
        rv.scrollToPosition(2);
        idle();
        assertEquals("Oferta 4|Oferta 3|Oferta 2|Oferta 1", cartoes(rv, R.id.row_sub_title));
        rv.scrollToPosition(3);
        idle(); // nothing older: this screen stops paging, a screen opened later does not
        // A second screen starts paging anew and reaches coupon 1 on its first scroll.
        RecyclerView outra = abrir(TelaCupons.class, null).findViewById(R.id.rv_list1);
        outra.scrollToPosition(2);
        idle();
        assertEquals("Oferta 4|Oferta 3|Oferta 2|Oferta 1", cartoes(outra, R.id.row_sub_title));
        gravar("cupons_list_all/c3", null);
        // Deleting an entry from cupons_list_all removes its card from the open list without a
        // reload.
        assertEquals("Oferta 4|Oferta 2|Oferta 1", cartoes(rv, R.id.row_sub_title));
    }

    /** Paging offline leaves no loading card and pages once online; a listed coupon gone from "cupons" is left out. */
    @Test
    @Config(qualifiers = "h130dp")
    public void cuponsPagingOfflineThenOnlineSkipsCouponWithoutRecord() throws Exception {
        // c2 is listed but has no record under cupons.
        banco("{'cupons_list_all':{'c1':{'timestamp':1700000000001},'c2':{'timestamp':1700000000002},'c3':{'timestamp':1700000000003},"
                + "'c4':{'timestamp':1700000000004},'c5':{'timestamp':1700000000005}},"
                + "'cupons':{" + cupom(1, "p1") + "," + cupom(3, "p1") + "," + cupom(4, "p1") + "," + cupom(5, "p1") + "},"
                + "'parceiros':{'p1':{'nome':'Padaria'}}}");
        login();
        RecyclerView rv = abrir(TelaCupons.class, null).findViewById(R.id.rv_list1);
        // The connection is cut after the first page has loaded, so the scroll happens offline.
        Teste.conectado(false);
        rv.scrollToPosition(2);
        idle();
        // No page loads and no extra card is left behind, so there are still three cards.
        assertEquals("Oferta 5|Oferta 4|Oferta 3", cartoes(rv, R.id.row_sub_title));
        Teste.conectado(true);
        // Scrolling back to the top and down again gives a new scroll to the end once the device
        // is online.
        rv.scrollToPosition(0);
        idle();
        rv.scrollToPosition(2);
        idle();
        // c2, which has no record, is skipped, so coupon 1 follows coupon 3.
        assertEquals("Oferta 5|Oferta 4|Oferta 3|Oferta 1", cartoes(rv, R.id.row_sub_title));
    }

    @Test
    public void cuponsEmptyShowsButtonAndFiltroOpensCategories() throws Exception {
        banco("{}");
        login();
        TelaCupons t = abrir(TelaCupons.class, null);
        // With no coupons, the empty-state button shows and the swipe list is hidden.
        assertEquals(View.VISIBLE, t.findViewById(R.id.button_vazio).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.swipe).getVisibility());
        // The filtro menu item opens TelaCategoria.
        shadowOf(t).clickMenuItem(R.id.filtro);
        assertEquals(TelaCategoria.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriasSortedByNameAndSearchIgnoresCaseAndAccents() throws Exception {
        // Only the keys under cupons_categorias are shown, each named from categorias.
        banco("{'cupons_categorias':{'k1':true,'k2':true,'k3':true,'k4':true},'categorias':{'k1':{'nome':'Restaurantes'},"
                + "'k2':{'nome':'farmácias'},'k3':{'nome':'Calçados'},'k4':{'nome':'Academias'}}}");
        login();
        TelaCategoria t = abrir(TelaCategoria.class, null);
        // Names are ordered ignoring case, so lowercase farmácias sits between Calçados and
        // Restaurantes.
        assertEquals("[Academias, Calçados, farmácias, Restaurantes]", linhas(t, R.id.rv_problemas, R.id.row_nome).toString());
        tocar(t, R.id.action_search);
        // The query differs from the name in case and in where the accent falls, yet it still
        // matches.
        digitar(t, R.id.search_src_text, "Farmacía");
        idle();
        assertEquals("[farmácias]", linhas(t, R.id.rv_problemas, R.id.row_nome).toString());
    }
}
