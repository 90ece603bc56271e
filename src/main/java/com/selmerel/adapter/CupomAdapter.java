/*
 * Shows coupons in a grid of R.layout.item_cupom rows with title, subtitle, expiry date and
 * optional image, and uses PaginaAdapter for the null loading row and the load-more trigger. The
 * constructor needs the RecyclerView to have a GridLayoutManager already, because it casts the
 * layout manager and sets a span lookup on it. GridLayoutManager extends LinearLayoutManager, so
 * the parent's cast holds as well. Unlike ComentariosAdapter, setLoaded takes the new flag value
 * from the caller.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.modal.Cupom;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CupomAdapter extends PaginaAdapter<Cupom> {

    public CupomAdapter(Context context, List<Cupom> list, RecyclerView recyclerView) {
        super(context, list, recyclerView);
        // Throws ClassCastException if the RecyclerView was not given a GridLayoutManager before
        // this adapter is built.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The loading row takes the whole width of the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a span count of 2, a loading row takes 2 columns and each coupon
                // takes 1, so coupons sit two to a line.
                return getItemViewType(position) == VIEW_PROG ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Passing false lets the next scroll to the end request another page; passing true holds
     * requests off.
     */
    public void setLoaded(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected RecyclerView.ViewHolder criarItem(LayoutInflater inflater, ViewGroup parent) {
        return new MyViewHolder(inflater.inflate(R.layout.item_cupom, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder h = (MyViewHolder) holder;
        Cupom cupom = mList.get(position);
        h.title.setText(cupom.getTitle());
        h.subTitle.setText(cupom.getSub_title());
        // The expiry is formatted by Util.getFormatDate and then placed into the tabs_valido_ate
        // string.
        h.validade.setText(mContext.getString(R.string.tabs_valido_ate, Util.getFormatDate(mContext, cupom.getValidade())));
        if (cupom.getImagem() != null) {
            h.imagem.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(cupom.getImagem()).into(h.imagem);
        } else {
            h.imagem.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subTitle, validade;
        public ImageView imagem;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            subTitle = itemView.findViewById(R.id.row_sub_title);
            validade = itemView.findViewById(R.id.row_data);
            imagem = itemView.findViewById(R.id.row_photo);
        }
    }
}
