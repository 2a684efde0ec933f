/*
 * Supplies the bottom-tab pager with its pages: setup fills a fragment list and a parallel title
 * list, and the pager reads both by position through getItem, getCount and getPageTitle. Until
 * setup is called both lists are empty, so the pager shows no pages.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.fragments.ThingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter used to show pager for bottom tabs
 *
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index i of this list and index i of titles describe the same page, so entries must always be
     * added to both together.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setup(Context context){
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        fragments.add(new ThingsFragment());
        titles.add(App.getContext().getResources().getString(R.string.bottomTabDevicesText));
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
