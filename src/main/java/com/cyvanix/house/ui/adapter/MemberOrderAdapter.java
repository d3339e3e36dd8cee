/*
 * Shows a member's orders in a RecyclerView. createHolder inflates a row, and bindItem fills it
 * from a UserOrder with store name, total, saving, time, address and a role-dependent badge. One
 * optional listener, set through setOnItemClickListener, receives taps on the whole row and,
 * separately, on the title. The constructor's context supplies the badge drawables and colours, so
 * it must remain usable while rows are bound.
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
import com.cyvanix.house.beans.order.UserOrder;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberOrderAdapter extends RecyclerView.Adapter {

    private Context context;
    private final ArrayList<UserOrder> items;

    private MemberOrderClickListener listener;

    public interface MemberOrderClickListener{
        void onItemClick(int position,UserOrder order);
        void onAddressClick(int position,UserOrder order);
    }

    public MemberOrderAdapter(Context context,ArrayList<UserOrder> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder memberOrderHolder,int i) {
        bindItem((MemberOrderHolder) memberOrderHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Bind needs a non-null store name and role, and both price strings must parse as numbers;
     * otherwise it throws.
     */
    public void bindItem(MemberOrderHolder orderHolder,final int position) {
        final UserOrder order = items.get(position);
        // Names over 12 characters keep their first 12 plus "..", so a 15-character name shows 12
        // characters and two dots.
        if (order.getStore_name().length()>12){
            orderHolder.title.setText(order.getStore_name().substring(0,12)+"..");
        }else {
            orderHolder.title.setText(order.getStore_name());
        }
        // Parsing then rejoining turns "20" into "20.0", while "19.5" stays "19.5".
        orderHolder.total.setText(""+Double.parseDouble(order.getOrder_total_price()));
        // The saving is negated only in the text: "5" renders as "-5.0".
        orderHolder.discountAmount.setText("-"+Double.parseDouble(order.getOrder_perferential()));
        orderHolder.time.setText(order.getOrder_time());
        // Role "1" gets the VIP icon, the first member label and one colour, and role "2" the boss
        // icon, the second label and another colour. The discount value sits inside the label,
        // e.g. "9" gives "大众会员享9折".
        if (order.getRole().equals("1")){
            orderHolder.roleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_discount_vip));
            orderHolder.discount.setText("大众会员享"+order.getOrder_discount()+"折");
            orderHolder.discount.setTextColor(context.getResources().getColor(R.color.color_stores_ba));
        }else if (order.getRole().equals("2")){
            orderHolder.roleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_discount_boss));
            orderHolder.discount.setText("钻石会员享"+order.getOrder_discount()+"折");
            orderHolder.discount.setTextColor(context.getResources().getColor(R.color.color_stores_liu));
        }
        orderHolder.address.setText(order.getAddress());
        orderHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(position,order);
                }
            }
        });
        // A tap on the title is handled here and reported as onAddressClick, with the same
        // position and order, rather than going to the row handler.
        orderHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onAddressClick(position,order);
                }
            }
        });
    }

    public MemberOrderHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_item,viewGroup,false);
        return new MemberOrderHolder(view);
    }

    public void setOnItemClickListener(MemberOrderClickListener listener){
        this.listener=listener;
    }

    /**
     * xUtils injects these fields in the constructor from the annotated ids in the row view.
     */
    class MemberOrderHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.order_item_ll)
        LinearLayout container;
        @ViewInject(R.id.order_item_btitle)
        TextView title;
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
        @ViewInject(R.id.order_item_address)
        TextView address;

        public MemberOrderHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
