package com.cyvanix.house.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvanix.house.R;

/**
 * Ticker-style list that repeats its data without end.
 */
public class NoticeRecyclerViewAdapter extends BaseQuickAdapter {

    @Override
    @Nullable
    public Object a(int position) {
        return getStringItem(position);
    }

    @Override
    protected void a(BaseViewHolder baseViewHolder, Object o) {
        bindText(baseViewHolder,(String) o);
    }

    protected void bindText(BaseViewHolder helper,String item){
        helper.a(R.id.item_custmoney_name,item);
        helper.a(R.id.item_custmoney);
    }

    // The list scrolls endlessly: positions wrap around the data.
    @Nullable
    public String getStringItem(int position) {
        // Modulo maps any position back into the data, e.g. position 7 over 3 items gives item 1;
        // an empty list throws ArithmeticException.
        int newPosition = position % this.g().size();
        return (String)this.g().get(newPosition);
    }

    @Override
    public int getItemViewType(int position) {
        int count = this.h() + this.g().size();
        // A zero count becomes 1 so the modulo cannot divide by zero.
        return super.getItemViewType(position % (count <= 0?1:count));
    }

    @Override
    public int getItemCount() {
        // Reports an effectively endless length so scrolling never reaches an end; nothing while there is no data.
        return this.g().isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
