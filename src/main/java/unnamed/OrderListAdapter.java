/*
 * A ListView adapter with one row per month. Each row is a vertical LinearLayout built from a
 * fresh MemberOrderAdapter over that month's orders, calling its create and bind methods directly
 * to add one child view per order. The click listener is handed to every month's adapter when a
 * row is built, so it must be set before the list draws.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyvanix.house.beans.order.UserOrderMonth;
import com.cyvanix.house.ui.adapter.MemberOrderAdapter;

import java.util.List;

/**
 * 按月分组的会员订单：每一项是一个月，月内的订单沿用MemberOrderAdapter的条目
 */
public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private final List<UserOrderMonth> months;
    private OnItemClickListener listener;

    /**
     * Extends MemberOrderClickListener so the same object can be handed straight to each
     * MemberOrderAdapter.
     */
    public interface OnItemClickListener extends MemberOrderAdapter.MemberOrderClickListener {
    }

    public OrderListAdapter(Context context, List<UserOrderMonth> months) {
        this.context = context;
        this.months = months;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are stable only while the month list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and each call builds a new row.
        LinearLayout monthLayout = new LinearLayout(context);
        monthLayout.setOrientation(LinearLayout.VERTICAL);
        MemberOrderAdapter orderAdapter = new MemberOrderAdapter(context, months.get(position).getDataList());
        orderAdapter.setOnItemClickListener(listener);
        for (int i = 0; i < orderAdapter.getItemCount(); i++) {
            // Every order uses view type 0 and is bound at its index i, so a month with three
            // orders gets three children in list order.
            RecyclerView.ViewHolder holder = orderAdapter.onCreateViewHolder(monthLayout, 0);
            orderAdapter.onBindViewHolder(holder, i);
            monthLayout.addView(holder.itemView);
        }
        return monthLayout;
    }
}
