/*
 * Follows a user who is not signed in from MainActivity into sign-up and back. abrir seeds one
 * existing user, starts MainActivity, takes the TelaCadastrar intent it starts and builds that
 * screen from it; enviar fills the four fields, taps the button and returns the error on one
 * field. The tests check the field checks in order, the terms box, and the records and preferences
 * written on success. They also cover how MainActivity treats an OK or cancelled result, a taken
 * e-mail, the privacy text, and a signed-in launch from a notification.
 */
package com.selmerel.telas;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.fragments.NoticiasFragment;
import com.selmerel.fragments.RelatarFragment;
import com.selmerel.service.MyIDRegistraGCM;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.login;
import static com.selmerel.Teste.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-up and the privacy policy, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The intent MainActivity started is kept so the sign-up result can be delivered back against
     * it.
     */
    private Intent pedido;
    private TelaCadastrar cadastro;

    private void abrir() throws Exception {
        banco("{'users':{'u9':{'nome':'Bia','email':'bia@ex.org'}}}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        pedido = shadowOf(main).getNextStartedActivity();
        // Without a sign-in, MainActivity starts TelaCadastrar first.
        assertEquals(TelaCadastrar.class.getName(), pedido.getComponent().getClassName());
        cadastro = Robolectric.buildActivity(TelaCadastrar.class, pedido).setup().get();
    }

    private String enviar(String nome, String email, String senha, String confirma, int campo) {
        ((TextView) cadastro.findViewById(R.id.nome)).setText(nome);
        ((TextView) cadastro.findViewById(R.id.email)).setText(email);
        ((TextView) cadastro.findViewById(R.id.senha)).setText(senha);
        ((TextView) cadastro.findViewById(R.id.confirmar_senha)).setText(confirma);
        tocar(cadastro, R.id.cadastrar);
        // Returns the error on field campo after the tap, or null when there is none.
        CharSequence erro = ((TextView) cadastro.findViewById(campo)).getError();
        return erro == null ? null : erro.toString();
    }

    private String titulo(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void newUserSignsUpThenReachesTheTabs() throws Exception {
        abrir();
        // Fields are checked in order (name, e-mail, password length, confirmation), and each step
        // fills in one more field.
        assertEquals(cadastro.getString(R.string.campo_invalido), enviar("", "", "", "", R.id.nome));
        assertEquals(cadastro.getString(R.string.email_invalido), enviar("Carlos Souza", "carlos@ex", "", "", R.id.email));
        // "123" is too short while "123456" passes, so the minimum is more than three and at most
        // six characters.
        assertEquals(cadastro.getString(R.string.senha_minimo), enviar("Carlos Souza", "Carlos@Ex.org", "123", "", R.id.senha));
        assertEquals(cadastro.getString(R.string.senha_distinc), enviar("Carlos Souza", "Carlos@Ex.org", "123456", "654321", R.id.confirmar_senha));
        // Every field is valid here, yet no user is created.
        enviar("Carlos Souza", "Carlos@Ex.org", "123456", "123456", R.id.nome);
        assertEquals(1, ler("users").getChildrenCount()); // terms not accepted yet

        // Tapping the box checks it, and the next submit goes through.
        tocar(cadastro, R.id.confirmaTermos);
        assertTrue(((CheckBox) cadastro.findViewById(R.id.confirmaTermos)).isChecked());
        tocar(cadastro, R.id.cadastrar);
        idle();
        String uid = null;
        for (DataSnapshot u : ler("users").getChildren()) {
            if (!u.getKey().equals("u9")) uid = u.getKey();
        }
        // The new account is the only key besides u9.
        assertEquals("Carlos Souza", ler("users/" + uid + "/nome").getValue());
        // A new user gets notificacao written as true.
        assertEquals(true, ler("users/" + uid + "/notificacao").getValue());
        assertTrue(Preferencias.getPrefBoolean(cadastro, "Preferencias.PREF_KEY_LOGADO"));
        String perfil = Preferencias.getPrefString(cadastro, "Preferencias.PREF_KEY_PERFIL");
        assertTrue(perfil, perfil.contains("\"id\":\"" + uid + "\"") && perfil.contains("carlos@ex.org"));
        assertTrue(cadastro.isFinishing());
        // TelaCadastrar ends itself with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());

        // The result is delivered to MainActivity against the same request intent.
        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, null);
        idle();
        main = controller.get();
        assertFalse(main.isFinishing());
        // After an OK result, MainActivity stays open, starts nothing new and shows the Relatar
        // tab in R.id.content.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Relatar", titulo(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RelatarFragment);
    }

    @Test
    public void leavingSignUpClosesTheApp() throws Exception {
        abrir();
        shadowOf(main).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        // A cancelled sign-up makes MainActivity finish.
        assertTrue(main.isFinishing());
    }

    @Test
    public void emailInUseShowsAlert() throws Exception {
        abrir();
        tocar(cadastro, R.id.confirmaTermos);
        enviar("Bia Souza", "BIA@ex.org", "123456", "123456", R.id.nome);
        idle();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The failure shows as a dialog with falha2; the screen stays open and no user is added.
        assertEquals(cadastro.getString(R.string.falha2), msg.getText().toString());
        assertFalse(cadastro.isFinishing());
        assertEquals(1, ler("users").getChildrenCount());
    }

    @Test
    public void privacyLinkShowsThePolicy() throws Exception {
        abrir();
        tocar(cadastro, R.id.politica_privacidade);
        Intent i = shadowOf(cadastro).getNextStartedActivity();
        // The intent started by the link builds TelaPrivacidade, which shows politica_texto.
        TelaPrivacidade tela = Robolectric.buildActivity(TelaPrivacidade.class, i).setup().get();
        assertEquals(tela.getString(R.string.politica_texto), ((TextView) tela.findViewById(R.id.politica)).getText().toString());
    }

    @Test
    public void notificationOpensItsTabWithBadgesAndRegistersTheDevice() throws Exception {
        banco("{}");
        login();
        // The saved counts are 3 messages and 2 news items.
        Preferencias.savePref(RuntimeEnvironment.getApplication(), "Preferencias.PREF_KEY_COUNT_MENSAGEM", 3);
        Preferencias.savePref(RuntimeEnvironment.getApplication(), "Preferencias.PREF_KEY_COUNT_FEED", 2);
        // The noticias extra selects the news tab at launch.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification", "noticias");
        main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        // The user is signed in, so no sign-up screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Notícias", titulo(main));
        Fragment aberto = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(aberto instanceof NoticiasFragment);
        // The bottom bar also has tab4 selected.
        assertEquals(R.id.tab4, ((com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx) main.findViewById(R.id.bnve)).getSelectedItemId());
        // Opening the news tab clears its counter from 2 to 0.
        assertEquals(0, Preferencias.getPrefInt(main, "Preferencias.PREF_KEY_COUNT_FEED"));
        // The message count of 3 keeps mBadge2 shown, while the cleared feed count leaves mBadge3
        // hidden.
        assertEquals(android.view.View.VISIBLE, ((android.view.View) MainActivity.mBadge2).getVisibility());
        assertEquals(android.view.View.GONE, ((android.view.View) MainActivity.mBadge3).getVisibility());
        // A signed-in launch also starts the MyIDRegistraGCM service.
        assertEquals(MyIDRegistraGCM.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        tocar(main, R.id.tab2);
        // Tapping tab2 switches the action bar title.
        assertEquals("Relatados", titulo(main));
    }
}
