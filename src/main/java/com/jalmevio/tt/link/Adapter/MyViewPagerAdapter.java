/*
 * Serves a fixed list of ready-made views to a ViewPager. instantiateItem attaches the view at a
 * position and returns it as the key, isViewFromObject matches by identity, and destroyItem
 * detaches it again.
 */
package com.jalmevio.tt.link.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter over views built beforehand (SomeHumanFragment's label grids). A page is added
 * to the pager when shown and removed when it leaves; the view itself is the page key.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public MyViewPagerAdapter(List<View> mViewList) {
        this.mViewList = mViewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view can sit in only one parent, so the pager must have removed it through destroyItem
        // before it is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
