/*
 * Gives a ViewPager one ImageFragment per URL in the supplied list and passes the same scaling
 * flag to every page. The list is held by reference, so the page count follows its current size.
 */
package ru.taltalio.altair.ui.adapters.imagegallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.List;

public class ImagesFragmentAdapter extends FragmentPagerAdapter {

    private List<String> mItems;
    private boolean isScalableImages = false;
    public static final String TAG = ImagesFragmentAdapter.class.getSimpleName();


    public ImagesFragmentAdapter(FragmentManager fm, List<String> items, boolean isScalableImages) {
        super(fm);
        mItems = items;
        this.isScalableImages = isScalableImages;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment; FragmentPagerAdapter calls this only when the FragmentManager
        // holds no fragment for that position yet.
        return ImageFragment.getInstance(mItems.get(position), isScalableImages);
    }


    private String getFragmentTag(int pos) {
        return "android:switcher:2131689656:" + pos;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d("getItemPosition", "getItemPositionAdapter "+object);
        // Delegates unchanged after logging, so the default POSITION_UNCHANGED keeps existing
        // pages in place on notifyDataSetChanged.
        return super.getItemPosition(object);

    }
}
