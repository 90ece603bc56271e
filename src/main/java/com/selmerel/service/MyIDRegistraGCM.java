/*
 * An IntentService that registers the signed-in user's current messaging token in the realtime
 * database and subscribes the device to the city's topics when started. It follows the same login
 * checks as the token refresh service. It differs in two ways: it skips the database write while
 * no token exists yet, and it subscribes to the club topic only when the city has a club.
 */
package com.selmerel.service;

import android.app.IntentService;
import android.content.Intent;

import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyIDRegistraGCM extends IntentService {
    private Gson gson = new Gson();
    private static final String TAG = "LOG";
    private DatabaseReference mDatabase;

    /**
     * IntentService requires a name, which it uses for its worker thread, and TAG supplies it.
     */
    public MyIDRegistraGCM() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        boolean logado = Preferencias.getPrefBoolean(getApplicationContext(), Preferencias.PREF_KEY_LOGADO);
        // Verifica se o usuário já está logado
        if (logado) {
            if (user != null) {
                String token_municipe = FirebaseInstanceId.getInstance().getToken();
                // No token yet: MyFirebaseInstanceIDService registers it when it is issued.
                if (token_municipe != null) {
                    Map myMap = new HashMap();
                    myMap.put("device", "android");
                    Map<String, Object> childUpdates = new HashMap<>();
                    // For example, uid "u1" and token "t1" write /token_municipes/u1/t1 = {device:
                    // "android"} without touching the user's other tokens.
                    childUpdates.put("/token_municipes/" + user.getUid() + "/" + token_municipe, myMap);
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.updateChildren(childUpdates);
                }
                // Topic subscriptions run even when no token was available for the database write.
                FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity().getFeed_notification());
                // The club topic is subscribed only when the city's getClub returns true.
                if (AplicationID.getCity().getClub()) {
                    FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity().getClub_notification());
                }
            }
        }
    }
}
