// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library), which no registry here
// serves: a RecyclerView adapter over a data list that inflates mLayoutResId and hands each item to a(holder, item).
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected int mLayoutResId;
    private final List<T> data = new ArrayList<>();

    /** Binds one item (convert). */
    protected abstract void a(BaseViewHolder helper, T item);

    /** The item at a data position (getItem). */
    public T a(int position) {
        // An index out of range throws here, unlike the library's getItem, which gives null.
        return data.get(position);
    }

    /** The data list (getData). */
    public List<T> g() {
        return data;
    }

    /** The number of header rows (getHeaderLayoutCount): this stand-in holds none. */
    public int h() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return h() + data.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        a(holder, a(position - h()));
    }
}
