// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (com.chad.library), which no registry here
// serves: a ViewHolder with setters on its item's child views.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /** setText */
    public BaseViewHolder a(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    /** setVisible: visible or invisible. */
    public BaseViewHolder a(int viewId, boolean visible) {
        itemView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** addOnClickListener: makes the child clickable (no item-child listener is set through this stand-in). */
    public BaseViewHolder a(int viewId) {
        itemView.findViewById(viewId).setClickable(true);
        return this;
    }
}
