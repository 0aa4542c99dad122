/*
 * Shows a chosen shop by hosting a summary fragment, and lets that fragment open its image viewer
 * when an image is picked. On first creation it copies the shop, product and category extras from
 * the intent into the fragment's bundle. On recreation it looks up the restored fragment among
 * those the fragment manager holds.
 */
package ru.taltalio.altair.ui.activities;

import android.os.Bundle;

import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.shop.SummaryShopFragment;

/**
 * Activity for showing the selected shop of a product
 */
public class SummaryShopActivity extends BaseActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        ImageFragment.IImageListener {

    /**
     * This key is shared with the launching activity and with the fragment bundle.
     */
    public static final String EXTRA_PRODUCT_SHOP = "productShop";
    private SummaryShopFragment mProductShopFragment;
    private int categoryId;
    private String titleCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(getIntent() != null) {
            // A missing extra leaves the category id at -1 and the title null; both are still put
            // into the bundle.
            categoryId = getIntent().getIntExtra("category_id", -1);
            titleCategory = getIntent().getStringExtra("category_title");
         }
        // are we created first time?
        if (savedInstanceState == null) {

            // getting shop info
            ProductShop productShop = (ProductShop) getIntent().getSerializableExtra(EXTRA_PRODUCT_SHOP);
            ProductInfo productInfo = (ProductInfo)getIntent().getSerializableExtra("productInfo");
            Bundle containerBundle = new Bundle();

            containerBundle.putSerializable(EXTRA_PRODUCT_SHOP, productShop);
            containerBundle.putString("category_title", titleCategory);
            containerBundle.putInt("category_id", categoryId);
            containerBundle.putSerializable("productInfo", productInfo);
            // mProductShopFragment is created here on first creation and looked up again on recreation.
            mProductShopFragment = SummaryShopFragment.getInstance(containerBundle);
            addFragment(mProductShopFragment);
        } else {
            // Entries that are not a SummaryShopFragment, including nulls, are skipped. If several
            // match, the last one is kept; if none match, the field stays null.
            for (Object fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SummaryShopFragment) {
                    mProductShopFragment = (SummaryShopFragment) fragment;
                }
            }
        }
    }

    @Override
    public void onImageSelect() {
        // This needs mProductShopFragment to have been set or found in onCreate.
        mProductShopFragment.openImageViewer();
    }
}
