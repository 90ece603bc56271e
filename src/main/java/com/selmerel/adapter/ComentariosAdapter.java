package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.modal.Comentario;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ComentariosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_PROG = 0, VIEW_ITEM = 1;
    private Context mContext;
    private List<Comentario> mList;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public ComentariosAdapter(Context context, List<Comentario> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The list is reversed: its last item is the oldest comment, at the top.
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

    public void setLoaded() {
        loading = false;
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
        return new MyViewHolder(inflater.inflate(R.layout.item_comentario, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder h = (MyViewHolder) holder;
        Comentario comentario = mList.get(position);
        h.title.setText(comentario.getTitle());
        h.body.setText(comentario.getBody());
        h.data.setText(Util.getTimeAgoPedro(mContext, comentario.getTimestamp()));
        if (comentario.getUrl_photo() != null) {
            h.photo.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(comentario.getUrl_photo()).into(h.photo);
        } else {
            h.photo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, body, data;
        public ImageView photo;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            body = (TextView) itemView.findViewById(R.id.row_body);
            data = (TextView) itemView.findViewById(R.id.row_data);
            photo = (ImageView) itemView.findViewById(R.id.row_photo);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
