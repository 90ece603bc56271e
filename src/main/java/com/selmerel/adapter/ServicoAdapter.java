/*
 * Binds each Servico into R.layout.item_servico with its problem name, formatted protocol number,
 * open or finished status and formatted date. Row taps are passed, with their adapter position, to
 * the listener set by setRecyclerViewOnClickListenerHack. The list is held by reference:
 * RelatadosFragment refills that same list and calls notifyDataSetChanged through printView.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.RecyclerViewOnClickListenerHack;
import com.selmerel.modal.Servico;

import java.util.List;

/**
 * Rows of the user's reports, for the Relatados and Mensagens tabs.
 */
public class ServicoAdapter extends RecyclerView.Adapter<ServicoAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The list object that RelatadosFragment fills; the row count and contents follow it at each
     * notify.
     */
    private List<Servico> mList;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

    public ServicoAdapter(Context context, List<Servico> list) {
        mContext = context;
        mList = list;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r) {
        mRecyclerViewOnClickListenerHack = r;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_servico, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Servico servico = mList.get(position);
        holder.nome.setText(servico.getNome());
        // The protocol is derived from the database key by Util.formatProtocolo and placed into
        // the tabs_protocolo string.
        holder.protocolo.setText(mContext.getString(R.string.tabs_protocolo, Util.formatProtocolo(servico.getKey())));
        // 0 is open; 1 and 2 are closed, as TelaComentarios treats them.
        holder.status.setText(servico.getStatus() == 1 || servico.getStatus() == 2 ? R.string.tabs_finalizado : R.string.tabs_em_aberto);
        // The timestamp is -1 when RelatadosFragment found no value for it, and Util.getFormatDate
        // receives it unchanged.
        holder.data.setText(Util.getFormatDate(mContext, servico.getTimestamp()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome, protocolo, status, data;

        public MyViewHolder(View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.row_nome);
            protocolo = itemView.findViewById(R.id.row_protocolo);
            status = itemView.findViewById(R.id.row_status);
            data = itemView.findViewById(R.id.row_data);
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
