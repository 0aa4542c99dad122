package ru.taltalio.altair.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer fragment. The screens keep only its callback: they handle the drawer selection
 * themselves through onNavigationDrawerItemSelected.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
