/*
 * Binds a caller-owned list of SysMessage to rows inflated from item_sysmessage and fills title
 * and time through xUtils-injected views; a tap on a row goes to an optional listener with the
 * position and the message.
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
import com.cyvanix.house.beans.common.SysMessage;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * System messages, title and time each; a tap hands the message to the listener.
 */
public class SysMessageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; changes show once the caller notifies the adapter.
     */
    private final ArrayList<SysMessage> items;

    private SysMessageItemClickListener listener;

    public interface SysMessageItemClickListener{
        void onItemClick(int position,SysMessage message);
    }

    public SysMessageAdapter(Context context, ArrayList<SysMessage> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int i) {
        // The cast holds because createHolder is the only place holders are made.
        bindItem((SysMessageHolder) holder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Position and message are captured at bind time, so a tap reports the values from the last
     * bind.
     */
    public void bindItem(SysMessageHolder holder,final int position) {
        final SysMessage message = items.get(position);
        holder.title.setText(message.getTitle());
        holder.time.setText(message.getTime());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener!=null){
                    listener.onItemClick(position,message);
                }
            }
        });
    }

    /**
     * The view type is ignored, so every row uses the same layout. Inflating with attachToRoot
     * false lets the RecyclerView add the row itself.
     */
    public SysMessageHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sysmessage,viewGroup,false);
        return new SysMessageHolder(view);
    }

    public void setOnItemClickListener(SysMessageItemClickListener listener){
        this.listener=listener;
    }

    class SysMessageHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.sysmessage_item_ll)
        LinearLayout container;
        @ViewInject(R.id.sysmessage_item_title)
        TextView title;
        @ViewInject(R.id.sysmessage_item_time)
        TextView time;

        public SysMessageHolder(View view) {
            super(view);
            // Fills the annotated fields from this row's view; without this call they stay null.
            x.view().inject(this,view);
        }
    }
}
