/*
 * Binds each Comentario's title, body, relative time and optional photo into
 * R.layout.item_comentario rows. PaginaAdapter supplies the loading row for null items and the
 * scroll trigger for the next page. These rows have no click handling. setLoaded clears the
 * loading flag so that the next scroll to the end can ask for another page.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.modal.Comentario;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ComentariosAdapter extends PaginaAdapter<Comentario> {

    public ComentariosAdapter(Context context, List<Comentario> list, RecyclerView recyclerView) {
        super(context, list, recyclerView);
    }

    /**
     * Call this once a requested page has been applied; until then PaginaAdapter's scroll listener
     * asks for nothing more.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    protected RecyclerView.ViewHolder criarItem(LayoutInflater inflater, ViewGroup parent) {
        return new MyViewHolder(inflater.inflate(R.layout.item_comentario, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null item gets PaginaAdapter's plain loading holder, which has nothing to bind.
        if (!(holder instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder h = (MyViewHolder) holder;
        Comentario comentario = mList.get(position);
        h.title.setText(comentario.getTitle());
        h.body.setText(comentario.getBody());
        h.data.setText(Util.getTimeAgoPedro(mContext, comentario.getTimestamp()));
        // Visibility is set on every bind because holders are recycled between comments with and
        // without a photo.
        if (comentario.getUrl_photo() != null) {
            h.photo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(comentario.getUrl_photo()).into(h.photo);
        } else {
            h.photo.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, body, data;
        public ImageView photo;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            body = itemView.findViewById(R.id.row_body);
            data = itemView.findViewById(R.id.row_data);
            photo = itemView.findViewById(R.id.row_photo);
        }
    }
}
