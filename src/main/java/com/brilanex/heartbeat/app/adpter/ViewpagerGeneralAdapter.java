/*
 * Pages a fixed list of fragments, with optional titles, through FragmentStatePagerAdapter, which
 * keeps saved state rather than live instances for pages that leave the pager. Page count and page
 * content come straight from the given list.
 */
package com.brilanex.heartbeat.app.adpter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewpagerGeneralAdapter<T> extends FragmentStatePagerAdapter {

    List<Fragment> list;
    List<String> titleList;


    public ViewpagerGeneralAdapter(FragmentManager fm, List<Fragment> list) {
        this(fm,list,null);
    }

    public ViewpagerGeneralAdapter(FragmentManager fm, List<Fragment> list, List<String> titlteList){
        super(fm);
        this.list = list;
        this.titleList = titlteList;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title list, or a position beyond it, falls back to the superclass title, so
        // the title list may be shorter than the fragment list.
        if(titleList == null || position < 0 || position >= titleList.size())
            return super.getPageTitle(position);
        else
            return titleList.get(position);

    }
}
