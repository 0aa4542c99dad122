/*
 * Full-screen pager over the image list from the images extra, with the title extra shown on the
 * action bar and an up arrow that goes back.
 */
package ru.taltalio.altair.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.adapters.imagegallery.ImagesFragmentAdapter;

public class ImagesViewPagerActivity extends AppCompatActivity implements ImageFragment.IImageListener {

    //region fields
    private ViewPager mViewPager;

    private ArrayList<String> mImages;
    private ImagesFragmentAdapter mAdapter;
    private String title;
    //endregion fields

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mImages = getIntent().getStringArrayListExtra("images");
            title = getIntent().getStringExtra("title");
        }
        setContentView(R.layout.activity_images_view_pager);
        mViewPager = (ViewPager) findViewById(R.id.pager_viewer);
        mAdapter = new ImagesFragmentAdapter(getSupportFragmentManager(), mImages, true);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Keeps up to three pages alive on each side of the current one, so swiping among nearby
        // images does not recreate them.
        mViewPager.setOffscreenPageLimit(3);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //region IImageListener
    @Override
    public void onImageSelect() {

    }
    //endregion IImageListener

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Home triggers Back, and the item then still goes to super.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
