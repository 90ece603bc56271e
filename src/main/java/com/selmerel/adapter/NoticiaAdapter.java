/*
 * Shows each Noticia as a row of R.layout.item_noticia with its title, the time since its
 * timestamp and an optional photo. Row taps are forwarded with their adapter position to the
 * listener from setRecyclerViewOnClickListenerHack. The list is held by reference, so a caller
 * that changes it must call notifyDataSetChanged itself, as NoticiasFragment does through
 * printView.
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
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Noticia;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NoticiaAdapter extends RecyclerView.Adapter<NoticiaAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The same object that NoticiasFragment clears and refills on each download; it is never
     * replaced here.
     */
    private List<Noticia> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public NoticiaAdapter(Context context, List<Noticia> list) {
        mContext = context;
        mList = list;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_noticia, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Noticia noticia = mList.get(position);
        holder.title.setText(noticia.getTitle());
        // The timestamp is -1 when NoticiasFragment found no value for it, and
        // Util.getTimeAgoPedro receives it unchanged.
        holder.data.setText(Util.getTimeAgoPedro(mContext, noticia.getTimestamp()));
        // Visibility is reset on each bind because a recycled holder may come from a row that had
        // a photo.
        if (noticia.getUrl_photo() != null) {
            holder.photo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(noticia.getUrl_photo()).into(holder.photo);
        } else {
            holder.photo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, data;
        public ImageView photo;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            data = itemView.findViewById(R.id.row_data);
            photo = itemView.findViewById(R.id.row_photo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored, and the position can be
            // RecyclerView.NO_POSITION (-1) while a change is pending.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
