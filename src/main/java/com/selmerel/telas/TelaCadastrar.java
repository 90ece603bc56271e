/*
 * Signs up a new user with name, email and password. It checks the fields in order and requires
 * the terms box to be ticked. It then creates a Firebase Auth account and writes the profile under
 * /users/<uid> in the Realtime Database. After both steps succeed, it stores the profile JSON and
 * the logged-in flag in preferences and returns RESULT_OK, which MainActivity uses to rebuild its
 * tabs. If the profile write fails, the new account is deleted. Its three click listeners share
 * one tap timer, so a tap on any of them ignores taps on the others for one second.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.extras.Validar;
import com.selmerel.modal.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TelaCadastrar extends AppCompatActivity
{
    private EditText nome, email, senha, senha_confirma;
    private CheckBox confirma_termos;
    private TextView politica_privacidade;
    private Button cadastrar;
    /**
     * Shared by the sign-up button, the privacy link and the terms box, so one accepted tap blocks
     * all three for 1000 ms.
     */
    private long lastClickTime = 0;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Static so the nested Firebase callbacks can dismiss the dialog that Cadastrar showed.
     */
    private static ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tela_cadastrar);

        nome = findViewById(R.id.nome);
        email = findViewById(R.id.email);
        senha = findViewById(R.id.senha);
        senha_confirma = findViewById(R.id.confirmar_senha);
        cadastrar = findViewById(R.id.cadastrar);
        /**
         * Ao clicar
         */
        cadastrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps within one second of the last accepted tap on any of the three views are
                // ignored.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                Cadastrar();
            }
        });

        politica_privacidade = findViewById(R.id.politica_privacidade);
        /**
         * Ao clicar
         */
        politica_privacidade.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // Opens the privacy policy screen. This form stays underneath and keeps what was
                // typed.
                startActivity(new Intent(TelaCadastrar.this, TelaPrivacidade.class));
            }
        });

        confirma_termos = findViewById(R.id.confirmaTermos);
        /**
         * Ao clicar
         */
        confirma_termos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
                lastClickTime = SystemClock.elapsedRealtime();

                // A CheckBox toggles itself before its click listener runs, so a tap dropped by
                // the timer still changes the tick but leaves any error shown. Unticking never
                // sets the error, because only Cadastrar does that.
                if (confirma_termos.isChecked())
                    confirma_termos.setError(null); // Sem mensagem de erro.
            }
        });
    }

    private void Cadastrar()
    {
        Util.hideSoftKeyboard(TelaCadastrar.this);

        // Values are used exactly as typed, without trimming, so surrounding spaces count toward
        // length and validation.
        String _email = email.getText().toString();
        String _nome = nome.getText().toString();
        String _senha = senha.getText().toString();
        String _senha_confirma = senha_confirma.getText().toString();
       
        // Only the first failing check applies, so each tap marks one field at most.
        if (!Util.verifyConnection(getApplicationContext()))
        {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        }
        else if (_nome.length() < 1)
        {
            nome.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (_email.length() < 1)
        {
            email.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (!Validar.Email(_email))
        {
            email.setError(getResources().getString(R.string.email_invalido));
        }
        else if (_senha.length() < 1)
        {
            senha.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (_senha.length() < 6)
        {
            // Passwords of 1 to 5 characters get the minimum-length message, and empty ones get
            // the generic one above.
            senha.setError(getResources().getString(R.string.senha_minimo));
        }
        else if (!Validar.Senha(_senha, _senha_confirma))
        {
            senha_confirma.setError(getResources().getString(R.string.senha_distinc));
        }
        else if (!confirma_termos.isChecked())
        {
            // An empty error string marks the box with the error icon only, and the Snackbar
            // carries the explanation.
            confirma_termos.setError("");
            Snackbar.make(findViewById(android.R.id.content), R.string.descricao120, Snackbar.LENGTH_SHORT).show();
        }
        else
        {
            //Exibe progresso
            dialog = ProgressDialog.show(TelaCadastrar.this, "", getResources().getString(R.string.process), true);

            // The listener is tied to this activity, so it runs on the main thread and is dropped
            // if the activity stops first.
            mAuth = FirebaseAuth.getInstance();
            mAuth.createUserWithEmailAndPassword(_email, _senha)
                    .addOnCompleteListener(TelaCadastrar.this, new OnCompleteListener<AuthResult>()
            {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task)
                {
                    //Sucesso ao criar a conta
                    if (task.isSuccessful())
                    {
                        // On success Firebase Auth also signs in the new user. That is why this
                        // same user can be deleted below if the profile write fails.
                        FirebaseUser user = task.getResult().getUser();

                        final String uid = user.getUid();

                        //Popula o valor para salvar no Firebase
                        Map<String, Object> childUpdates = new HashMap<>();
                        Map<String, Object> userValues = new HashMap<>();
                        
                        // Name and email are read from the fields again when the callback runs,
                        // not from the values checked above.
                        userValues.put("nome", nome.getText().toString());
                        userValues.put("email", email.getText().toString());
                        userValues.put("notificacao", true);
                        // A path key makes updateChildren write the whole node at /users/<uid> in
                        // a single call.
                        childUpdates.put("/users/" + uid, userValues);

                        mDatabase = FirebaseDatabase.getInstance().getReference();

                        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener()
                        {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                            {
                                //Esconde progresso
                                dialog.dismiss();

                                // The dialog is dismissed before the outcome is checked, so it
                                // closes on both success and failure.
                                if (databaseError == null)
                                {
                                    User user = new User();
                                    user.setId(uid.toString());
                                    user.setNome(nome.getText().toString());
                                    // The email is lowercased in the local profile but written to
                                    // the database as typed.
                                    user.setEmail(email.getText().toString().toLowerCase());
                                    user.setNotificacao(true);
                                    
                                    //Instancia objeto gson
                                    String json = new Gson().toJson(user);

                                    //Armazena dados do usuario
                                    Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_PERFIL, json);
                                    // Sync and image preferences are cleared to empty strings, so
                                    // no earlier value stays paired with the new profile.
                                    Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_SINCRONIZACAO, "");
                                    Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_IMAGEM, "");
                                    // This flag is what MainActivity.onCreate checks to skip
                                    // sign-up on later launches.
                                    Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_LOGADO, true);

                                    // Tells MainActivity to recreate itself. Leaving any other way
                                    // returns RESULT_CANCELED, and MainActivity then finishes.
                                    setResult(RESULT_OK, null);
                                    finish();
                                }
                                else
                                {
                                    // The profile was not stored: the account goes too, so signing up can be tried again.
                                    user.delete();

                                    new AlertDialog.Builder(TelaCadastrar.this, R.style.AppCompatAlertDialogStyle)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.falha1)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        // The button only closes the alert. The account is already
                                        // being deleted, so the same email can be signed up again.
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {

                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                    else if (!task.isSuccessful())
                    {
                        //Esconde progresso
                        dialog.dismiss();

                        //Alerta
                        new AlertDialog.Builder(TelaCadastrar.this, R.style.AppCompatAlertDialogStyle)
                         .setTitle(R.string.alert)
                        .setMessage(R.string.falha2)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            // Closing this alert leaves the form filled, so the user can correct
                            // it and tap again.
                            public void onClick(DialogInterface dialog, int whichButton)
                             {

                             }
                        }).show();
                    }
                    else
                    {
                        //Esconde progresso
                        dialog.dismiss();

                        //Alerta
                        new AlertDialog.Builder(TelaCadastrar.this, R.style.AppCompatAlertDialogStyle)
                         .setTitle(R.string.alert)
                        .setMessage(R.string.falha1)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                             {

                             }
                        }).show();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cadastrar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the home (up) item is handled here, and every other item falls through to the
        // default handling.
        if (id != android.R.id.home)
            return super.onOptionsItemSelected(item);

        // Going back finishes without RESULT_OK, so MainActivity finishes too.
        onBackPressed();
        return true;
    }
}
