package com.selmerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.extras.Preferencias;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the Firebase stand-in on a new JSON file, a signed-in profile, the main looper, lists. */
public class Teste {

    /** The stand-in's tree from this JSON (single quotes allowed), in a file of its own. */
    public static void banco(String json) throws IOException {
        File db = File.createTempFile("banco", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", db.getPath());
    }

    /** The profile that sign-up saves, for the user u1. */
    public static void login() {
        Preferencias.savePref(RuntimeEnvironment.getApplication(), "Preferencias.PREF_KEY_LOGADO", true);
        Preferencias.savePref(RuntimeEnvironment.getApplication(), "Preferencias.PREF_KEY_PERFIL",
                "{\"id\":\"u1\",\"nome\":\"Ana Lima\",\"email\":\"ana@ex.org\"}");
    }

    /** Runs what is due on the main looper; 1.5 s also lets the screens' 1-second click guards pass. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static NetworkInfo rede;

    /** Takes the network away (false), or gives back the one there was (true). */
    public static void conectado(boolean sim) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!sim) rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(sim ? rede : null);
    }

    public static void tocar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static DataSnapshot ler(String path) {
        final DataSnapshot[] lido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                lido[0] = ds;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        return lido[0];
    }

    /** The text of view text in each row of the list rv; a row without it shows as "# " and its own text. */
    public static List<String> linhas(Activity activity, int rv, int text) {
        RecyclerView r = activity.findViewById(rv);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            View v = r.findViewHolderForAdapterPosition(i).itemView;
            TextView t = v.findViewById(text);
            l.add(t != null ? t.getText().toString() : "# " + ((TextView) v).getText());
        }
        return l;
    }

    /** Taps row pos of the list rv; returns the activity it started. */
    public static Intent tocarLinha(Activity activity, int rv, int pos) {
        ((RecyclerView) activity.findViewById(rv)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
