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
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.modal.Cupom;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CupomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 0, VIEW_ITEM = 1;
    private Context mContext;
    private List<Cupom> mList;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public CupomAdapter(Context context, List<Cupom> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The loading row takes the whole width of the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_PROG ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!loading && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_PROG) {
            return new ProgressViewHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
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
        h.validade.setText(mContext.getString(R.string.tabs_valido_ate, Util.getFormatDate(mContext, cupom.getValidade())));
        if (cupom.getImagem() != null) {
            h.imagem.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(cupom.getImagem()).into(h.imagem);
        } else {
            h.imagem.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subTitle, validade;
        public ImageView imagem;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            subTitle = (TextView) itemView.findViewById(R.id.row_sub_title);
            validade = (TextView) itemView.findViewById(R.id.row_data);
            imagem = (ImageView) itemView.findViewById(R.id.row_photo);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
