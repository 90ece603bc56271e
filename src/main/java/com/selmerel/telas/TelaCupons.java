/*
 * Shows coupons from Firebase Realtime Database in a two-column grid, three at a time. The newest
 * three come from a live listener on the cupons_list_all index, ordered by timestamp. Each key in
 * it is resolved by one read of cupons/<key> and one read of the partner under
 * parceiros/<created_id>. The two are merged into a Cupom and put into mList, replacing any entry
 * with the same key. Scrolling to the end adds a null loading row, and Paginacao fetches older
 * entries using the last coupon's timestamp as a cursor. A separate child listener drops coupons
 * removed from the index, and all callbacks share mList, the adapter and two completion counters.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.CupomAdapter;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.modal.Cupom;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pull-to-refresh calls onRefresh on this activity. The two buttons and onRefresh all check
 * connectivity before rebuilding the live query.
 */
public class TelaCupons extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private List<Cupom> mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Both hold the database root reference and are kept so the same paths can be named again when
     * listeners are detached.
     */
    private DatabaseReference mDatabase, updateDatabase;
    /**
     * Stored so onDestroy and the refresh button can detach the exact instance that updateItem
     * attached.
     */
    private ChildEventListener mChildListener;
    private CupomAdapter adapter;
    protected Handler handler;
    private Button btVazio, btAtualiza;
    /**
     * Replaced on every reset call, so any caller must detach the current instance before calling
     * reset. Otherwise the old listener stays attached and can no longer be reached.
     */
    private ValueEventListener mListener;
    /**
     * Completion counters for the first page (index) and for an older page (index2). Each starts
     * at 1 when a result arrives and goes up once per coupon resolved or skipped.
     */
    private int index, index2;
    private boolean flagInit = false;
    /**
     * Set once an older-page query returns one child or none. Nothing in this class sets it back
     * to false, so after that no further page is requested while the activity lives.
     */
    private boolean page_load_fim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_cupons);

        mList = new ArrayList<>();
        // A no-argument Handler binds to the looper of the creating thread, here the main thread,
        // so posted runnables touch views safely.
        handler = new Handler();

        mRecyclerView = findViewById(R.id.rv_list1);
        mSwipeRefreshLayout = findViewById(R.id.swipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        btVazio = findViewById(R.id.button_vazio);
        // This button is shown when the first query returns no children. Its retry detaches only
        // the value listener before reset, so the child listener from updateItem stays attached
        // and is not added twice.
        btVazio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);

                // A zero delay still defers the check and reload to a later main-thread message,
                // after this click handler returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Offline: shows the message, hides the list and the refresh area, and
                        // leaves only the retry button visible.
                        if (!Util.verifyConnection(TelaCupons.this)) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Detached before reset because reset overwrites mListener with a new
                        // instance.
                        mDatabase.child("cupons_list_all").removeEventListener(mListener);
                        reset();
                    }
                },0);
            }
        });

        btAtualiza = findViewById(R.id.button_atualizar);
        btAtualiza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btVazio.setVisibility(View.GONE);
                btAtualiza.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Util.verifyConnection(TelaCupons.this)) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setVisibility(View.GONE);
                            btAtualiza.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Unlike the empty-state button, this also reattaches the removal
                        // listener; both listeners attached before are detached first.
                        mDatabase.child("cupons_list_all").removeEventListener(mListener);
                        updateDatabase.child("cupons_list_all").removeEventListener(mChildListener);
                        reset();
                        updateItem();
                    }
                },0);
            }
        });

        // init must run before reset, because reset's callbacks call the adapter that init
        // creates.
        init();
        reset();
        updateItem();
    }

    private void init() {
        mRecyclerView.setHasFixedSize(true);
        // The span count 2 here must match the spanCount passed to the decoration below, or column
        // offsets are computed for the wrong grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CupomAdapter(this, mList, mRecyclerView);
        // Spacing 15 is in raw pixels, since item offsets are pixel values.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 15, true));
        mRecyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Paging starts only after the first page is full (three items, the query limit)
                // and an earlier page has not reached the end.
                if (!page_load_fim) {
                    if (mList.size() >= 3) {

                        //add null , so the adapter will check view_type and show progress bar at bottom
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mList.add(null);
                                adapter.notifyItemInserted(mList.size() - 1);
                            }
                        });

                        // Both runnables go to the main thread queue, the null row first and this
                        // one after it. That makes size - 2 the last real coupon rather than the
                        // loading row.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Its timestamp becomes the endAt cursor. A coupon stored without
                                // a timestamp carries -1 here.
                                Paginacao(mList.get(mList.size() - 2).getTimestamp());
                            }
                        }, 0);
                    }
                }

            }
        });
    }

    private void reset() {
        // Fires with the latest three index entries and again whenever that result changes. Each
        // firing restarts index at 1 and resolves every entry again; the key lookup below keeps
        // the repeats from duplicating.
        mListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                index = 1;
                final long tamanho = dataSnapshot.getChildrenCount();
                // An empty index hides the refresh area and shows the empty-state button instead
                // of the list.
                if (tamanho == 0) {
                    flagInit = true;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    btVazio.setVisibility(View.VISIBLE);
                } else {
                    // One read is started per child. Replies can come back in any order, so
                    // completion is counted rather than tied to a child's position.
                    for (final DataSnapshot snapshot : dataSnapshot.getChildren()) {

                        final String key_cupom = snapshot.getKey();

                        // Reads the coupon record once. The partner read below needs its
                        // created_id.
                        mDatabase.child("cupons").child(key_cupom).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snap) {
                                // When created_id is absent (the coupon record is gone) the coupon
                                // is left out, but counted so the page still completes.
                                String created_id = snap.child("created_id").getValue() != null ? snap.child("created_id").getValue(String.class) : null;
                                if (created_id == null) {
                                    index++;
                                    return;
                                }

                                // snap is captured from the enclosing callback, so coupon fields
                                // and partner fields can be read together here.
                                mDatabase.child("parceiros").child(created_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        final String title = snap.child("title").getValue() != null ? snap.child("title").getValue(String.class) : null;
                                        // A missing timestamp or expiry becomes -1, and missing
                                        // text fields become null.
                                        final long timestamp = snap.child("timestamp").getValue() != null ? snap.child("timestamp").getValue(Long.class) : -1;
                                        final long expired = snap.child("expired").getValue() != null ? snap.child("expired").getValue(Long.class) : -1;
                                        final String urlPhoto = snap.child("url_photo").getValue() != null ? snap.child("url_photo").getValue(String.class) : null;
                                        final String descricao = snap.child("descricao").getValue() != null ? snap.child("descricao").getValue(String.class) : null;
                                        final String nome = dataSnapshot.child("nome").getValue() != null ? dataSnapshot.child("nome").getValue(String.class) : null;
                                        final String rua = dataSnapshot.child("rua").getValue() != null ? dataSnapshot.child("rua").getValue(String.class) : null;
                                        final String numero = dataSnapshot.child("numero").getValue() != null ? dataSnapshot.child("numero").getValue(String.class) : null;
                                        final String bairro = dataSnapshot.child("bairro").getValue() != null ? dataSnapshot.child("bairro").getValue(String.class) : null;
                                        final String estado = dataSnapshot.child("estado").getValue() != null ? dataSnapshot.child("estado").getValue(String.class) : null;
                                        final String cidade = dataSnapshot.child("cidade").getValue() != null ? dataSnapshot.child("cidade").getValue(String.class) : null;
                                        final String telefone = dataSnapshot.child("telefone").getValue() != null ? dataSnapshot.child("telefone").getValue(String.class) : null;

                                        Cupom cupom = new Cupom();
                                        cupom.setKey(key_cupom);
                                        // The card title comes from the partner's nome, while the
                                        // coupon's own title becomes the subtitle.
                                        cupom.setTitle(nome);
                                        cupom.setSub_title(title);
                                        cupom.setValidade(expired);
                                        cupom.setTimestamp(timestamp);
                                        cupom.setImagem(urlPhoto);
                                        cupom.setDescricao(descricao);
                                        cupom.setRua(rua);
                                        cupom.setNumero(numero);
                                        cupom.setBairro(bairro);
                                        cupom.setEstado(estado);
                                        cupom.setCidade(cidade);
                                        cupom.setTelefone(telefone);


                                        // The upsert matters because the live listener refires and
                                        // older pages repeat their cursor item. A key already
                                        // present replaces its entry in place.
                                        int position = containsPosition(mList, cupom.getKey());

                                        if (position == -1)//Se não tem
                                            mList.add(cupom);
                                        else//Se já tem atualiza
                                            mList.set(position, cupom);

                                        // Completion is counted per partner callback, not per list
                                        // slot: index starts at 1 and the block runs once index
                                        // equals the child count, so with 3 children it fires on
                                        // the third partner reply. A coupon or partner read that
                                        // fails leaves index short: its onCancelled only stops the
                                        // spinner, so the sort and notify do not run.
                                        if (tamanho == index) {

                                            Log.i("aqui", "tamanho: " + tamanho);
                                            // The order comes from Cupom's own compareTo, so the
                                            // first page and appended older pages end up
                                            // interleaved by that rule.
                                            Collections.sort(mList);
                                            adapter.notifyDataSetChanged();
                                            flagInit = true;
                                            // Passes false to setLoaded, clearing the flag that
                                            // onRefresh sets to true.
                                            adapter.setLoaded(false);
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            btVazio.setVisibility(View.GONE);
                                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                        }
                                        index++;
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // A failed partner read only stops the spinner. The list
                                        // is not sorted or redrawn, and index is not advanced.
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });


                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failure of the index query itself only clears the adapter's loading flag. The
                // spinner is left as it was.
                adapter.setLoaded(false);
            }
        };

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // limitToLast(3) on the timestamp order gives the three entries with the highest
        // timestamps. addValueEventListener keeps this query live until it is detached.
        mDatabase.child("cupons_list_all").orderByChild("timestamp").limitToLast(3).addValueEventListener(mListener);
    }

    /**
     * Runs only from onLoadMore, with the null loading row already at the end of mList. Every exit
     * path removes that row first.
     */
    private void Paginacao(Long last_timestamp) {
        // Uses the application context for the connectivity check. The message still attaches to
        // this activity's content view.
        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            // The loading item goes, so a later scroll can try again.
            mList.remove(mList.size() - 1);
            // After the removal, size equals the old index of the null row. For example, three
            // coupons plus the null give size 4; removing index 3 leaves size 3, and position 3 is
            // notified.
            adapter.notifyItemRemoved(mList.size());
            adapter.setLoaded(false);
            return;
        }

        // endAt includes the cursor itself. With shown timestamps 100, 90, 80 and cursor 80, the
        // query returns 60, 70 and 80, so a full page adds at most two new coupons.
        FirebaseDatabase.getInstance().getReference().child("cupons_list_all").orderByChild("timestamp").endAt(last_timestamp).limitToLast(3).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // index2 is a single field, so it is reset each time an older page arrives.
                index2 = 1;
                final long tamanho2 = dataSnapshot.getChildrenCount();

                //remove loading item
                mList.remove(mList.size() - 1);
                adapter.notifyItemRemoved(mList.size());

                // Because the cursor item is always repeated, a result of one child (or zero)
                // means nothing older remains. This is the only place page_load_fim is set.
                if (tamanho2 <= 1) {
                    page_load_fim = true;
                    adapter.setLoaded(false);
                } else {
                    // The repeated cursor coupon is resolved again and overwrites its existing
                    // entry. It still counts toward tamanho2.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final String key_cupom = snapshot.getKey();

                        // Same two-step resolution as the first page, coupon record then partner,
                        // building the Cupom the same way.
                        mDatabase.child("cupons").child(key_cupom).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snap) {
                                String created_id = snap.child("created_id").getValue() != null ? snap.child("created_id").getValue(String.class) : null;
                                if (created_id == null) {
                                    index2++;
                                    return;
                                }

                                mDatabase.child("parceiros").child(created_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        final String title = snap.child("title").getValue() != null ? snap.child("title").getValue(String.class) : null;
                                        final long timestamp = snap.child("timestamp").getValue() != null ? snap.child("timestamp").getValue(Long.class) : -1;
                                        final long expired = snap.child("expired").getValue() != null ? snap.child("expired").getValue(Long.class) : -1;
                                        final String urlPhoto = snap.child("url_photo").getValue() != null ? snap.child("url_photo").getValue(String.class) : null;
                                        final String descricao = snap.child("descricao").getValue() != null ? snap.child("descricao").getValue(String.class) : null;
                                        final String nome = dataSnapshot.child("nome").getValue() != null ? dataSnapshot.child("nome").getValue(String.class) : null;
                                        final String rua = dataSnapshot.child("rua").getValue() != null ? dataSnapshot.child("rua").getValue(String.class) : null;
                                        final String numero = dataSnapshot.child("numero").getValue() != null ? dataSnapshot.child("numero").getValue(String.class) : null;
                                        final String bairro = dataSnapshot.child("bairro").getValue() != null ? dataSnapshot.child("bairro").getValue(String.class) : null;
                                        final String estado = dataSnapshot.child("estado").getValue() != null ? dataSnapshot.child("estado").getValue(String.class) : null;
                                        final String cidade = dataSnapshot.child("cidade").getValue() != null ? dataSnapshot.child("cidade").getValue(String.class) : null;
                                        final String telefone = dataSnapshot.child("telefone").getValue() != null ? dataSnapshot.child("telefone").getValue(String.class) : null;

                                        Cupom cupom = new Cupom();
                                        cupom.setKey(key_cupom);
                                        cupom.setTitle(nome);
                                        cupom.setSub_title(title);
                                        cupom.setValidade(expired);
                                        cupom.setTimestamp(timestamp);
                                        cupom.setImagem(urlPhoto);
                                        cupom.setDescricao(descricao);
                                        cupom.setRua(rua);
                                        cupom.setNumero(numero);
                                        cupom.setBairro(bairro);
                                        cupom.setEstado(estado);
                                        cupom.setCidade(cidade);
                                        cupom.setTelefone(telefone);


                                        int position = containsPosition(mList, cupom.getKey());

                                        if (position == -1)//Se não tem
                                            mList.add(cupom);
                                        else//Se já tem atualiza
                                            mList.set(position, cupom);

                                        // Same counting rule as the first page: the sort and
                                        // setLoaded(false) run only after all tamanho2 partner
                                        // replies arrive; a failed read only clears the loading
                                        // mark, so a later scroll can try again.
                                        if (tamanho2 == index2) {
                                            Collections.sort(mList);
                                            adapter.notifyDataSetChanged();
                                            adapter.setLoaded(false);
                                        }
                                        // Incremented after the check, so with index2 starting at
                                        // 1, the n-th reply compares n against tamanho2.
                                        index2++;

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // The loading row was already removed when the page
                                        // arrived, so only the flag needs clearing here.
                                        adapter.setLoaded(false);
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                adapter.setLoaded(false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The whole query failed before the loading row was removed, so it is removed here
                // with the same size arithmetic as the success path.
                mList.remove(mList.size() - 1);
                adapter.notifyItemRemoved(mList.size());
                adapter.setLoaded(false);
            }
        });


    }

    /**
     * Called from onCreate and from the refresh button, each time after any earlier instance has
     * been detached, since this overwrites mChildListener.
     */
    private void updateItem(){

        // Listens to the whole index, not only the latest three. Only removals act on the list;
        // added, changed and moved entries are left to the value listener and to paging.
        mChildListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            // A removal from cupons_list_all takes the matching coupon out of whichever page it
            // was loaded by. Keys not in mList are ignored.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                String key_cupom = dataSnapshot.getKey();

                int position = containsPosition(mList, key_cupom);
                if (position != -1) {
                    // The notification is sent with the position found in the list before the
                    // removal, and then the entry at that position is removed.
                    adapter.notifyItemRemoved(position);
                    mList.remove(position);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        updateDatabase = FirebaseDatabase.getInstance().getReference();
        // Firebase first delivers onChildAdded for every existing child, and those calls do
        // nothing here.
        updateDatabase.child("cupons_list_all").addChildEventListener(mChildListener);
    }

    /**
     * Linear scan for the first coupon whose key equals id, returning its index or -1 when none
     * matches. id must not be null, since compareTo with a null argument throws.
     */
    private static int containsPosition(List<Cupom> list, String id) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey().compareTo(id) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The swipe gesture detaches the live value listener and rebuilds it. The child listener is
     * left attached.
     */
    @Override
    public void onRefresh() {
        // mDatabase is set by reset, so this is non-null once onCreate has finished.
        if (mDatabase != null) {
            mDatabase.child("cupons_list_all").removeEventListener(mListener);
            updateDatabase.child("cupons_list_all").removeEventListener(mListener);
        }
        // Passes true to setLoaded while the reload is pending. The first-page completion and the
        // failure paths pass false again.
        adapter.setLoaded(true);

        // Same deferred check as the buttons. When offline, the spinner stops and the retry button
        // is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Util.verifyConnection(TelaCupons.this)) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                    mRecyclerView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    btAtualiza.setVisibility(View.VISIBLE);
                    return;
                }
                // mList is not cleared, so the fresh first page overwrites matching entries by key
                // and keeps any older pages already loaded.
                reset();
            }
        }, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_cupons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the category screen, then falls through to the final return true to mark the
            // item handled.
            case R.id.filtro:
                startActivity(new Intent(this, TelaCategoria.class));
                break;
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Relies on reset and updateItem having run in onCreate, so both references and both listeners
     * are set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the live query so its callbacks no longer reach this activity's views after
        // destruction.
        mDatabase.child("cupons_list_all").removeEventListener(mListener);
        updateDatabase.child("cupons_list_all").removeEventListener(mChildListener);
    }

    /**
     * Inner class, so each instance holds a reference to the enclosing activity.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position decides the column and whether the item is in the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            // Items fill rows left to right, so position modulo spanCount is the column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Edges included, with span 2 and spacing 15 and integer division: column 0 gets
                // left 15 and right 7, column 1 gets left 8 and right 15. That leaves a 15-pixel
                // gap between columns and 15 at each outer edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so each gap
                // between rows is one spacing wide.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, span 2 and spacing 15 give column 0 left 0 and right 8, and
                // column 1 left 7 and right 0. Rows after the first get top spacing only.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
