/*
 * Finds the place of a geo report without a map widget: the device's last known position when location is
 * allowed, else the city's centre; Android's Geocoder turns it into the address shown, and confirming opens
 * TelaPartilhar with it.
 */
package com.selmerel.telas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmerel.R;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.Problema;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

/**
 * The screen stays unusable until buscaEndereco has filled mEndereco from an address inside the
 * covered area.
 */
public class TelaMapa extends AppCompatActivity {

    /**
     * The request code for TelaPartilhar, checked in onActivityResult.
     */
    private static final int REQUEST_EXIT = 1;
    /**
     * The request code for the location permission prompt.
     */
    private static final int REQUEST_LOCATION = 2;
    private Endereco mEndereco;
    private Problema mProblema;
    private TextView mEnd, mCidade;
    private ProgressBar loading;
    private Button mConfirmar;
    /**
     * The elapsed-realtime time of the last accepted tap, used to drop repeat taps within 1 s.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_mapa);

        // Both extras must be present; mProblema is dereferenced right away, and mEndereco is
        // filled in place later.
        mEndereco = (Endereco) getIntent().getSerializableExtra("mEndereco");
        mProblema = (Problema) getIntent().getSerializableExtra("mProblema");

        ((TextView) findViewById(R.id.problema)).setText(mProblema.getNome());
        mEnd = findViewById(R.id.endereco);
        mCidade = findViewById(R.id.cidade);
        loading = findViewById(R.id.loading);
        mConfirmar = findViewById(R.id.confirmar);
        // This is enabled only at the end of buscaEndereco, after a covered address has been
        // written into mEndereco.
        mConfirmar.setEnabled(false);
        mConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 1000 ms of the last accepted one is ignored, so
                // TelaPartilhar isn't opened twice.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(TelaMapa.this, TelaPartilhar.class);
                intent.putExtra("mEndereco", mEndereco);
                intent.putExtra("mProblema", mProblema);
                // The code waits for a result so that a successful share can close this screen
                // too.
                startActivityForResult(intent, REQUEST_EXIT);
            }
        });

        // With the permission already granted the lookup starts now; otherwise it starts from the
        // permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buscaEndereco();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // This runs whether the permission was granted or denied. When it is denied,
            // buscaEndereco skips the device position and uses the city's coordinates.
            buscaEndereco();
        }
    }

    /**
     * The last known position when location is allowed, else the city's centre.
     */
    private void buscaEndereco() {
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            return;
        }

        double lat = AplicationID.getCity().getLat();
        double lng = AplicationID.getCity().getLng();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first and the network provider second. If both return null, the city
            // centre set above is kept.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
        }

        Address address = null;
        try {
            // The code asks for at most one address in pt-BR. A lookup failure lands in the catch
            // and leaves address null.
            List<Address> list = new Geocoder(this, new Locale("pt", "BR")).getFromLocation(lat, lng, 1);
            if (list != null && list.size() > 0) {
                address = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loading.setVisibility(View.GONE);

        if (address == null) {
            mEnd.setText(R.string.endereco_nao_encontrado);
            return;
        }

        // When the address has no locality, the sub-admin area is used as the city name.
        String cidade = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();

        // The coverage test runs before anything is written, so an address outside the area leaves
        // mEndereco untouched and the button disabled.
        if (!isCoberto(cidade, address.getAdminArea())) {
            mEnd.setText(R.string.fora_cobertura);
            return;
        }

        mEndereco.setmLat(lat);
        mEndereco.setmLng(lng);
        mEndereco.setmRua(address.getThoroughfare());
        // The number is reset first so that a failed parse below leaves -1 and not a number from
        // an earlier run.
        mEndereco.setmNumero(-1);
        try {
            // The regex drops everything from the first non-digit on. "12A" becomes 12 and "10-20"
            // becomes 10. "s/n" becomes "", and parseInt throws on it, as it does on a null
            // sub-thoroughfare; the number then stays -1.
            mEndereco.setmNumero(Integer.parseInt(address.getSubThoroughfare().replaceAll("[^\\d].*", "")));
        } catch (Exception e) {
        }
        mEndereco.setmBairro(address.getSubLocality());
        mEndereco.setmCidade(cidade);
        mEndereco.setmEstado(address.getAdminArea());

        // This gives, for example, "Rua X, 12 - Centro", or "Rua X, s/n" when there is no number
        // and no district.
        mEnd.setText(mEndereco.getmRua() + ", " + (mEndereco.getmNumero() != -1 ? mEndereco.getmNumero() : "s/n")
                + (mEndereco.getmBairro() != null ? " - " + mEndereco.getmBairro() : ""));
        mCidade.setText(cidade + ", " + mEndereco.getmEstado());
        mConfirmar.setEnabled(true);
    }

    /**
     * A city "all" covers every place; otherwise the city and its state must match one of the list, ignoring
     * case and accents.
     */
    private boolean isCoberto(String cidade, String estado) {
        for (AplicationID.City city : AplicationID.getCity().getCobertura()) {
            // An "all" entry wins even when the city or state is null, because it is checked
            // before the null test.
            if (city.getCity().equals("all")) {
                return true;
            }
            if (cidade != null && estado != null
                    && RemoverAcentos.remover(city.getCity()).equalsIgnoreCase(RemoverAcentos.remover(cidade))
                    && RemoverAcentos.remover(city.getUf()).equalsIgnoreCase(RemoverAcentos.remover(estado))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When TelaPartilhar reports success, this screen passes RESULT_OK up to its own caller
        // and closes.
        if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
