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
import com.selmerel.adapter.NoticiaAdapter;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Noticia;
import com.selmerel.telas.TelaNoticia;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The news, newest first by "timestamp".
 */
public class NoticiasFragment extends Fragment implements RecyclerViewOnClickListenerHack,
        SwipeRefreshLayout.OnRefreshListener {

    private List<Noticia> mList = new ArrayList<>();
    private RecyclerView recyclerview;
    private NoticiaAdapter adapter;
    private TextView nenhum;
    private SwipeRefreshLayout refresh;
    private Handler mHandler = new Handler();
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noticias, container, false);

        nenhum = (TextView) view.findViewById(R.id.info_lista);
        recyclerview = (RecyclerView) view.findViewById(R.id.rv_lista);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NoticiaAdapter(getContext(), mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerview.setAdapter(adapter);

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

    private void download() {
        FirebaseDatabase.getInstance().getReference()
                .child("noticias")
                .orderByChild("timestamp")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        mList.clear();
                        // Ascending order comes back, so each item goes to the front.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Noticia noticia = new Noticia();
                            noticia.setTitle(ds.child("title").getValue(String.class));
                            noticia.setDescricao(ds.child("descricao").getValue(String.class));
                            noticia.setUrl_photo(ds.child("url_photo").getValue(String.class));
                            noticia.setTimestamp(ds.child("timestamp").getValue() != null ? ds.child("timestamp").getValue(Long.class) : -1);
                            mList.add(0, noticia);
                        }
                        adapter.notifyDataSetChanged();
                        refresh.setRefreshing(false);
                        ViewTela();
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

    @Override
    public void onClickListener(View view, int position) {
        // Preveni click acidental
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(getContext(), TelaNoticia.class);
        intent.putExtra("noticia", mList.get(position));
        startActivity(intent);
    }
}
