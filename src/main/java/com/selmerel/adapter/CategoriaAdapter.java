/*
 * Shows each Categoria's name in a row of R.layout.item_categoria and reports taps on a row, with
 * that row's adapter position, to the listener given to setRecyclerViewOnClickListenerHack. The
 * list is held by reference until setFilter swaps in a copy and redraws every row. The
 * RecyclerView argument of the constructor is not kept.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Categoria;

import java.util.ArrayList;
import java.util.List;

public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.MyViewHolder> {

    private Context mContext;
    private List<Categoria> mList;
    /**
     * Null until setRecyclerViewOnClickListenerHack is called; onClick drops taps while it is
     * null.
     */
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public CategoriaAdapter(Context context, List<Categoria> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    // Keeps its own copy: the caller may pass the very list the adapter was built on.
    public void setFilter(List<Categoria> list) {
        mList = new ArrayList<>();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_categoria, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.nome.setText(mList.get(position).getNome());
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list is current: the constructor's list or the copy made by
        // setFilter.
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome;

        public MyViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.row_nome);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position passed on can be RecyclerView.NO_POSITION (-1) while a change to the
            // data is still pending layout.
            if (mRecyclerViewOnClickListenerHack != null) {
                mRecyclerViewOnClickListenerHack.onClickListener(v, getAdapterPosition());
            }
        }
    }
}
