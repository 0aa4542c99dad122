package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category1;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.fragments.ShopInfoFragment;
import ru.taltalio.altair.ui.fragments.TabShopAllProductsFragment;
import ru.taltalio.altair.ui.fragments.TabShopCategoriesFragment;
import ru.taltalio.altair.ui.fragments.TabShopCategoryProductsInfo;
import ru.taltalio.altair.ui.fragments.TabShopFeedbackFragment;
import ru.taltalio.altair.ui.fragments.TabShopInfoFragment;
import ru.taltalio.altair.ui.fragments.product.ListOfProductsInfoFragment1;

/**
 * Shop page: hosts ShopInfoFragment (tag "ShopInfoFragment") for the shop given by the extra
 * "login", and answers the callbacks of its tab fragments. Nested screens of a tab go on the
 * fragment's own back stack, which Back pops first.
 */
public class ShopInfoActivity extends BaseActionBarActivity implements ShopInfoFragment.IShopInfoFragment,
        TabShopInfoFragment.ITabShopInfoFragment, TabShopCategoriesFragment.ICategoryLoader,
        TabShopCategoryProductsInfo.IProductInfoListener, TabShopAllProductsFragment.IProductInfoListener,
        TabShopAllProductsFragment.IShopAllProductsFragmentListener, TabShopFeedbackFragment.IShopFeedbackFragmentListener,
        ListOfProductsInfoFragment1.IProductInfoListener {

    private Shops shop;
    private TabShopInfoFragment tabShopInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("login", getIntent().getStringExtra("login"));
            addFragment(ShopInfoFragment.getInstance(args), "ShopInfoFragment");
        }
    }

    private ShopInfoFragment getShopInfoFragment() {
        return (ShopInfoFragment) getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter screen is started by the activity, so its result reaches the tabs only
        // through ShopInfoFragment.
        if (requestCode == TabShopCategoryProductsInfo.FILTER_ACTIVITY_RESULT) {
            getShopInfoFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!getShopInfoFragment().popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region IShopInfoFragment, IShopFeedbackFragmentListener
    @Override
    public void onUpdateSubscribe(boolean isSubscribe) {
        // The subscribe button reads this flag to choose the next request.
        if (shop != null) {
            shop.isSubscribed = isSubscribe;
        }
    }

    @Override
    public void onNeedAutorization() {
        // Same as the drawer's login entry, whose dialog BaseActionBarActivity manages.
        onClick(findViewById(R.id.tvNavAuth));
    }

    @Override
    public Shops getShopInfo() {
        return shop;
    }

    @Override
    public void updateShopInfo(Shops shop) {
        this.shop = shop;
        getShopInfoFragment().updateInfo(shop);
    }

    /**
     * A tab's content starts at the top, so the shop header is shown in full again.
     */
    @Override
    public void updateScroll() {
        getShopInfoFragment().onScrollChanged(0, false, false);
    }
    //endregion

    //region ITabShopInfoFragment
    @Override
    public void onFragmentCreated(TabShopInfoFragment fragment) {
        tabShopInfoFragment = fragment;
    }

    @Override
    public void onInfoLoadFinished(Shops shops) {
        showProgress(false);
        updateShopInfo(shops);
        getSupportActionBar().setTitle(shops.title);
        tabShopInfoFragment.updateInfo();
    }

    @Override
    public void onInfoLoadFinished(ErrorResult errorResult) {
        showProgress(false);
        Toast.makeText(this, errorResult.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress(boolean show) {
        getShopInfoFragment().showProgress(show);
    }
    //endregion

    //region ICategoryLoader
    @Override
    public void onCategoryLoaded(Category1 category) {
        getSupportActionBar().setTitle(category.title);
    }

    @Override
    public void onReplaceFragment(Fragment fragment) {
        getShopInfoFragment().replaceFragment(fragment, true);
    }
    //endregion

    //region IProductInfoListener
    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        Intent intent = new Intent(this, ProductItemActivity.class);
        intent.putExtra("productInfo", productInfo);
        intent.putExtra("login", getIntent().getStringExtra("login"));
        startActivity(intent);
    }
    //endregion
}
