/*
 * Collects a member number, a holder name, a dependent name (unless the holder switch is on), a
 * CPF and a phone number, and checks them in a fixed order. It then writes a six-digit code and
 * the phone digits under /users_sms/<profile id> in the Firebase Realtime Database. Once that
 * write succeeds, it opens TelaValidar with the entered data. A stored send timestamp keeps sends
 * at least 60 seconds apart. When TelaValidar returns RESULT_OK, this screen closes too.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Mask;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.extras.Validar;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TelaAcesso extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Time of the last accepted button tap, from elapsedRealtime, used to ignore repeat taps
     * within one second.
     */
    private long lastClickTime = 0;
    private static final int REQUEST_EXIT = 1;
    private DatabaseReference mDatabase;
    private EditText numero, nome, dependente, cpf, phone;
    /**
     * True while the switch is on. The dependent field is then hidden, not required, and sent as
     * whatever text it still holds.
     */
    private boolean flag_titular = false;
    private Switch mSwitch;
    private TextInputLayout aux_dependente;
    private Button mButton;
    /**
     * Static so the Firebase completion callback can dismiss the dialog that SendCode showed.
     */
    private static ProgressDialog dialog;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_acesso);

        mSwitch = findViewById(R.id.switch1);
        mSwitch.setOnCheckedChangeListener(this);
        aux_dependente = findViewById(R.id.campo3);
        numero = findViewById(R.id.numero);
        nome = findViewById(R.id.nome);
        dependente = findViewById(R.id.dependente);
        cpf = findViewById(R.id.cpf);
        phone = findViewById(R.id.phone);
        mButton = findViewById(R.id.next);

        // Masks format the text as it is typed. The checks later strip everything but digits from
        // the CPF and phone, and the phone length check counts the masked text.
        cpf.addTextChangedListener(Mask.insert(Mask.CPF_MASK, cpf));
        phone.addTextChangedListener(Mask.insert(Mask.CODE_PHONE_MASK, phone));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            flag_titular = true;
            aux_dependente.setVisibility(View.GONE);
            // Clears any error left on the dependent field, since it is no longer checked once
            // hidden.
            dependente.setError(null);
        }
        else
        {
            flag_titular = false;
            aux_dependente.setVisibility(View.VISIBLE);
        }
    }

    public void onClickButton(View v)
    {
        // A tap less than 1000 ms after the last accepted one is dropped without updating the
        // time.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) return;
        lastClickTime = SystemClock.elapsedRealtime();

        //Inicia verificacao
        Check();
    }

    private void Check()
    {
        Util.hideSoftKeyboard(TelaAcesso.this);

        // Keeps digits only, so "123.456.789-09" becomes "12345678909" before validation.
        String CPF = cpf.getText().toString().replaceAll("[^\\d]", "");
        long timestamp = Preferencias.getPrefLong(getApplicationContext(), Preferencias.PREF_KEY_CODE_SMS);
        Date startDate = Calendar.getInstance().getTime();
        long timeInMilliseconds = startDate.getTime();

        // Only the first failing check applies, so each tap shows at most one error.
        if (!Util.verifyConnection(getApplicationContext()))
        {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
        }
        else if (numero.length() < 1)
        {
            numero.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (nome.length() < 1)
        {
            nome.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (dependente.length() < 1 && !flag_titular)
        {
            dependente.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (CPF.length() < 1)
        {
            cpf.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (!Validar.CPF(CPF) && CPF.length() > 0)
        {
            cpf.setError(getResources().getString(R.string.cpf_invalido));
        }
        else if (phone.length() < 19)
        {
            // The threshold of 19 applies to the masked text, mask characters included.
            phone.setError(getResources().getString(R.string.campo_invalido));
        }
        else if (Util.getDateDiff(timestamp, timeInMilliseconds) < 60000)
        {
            // Seconds left in the 60-second wait, treating the difference as milliseconds since
            // the last send. For example, a 45000 ms gap gives 60 - 45 = 15.
            long resto = 60 - (Util.getDateDiff(timestamp, timeInMilliseconds) / 1000);
            String texto = getResources().getString(R.string.time7, resto + "");
            Snackbar.make(findViewById(android.R.id.content), texto, Snackbar.LENGTH_LONG).show();
        }
        else
        {
            SendCode();
        }
    }

    private void SendCode()
    {
        //Exibe progresso
        dialog = ProgressDialog.show(TelaAcesso.this, "", getResources().getString(R.string.process), true);

        // The profile JSON saved at sign-up supplies the id used as the database key.
        String json = Preferencias.getPrefString(TelaAcesso.this, Preferencias.PREF_KEY_PERFIL);
        User user = gson.fromJson(json, User.class);

        Random rand = new SecureRandom();
        // nextInt(900000) returns 0 to 899999, so adding 100000 gives 100000 to 999999, which is
        // always six digits.
        int number = 100000 + rand.nextInt(999999 - 100000 + 1);

        Map<String, Object> data = new HashMap<>();
        data.put("code", number);
        data.put("phone", phone.getText().toString().replaceAll("[^\\d]", ""));

        Map<String, Object> postValues = new HashMap<>();
        // A path key passed to updateChildren replaces only the node at that path and leaves the
        // other entries under /users_sms untouched.
        postValues.put("/users_sms/" + user.getId(), data);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.updateChildren(postValues, new DatabaseReference.CompletionListener()
        {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
            {
                //Esconde progresso
                dialog.dismiss();

                if (databaseError != null)
                {
                    Snackbar.make(findViewById(android.R.id.content), R.string.descricao118, Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Date startDate = Calendar.getInstance().getTime();
                    long timeInMilliseconds = startDate.getTime();

                    // The wait timestamp is saved only after a successful write, so a failed send
                    // does not start the 60-second wait.
                    Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_CODE_SMS, timeInMilliseconds);//Salva timestamp

                    Intent intent = new Intent(TelaAcesso.this, TelaValidar.class);
                    intent.putExtra("titular", flag_titular);
                    intent.putExtra("titulo", numero.getText().toString());
                    intent.putExtra("nome_titular", nome.getText().toString());
                    intent.putExtra("nome_dependente", dependente.getText().toString());
                    intent.putExtra("cpf", cpf.getText().toString().replaceAll("[^\\d]", ""));
                    intent.putExtra("phone", phone.getText().toString().replaceAll("[^\\d]", ""));
                    TelaAcesso.this.startActivityForResult(intent, REQUEST_EXIT);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK from validation closes this screen. Any other result leaves the form open
        // to edit and send again.
        if (requestCode == REQUEST_EXIT)
        {
            if (resultCode == RESULT_OK)
            {
                //Finaliza
                onBackPressed();
            }
        }
    }
}
