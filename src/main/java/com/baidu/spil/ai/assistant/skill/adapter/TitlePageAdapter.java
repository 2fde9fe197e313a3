/*
 * Base for pagers with exactly two pages. Subclasses build the pages in getItem and may cache them
 * in the shared listFragment and tipsFragment fields. This class fixes the page count and serves
 * tab titles from an array set by the caller.
 */
package com.baidu.spil.ai.assistant.skill.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class TitlePageAdapter extends FragmentPagerAdapter {

    private String[] titles;
    protected Fragment listFragment;
    protected Fragment tipsFragment;

    public TitlePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // setTitles must be called with at least two entries before titles are requested, since
        // the array is indexed directly by page position.
        return titles[position];
    }
}
