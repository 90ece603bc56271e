package com.selmerel.fragments;

import com.selmerel.R;

/**
 * The user's reports that have a conversation: "sync" is set under
 * servicos_per_municipes/{uid}/{key} when a comment is posted; latest first.
 */
public class MensagensFragment extends RelatadosFragment {

    public MensagensFragment() {
        ordem = "sync";
        vazio = R.string.tabs_nenhuma_mensagem;
    }
}
