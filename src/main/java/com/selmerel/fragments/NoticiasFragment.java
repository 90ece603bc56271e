/*
 * Fills the news tab from one read of the "noticias" node ordered by timestamp, reversing the
 * result into mList, which NoticiaAdapter shares by reference; printView then redraws the list. A
 * failed read goes to ListaFragment's falha. Tapping a row starts TelaNoticia with that Noticia as
 * the "noticia" extra.
 */
package com.selmerel.fragments;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.adapter.NoticiaAdapter;
import com.selmerel.modal.Noticia;
import com.selmerel.telas.TelaNoticia;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The news, newest first by "timestamp".
 */
public class NoticiasFragment extends ListaFragment {

    /**
     * The same list object the adapter holds; it is cleared and refilled, never replaced, so the
     * adapter sees each download.
     */
    private List<Noticia> mList = new ArrayList<>();

    @Override
    protected int vazio() {
        return R.string.tabs_nenhuma_noticia;
    }

    @Override
    protected RecyclerView.Adapter<?> criarAdapter() {
        NoticiaAdapter adapter = new NoticiaAdapter(getContext(), mList);
        adapter.setRecyclerViewOnClickListenerHack(this);
        return adapter;
    }

    @Override
    protected void download() {
        // A single-value listener fires once per call, so each refresh reads the node again and
        // nothing updates live.
        FirebaseDatabase.getInstance().getReference()
                .child("noticias")
                .orderByChild("timestamp")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared inside the callback, so a refresh keeps the old rows on screen
                        // until the new ones arrive.
                        mList.clear();
                        // Ascending order comes back, so each item goes to the front.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Noticia noticia = new Noticia();
                            noticia.setTitle(ds.child("title").getValue(String.class));
                            noticia.setDescricao(ds.child("descricao").getValue(String.class));
                            noticia.setUrl_photo(ds.child("url_photo").getValue(String.class));
                            // A missing timestamp becomes -1. Ordered queries return children that
                            // lack the child first, so after the reversal those items end up last.
                            noticia.setTimestamp(ds.child("timestamp").getValue() != null ? ds.child("timestamp").getValue(Long.class) : -1);
                            // Example: timestamps 100, 200 and 300 arrive in that order and end up
                            // as 300, 200, 100.
                            mList.add(0, noticia);
                        }
                        printView();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        falha();
                    }
                });
    }

    @Override
    protected void abrir(int position) {
        Intent intent = new Intent(getContext(), TelaNoticia.class);
        // putExtra accepts the Noticia only as Serializable or Parcelable; the position indexes
        // mList in the order the adapter shows it.
        intent.putExtra("noticia", mList.get(position));
        startActivity(intent);
    }
}
