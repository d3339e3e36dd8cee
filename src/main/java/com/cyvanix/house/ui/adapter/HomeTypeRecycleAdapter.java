/*
 * Lists categories in a RecyclerView; each row shows a name and, when an image name is given, a
 * picture loaded over the network. Creation and binding go through createHolder and bindItem. Taps
 * on a row reach one optional listener set with setOnItemClickListener.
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

import com.bumptech.glide.Glide;
import com.cyvanix.house.R;
import com.cyvanix.house.beans.home.HomeType;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.ImageLoader;
import unnamed.StringUtils;

public class HomeTypeRecycleAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, so the row count follows this list's size at each call.
     */
    private final ArrayList<HomeType> items;

    private HomeTypeClickListener listener;

    public interface HomeTypeClickListener{
        void onItemClick(int position,HomeType type);
    }

    public HomeTypeRecycleAdapter(Context context,ArrayList<HomeType> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder homeTypeHolder,int i) {
        bindItem((HomeTypeHolder) homeTypeHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Name, image and tap handler are all set again on each bind, so a recycled holder carries
     * nothing over.
     */
    public void bindItem(HomeTypeHolder typeHolder,final int position){
        final HomeType type = items.get(position);
        typeHolder.text.setText(type.getClass_naem());
        // An image name that StringUtils.isEmpty accepts skips the load. Otherwise the name is
        // appended to a fixed base URL, so "a.png" is fetched as that base followed by "a.png".
        if (!StringUtils.isEmpty(type.getClass_image())){
            ImageLoader.display("http://images.example/image/" + type.getClass_image(),typeHolder.image);
        }else {
            // With no image name a recycled holder drops the picture (and pending load) of its last entry.
            Glide.clear(typeHolder.image);
        }
        typeHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a listener is set does nothing.
                if (listener!=null){
                    listener.onItemClick(position,type);
                }
            }
        });
    }

    public HomeTypeHolder createHolder(ViewGroup parent,int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hometype_item, parent, false);
        return new HomeTypeHolder(vi);
    }

    public void setOnItemClickListener(HomeTypeClickListener listener){
        this.listener=listener;
    }

    /**
     * xUtils fills these fields in the constructor by looking up each annotated id in the row
     * view.
     */
    class HomeTypeHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.hometype_item_ll)
        LinearLayout container;
        @ViewInject(R.id.hometype_item_img)
        ImageView image;
        @ViewInject(R.id.hometype_item_text)
        TextView text;

        public HomeTypeHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
