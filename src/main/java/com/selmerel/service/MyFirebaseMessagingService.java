/*
 * Handles each incoming data message. It bumps a global unread counter and either the feed or the
 * message counter in preferences, then updates the launcher badge. If the app's task is not on
 * top, it shows a system notification. Otherwise it posts a MessageEvent on EventBus for the open
 * screen. Type "1" is a feed item and any other type is a message. Before Android O, messages are
 * stored in the Notificacao table and one summary notification lists every stored row. From O on,
 * each item gets its own notification on a channel.
 */
package com.selmerel.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selmerel.R;
import com.selmerel.database.PersistenceHelper;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.MessageEvent;
import com.selmerel.modal.Notificacao;
import com.selmerel.telas.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Gson gson = new Gson();
    /**
     * Static and assigned only in the pre-O message branch of onMessageReceived, just before
     * NotificationManifestacao reads it. If it were still null there, the query would throw, the
     * catch would leave the list empty, and the summary would be cancelled.
     */
    private static Dao<Notificacao, Integer> notificacaoDao;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { //tipo 1='Noticias'
        // The global counter counts every message whatever its type, and it is the number shown on
        // the badge. For example, a stored 4 becomes 5, is saved, and the badge shows 5.
        int prefGlobalCount = Preferencias.getPrefInt(getApplicationContext(), Preferencias.PREF_KEY_COUNT_GLOBAL) + 1;
        Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_GLOBAL, prefGlobalCount);
        // The data payload must carry "tipo". It is compared as a string, so only the exact text
        // "1" selects the feed path.
        String tipo = remoteMessage.getData().get("tipo").toString();
        // Only the counter for the branch taken is read and incremented. The other stays 0, but it
        // is never posted, because the EventBus branch below tests the same type.
        int prefCountFeed = 0;
        int prefCountMsg = 0;
        if (tipo.compareTo("1") == 0) {
            prefCountFeed = Preferencias.getPrefInt(getApplicationContext(), Preferencias.PREF_KEY_COUNT_FEED) + 1;
            Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_FEED, prefCountFeed);
        } else {
            prefCountMsg = Preferencias.getPrefInt(getApplicationContext(), Preferencias.PREF_KEY_COUNT_MENSAGEM) + 1;
            Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_MENSAGEM, prefCountMsg);
        }
        ShortcutBadger.applyCount(this, prefGlobalCount);
        // When the app is in front, no system notification is shown. The running UI is told
        // through EventBus instead.
        if (!Util.isMyApplicationTaskOnTop(this)) {
            if (tipo.compareTo("1") == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    SDK26NotificationNoticia(remoteMessage.getData().get("title").toString(), remoteMessage.getData().get("body").toString());
                } else {
                    NotificationNoticia(remoteMessage.getData().get("title").toString(), remoteMessage.getData().get("body").toString());
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    SDK26NotificationManifestacao(remoteMessage.getData().get("title").toString(), remoteMessage.getData().get("body").toString());
                } else {
                    try {
                        // The row is stored before the summary is built, so the new message
                        // appears in it.
                        notificacaoDao = PersistenceHelper.getInstance(this).getNotificacaoDao();
                        Notificacao notificacao = new Notificacao(remoteMessage.getData().get("title").toString(), remoteMessage.getData().get("body").toString(), new Date());
                        notificacaoDao.create(notificacao);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    NotificationManifestacao();
                }
            }
        } else {
            if (tipo.compareTo("1") == 0) {
                // The event carries the updated counter, and its second argument marks the kind: 1
                // for feed, 0 for message.
                EventBus.getDefault().post(new MessageEvent(prefCountFeed, 1));
            } else {
                EventBus.getDefault().post(new MessageEvent(prefCountMsg, 0));
            }
        }
    }

    /**
     * The pre-O feed notification uses a random id, so each feed item stays as a separate
     * notification instead of replacing the last one.
     */
    private void NotificationNoticia(String title, String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notification", "noticias");
        // The request code NOTIFICATION_ID_FEEDS keeps this PendingIntent apart from the message
        // one, which uses 0. With FLAG_UPDATE_CURRENT, a matching existing intent has its extras
        // replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Preferencias.NOTIFICATION_ID_FEEDS, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(text);
        Bitmap bitmapLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setSmallIcon(R.drawable.notification_final);
        mBuilder.setLargeIcon(bitmapLogo);
        mBuilder.setTicker(text);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setStyle(bigText);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // nextInt(99999997) + 2 yields ids from 2 to 99999998, so ids 0 and 1 are never produced
        // here.
        nm.notify(new Random().nextInt(99999997) + 2, mBuilder.build());
    }

    /**
     * Rebuilds the single message summary from every stored Notificacao row.
     */
    private void NotificationManifestacao() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        QueryBuilder<Notificacao, Integer> queryBuilder;
        List<Notificacao> notificacaoList = new ArrayList<>();
        try {
            queryBuilder = notificacaoDao.queryBuilder();
            // Passing false sorts descending, so index 0 is the newest message, which is used for
            // the collapsed text.
            queryBuilder.orderBy("dataNotificacao", false);
            notificacaoList = queryBuilder.query();
        } catch (Exception e) {

        }
        // The list is empty when no rows are stored or the query failed, and then the summary is
        // removed.
        if (notificacaoList.size() == 0) {
            nm.cancel(Preferencias.NOTIFICATION_ID);
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("notification", "mensagens");
            // Request code 0 is shared with the Android O message intent, so with
            // FLAG_UPDATE_CURRENT both reuse one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            NotificationCompat.Style style = null;
            String ticker = null;
            // One row gets big text that joins title and body. More rows get inbox style, with one
            // line per row and a count summary. For example, 3 rows give 3 lines and the summary
            // "3 " followed by the novas_mensagens string.
            if (notificacaoList.size() == 1) {
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.setBigContentTitle(getResources().getString(R.string.app_name));
                bigText.bigText(notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao());
                style = bigText;
                ticker = notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao();
            } else {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                style = inboxStyle;
                inboxStyle.setBigContentTitle(getResources().getString(R.string.app_name));
                for (Notificacao notificacao : notificacaoList) {
                    inboxStyle.addLine(notificacao.getTitleNotificacao() + ": " + notificacao.getTextoNotificacao());
                }
                inboxStyle.setSummaryText(notificacaoList.size() + " " + getResources().getString(R.string.novas_mensagens));
            }
            Bitmap bitmapLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
            mBuilder.setContentTitle(getResources().getString(R.string.app_name));
            mBuilder.setContentText(notificacaoList.get(0).getTitleNotificacao() + ": " + notificacaoList.get(0).getTextoNotificacao());
            mBuilder.setSmallIcon(R.drawable.notification_final);
            mBuilder.setLargeIcon(bitmapLogo);
            // The ticker is only set in the single-row case and stays null for the inbox style.
            mBuilder.setTicker(ticker);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setStyle(style);
            // The count of stored rows is shown as the notification number.
            mBuilder.setNumber(notificacaoList.size());
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The fixed NOTIFICATION_ID makes each call replace the previous summary rather than
            // add another.
            nm.notify(Preferencias.NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * From Android O on, feed items go to channel "102". The channel is created on every call,
     * which Android allows for an id that already exists.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void SDK26NotificationNoticia(String title, String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannelChat = new NotificationChannel("102", Preferencias.CHANNEL_FEED, NotificationManager.IMPORTANCE_HIGH);
            notificationChannelChat.enableLights(true);
            notificationChannelChat.setLightColor(Color.RED);
            notificationChannelChat.setShowBadge(true);
            notificationChannelChat.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannelChat.enableVibration(true);
            nm.createNotificationChannel(notificationChannelChat);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notification", "noticias");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Preferencias.NOTIFICATION_ID_FEEDS, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder's channel id must match the "102" channel created above, or Android O and
        // later will not show the notification.
        NotificationCompat.Builder objNotBuilder = new NotificationCompat.Builder(this, "102");
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        // The second setContentTitle call replaces the app name with the message title.
        objNotBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setColorized(true)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setStyle(style);
        // Manda Notify para geração de Notification
        nm.notify(new Random().nextInt(99999997) + 2, objNotBuilder.build());
    }

    /**
     * From Android O on, messages go to channel "101". Unlike the pre-O path, they are not stored
     * in the table, and each message gets its own random id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void SDK26NotificationManifestacao(String title, String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannelChat = new NotificationChannel("101", Preferencias.CHANNEL_MESSAGE, NotificationManager.IMPORTANCE_HIGH);
            notificationChannelChat.enableLights(true);
            notificationChannelChat.setLightColor(Color.RED);
            notificationChannelChat.setShowBadge(true);
            notificationChannelChat.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannelChat.enableVibration(true);
            nm.createNotificationChannel(notificationChannelChat);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notification", "mensagens");
        // Request code 0 matches the pre-O message intent, and the extra routes MainActivity to
        // messages.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder objNotBuilder = new NotificationCompat.Builder(this, "101");
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        objNotBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setColorized(true)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setStyle(style);
        // Manda Notify para geração de Notification
        nm.notify(new Random().nextInt(99999997) + 2, objNotBuilder.build());
    }
}
