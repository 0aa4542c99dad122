/*
 * Minimal pager adapter that reports one page and returns false from isViewFromObject for every
 * view and object.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class ProductsTodayAdapter1 extends PagerAdapter {
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }
}
