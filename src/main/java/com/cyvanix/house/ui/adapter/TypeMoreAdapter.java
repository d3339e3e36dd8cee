package com.cyvanix.house.ui.adapter;

import android.content.Context;

import com.cyvanix.house.beans.home.HomeType;

import java.util.ArrayList;

/**
 * The full category grid: the home page's category cells, listed under the type-more screen's
 * listener name.
 */
public class TypeMoreAdapter extends HomeTypeRecycleAdapter {

    /**
     * Adds nothing to HomeTypeClickListener, so any such listener works with
     * setOnItemClickListener.
     */
    public interface TypeMoreItemClickListener extends HomeTypeClickListener{
    }

    public TypeMoreAdapter(Context context, ArrayList<HomeType> items){
        super(context,items);
    }
}
