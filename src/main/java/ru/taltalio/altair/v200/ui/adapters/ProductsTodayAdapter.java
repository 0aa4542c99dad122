/*
 * Fragment pager adapter that shows products two per page: page n gets elements 2n and 2n + 1, and
 * the second slot is null when the last page has only one product. Built with the one-argument
 * constructor, it has no list, reports no pages and makes no fragments.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.ProductToday;
import ru.taltalio.altair.v200.ui.fragments.ProductsDayFragment;

public class ProductsTodayAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ProductToday> productsToday;

    public ProductsTodayAdapter(FragmentManager fm) {
        super(fm);
    }

    public ProductsTodayAdapter(FragmentManager fm, ArrayList<ProductToday> productsToday) {
        super(fm);

        this.productsToday = productsToday;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if ( productsToday != null ) {
            ProductToday productToday_1 = productsToday.get(position * 2);
            ProductToday productToday_2 = null;

            if ( (position * 2 + 1) < productsToday.size() ) {
                productToday_2 = productsToday.get(position * 2 + 1);
            }

            fragment = ProductsDayFragment.newInstance(productToday_1, productToday_2);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;

        if ( productsToday != null ) {
            // Sizes 0 and 1 give that many pages; larger lists divide by two and round up, so 5
            // products give 2 + 1 = 3 pages and the last page holds only index 4.
            if ( productsToday.size() <= 1 ) {
                count = productsToday.size();
            } else {
                count = productsToday.size() / 2;
                if ( productsToday.size() % 2 != 0 ) {
                    count++;
                }
            }
        }

        return count;
    }
}
