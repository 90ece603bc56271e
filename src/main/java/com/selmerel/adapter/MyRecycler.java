/*
 * Shows a sectioned list of SectionOrRow items. An item whose isRow() is false becomes a header in
 * R.layout.item_section with its section text; any other item becomes an R.layout.item_problema
 * row with its problem's name and optional logo. getItemViewType picks the view type and
 * onBindViewHolder tells the two apart by holder class. Only problem rows report taps. setFilter
 * replaces the list with a copy and redraws every row.
 */
package com.selmerel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.SectionOrRow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the header layout
     * for SECTION and the problem row for any other code.
     */
    private static final int SECTION = 0, ROW = 1;
    private List<SectionOrRow> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public MyRecycler(List<SectionOrRow> list) {
        mList = list;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    // Keeps its own copy: the caller may pass the very list the adapter was built on.
    public void setFilter(List<SectionOrRow> list) {
        mList = new ArrayList<>();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).isRow() ? ROW : SECTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == SECTION) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_section, parent, false));
        }
        return new MyViewHolder(inflater.inflate(R.layout.item_problema, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionOrRow item = mList.get(position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).section.setText(item.getSection());
        } else {
            // A row item has to carry a problem, since getProblema() is used here without a null
            // check.
            MyViewHolder h = (MyViewHolder) holder;
            h.nome.setText(item.getProblema().getNome());
            String logo = item.getProblema().getLogo();
            // Visibility is set on every bind because holders are recycled between rows with and
            // without a logo.
            if (logo != null) {
                h.logo.setVisibility(View.VISIBLE);
                Picasso.with(h.logo.getContext()).load(logo).into(h.logo);
            } else {
                h.logo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView section;

        public SectionViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.row_section);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome;
        public ImageView logo;

        public MyViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.row_nome);
            logo = itemView.findViewById(R.id.row_logo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mRecyclerViewOnClickListenerHack != null) {
                // The position counts headers too. Example: for [section A, problem 1, problem 2],
                // a tap on problem 1 passes 1, not 0, so the listener has to index this same mixed
                // list.
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
