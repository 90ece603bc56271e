package com.selmerel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.DividerItemDecoration;
import com.selmerel.adapter.ServicoAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Servico;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaComentarios;
import com.google.android.material.snackbar.Snackbar;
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
public class RelatadosFragment extends Fragment implements RecyclerViewOnClickListenerHack,
        SwipeRefreshLayout.OnRefreshListener {

    // Child of servicos_per_municipes/{uid}/{key} that orders the rows; entries without it are left out.
    protected String ordem = "timestamp";
    protected int vazio = R.string.tabs_nenhum_relatado;
    private List<Servico> mList = new ArrayList<>();
    private List<Servico> aux = new ArrayList<>();
    private RecyclerView recyclerview;
    private ServicoAdapter adapter;
    private TextView nenhum;
    private SwipeRefreshLayout refresh;
    private Handler mHandler = new Handler();
    private Gson gson = new Gson();
    private User usuario;
    private DatabaseReference mDatabase;
    private long tamanho;
    private int index;
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringPerfil = Preferencias.getPrefString(getContext(), "Preferencias.PREF_KEY_PERFIL");
        usuario = gson.fromJson(stringPerfil, User.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relatados, container, false);

        nenhum = (TextView) view.findViewById(R.id.info_lista);
        nenhum.setText(vazio);
        recyclerview = (RecyclerView) view.findViewById(R.id.rv_lista);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ServicoAdapter(getContext(), mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerview.setAdapter(adapter);

        // Every time the tab is shown its rows are read again.
        refresh.setRefreshing(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 0);

        return view;
    }

    private void ViewTela() {
        if (mList.size() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        } else {
            download();
        }
    }

    /**
     * Reads the user's keys in ascending order of the chosen child, then for each key its
     * servicos record and its problem's name. The rows are made first, newest first, and are
     * published when every reply has come in, whatever order the replies arrive in.
     */
    private void download() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("servicos_per_municipes")
                .child(usuario.getId())
                .orderByChild(ordem)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        aux.clear();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            if (ds.child(ordem).getValue() == null) {
                                continue;
                            }
                            Servico servico = new Servico();
                            servico.setKey(ds.getKey());
                            aux.add(0, servico);
                        }

                        index = 1;
                        tamanho = aux.size();
                        if (tamanho == 0) {
                            printView();
                            return;
                        }

                        for (final Servico servico : aux) {
                            mDatabase.child("servicos").child(servico.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dsServico) {
                                    servico.setStatus(dsServico.child("status").getValue() != null ? dsServico.child("status").getValue(Integer.class) : 0);
                                    servico.setTimestamp(dsServico.child("timestamp").getValue() != null ? dsServico.child("timestamp").getValue(Long.class) : -1);
                                    String idProblema = dsServico.child("id_problema").getValue(String.class);

                                    mDatabase.child("problemas").child(idProblema).child("nome").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dsNome) {
                                            servico.setNome(dsNome.getValue(String.class));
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
                        refresh.setRefreshing(false);
                        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                .setMessage(R.string.descricao15)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();
                    }
                });
    }

    private void printView() {
        mList.clear();
        mList.addAll(aux);
        adapter.notifyDataSetChanged();
        refresh.setRefreshing(false);
        ViewTela();
    }

    @Override
    public void onClickListener(View view, int position) {
        // Preveni click acidental
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(getContext(), TelaComentarios.class);
        intent.putExtra("idServico", mList.get(position).getKey());
        intent.putExtra("mStatus", mList.get(position).getStatus());
        startActivity(intent);
    }
}
