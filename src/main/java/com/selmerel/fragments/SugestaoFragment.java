/*
 * Sends a free-text suggestion to the Firebase Realtime Database and tells the user how it went. A
 * tap on the send button passes a one-second guard and calls Enviar. Enviar checks connectivity
 * and non-empty text, then writes one record under "sugestao" holding the user id from the stored
 * profile, the text and a server timestamp. The completion callback dismisses the progress dialog
 * and shows either an error or a success message, clearing the field only on success.
 */
package com.selmerel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SugestaoFragment extends Fragment {

    private ProgressDialog dialog;
    private EditText sugestao;
    private Button enviar;
    private Gson gson = new Gson();
    private DatabaseReference mDatabase;
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only logs a saved "teste" value; nothing else is restored from the saved state.
        if (savedInstanceState != null) {
            Log.d("LOG", "TAM: " + savedInstanceState.getString("teste"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sugestao, container, false);

        sugestao = view.findViewById(R.id.input_sugestao);
        enviar = view.findViewById(R.id.sugestao_enviar);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preveni click acidental
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                // Updated only on accepted taps, so a second tap within 1000 ms of the last one
                // that was sent is dropped.
                lastClickTime = SystemClock.elapsedRealtime();
                Enviar();
            }
        });

        return view;
    }
    
    private void Enviar() {
        Util.hideSoftKeyboard(getActivity());
        sugestao.clearFocus();
        // Read after hiding the keyboard. Only the length is checked, so text made only of spaces
        // passes.
        final String mensagem = sugestao.getText().toString();

        if(!Util.verifyConnection(getContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();

        } else if (mensagem.length() < 1) {
            sugestao.setError(getResources().getString(R.string.campo_invalido));

        } else {
            dialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.process), true);

            String stringPerfil = Preferencias.getPrefString(getContext(), Preferencias.PREF_KEY_PERFIL);
            // The profile is parsed at send time, so the id used is whatever the preferences hold
            // at that moment.
            User usuario = gson.fromJson(stringPerfil, User.class);

            mDatabase = FirebaseDatabase.getInstance().getReference();
            // push() makes a unique key on the client; nothing is written until updateChildren
            // below.
            String key = mDatabase.child("sugestao").push().getKey();

            Map<String, Object> dt = new HashMap<>();
            dt.put("id_user", usuario.getId());
            dt.put("descricao", mensagem);
            // ServerValue.TIMESTAMP is replaced by the server's time when the write is applied.
            dt.put("timestamp", ServerValue.TIMESTAMP);

            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("/sugestao/" + key, dt);

            mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    dialog.dismiss();
                    // The screen was left before the write was confirmed: nothing to show.
                    if (getContext() == null) return;

                    if (databaseError != null) {
                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.service_indisponivel)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();

                    } else {
                        // The text is cleared only on success, so after a failure the user can
                        // send it again unchanged.
                        sugestao.setText("");

                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.descricao6)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();
                    }
                }
            });
        }
    }
}
