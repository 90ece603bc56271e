/*
 * Exercises the push service, device registration and NotificationHelper under Robolectric. push
 * hands MyFirebaseMessagingService an intent carrying tipo, title and body, then drains pending
 * work; notificacao picks a posted notification by channel from the shadow NotificationManager.
 * The tests check the channel, texts, tab extra and counters of posted pushes, and that a push
 * with MainActivity in front only raises a badge. They also check the database and topic
 * registration of a signed-in device, and the helper's own channel.
 */
package com.selmerel.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selmerel.extras.NotificationHelper;
import com.selmerel.extras.Preferencias;
import com.selmerel.telas.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

import static com.selmerel.Teste.banco;
import static com.selmerel.Teste.idle;
import static com.selmerel.Teste.ler;
import static com.selmerel.Teste.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, the device's registration and the notification helper. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so every notification the code posts can be listed
     * afterwards.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(String tipo, String title, String body) {
        Intent i = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("tipo", tipo).putExtra("title", title).putExtra("body", body);
        // Calling create and then startCommand delivers the intent to the service as a started
        // command.
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
        idle();
    }

    private Notification notificacao(String canal) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The first notification on the given channel is returned, or null when there is none.
            if (n.getChannelId().equals(canal)) return n;
        }
        return null;
    }

    @Test
    public void pushesOutsideTheAppPostNotificationsThatOpenTheirTab() {
        push("1", "Vacinação", "Sábado nos postos");
        push("2", "Relato 2023", "Nova resposta");
        // A push with tipo 1 posts on channel 102, and one with tipo 2 posts on channel 101.
        Notification noticia = notificacao("102"), mensagem = notificacao("101");
        assertEquals("Vacinação", noticia.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sábado nos postos", noticia.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Nova resposta", mensagem.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent of each notification names the tab to open: noticias for tipo 1 and
        // mensagens for tipo 2.
        assertEquals("noticias", shadowOf(noticia.contentIntent).getSavedIntent().getStringExtra("notification"));
        assertEquals("mensagens", shadowOf(mensagem.contentIntent).getSavedIntent().getStringExtra("notification"));
        // Each push adds one to its own counter and one to the global counter, so 1 + 1 = 2.
        assertEquals(1, Preferencias.getPrefInt(app, "Preferencias.PREF_KEY_COUNT_FEED"));
        assertEquals(1, Preferencias.getPrefInt(app, "Preferencias.PREF_KEY_COUNT_MENSAGEM"));
        assertEquals(2, Preferencias.getPrefInt(app, "Preferencias.PREF_KEY_COUNT_GLOBAL"));
    }

    @Test
    public void pushWithTheAppInFrontRaisesMainActivityBadge() throws Exception {
        banco("{}");
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A running task whose base activity is MainActivity makes the app count as being in
        // front.
        ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
        tarefa.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(tarefa));
        // The message badge is hidden before any push arrives.
        assertEquals(View.GONE, ((View) MainActivity.mBadge2).getVisibility());

        push("2", "Relato", "Nova resposta");
        // With the app in front, the push posts no notification at all.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // A tipo 2 push shows mBadge2 and leaves mBadge3 hidden.
        assertEquals(View.VISIBLE, ((View) MainActivity.mBadge2).getVisibility());
        assertEquals(View.GONE, ((View) MainActivity.mBadge3).getVisibility());
    }

    @Test
    public void signedInDeviceIsRegisteredWithTheCityTopics() throws Exception {
        banco("{}");
        Robolectric.buildIntentService(MyIDRegistraGCM.class).create().handleIntent();
        idle();
        // With no signed-in user, the registration service writes nothing under token_municipes.
        assertNull(ler("token_municipes").getValue());

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("registro@ex.org", "123456");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Both the new account and the saved logged-in flag are in place before the service runs
        // again.
        Preferencias.savePref(app, "Preferencias.PREF_KEY_LOGADO", true);
        Robolectric.buildIntentService(MyIDRegistraGCM.class).create().handleIntent();
        idle();
        // The token is stored under token_municipes, then the uid, then the token, with device set
        // to android.
        assertEquals("android", ler("token_municipes/" + uid + "/" + token + "/device").getValue());
        // The subscribed topics are read by reflection from the private topics field.
        Field campo = FirebaseMessaging.class.getDeclaredField("topics");
        campo.setAccessible(true);
        Collection<?> topicos = (Collection<?>) campo.get(FirebaseMessaging.getInstance());
        // The device must hold both the feed topic and the club coupon topic from the server
        // record.
        assertTrue(topicos.toString(), topicos.contains("g2canaldemo_feed_android") && topicos.contains("g2canaldemo_cupom_android"));

        // Clearing the tree first shows that the token-refresh service writes the registration
        // again on its own.
        banco("{}");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        idle();
        assertEquals("android", ler("token_municipes/" + uid + "/" + token + "/device").getValue());
    }

    @Test
    public void notificationHelperPostsOnItsChannel() {
        NotificationHelper helper = new NotificationHelper(app);
        // Building the helper already creates channel 9999, named Notícias.
        assertEquals("Notícias", nm.getNotificationChannel("9999").getName().toString());
        helper.notify(7, helper.getNotification("Aviso", "Texto do aviso"));
        // The helper posts under the id passed to notify, here 7.
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("9999", n.getChannelId());
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Texto do aviso", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
