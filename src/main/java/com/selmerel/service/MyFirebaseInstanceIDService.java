/*
 * Registers the device's messaging token under the signed-in user in the realtime database
 * whenever the token is refreshed, then subscribes the device to the city's feed and club topics.
 * Nothing is written unless the saved login preference is true and a Firebase user is signed in.
 */
package com.selmerel.service;

import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private Gson gson = new Gson();
    private DatabaseReference mDatabase;

    @Override
    public void onTokenRefresh() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The saved login flag and the Firebase session are both required, so a leftover Firebase
        // session after a logout in preferences registers nothing.
        boolean logado = Preferencias.getPrefBoolean(getApplicationContext(), Preferencias.PREF_KEY_LOGADO);
        // Verifica se o usuário já está logado
        if (logado) {
            if (user != null) {
                String token_municipe = FirebaseInstanceId.getInstance().getToken();
                Map myMap = new HashMap();
                myMap.put("device", "android");
                Map<String, Object> childUpdates = new HashMap<>();
                // The slash-separated key makes updateChildren write one nested location, so each
                // token becomes its own child under the user. For example, uid "u1" and token "t1"
                // write /token_municipes/u1/t1 = {device: "android"} and leave the user's other
                // tokens untouched.
                childUpdates.put("/token_municipes/" + user.getUid() + "/" + token_municipe, myMap);
                mDatabase = FirebaseDatabase.getInstance().getReference();
                mDatabase.updateChildren(childUpdates);
                // Both topics are subscribed here with no check of the city's club setting.
                FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity().getFeed_notification());
                FirebaseMessaging.getInstance().subscribeToTopic(AplicationID.getCity().getClub_notification());
            }
        }
    }
}
