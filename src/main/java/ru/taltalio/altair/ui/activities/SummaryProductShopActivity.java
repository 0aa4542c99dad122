/*
 * Shows a product's details from different sellers in a summary fragment and opens the shop screen
 * when a seller is chosen. onCreate reads the category id, category title and ProductInfo from the
 * intent into fields. On first creation it packs them into the fragment's bundle. The same fields
 * are forwarded with the chosen shop. The activity is also the loader callback for product
 * details: it keeps the latest result and clears it on reset.
 */
package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.PriceProductFragment;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.loaders.ProductDetailsLoader;

/**
 *
 * Активность с подробной информацией о товаре от разных продавцов
 */
public class SummaryProductShopActivity extends BaseActionBarActivity
        implements PriceProductFragment.IProductShopListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        LoaderManager.LoaderCallbacks<ResultData>,
        ImageFragment.IImageListener {

    /**
     * EXTRA_PRODUCT_INFO is used both to read the intent and to fill the fragment bundle.
     */
    public static final String EXTRA_PRODUCT_INFO = "productInfo";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRODUCT_DETAILS = "productDetails";

    public ProductInfo mProductInfo;
    /**
     * This is null until onLoadFinished runs, and null again after onLoaderReset.
     */
    public ProductDetailsRes mProductDetailsRes;
    public int mCategoryId;
    public String mCategoryTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCategoryId = getIntent().getIntExtra("category_id", -1);
        mCategoryTitle = getIntent().getStringExtra("category_title");

        // getting product info from activity intents
        mProductInfo = (ProductInfo) getIntent().getSerializableExtra(EXTRA_PRODUCT_INFO);

        // A recreated activity keeps its restored fragment, so the bundle is only built on first
        // creation.
        if (savedInstanceState == null) {

            Bundle containerBundle = new Bundle();
            containerBundle.putInt("category_id", mCategoryId);
            containerBundle.putString("category_title", mCategoryTitle);

            containerBundle.putSerializable(EXTRA_PRODUCT_INFO, mProductInfo);
            SummaryProductFragment summaryProductFragment = SummaryProductFragment.getInstance(containerBundle);
            addFragment(summaryProductFragment);
        }
    }

    @Override
    public void onSelectProductShop(ProductShop productShop) {

        // Start summary activity about shop
        // on shop name touch
        Intent intent = new Intent(this, SummaryShopActivity.class);
        // The shop is passed together with the category and product this activity was opened with,
        // under the keys SummaryShopActivity reads.
        intent.putExtra(SummaryShopActivity.EXTRA_PRODUCT_SHOP, productShop);
        intent.putExtra("category_title", mCategoryTitle);
        intent.putExtra("category_id", mCategoryId);
        intent.putExtra("productInfo", mProductInfo);
       startActivity(intent);
    }

    //------------------------------ Loader

    @Override
    public Loader<ResultData> onCreateLoader(int i, Bundle bundle) {
        // The loader gets the category id stored in onCreate; both doubles are fixed at 200.0, and
        // the id and bundle arguments are not used.
        ProductDetailsLoader productDetailsLoader = new ProductDetailsLoader(this, mCategoryId, 200.0, 200.0);
        return productDetailsLoader;
    }

    @Override
    public void onLoadFinished(Loader<ResultData> resultDataBaseLoader, ResultData resultData) {


        // The cast throws ClassCastException if the loader delivers a result of another type.
        mProductDetailsRes = (ProductDetailsRes)resultData.getResult();
    }

    @Override
    public void onLoaderReset(Loader<ResultData> resultDataBaseLoader) {
          mProductDetailsRes = null;
    }

    @Override
    public void onImageSelect() {

    }
}
