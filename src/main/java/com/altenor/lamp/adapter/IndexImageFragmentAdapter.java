/*
 * Gives a ViewPager its banner pages straight from the list passed in, so getItem and getCount
 * always agree on the same pages.
 */
package com.altenor.lamp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altenor.lamp.fragment.IndexImageFragment;

import java.util.List;

/**
 * Banner pages of the device home tabs: one IndexImageFragment per page, in list order.
 */
public class IndexImageFragmentAdapter extends FragmentPagerAdapter {
    private List<IndexImageFragment> list;

    /**
     * The caller's list is kept by reference, so pages added to it later change what getCount
     * reports.
     */
    public IndexImageFragmentAdapter(FragmentManager fm, List<IndexImageFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1; outside that range List.get throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
