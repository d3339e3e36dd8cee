/*
 * Shows store search results in a RecyclerView, reusing the home-store row layout and its view
 * ids. createHolder inflates a row, and bindItem fills it from a SearchStores entry. A tap on a
 * row goes to the one optional listener set by setOnItemClickListener. Unlike HomeStoresAdapter,
 * it gives the address area no handler of its own.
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

public class SearchAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the row count follows this list.
     */
    private final ArrayList<SearchStores> items;

    private SearchClickListener listener;

    public interface SearchClickListener{
        void onItemClick(int position,SearchStores store);
    }

    public SearchAdapter(Context context,ArrayList<SearchStores> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder searchHolder,int i) {
        bindItem((SearchHolder) searchHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Every field and the row's tap handler are rewritten on each bind, so recycled holders show
     * only this entry. Discounts sit in fixed text, e.g. a boss discount of "7" shows "钻石会员享7折".
     */
    public void bindItem(SearchHolder holder, final int position) {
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
                // Taps are dropped until a listener is registered.
                if (listener!=null){
                    listener.onItemClick(position,store);
                }
            }
        });
    }

    public SearchHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_homestores_items,viewGroup,false);
        return new SearchHolder(view);
    }

    public void setOnItemClickListener(SearchClickListener listener){
        this.listener=listener;
    }

    /**
     * The layout's address container is not bound here; xUtils injects only these annotated ids in
     * the constructor.
     */
    class SearchHolder extends RecyclerView.ViewHolder{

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

        public SearchHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
