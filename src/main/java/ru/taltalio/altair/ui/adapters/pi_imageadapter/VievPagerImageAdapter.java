/*
 * Feeds a ViewPager either from a prepared list of ViewPagerImageFragment objects or from a list
 * of URLs that are turned into new fragments on demand. Whichever constructor ran leaves the other
 * list null. getItem and getCount choose their source by that null check, trying fragments first.
 */
package ru.taltalio.altair.ui.adapters.pi_imageadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VievPagerImageAdapter extends FragmentPagerAdapter {

    private List<ViewPagerImageFragment> fragments;
    private List<String> urls;
    public VievPagerImageAdapter(FragmentManager fragmentManager, List<ViewPagerImageFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    /**
     * The boolean only selects this overload over the fragment-list constructor; its value is not
     * stored.
     */
    public VievPagerImageAdapter(FragmentManager fragmentManager, List<String> urls, boolean isUrl) {
        super(fragmentManager);
        this.urls = urls;
    }


    @Override
    public Fragment getItem(int position) {
        return fragments!=null? fragments.get(position):urls!=null?ViewPagerImageFragment.newInstance(urls.get(position)):null;
    }

    @Override
    public int getCount() {
        // With neither list set the count is 0; that is also the only case in which getItem
        // returns null.
        return fragments!=null? fragments.size():urls!=null?urls.size():0;
    }


}
