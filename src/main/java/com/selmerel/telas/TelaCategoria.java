/*
 * Shows a searchable, pull-to-refresh list of categories read from Firebase Realtime Database. A
 * download first reads the keys under cupons_categorias, then looks up each key's nome under
 * categorias. It gathers the answers in aux_array and, once every lookup has answered, sorts them
 * and copies them into array, the list handed to the adapter. Typing in the search view schedules
 * a filter of array through the shared Handler, hands the result to the adapter with setFilter,
 * and ViewTela then switches between the list and the empty-state text. The three lists are static
 * and are recreated on each onCreate.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.CategoriaAdapter;
import com.selmerel.adapter.DividerItemDecoration;
import com.selmerel.extras.RemoverAcentos;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Categoria;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.User;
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

public class TelaCategoria extends AppCompatActivity implements
        SearchView.OnQueryTextListener, RecyclerViewOnClickListenerHack, SwipeRefreshLayout.OnRefreshListener {

    /**
     * array is the list the adapter is built with in init; downloads refill it in place rather
     * than replacing it, and arrayFilter holds what collapsing the search item shows again.
     */
    private static List<Categoria> array, arrayFilter;
    private CategoriaAdapter adapter;
    private RecyclerView recyclerview;
    private long lastClickTime = 0;
    private static ProgressDialog dialog;
    /**
     * Count of category lookups answered in the current download; it is reset to 1 when the key
     * list arrives and compared to the key count before each increment.
     */
    private int index;
    /**
     * Becomes true once a download has finished, either with an empty key list or after publishing
     * the categories.
     */
    private boolean flagInit = false;
    private SwipeRefreshLayout refresh;
    private DatabaseReference mDatabase;
    private static Endereco mEndereco = new Endereco();
    /**
     * Staging list filled as lookups answer, so array only changes once all of them have arrived.
     */
    private static List<Categoria> aux_array;
    private TextView nenhum;
    private User usuario;
    private Gson gson = new Gson();
    /**
     * Latest query text, read by the debounced filter runnable when it finally runs.
     */
    private String mBusca;
    /**
     * Shared by the first download post and the search debounce; removeCallbacksAndMessages(null)
     * in onQueryTextChange clears everything queued on it.
     */
    private Handler mHandler;

    private static final int REQUEST_EXIT = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_categoria);

        mHandler = new Handler();

        array = new ArrayList<Categoria>();
        aux_array = new ArrayList<Categoria>();
        arrayFilter = new ArrayList<Categoria>();

        nenhum = findViewById(R.id.info_problemas);
        recyclerview = findViewById(R.id.rv_problemas);

        refresh = findViewById(R.id.swipeRefreshLayout);
        refresh.setColorSchemeResources(R.color.colorPrimary);
        refresh.setOnRefreshListener(this);

        // The spinner is shown right away and download is posted rather than called, so it runs
        // after onCreate returns, once init has built the adapter that its callbacks notify.
        if (!flagInit) {
            refresh.setRefreshing(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                     download();
                }
            }, 0);
        } else if (flagInit && array.size() == 0) {
            refresh.setRefreshing(false);
        }

        init();
    }

    private void init() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(llm);
        // The adapter receives array itself; download fills that list and calls
        // notifyDataSetChanged, while search results reach the adapter through setFilter.
        adapter = new CategoriaAdapter(TelaCategoria.this, array, recyclerview);
        adapter.setRecyclerViewOnClickListenerHack(this);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerview.setAdapter(adapter);
    }

    private void ViewTela() {
        // The empty-state text replaces the list whenever the list shown, full or filtered, is
        // empty.
        if (adapter.getItemCount() == 0) {
            recyclerview.setVisibility(View.GONE);
            nenhum.setVisibility(View.VISIBLE);
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            nenhum.setVisibility(View.GONE);
        }
    }

    private void download() {
        // With no connection the spinner stops and a snackbar shows; the current list is left as
        // it is.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            refresh.setRefreshing(false);
            return;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Single-value listeners read once and then detach, so each refresh issues a fresh read
        // instead of adding another live listener.
        mDatabase.child("cupons_categorias").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot1) {

                // Example: with three keys, the first two answers see index 1 and 2, which do not
                // equal tamanho 3, and only the third answer, seeing 3, publishes; answers may
                // come in any order because they are sorted at the end.
                index = 1;
                final long tamanho = dataSnapshot1.getChildrenCount();
                // An empty key node issues no nested lookups, and publishing only happens inside
                // those lookups, so this path must stop the spinner and update the empty state
                // itself; array keeps whatever it held before.
                if (tamanho == 0) {
                    flagInit = true;
                    refresh.setRefreshing(false);
                    ViewTela();
                    return;
                }
                // Clearing here keeps entries from a previous download out of the new result.
                aux_array.clear();
                for (final DataSnapshot snapshot : dataSnapshot1.getChildren()) {
                    final String key_categoria = snapshot.getKey();
                    // Each key gets its own read of categorias/<key>; the answers come back
                    // separately and are only counted, not matched to a position.
                    mDatabase.child("categorias").child(key_categoria).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // If the category has no nome child, getValue returns null and the
                            // category is still added with a null name.
                            String str_categoria = dataSnapshot.child("nome").getValue(String.class);

                            Categoria categoria = new Categoria();
                            categoria.setId(key_categoria);
                            categoria.setNome(str_categoria);

                            aux_array.add(categoria);

                            // once the last category has arrived, publish the sorted list
                            if (tamanho == index) {
                                // Ordering comes from Categoria's own compareTo.
                                Collections.sort(aux_array);
                                array.clear();
                                // Entries are copied into the existing array object, so the list
                                // passed to the adapter in init is the one that changes.
                                for (int i = 0; i < aux_array.size(); i++) {
                                    array.add(aux_array.get(i));
                                }
                                adapter.notifyDataSetChanged();
                                Log.i("aqui", "array: " + array.size());

                                flagInit = true;
                                refresh.setRefreshing(false);
                                refresh.setVisibility(View.VISIBLE);

                                ViewTela();
                            }
                            // The counter advances after the comparison, which is why it starts at
                            // 1 rather than 0.
                            index++;
                        }

                        // A cancelled lookup never advances index, so the list is not published;
                        // the spinner stops and the user can pull to refresh.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            refresh.setRefreshing(false);
                            Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                refresh.setRefreshing(false);
                Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh runs the same two-step download as the first load.
        download();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_problemas, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView;
        // On API 11 and later the action view is read from the item directly, while older versions
        // go through MenuItemCompat; both are cast to the androidx SearchView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView = (SearchView) item.getActionView();
        } else {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
        }
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.search4));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration comes from this activity's own component, which the
        // SearchView uses for its default submit handling.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        // The close button clears the text field and points arrayFilter at array itself, so the
        // full list shows and a later collapse keeps showing it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = findViewById(R.id.search_src_text);
                et.setText("");
                arrayFilter = array;
                adapter.setFilter(arrayFilter);
                ViewTela();
            }
        });

        // Collapsing reapplies arrayFilter rather than array; the close button and non-empty
        // debounced queries are what set it.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                adapter.setFilter(arrayFilter);
                ViewTela();
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mBusca = newText;
        // Each keystroke cancels the previously scheduled filter and schedules a new one 300 ms
        // later, so typing "caf" quickly runs the filter once, for "caf", after the last key.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty query restores array on the adapter without touching arrayFilter.
                    if (mBusca.length() > 0) {
                        arrayFilter = verificaString(array, mBusca);
                        adapter.setFilter(arrayFilter);
                        ViewTela();
                    } else {
                        adapter.setFilter(array);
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
     * The match is a case-insensitive substring test, with accents removed from the category name
     * and from the query.
     */
    private List<Categoria> verificaString(List<Categoria> data, String nome) {
        // A new list is built, so filtering never alters array; with no match the result is empty
        // and ViewTela shows the empty-state text.
        List<Categoria> _array = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String nome_aux = RemoverAcentos.remover(data.get(i).getNome()).toUpperCase();
            // Both sides are upper-cased before the substring test, so "bar" matches "Barbearia"
            // because "BAR" occurs in "BARBEARIA"; the query is normalized again for every
            // category.
            if (nome_aux.contains(RemoverAcentos.remover(nome).toUpperCase())) {
                _array.add(data.get(i));
            }
        }
        return _array;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default submit action, since filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickListener(View view, int position) {
    }
}
