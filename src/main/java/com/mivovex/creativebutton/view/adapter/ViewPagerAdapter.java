/*
 * Shows a list of prebuilt views as pages. Each view is added to the pager when its page is needed
 * and removed when it is dropped.
 */
package com.mivovex.creativebutton.view.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页adapter：每页是列表中的一个View
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<View> views;

    public ViewPagerAdapter(Activity activity, ArrayList<View> views) {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The same View instance comes back each time, so destroyItem must have removed it before
        // it can be added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
