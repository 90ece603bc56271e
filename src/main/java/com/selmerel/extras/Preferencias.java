/*
 * Stores and reads single values in the app's default SharedPreferences under the key constants
 * declared here. Each savePref overload opens an editor, puts one value and applies it, so the
 * change reaches memory at once and is written to disk in the background. Each getter returns a
 * fixed default when the key is absent: "" for strings, false for booleans and 0 for numbers.
 */
package com.selmerel.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferencias {

    public static final String PREF_KEY_PERFIL = "Preferencias.PREF_KEY_PERFIL";
    public static final String PREF_KEY_LOGADO = "Preferencias.PREF_KEY_LOGADO";
    public static final String PREF_KEY_IMAGEM = "Preferencias.PREF_KEY_IMAGEM";
    public static final String PREF_KEY_CODE_SMS = "Preferencias.PREF_KEY_CODE_SMS";
    /**
     * Unlike the other keys, this one carries a longer package prefix; changing it would leave
     * values already saved under the old key unread.
     */
    public static final String PREF_KEY_GPS = "com.g2mycity.extras.Preferencias.PREF_KEY_GPS";
    public static final String PREF_KEY_MAPA = "Preferencias.PREF_KEY_MAPA";
    public static final String PREF_KEY_SINCRONIZACAO = "Preferencias.PREF_KEY_SINCRONIZACAO";
    public static final String PREF_KEY_COUNT_FEED = "Preferencias.PREF_KEY_COUNT_FEED";
    public static final String PREF_KEY_COUNT_MENSAGEM = "Preferencias.PREF_KEY_COUNT_MENSAGEM";
    public static final String PREF_KEY_COUNT_GLOBAL = "Preferencias.PREF_KEY_COUNT_GLOBAL";

    /**
     * Notification IDs
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * Posting a notification with an id already in use replaces the earlier one, so these three
     * values are kept distinct.
     */
    public static final int NOTIFICATION_ID_MESSAGES = 101;
    public static final int NOTIFICATION_ID_FEEDS = 102;

    public static final String CHANNEL_FEED = "Notícias";
    public static final String CHANNEL_MESSAGE = "Menssagens";

    public static void savePref(Context context, String key, String value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * The overload is chosen by the value's static type, and reading a key with a getter of a
     * different type makes SharedPreferences throw ClassCastException.
     */
    public static void savePref(Context context, String key, boolean value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public static void savePref(Context context, String key, int value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key,value);
        editor.apply();
    }

    /**
     * An int argument picks the int overload, so only values passed as long are stored here and
     * can be read with getPrefLong.
     */
    public static void savePref(Context context, String key, long value){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key,value);
        editor.apply();
    }

    public static String getPrefString(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
    }

    /**
     * The result is never null, because the primitive returned with the default false is boxed.
     */
    public static Boolean getPrefBoolean(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,false);
    }

    public static int getPrefInt(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,0);
    }

    public static long getPrefLong(Context context, String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key,0);
    }

}
