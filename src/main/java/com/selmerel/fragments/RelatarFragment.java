/*
 * Builds the report screen's list from two chained Firebase Realtime Database reads: active
 * entries under "problemas", then everything under "links". printView merges them into mData with
 * section headers and an optional coupons row. Loading starts when the view is first created and
 * again on swipe-to-refresh. A search box filters rows into arrayFilter after a 300 ms pause.
 * arrayFilter is kept equal to what the adapter shows, because taps index into it. A tap is routed
 * by the row's type and flags to the coupons flow, the map screen, the share screen or an external
 * browser.
 */
package com.selmerel.fragments;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.DividerItemDecoration;
import com.selmerel.adapter.MyRecycler;
import com.selmerel.extras.AplicationID;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.Problema;
import com.selmerel.modal.SectionOrRow;
import com.selmerel.modal.User;
import com.selmerel.telas.TelaAcesso;
import com.selmerel.telas.TelaCupons;
import com.selmerel.telas.TelaMapa;
import com.selmerel.telas.TelaPartilhar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatarFragment extends Fragment implements SearchView.OnQueryTextListener,
        RecyclerViewOnClickListenerHack, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so these lists are shared by every instance of this fragment. onCreate replaces them
     * with new empty lists each time an instance is created.
     */
    private static List<SectionOrRow> mData, arrayFilter;
    private static List<Problema> array_manif, array_links;
    /**
     * Reused across taps: each click overwrites its problem id and name before the object is sent
     * as an intent extra.
     */
    private static Endereco mEndereco = new Endereco();
    private static ProgressDialog dialog;
    private static RecyclerView recyclerview;
    private MyRecycler adapter;
    private Handler mHandler;
    private String mBusca;
    private TextView nenhum;
    /**
     * Set only after printView builds a non-empty list. While it is false, each onCreateView
     * starts a new download.
     */
    private boolean flagInit = false;
    private Gson gson = new Gson();
    private User usuario;
    private DatabaseReference mDatabase;
    private SwipeRefreshLayout refresh;
    private static final int REQUEST_EXIT = 1;
    /**
     * Time of the last accepted tap, taken from elapsedRealtime and used by the one-second guard
     * in onClickListener.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        array_manif = new ArrayList<>();
        array_links = new ArrayList<>();

        mData = new ArrayList<>();
        arrayFilter = new ArrayList<>();

        String stringPerfil = Preferencias.getPrefString(getContext(), Preferencias.PREF_KEY_PERFIL);
        // The profile is stored as JSON in preferences. Its id is later the key read under
        // users_clube in CheckClub.
        usuario = gson.fromJson(stringPerfil, User.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relatar, container, false);
        // setHasOptionsMenu makes the host call onCreateOptionsMenu, which installs the search
        // view.
        setHasOptionsMenu(true);

        nenhum = view.findViewById(R.id.info_problemas);
        recyclerview = view.findViewById(R.id.rv_problemas);
        refresh = view.findViewById(R.id.swipeRefreshLayout);

        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        // A view recreated after a successful load reuses mData and does not download again.
        if(!flagInit) {
            refresh.setRefreshing(true);
            // Posted with zero delay, so the check runs on a later pass of the main loop, after
            // init() below has created the adapter that printView fills.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Util.verifyConnection(getContext().getApplicationContext())) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                        refresh.setRefreshing(false);
                    } else {
                        downloadProblemas();
                    }
                }
            },0);
        } else if (flagInit) {
            if (mData.size() == 0) {
                refresh.setRefreshing(false);
            }
        }

        init();
        return view;
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutManager);
        // The adapter starts on mData. That list is empty before the first load, or still holds
        // the rows from an earlier load, since the field is static.
        adapter = new MyRecycler(mData);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerview.setAdapter(adapter);
    }

    /**
     * Shows the "none" text in place of the list when the list shown, full or filtered, is empty.
     */
    private void ViewTela() {
        if(adapter.getItemCount() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_problemas, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView;

        // Both branches get the same action view; the compat call covers platform versions below
        // Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView = (SearchView) searchItem.getActionView();
        } else {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.search4));
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Ties the search view to the hosting activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Get the search close button image view
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Find EditText view
                EditText et = getActivity().findViewById(R.id.search_src_text);
                //Clear the text from EditText view
                et.setText("");

                // Clearing the text goes back to the full list. arrayFilter must point at that
                // list so taps index the rows now shown.
                arrayFilter = mData;
                adapter.setFilter(arrayFilter);
                ViewTela();
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores whatever arrayFilter currently holds.
                adapter.setFilter(arrayFilter);
                ViewTela();
                return true;
            }
        });
    }

    /**
     * First of two chained reads. It loads only problems whose "ativo" is true, then starts
     * downloadLinks. The list is built only after both reads finish.
     */
    private void downloadProblemas() {
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("problemas")
                .orderByChild("ativo")
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared inside the callback so that a refresh replaces the earlier
                        // results instead of appending to them.
                        array_manif.clear();

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            String id = ds.getKey();
                            String nome = ds.child("nome").getValue(String.class);
                            // Missing children fall back to defaults: logo and label become null,
                            // geo becomes false and photo becomes true.
                            String icone = (ds.child("logo").getValue() != null ? ds.child("logo").getValue(String.class) : null);
                            String label = (ds.child("label_app").getValue() != null ? ds.child("label_app").getValue(String.class) : null);
                            Boolean geo = (ds.child("geo").getValue() != null ? ds.child("geo").getValue(Boolean.class) : false);
                            Boolean foto = (ds.child("photo").getValue() != null ? ds.child("photo").getValue(Boolean.class) : true);

                            // Type 1 with link false marks a report. onClickListener sends it to
                            // the map screen or the share screen depending on its geo flag.
                            array_manif.add(new Problema(1, id, nome, false, null, label,
                                    geo, foto, icone));
                        }

                        // Links are read only after this read succeeds. A failure here stops the
                        // chain, so printView never runs.
                        downloadLinks();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Stopped first, so the spinner ends even when no dialog can be shown.
                        refresh.setRefreshing(false);
                        if (getContext() == null) return; // the screen was left meanwhile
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

    private void downloadLinks() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("links")
                .orderByChild("nome")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                array_links.clear();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    String nome = ds.child("nome").getValue(String.class);
                    String url = (ds.child("url").getValue() != null ? ds.child("url").getValue(String.class) : null);

                    // Type 2 with link true and geo false, so a tap skips the map branch and opens
                    // url in a browser.
                    array_links.add(new Problema(2, id, nome, true, url, null, false, false, null));
                }

                printView();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                refresh.setRefreshing(false);
                if (getContext() == null) return; // the screen was left meanwhile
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
    
    /**
     * Rebuilds mData in the order club, reports, links, with a section header before each group.
     * If both sources are empty, the old rows stay, the spinner stops and flagInit is not set.
     */
    private void printView() {
        // Verfifica se veio + que mansifestais
        if (array_manif.size() == 0 && array_links.size() == 0) {
            refresh.setRefreshing(false);
            if (getContext() == null) return; // the screen was left meanwhile
            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(R.string.descricao49)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();

            return;

        } else {
            // Cleared in place. Because printView sets arrayFilter to this same list, the previous
            // filtered view empties too until the new rows are added.
            mData.clear();

            // The coupons row has type 0 and id "-1". Its type is what sends a tap to CheckClub.
            if (AplicationID.getCity().getClub()) {
                mData.add(SectionOrRow.createSection("CLUBE DE DESCONTOS"));
                mData.add(SectionOrRow.createRow(new Problema(0, "-1", "Cupons", true, "", null, false, false, null)));
            }

            if (array_manif.size() > 0) {
                // Sorted by Problema's own ordering, not by the order the database returned.
                Collections.sort(array_manif);
                mData.add(SectionOrRow.createSection("MANIFESTA\u00c7\u00d5ES"));
                for (int i = 0; i < array_manif.size(); i++) {
                    mData.add(SectionOrRow.createRow(array_manif.get(i)));
                }
            }

            if (array_links.size() > 0) {
                Collections.sort(array_links);
                mData.add(SectionOrRow.createSection("LINKS \u00daTEIS"));
                for (int i = 0; i < array_links.size(); i++) {
                    mData.add(SectionOrRow.createRow(array_links.get(i)));
                }
            }

            // With the club on, three reports and two links, mData holds 9 entries: 3 headers and
            // 6 rows. arrayFilter becomes the same list object, not a copy.
            arrayFilter = mData;
            adapter.setFilter(arrayFilter);
            ViewTela();

            refresh.setRefreshing(false);
            flagInit = true;
        }
    }

    @Override
    public void onClickListener(View view, int position) {
        // Preveni click acidental
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }

        // Only accepted taps update the time. Taps at 5000 ms and 5600 ms are 600 apart, so the
        // second is dropped. A third at 6100 ms is 1100 after 5000 and goes through.
        lastClickTime = SystemClock.elapsedRealtime();

        // Any exception here, such as a position outside arrayFilter, is logged and the tap is
        // ignored.
        try {
            // position is the adapter position, so arrayFilter must be the list last handed to
            // setFilter.
            Problema p = arrayFilter.get(position).getProblema();

            mEndereco.setIdProblema(p.getId());
            mEndereco.setNomeProblema(p.getNome());

            if (p.getTipo() == 0) {
                CheckClub();
            } else {
                // A report with geo true opens the map, a report without it opens the share
                // screen, and only link rows reach the browser.
                if (p.getGeo()) {
                    Intent intent = new Intent(getContext(), TelaMapa.class);
                    intent.putExtra("mEndereco", mEndereco);
                    intent.putExtra("mProblema", p);
                    // REQUEST_EXIT is the request code. onActivityResult here only passes the
                    // result on to the superclass.
                    startActivityForResult(intent, REQUEST_EXIT);

                } else if (!p.getLink()) {
                    Intent intent = new Intent(getContext(), TelaPartilhar.class);
                    intent.putExtra("mEndereco", mEndereco);
                    intent.putExtra("mProblema", p);
                    startActivityForResult(intent, REQUEST_EXIT);

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getUrl())));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens coupons directly when the city's login-club flag is set. Otherwise it looks up
     * the user's club status, where a missing status counts as -1 and is treated like 0, sending
     * the user to the access screen. Status 2 and 3 show their own messages. Any other value does
     * nothing.
     */
    private void CheckClub() {
        if (!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
            return;

        } else {
            if (AplicationID.getCity().getLoginClub()) {
                startActivity(new Intent(getContext(), TelaCupons.class));
                return;
            }

            // The dialog field is static, so it refers to the most recent progress dialog across
            // instances. Both callbacks dismiss it before doing anything else.
            dialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.process), true);
            mDatabase = FirebaseDatabase.getInstance().getReference();

            // Reads the record once, keyed by the profile id parsed in onCreate, so usuario must
            // be set for this line to run.
            mDatabase.child("users_clube")
                    .child(usuario.getId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    dialog.dismiss();
                    if (getContext() == null) return; // the screen was left meanwhile
                    int status = (dataSnapshot.child("status").getValue() != null ? dataSnapshot.child("status").getValue(Integer.class) : -1);
                    switch (status) {
                        case -1:
                        case 0:
                            startActivity(new Intent(getContext(), TelaAcesso.class));
                            break;
                        case 1:
                            startActivity(new Intent(getContext(), TelaCupons.class));
                            break;
                        case 2:
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao133))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                            break;
                        case 3:
                            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                                    .setMessage(getResources().getString(R.string.descricao134))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                            break;
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    dialog.dismiss();
                    if (getContext() == null) return; // the screen was left meanwhile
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
    }

    @Override
    public void onRefresh() {
        // Same connection check as the first load. Without a connection the pull spinner is
        // stopped at once.
        if(!Util.verifyConnection(getContext().getApplicationContext())) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);

        } else {
            downloadProblemas();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling. Filtering happens
        // only on text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        mBusca = newText;
        //atraso para a primeira busca do usuario
        mHandler.removeCallbacksAndMessages(null);
        // Every pending message on mHandler is dropped first, so typing "a" then "ab" within 300
        // ms runs one search, for "ab". mBusca is read when the Runnable runs, so it holds the
        // latest text.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mBusca.length() > 0) {
                        // Filtering always starts from the full mData, not from the previous
                        // result, so deleting letters widens the match again.
                        List<SectionOrRow> list = verificaString(mData, mBusca);
                        arrayFilter = list;
                        adapter.setFilter(arrayFilter);
                        ViewTela();

                    } else {
                        // An empty query shows the full list, and clicks index into it.
                        arrayFilter = mData;
                        adapter.setFilter(arrayFilter);
                        ViewTela();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

        return true;
    }

    /**
     * Keeps only rows, never section headers, whose accent-stripped name contains the
     * accent-stripped query, ignoring case.
     */
    private List<SectionOrRow> verificaString(List<SectionOrRow> list, String newText) {
        List<SectionOrRow> mLista = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).isRow()) {
                // Both sides are uppercased, so the query "rua" matches a row named "RUA". An
                // empty query would match every row, but onQueryTextChange never passes one.
                if(RemoverAcentos.remover(list.get(i).getProblema().getNome()).toUpperCase().contains(RemoverAcentos.remover(newText).toUpperCase())) {
                    mLista.add(list.get(i));
                }
            }
        }

        return mLista;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
