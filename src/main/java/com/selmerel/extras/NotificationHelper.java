package com.selmerel.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selmerel.R;

import java.util.Random;

public class NotificationHelper extends ContextWrapper {

    Random r = new Random();
    /**
     * The notification id is drawn once per helper, in the range 2 to 99999998.
     */
    int randomNotification = r.nextInt(99999997) + 2;

    public static final String CHANNEL_ONE_ID = "9999";
    public static final String CHANNEL_ONE_NAME = "Notícias";
    private NotificationManager notifManager;

    public NotificationHelper(Context base) {
        super(base);
        createChannels();
    }

    /**
     * Channels exist only from API 26; creating one again with the same id keeps the settings the
     * user already changed.
     */
    public void createChannels() {

       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
           // create android channel
           NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
           // Sets whether notifications posted to this channel should display notification lights
           androidChannel.enableLights(true);
           // Sets the notification light color for notifications posted to this channel
           androidChannel.setLightColor(Color.RED);
           // Sets whether notifications posted to this channel show a badge on the launcher icon
           androidChannel.setShowBadge(true);
           // modo público do campo de notificação
           androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
           // ativa a vibração
           androidChannel.enableVibration(true);
           // The channel id "9999" must match the id used in getNotification, or notifications
           // posted to it do not show.
           getManager().createNotificationChannel(androidChannel);

       }

    }

    /**
     * Below API 26 there are no channels, so the builder there has none.
     */
    public NotificationCompat.Builder getNotification(String title, String body) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.mipmap.ic_launcher).setColorized(true).setGroup("noticia01")
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setStyle(new NotificationCompat.BigTextStyle());
        }
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher).setGroup("noticia01")
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle());
    }

    public void notify(int id,NotificationCompat.Builder notification) {
        // notify does nothing below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Using new notification for JellyBean and higher versions
            getManager().notify(id, notification.build());

        }
    }

    /**
     * Get the notification manager.
     *
     * Utility method as this helper works with it a lot.
     *
     * @return The system service NotificationManager
     */
    private NotificationManager getManager() {
        // The system service is looked up once and cached.
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

}
