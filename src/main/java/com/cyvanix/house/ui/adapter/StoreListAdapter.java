/*
 * Lists stores in a RecyclerView with the same row layout and view ids as the home-store list.
 * createHolder inflates the row. bindItem copies shop name, distance, introduction, both discounts
 * and address from a SearchStores entry. A row tap goes to the single optional listener given to
 * setOnItemClickListener, and each row has just that one tap target.
 */
package com.cyvanix.house.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.store.SearchStores;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.StringUtils;

public class StoreListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference and read by both getItemCount and bindItem; changes show only after the
     * adapter is notified.
     */
    private final ArrayList<SearchStores> items;

    private StoreListClickListener listener;

    public interface StoreListClickListener{
        void onItemClick(int position,SearchStores store);
    }

    public StoreListAdapter(Context context,ArrayList<SearchStores> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder searchHolder,int i) {
        // The cast is valid since createHolder makes every holder this adapter receives.
        bindItem((StoreListHolder) searchHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Each bind sets all texts and replaces the tap handler, so nothing carries over from a
     * recycled row. For example, a member discount of "8.5" shows "大众会员享8.5折".
     */
    public void bindItem(StoreListHolder holder, final int position) {
        final SearchStores store = items.get(position);
        holder.title.setText(store.getShopname());
        holder.distance.setText(StringUtils.formatDistance(store.getDistance()));
        holder.content.setText(store.getShopintroduce());
        holder.memberDiscount.setText("大众会员享"+store.getDiscount_members()+"折");
        holder.bossDiscount.setText("钻石会员享"+store.getDisount_boss()+"折");
        holder.address.setText(store.getShopaddress());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener!=null){
                    listener.onItemClick(position,store);
                }
            }
        });
    }

    public StoreListHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_homestores_items,viewGroup,false);
        return new StoreListHolder(view);
    }

    public void setOnItemClickListener(StoreListClickListener listener){
        this.listener=listener;
    }

    /**
     * xUtils fills these fields in the constructor from the annotated ids in the row view.
     */
    class StoreListHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.home_stroreitem_ll)
        LinearLayout container;
        @ViewInject(R.id.home_stroreitem_title)
        TextView title;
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

        public StoreListHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
