/*
 * Fragment pager adapter that groups shops three per page: page n gets elements 3n, 3n + 1 and 3n
 * + 2, and any slot past the end of the list is null. Built without a list, it reports no pages
 * and makes no fragments.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.Shop;
import ru.taltalio.altair.v200.ui.fragments.ShopsRaffleFragment;

public class ShopRaffleAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Shop> shops;

    public ShopRaffleAdapter(FragmentManager fm) {
        super(fm);
    }

    public ShopRaffleAdapter(FragmentManager fm, ArrayList<Shop> shops) {
        super(fm);
        this.shops = shops;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if ( shops != null ) {
            Shop shop_1 = shops.get(position * 3);
            Shop shop_2 = null;
            Shop shop_3 = null;

            // Each later slot is bounds-checked on its own; with 7 shops, page 2 gets index 6 and
            // two nulls.
            if ( ( position * 3 + 1 ) < shops.size() ) {
                shop_2 = shops.get(position * 3 + 1);
            }

            if ( ( position * 3 + 2 ) < shops.size() ) {
                shop_3 = shops.get(position * 3 + 2);
            }

            fragment = ShopsRaffleFragment.newInstance(shop_1, shop_2, shop_3);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;

        if ( shops != null ) {
            // Sizes 0 and 1 give that many pages; larger sizes divide by three and round up, so 7
            // shops give 2 + 1 = 3 pages.
            if ( shops.size() <= 1 ) {
                count = shops.size();
            } else {
                count = shops.size() / 3;
                if ( shops.size() % 3 != 0 ) {
                    count++;
                }
            }
        }

        return count;
    }
}
