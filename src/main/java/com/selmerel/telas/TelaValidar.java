/*
 * Checks a typed code against the one stored at users_sms/<user id>/code in Firebase Realtime
 * Database. On a match it writes a club request, built from this screen's Intent extras, to
 * users_clube/<user id> and finishes with RESULT_OK. Control passes from the click to Check, then
 * to a one-shot read, then to SendRequest, then to the update callback. The profile read in
 * onCreate supplies the user id for both paths. The progress dialog opened in Check is dismissed
 * by whichever callback ends the flow.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TelaValidar extends AppCompatActivity
{
    private long lastClickTime = 0;
    private EditText codigo;
    private Button mButton;
    private DatabaseReference mDatabase;
    /**
     * This is shown in Check and dismissed in onDataChange on a mismatch, in onCancelled, or in
     * the update callback on a match.
     */
    private static ProgressDialog dialog;
    private Gson gson = new Gson();
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_validar);

        codigo = findViewById(R.id.codigo);
        mButton = findViewById(R.id.validar);
        mButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps less than 1000 ms after the last accepted one are ignored, so only one
                // database check is started.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                Check();
            }
        });

        String json = Preferencias.getPrefString(TelaValidar.this, Preferencias.PREF_KEY_PERFIL);
        // The profile JSON saved in preferences is turned into a User whose id keys both database
        // paths.
        user = gson.fromJson(json, User.class);
    }

    private void Check()
    {
        Util.hideSoftKeyboard(TelaValidar.this);

        // The code is compared exactly as typed, with no trimming.
        final String code = codigo.getText().toString();

        if (!Util.verifyConnection(getApplicationContext()))
        {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        }
        else if (code.length() < 1)
        {
            // Only an empty field is rejected here; any other text goes to the database check.
            codigo.setError(getResources().getString(R.string.campo_invalido));
        }
        else
        {
            //Exibe progresso
            dialog = ProgressDialog.show(TelaValidar.this, "", getResources().getString(R.string.process), true);

            // This is kept in a field because SendRequest reuses it, so SendRequest must run only
            // after Check has set it.
            mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.child("users_sms").child(user.getId()).child("code").addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    // The stored value is compared as text. A stored number 1234 matches a typed
                    // "1234", but a typed "01234" doesn't.
                    if (!code.equals(String.valueOf(dataSnapshot.getValue())))
                    {
                        dialog.dismiss();
                        codigo.setError(getResources().getString(R.string.codigo_invalido));
                    }
                    else
                    {
                        // The dialog stays open on a match; the update callback in SendRequest
                        // dismisses it.
                        SendRequest();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    dialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void SendRequest()
    {
        Map<String, Object> data = new HashMap<>();
        // A fixed status value of 2; its meaning isn't defined in this class.
        data.put("status", 2);
        // titular defaults to false when the extra is absent. Missing string extras come back as
        // null.
        data.put("titular", getIntent().getBooleanExtra("titular", false));
        data.put("titulo", getIntent().getStringExtra("titulo"));
        data.put("nome_titular", getIntent().getStringExtra("nome_titular"));
        data.put("nome_dependente", getIntent().getStringExtra("nome_dependente"));
        data.put("cpf", getIntent().getStringExtra("cpf"));
        data.put("phone", getIntent().getStringExtra("phone"));

        Map<String, Object> postValues = new HashMap<>();
        // A path key in updateChildren sets that whole node, so any earlier request under
        // users_clube/<user id> is replaced by this map.
        postValues.put("/users_clube/" + user.getId(), data);

        mDatabase.updateChildren(postValues, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
            {
                //Esconde progresso
                dialog.dismiss();

                // On failure the screen stays open, so the user can tap again; the click guard
                // still applies.
                if (databaseError != null)
                {
                    Snackbar.make(findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    // Success reports RESULT_OK to the caller and closes this screen.
                    setResult(RESULT_OK, null);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);

        // Home acts as back; every other item goes to the default handling above.
        onBackPressed();
        return true;
    }
}
