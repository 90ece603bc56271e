/*
 * Lists the signed-in user's reports by reading servicos_per_municipes/{uid} once, ordered by the
 * child named in ordem. It then fetches each report's servicos record and the nome of its problem
 * from problemas. Rows are collected in aux and copied into mList, the list ServicoAdapter holds,
 * only by the printView override. That override runs when the last name arrives, or at once when
 * there are no keys. MensagensFragment reuses all of this by setting ordem and vazio in its
 * constructor, and tapping a row opens TelaComentarios.
 */
package com.selmerel.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.adapter.ServicoAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.modal.Servico;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaComentarios;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's reports, newest first by "timestamp". MensagensFragment shows the same rows
 * ordered by "sync" instead.
 */
public class RelatadosFragment extends ListaFragment {

    // Child of servicos_per_municipes/{uid}/{key} that orders the rows; entries without it are left out.
    protected String ordem = "timestamp";
    /**
     * Returned by vazio(); a subclass sets it in its constructor, before onCreateView reads it.
     */
    protected int vazio = R.string.tabs_nenhum_relatado;
    private List<Servico> mList = new ArrayList<>();
    /**
     * Rows built by the current download; kept apart from mList so the screen keeps its old rows
     * until every lookup has finished.
     */
    private List<Servico> aux = new ArrayList<>();
    private Gson gson = new Gson();
    private User usuario;
    private DatabaseReference mDatabase;
    /**
     * The number of rows expected in this download; compared with index to spot the last reply.
     */
    private long tamanho;
    /**
     * Counts name replies starting from 1; the reply that arrives while index equals tamanho is
     * the last one and publishes the rows.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringPerfil = Preferencias.getPrefString(getContext(), Preferencias.PREF_KEY_PERFIL);
        // Read in onCreate, before onCreateView starts a refresh, because download needs
        // usuario.getId(); if no profile is saved, usuario is null.
        usuario = gson.fromJson(stringPerfil, User.class);
    }

    @Override
    protected int vazio() {
        return vazio;
    }

    @Override
    protected RecyclerView.Adapter<?> criarAdapter() {
        ServicoAdapter adapter = new ServicoAdapter(getContext(), mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        return adapter;
    }

    /**
     * Reads the user's keys in ascending order of the chosen child, then for each key its
     * servicos record and its problem's name. The rows are made first, newest first, and are
     * published when every reply has come in, whatever order the replies arrive in.
     */
    @Override
    protected void download() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("servicos_per_municipes")
                .child(usuario.getId())
                .orderByChild(ordem)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        aux.clear();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            // Keys that lack the ordering child are skipped; for
                            // MensagensFragment, that means every report without "sync".
                            if (ds.child(ordem).getValue() == null) {
                                continue;
                            }
                            Servico servico = new Servico();
                            servico.setKey(ds.getKey());
                            // Adding at the front reverses the ascending order: keys read as t=1,
                            // t=2, t=3 become rows 3, 2, 1.
                            aux.add(0, servico);
                        }

                        // Reset on each download so the count starts fresh for this batch.
                        index = 1;
                        tamanho = aux.size();
                        // With no keys there are no replies to wait for, so the empty state is
                        // published now.
                        if (tamanho == 0) {
                            printView();
                            return;
                        }

                        // All lookups start together. Each callback captures its own servico
                        // object, so replies fill the right row whatever order they arrive in, and
                        // the rows keep the order of aux.
                        for (final Servico servico : aux) {
                            mDatabase.child("servicos").child(servico.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dsServico) {
                                    // A missing status counts as 0, which ServicoAdapter shows as
                                    // open; a missing timestamp becomes -1.
                                    servico.setStatus(dsServico.child("status").getValue() != null ? dsServico.child("status").getValue(Integer.class) : 0);
                                    servico.setTimestamp(dsServico.child("timestamp").getValue() != null ? dsServico.child("timestamp").getValue(Long.class) : -1);
                                    String idProblema = dsServico.child("id_problema").getValue(String.class);

                                    mDatabase.child("problemas").child(idProblema).child("nome").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dsNome) {
                                            servico.setNome(dsNome.getValue(String.class));
                                            // Example with 3 keys: the first two name replies see
                                            // index 1 and 2 and only increment it; the third sees
                                            // 3, equal to tamanho, and publishes, after which
                                            // index becomes 4.
                                            if (tamanho == index) {
                                                printView();
                                            }
                                            index = index + 1;
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        falha();
                    }
                });
    }

    @Override
    protected void printView() {
        // Copies the finished batch into the adapter's list before ListaFragment redraws; mList is
        // never replaced, so the adapter keeps seeing it.
        mList.clear();
        mList.addAll(aux);
        super.printView();
    }

    @Override
    protected void abrir(int position) {
        Intent intent = new Intent(getContext(), TelaComentarios.class);
        // Both values come from the row built in download; a status that was missing there is
        // passed as 0.
        intent.putExtra("idServico", mList.get(position).getKey());
        intent.putExtra("mStatus", mList.get(position).getStatus());
        startActivity(intent);
    }
}
