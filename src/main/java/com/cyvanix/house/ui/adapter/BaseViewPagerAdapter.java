package com.cyvanix.house.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages come from the views and titles it is given; getCount and getPageTitle must see
 * lists of equal length or a title lookup runs out of range.
 */
public class BaseViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public BaseViewPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own View, so identity comparison is enough.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is added and returned, which is what isViewFromObject relies on.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
