/*
 * Shows home-page stores in a RecyclerView, one row for each entry of the list given to the
 * constructor. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindItem.
 * Those fill a row from a HomeStores entry and attach two click handlers. Taps reach one optional
 * listener set with setOnItemClickListener, and until it is set they are ignored.
 */
package com.cyvanix.house.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.home.HomeStores;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.StringUtils;

public class HomeStoresAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, not copied: the row count and every bind read this same list, so callers
     * that change it must notify the adapter.
     */
    private final ArrayList<HomeStores> items;
    private HomeStoresClickListener listener;

    /**
     * Two tap targets per row, the whole row and its address area; each passes the bound position
     * and the entry itself.
     */
    public interface HomeStoresClickListener{
        void onItemClick(int position,HomeStores store);
        void onAddressClick(int position,HomeStores store);
    }

    public HomeStoresAdapter(Context context, ArrayList<HomeStores> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i) {
        // The cast holds because createHolder makes every holder this adapter receives.
        bindItem((HomeStoresHolder) holder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Each bind replaces every text and both click handlers, so a recycled holder keeps nothing
     * from its former entry. Discount figures go between fixed words, e.g. a member discount of
     * "8" shows "大众会员享8折".
     */
    public void bindItem(HomeStoresHolder holder,final int position) {
        final HomeStores store = items.get(position);
        holder.title.setText(store.getNaem());
        holder.distance.setText(StringUtils.formatDistance(store.getDistance()));
        holder.content.setText(store.getIntroduce());
        holder.memberDiscount.setText("大众会员享"+store.getDiscount_members()+"折");
        holder.bossDiscount.setText("钻石会员享"+store.getDisount_boss()+"折");
        holder.address.setText(store.getShopaddress());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets rows be tapped before any listener is registered.
                if (listener!=null){
                    listener.onItemClick(position,store);
                }
            }
        });
        holder.addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onAddressClick(position,store);
                }
            }
        });
    }

    public HomeStoresHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_homestores_items,viewGroup,false);
        return new HomeStoresHolder(view);
    }

    public void setOnItemClickListener(HomeStoresClickListener listener){
        this.listener=listener;
    }

    class HomeStoresHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.home_stroreitem_ll)
        LinearLayout container;
        @ViewInject(R.id.home_stroreitem_title)
        TextView title;
        @ViewInject(R.id.home_rl_addres)
        RelativeLayout addressLayout;
        @ViewInject(R.id.home_addressstra)
        TextView distance;
        @ViewInject(R.id.home_stroreitem_content)
        TextView content;
        @ViewInject(R.id.home_stroreitem_address)
        TextView address;
        @ViewInject(R.id.home_stroreitem_dismem)
        TextView memberDiscount;
        @ViewInject(R.id.home_stroreitem_disboss)
        TextView bossDiscount;

        public HomeStoresHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
