/*
 * Holds a single Fragment reference for a tab; the field is package-visible and starts as null.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.support.v4.app.Fragment;

public class TabInfo {
    Fragment fragment;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
