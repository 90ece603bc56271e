/*
 * Template for a list tab. onCreateView builds the list with a divider and the subclass's adapter,
 * then starts a refresh. onRefresh checks the connection and calls the subclass's download, which
 * has to end in printView on success or falha on failure. printView redraws the adapter, stops the
 * spinner and, based on the item count, shows either the list or the empty text. Row taps arrive
 * through onClickListener, are limited to one per second and are passed to abrir with their
 * position.
 */
package com.selmerel.fragments;

import android.content.DialogInterface;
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
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.google.android.material.snackbar.Snackbar;

/**
 * A tab that lists rows read once from the database each time it is shown, with pull to refresh,
 * the "nothing here" text and the connection check, as RelatarFragment does.
 */
public abstract class ListaFragment extends Fragment implements RecyclerViewOnClickListenerHack,
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerview;
    protected SwipeRefreshLayout refresh;
    private TextView nenhum;
    /**
     * A main-thread Handler that runs the first refresh after onCreateView has returned.
     */
    private Handler mHandler = new Handler();
    private long lastClickTime = 0;

    /** The text shown when there are no rows. */
    protected abstract int vazio();

    protected abstract RecyclerView.Adapter<?> criarAdapter();

    /** Reads the rows, then calls printView. */
    protected abstract void download();

    /** Opens the row at position. */
    protected abstract void abrir(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista, container, false);

        nenhum = view.findViewById(R.id.info_lista);
        nenhum.setText(vazio());
        recyclerview = view.findViewById(R.id.rv_lista);
        refresh = view.findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // criarAdapter runs each time the view is created, so subclasses build a new adapter over
        // their own list field every time.
        recyclerview.setAdapter(criarAdapter());

        // Every time the tab is shown its rows are read again.
        refresh.setRefreshing(true);
        // The zero delay queues onRefresh on the main thread, so it runs after onCreateView has
        // returned rather than during view creation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 0);

        return view;
    }

    protected void printView() {
        recyclerview.getAdapter().notifyDataSetChanged();
        refresh.setRefreshing(false);
        // Example: a download that found no rows leaves 0 items, so the list is hidden and the
        // vazio() text is shown.
        if (recyclerview.getAdapter().getItemCount() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection, download is not called; the spinner stops and a short Snackbar
        // appears on the activity's content view.
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
        } else {
            download();
        }
    }

    /** A failed read stops the spinner and shows an alert. */
    protected void falha() {
        refresh.setRefreshing(false);
        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.descricao15)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The OK button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    @Override
    public void onClickListener(View view, int position) {
        // Preveni click acidental
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted taps restart the one-second window; rejected taps leave it unchanged.
        lastClickTime = SystemClock.elapsedRealtime();

        // The position comes from getAdapterPosition in the row holder that was tapped.
        abrir(position);
    }
}
