/*
 * Static helpers that check foreground state and connectivity, hide the keyboard, turn timestamps
 * into relative labels, slice fixed-layout date and protocol strings, manage a picture folder on
 * external storage, and build ids from the clock or from build fields. The time helpers share one
 * pattern: a value below 10^12 is taken as seconds and multiplied by 1000, a non-positive value
 * yields null, and a future time is clamped to now so the difference is never negative. Several
 * helpers cut dateHora at fixed positions: the day of month in its first two characters, the date
 * in its first ten, and the hour and minute at indices 11–12 and 14–15. Shorter input throws
 * StringIndexOutOfBoundsException.
 */
package com.selmerel.extras;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.selmerel.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Util {

    /**
     * 604,800,000 ms fits in an int; products such as 24 * HOUR_MILLIS are also computed in int
     * and stay below Integer.MAX_VALUE.
     */
    private static final int SETE_DIAS = 86400000 * 7;
    private static final int DAY_MILLIS = 86400000;
    private static final int HOUR_MILLIS = 3600000;
    private static final int MINUTE_MILLIS = 60000;
    private static final int SECOND_MILLIS = 1000;

    public static boolean isMyApplicationTaskOnTop(Context context) {
        String myPackage = context.getPackageName();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(Integer.MAX_VALUE);

        // The list starts with the most recently active task, and the app counts as on top only if
        // that task's base activity belongs to this package.
        if (null != appTask && appTask.size() > 0 && appTask.get(0).baseActivity.getPackageName().equals(myPackage)) {
            return true;
        }
        return false;
    }

    public static boolean applicationInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = activityManager
                .getRunningAppProcesses();
        boolean isActivityFound = false;

        // Only the first entry is checked: this app's process, and only while it is in the
        // foreground. A null or empty list means no.
        if (services != null && !services.isEmpty() && services.get(0).processName
                .equalsIgnoreCase(context.getPackageName())
                && services.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            isActivityFound = true;
        }

        return isActivityFound;
    }

    public static boolean verifyConnection(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // With no active network, info is null, which counts as not connected.
        return info != null && info.isConnected();

    }

    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's own token, so it works whether or not a view has focus.
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);

    }

    public static String getTimeAgo(long time, String dateHora) {
        // For example, 1,600,000,000 in seconds becomes 1,600,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Checked after the seconds conversion, so zero or negative input returns null in either
        // unit.
        if (time <= 0) {
            return null;
        } else { // upcoming events

            // A future time is clamped to now, so it reads as "Agora".
            if (time > now) {
                time = now;
            }

        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Agora";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "Há um minuto";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division floors the value, so 49 min 59 s gives "Há 49 minutos".
            return "Há " + diff / MINUTE_MILLIS + " minutos";
        } else if (diff < 120 * MINUTE_MILLIS) {
            // Everything from 50 up to 119 minutes shows as one hour.
            return "Há uma hora";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Covers 2 h up to 24 h; for example, 23 h 59 min gives "Há 23 horas".
            return "Há " + diff / HOUR_MILLIS + " horas";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "Há 1 dia";
        } else if (diff < 8 * DAY_MILLIS) {
            // Covers 2 to 7 days; 8 days or more falls back to the first ten characters of
            // dateHora.
            return "Há " + diff / DAY_MILLIS + " dias";
        } else {
            return formatData(dateHora);
        }
    }

    public static String getTimeAgo2(long time, String dateHora) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        Calendar calendar = Calendar.getInstance();
        int hHoje = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.add rolls across month ends, so on the 1st hOntem is the last day of the
        // previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int hOntem = calendar.get(Calendar.DAY_OF_MONTH);
        // A non-numeric prefix makes Integer.valueOf throw NumberFormatException.
        int hData = Integer.valueOf(dateHora.substring(0,2));

        long now = System.currentTimeMillis();
        if (time <= 0) {
            return null;
        } else { // upcoming events

            if (time > now) {
                time = now;
            }

        }

        final long diff = now - time;
        // Shows only the time if it is under 24 h ago and on the same day; otherwise it shows
        // "Ontem" if under 48 h ago and on the day before.
        if (diff < DAY_MILLIS && hHoje == hData) {
            return formatData2(dateHora);
        } else if (diff < DAY_MILLIS * 2 && hOntem == hData) {
            return "Ontem";
        } else {
            return formatData(dateHora);
        }
    }

    public static String getTimeAgoPedro(Context context, long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        Calendar calendar = Calendar.getInstance();
        int hoje = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int ontem = calendar.get(Calendar.DAY_OF_MONTH);
        // The calendar is reused for the event's own day. This is read before the clamp below, so
        // a future time still yields its own day.
        calendar.setTimeInMillis(time);
        int hData = calendar.get(Calendar.DAY_OF_MONTH);

        long now = System.currentTimeMillis();
        if (time <= 0) {
            return null;
        } else { // upcoming events

            if (time > now) {
                time = now;
            }

        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return context.getResources().getString(R.string.time1);
        } else if (diff < 2 * MINUTE_MILLIS && hoje == (hData)) {
            return context.getResources().getString(R.string.time2);
        } else if (diff < 60 * MINUTE_MILLIS && hoje == (hData)) {
            int minutos = (int) (diff / MINUTE_MILLIS);
            // String.format fills the resource's pattern with the whole-minute count.
            return String.format(context.getResources().getString(R.string.time3), minutos);
        } else if (diff < 120 * MINUTE_MILLIS && hoje == (hData)) {
            return context.getResources().getString(R.string.time4);
        } else if (diff < 24 * HOUR_MILLIS && hoje == (hData)) {
            int horas = (int) (diff / HOUR_MILLIS);
            return String.format(context.getResources().getString(R.string.time5), horas);
        } else if (diff < 2 * DAY_MILLIS && ontem == hData) {
            Date data = new Date(time);
            SimpleDateFormat sdfhora = new SimpleDateFormat("HH:mm");
            String strhora = sdfhora.format(data);
            return String.format(context.getResources().getString(R.string.time6), strhora);
        } else {
            // Any other case, such as an event 24–48 h ago that is not on yesterday's date, gets
            // its full date and time through the "at" resource.
            Date data = new Date(time);
            // The month name follows the device's default locale, and both patterns use the
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat sdfhora = new SimpleDateFormat("HH:mm");
            String strdata = sdf.format(data);
            String strhora = sdfhora.format(data);
            return String.format(context.getResources().getString(R.string.at), strdata, strhora);
        }
    }

    public static String getFormatDate(Context context, long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        if (time <= 0) {
            return null;
        }

        Date data = new Date(time);
        // Uses the default time zone, so the same instant can show a different day on devices in
        // other zones.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        return sdf.format(data);

    }

    public static String getTimeAgo3(long time, String dateHora) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        Calendar calendar = Calendar.getInstance();
        int hHoje = calendar.get(Calendar.DAY_OF_MONTH);
        int hData = Integer.valueOf(dateHora.substring(0,2));

        long now = System.currentTimeMillis();
        if (time <= 0) {
            return null;
        } else { // upcoming events

            if (time > now) {
                time = now;
            }

        }

        final long diff = now - time;
        // A same-day event within 24 h shows only hour:minute; anything else shows the date and
        // the time.
        if (diff < DAY_MILLIS && hHoje == hData) {
            return formatData2(dateHora);
        } else {
            return formatData3(dateHora);
        }
    }

    private static String formatData2(String dateHora) {

        // The hour is parsed to int, which drops a leading zero, while the minute stays text, so
        // "09" and "05" give "9:05".
        int hora = Integer.parseInt(dateHora.substring(11,13));
        String minuto = dateHora.substring(14,16);

        return hora + ":" + minuto;
    }

    private static String formatData(String dateHora) {

        // Throws if dateHora has fewer than ten characters.
        return dateHora.substring(0,10);
    }

    private static String formatData3(String dateHora) {

        String data = dateHora.substring(0,10);
        String hora = formatData2(dateHora);

        return data + " " + hora;
    }

    public static String getData(String datanoti) {

        return datanoti.substring(0,10);
    }

    public static String formatProtocolo(String protocolo) {

        String prot1 = protocolo.substring(0,4);
        String prot2 = protocolo.substring(4,8);
        // Needs at least 13 characters; "1234567890123" gives "1234.5678.90123", and anything past
        // index 12 is dropped.
        String prot3 = protocolo.substring(8,13);

        return prot1 + "." + prot2 + "." + prot3;
    }

    public static void createSD(){

        //cria as pastas de imagens no celular

        boolean existe = true;

        File dir = new File(Environment.getExternalStorageDirectory() + "/G2mycity/Pictures");

        if (!dir.exists()){

            // mkdirs also creates G2mycity when it does not exist yet.
            existe = dir.mkdirs();
            if (existe) Log.i("SD", "Diretorio criado.");

        }

        // existe stays true when the folder was already there, so "existe." is logged both when
        // the folder existed and when it was just made.
        if (existe){
            Log.i("SD", "existe.");
        } else {
            Log.i("SD", "Nao existe.");
        }

    }

    public static boolean verificaImagem(String idString){

        // verifica se a imagem já existe no celular
        boolean verifica = false;

        // Looks in the G2mycity folder itself, not in the Pictures subfolder that createSD makes.
        File direto = new File(Environment.getExternalStorageDirectory().getPath() + "/G2mycity/" + idString + ".jpg");

        if (direto.exists()){
            verifica =true;
            return verifica;
        }

        return verifica;

    }

    public static String getChaveRegistro(){

//gera a chave de registro do usuario
        String chave = "";

        // Every substring below formats the same Date, so all parts come from one instant, and
        // calls within the same millisecond return the same key.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        Date date = new Date();

        // The key is 15 digits in this order: two-digit year, day, month, hour, minute, second,
        // milliseconds.
        chave += dateFormat.format(date).substring(8,10);
        chave += dateFormat.format(date).substring(0,2);
        chave += dateFormat.format(date).substring(3,5);
        chave += dateFormat.format(date).substring(11,13);
        chave += dateFormat.format(date).substring(14,16);
        chave += dateFormat.format(date).substring(17,19);
        chave += dateFormat.format(date).substring(20,23);

        return chave;

    }

    public static String getUniquePhoneIdentity() {
        String serial = null;

        // Each digit is one build field's length mod 10, giving "35" followed by seven digits; the
        // string's hash becomes the UUID's high 64 bits.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        try {
            // Read by reflection; any failure goes to the catch, after which the id depends only
            // on the build fields and the fixed text "serial".
            serial = Build.class.getField("SERIAL").get(null).toString();

            //go ahead and return the id built from the serial
            return "android-" + new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            //String needs to be initialized
            serial = "serial"; //some value
        }

        //finally build the global serial from the serial and m_szDevId
        return "android-" + new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static long getDateDiff(long date1, long date2) {
        // Positive when date2 is later, in whatever unit the arguments use.
        return date2 - date1;

    }

}
