/*
 * Base class for paged lists. Subclasses supply the item holder through criarItem and bind their
 * own rows; this class picks the view type, inflates R.layout.item_loading for null items and
 * counts the rows. The scroll listener and the loading flag work as a pair: once the last position
 * is visible, the listener calls the load-more listener and sets loading, and a subclass's
 * setLoaded has to clear the flag before another page can be requested.
 */
package com.selmerel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmerel.R;
import com.selmerel.interfaces.OnLoadMoreListener;

import java.util.List;

/**
 * A list that loads older pages: a null item is the loading row, and scrolling to the last item
 * asks for more while nothing is loading.
 */
public abstract class PaginaAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_PROG = 0, VIEW_ITEM = 1;
    protected Context mContext;
    protected List<T> mList;
    /**
     * Shared with subclasses; while it is true, the scroll listener makes no load-more calls.
     */
    protected boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public PaginaAdapter(Context context, List<T> list, RecyclerView recyclerView) {
        mContext = context;
        mList = list;
        // Needs a LinearLayoutManager, or a subclass such as GridLayoutManager, set beforehand;
        // otherwise this cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 20 items the test passes once position 19 is visible. With an
                // empty list, -1 >= -1 also passes. onScrolled also runs with dx and dy of 0 after
                // a layout, so a list that fits on screen asks for more at once.
                if (!loading && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is attached, so later scrolls stay
                    // quiet until setLoaded clears it.
                    loading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** The row of an item. */
    protected abstract RecyclerView.ViewHolder criarItem(LayoutInflater inflater, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_PROG) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the
            // loading row has nothing to bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) {
            };
        }
        return criarItem(inflater, parent);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
