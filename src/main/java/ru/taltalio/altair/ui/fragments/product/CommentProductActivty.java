/*
 * Hosts the product comments screen by adding a CommentsProductFragment that receives the product
 * id from the launching intent.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;

public class CommentProductActivty extends BaseActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ImageFragment.IImageListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation, because after a recreation the fragment
        // manager restores it together with its arguments. A missing productId extra is passed on
        // as -1.
        if (savedInstanceState == null) {
            Fragment fragment = new CommentsProductFragment();
            Bundle arg = new Bundle();
            arg.putInt("productId", getIntent().getIntExtra("productId", -1));
            fragment.setArguments(arg);
            addFragment(fragment);

        }
    }

    @Override
    public void onImageSelect() {

    }
}
