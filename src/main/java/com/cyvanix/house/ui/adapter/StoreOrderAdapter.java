/*
 * Shows a store's incoming orders in a RecyclerView. createHolder inflates a row, and bindItem
 * fills it from a StoreOrder with the customer name, total, saving, time, order number and a role
 * badge. Row taps reach one optional listener set through setOnItemClickListener. The
 * constructor's context supplies the badge drawables and colours, so it has to stay usable while
 * rows are bound.
 */
package com.cyvanix.house.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.order.StoreOrder;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.StringUtils;

public class StoreOrderAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read by reference in getItemCount and bindItem; the caller keeps the list and must notify
     * the adapter after changing it.
     */
    private final ArrayList<StoreOrder> items;

    private StoreOrderClickListener listener;

    public interface StoreOrderClickListener{
        void onItemClick(int position,StoreOrder order);
    }

    public StoreOrderAdapter(Context context, ArrayList<StoreOrder> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder storeOrderHolder,int i) {
        bindItem((StoreOrderHolder) storeOrderHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Every field, the badge included, is set on each bind, so a recycled holder keeps nothing
     * from its earlier order.
     */
    public void bindItem(StoreOrderHolder holder,final int position) {
        final StoreOrder order = items.get(position);
        holder.username.setText(order.getUsername());
        // Amounts are parsed as doubles and re-rendered, so "20" shows "20.0"; a bad or null total
        // throws during bind.
        holder.total.setText(""+Double.parseDouble(order.getOrder_total_price()));
        // The saving is shown negated in text only, e.g. "5" gives "-5.0"; an order without one shows "-0.0".
        holder.discountAmount.setText("-"+(StringUtils.isEmpty(order.getOrder_perferential()) ? 0.0 : Double.parseDouble(order.getOrder_perferential())));
        holder.time.setText(order.getOrder_time());
        // Only roles "1" and "2" set icon, label and colour; any other role shows neither.
        if ("1".equals(order.getRole())){
            holder.roleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_discount_vip));
            // The discount value goes inside fixed text, e.g. "9" gives "大众会员享9折".
            holder.discount.setText("大众会员享"+order.getOrder_discount()+"折");
            holder.discount.setTextColor(context.getResources().getColor(R.color.color_stores_ba));
        }else if ("2".equals(order.getRole())){
            holder.roleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_discount_boss));
            holder.discount.setText("钻石会员享"+order.getOrder_discount()+"折");
            holder.discount.setTextColor(context.getResources().getColor(R.color.color_stores_liu));
        }else{
            // Clearing both views matters for recycled holders, which would otherwise keep the
            // icon and label of an earlier order's role.
            holder.roleImage.setImageDrawable(null);
            holder.discount.setText("");
        }
        holder.orderNumber.setText(order.getOrder_number());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is registered is ignored.
                if (listener!=null){
                    listener.onItemClick(position,order);
                }
            }
        });
    }

    public StoreOrderHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_orderstore_item,viewGroup,false);
        return new StoreOrderHolder(view);
    }

    public void setOnItemClickListener(StoreOrderClickListener listener){
        this.listener=listener;
    }

    /**
     * Here the title id holds the customer name; xUtils fills all these fields in the constructor
     * from their annotated ids.
     */
    class StoreOrderHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.order_item_ll)
        LinearLayout container;
        @ViewInject(R.id.order_item_btitle)
        TextView username;
        @ViewInject(R.id.order_item_roleimg)
        ImageView roleImage;
        @ViewInject(R.id.order_item_discount)
        TextView discount;
        @ViewInject(R.id.order_item_time)
        TextView time;
        @ViewInject(R.id.order_totalz)
        TextView total;
        @ViewInject(R.id.order_youhuij)
        TextView discountAmount;
        @ViewInject(R.id.order_item_number)
        TextView orderNumber;

        public StoreOrderHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
