/*
 * Fills the settings screen from the profile JSON saved in Preferencias and routes its two
 * entries. The suggestion entry swaps SugestaoFragment into R.id.content on the back stack, and
 * any other clicked view opens TelaPrivacidade. Clicks that come within a second of the last
 * accepted one are dropped.
 */
package com.selmerel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaPrivacidade;
import com.google.gson.Gson;

/**
 * The signed-in profile's name and e-mail, and the entries for the suggestion form and the
 * privacy policy.
 */
public class AjustesFragment extends Fragment implements View.OnClickListener {

    private Gson gson = new Gson();
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ajustes, container, false);

        String stringPerfil = Preferencias.getPrefString(getContext(), Preferencias.PREF_KEY_PERFIL);
        // Gson returns null when no profile is saved, and the next lines then throw, so this
        // screen expects a signed-in user.
        User usuario = gson.fromJson(stringPerfil, User.class);

        ((TextView) view.findViewById(R.id.ajustes_nome)).setText(usuario.getNome());
        ((TextView) view.findViewById(R.id.ajustes_email)).setText(usuario.getEmail());
        view.findViewById(R.id.ajustes_sugestao).setOnClickListener(this);
        view.findViewById(R.id.ajustes_privacidade).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Preveni click acidental
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The window is measured with elapsedRealtime from the last accepted click. Example:
        // clicks at 0, 600 and 1200 ms are acted on at 0 and 1200, and the one at 600 is dropped.
        lastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.ajustes_sugestao) {
            // "frag_sugestao" is already MainActivity's tag for the news tab.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new SugestaoFragment(), "frag_sugestao_form")
                    .addToBackStack(null)
                    .commit();
        } else {
            // Reached by any click that is not the suggestion entry; only the privacy entry is
            // also wired to this listener.
            startActivity(new Intent(getContext(), TelaPrivacidade.class));
        }
    }
}
