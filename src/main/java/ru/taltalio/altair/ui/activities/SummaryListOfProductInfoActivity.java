/*
 * Shows the product summary for one category and sends the user on to product, category and shop
 * screens. onCreate copies the category and shop extras from the launching intent into fields. On
 * first creation it passes them to the summary fragment. The same fields are reused when a product
 * is picked, and the shop extras are forwarded only when isMagaz is true. The scan menu item
 * starts a scanner for a result, and a successful scan opens the shop screen with the values the
 * scanner returned.
 */
package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.fragments.CategoryFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.product.ListOfProductsInfoFragment;
import ru.taltalio.altair.ui.fragments.product.SummaryListOfProductFragment;
import ru.taltalio.altair.ui.interfaces.IToFragmentListener;

public class SummaryListOfProductInfoActivity extends BaseActionBarActivity
        implements IToFragmentListener,
        ListOfProductsInfoFragment.IProductInfoListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        CategoryFragment.ICategoryListener{

    public static final String TAG_SUMMARY_LIST_FRAGMENT = "SummaryListOfProductFragment";
    public static final String TAG = SummaryListOfProductInfoActivity.class.getSimpleName();

    /**
     * These fields are filled from the launching intent in onCreate and reused for later intents.
     * A missing extra leaves the category id at -1, the strings null and isMagaz false.
     */
    private int categoryId;
    private String titleCategory;
    private String magaz_title;
    private String login;
    private String addresses;
    private boolean isMagaz;
    /**
     * onActivityResult matches this request code to recognise a scanner result; any other code is
     * ignored.
     */
    final int REQUEST_CODE_SCAN = 999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fields are re-read on every creation, including recreation, because they are not
        // kept in the saved state.
        if(getIntent() != null) {
            categoryId = getIntent().getIntExtra("category_id", -1);
            Log.d("category", "category.getId() SummaryListOfProductInfoActivity = " + categoryId);
            titleCategory = getIntent().getStringExtra("category_title");
            magaz_title = getIntent().getStringExtra("magaz_title");
            login = getIntent().getStringExtra("login");
            addresses =  getIntent().getStringExtra("addresses");
            isMagaz = getIntent().getBooleanExtra("isMagaz", false);

        }
        // are we created first time?
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing fragment, so it is only
            // built and added when there is no saved state.
            SummaryListOfProductFragment summaryListOfProductFragment =
                    SummaryListOfProductFragment.getInstance(categoryId, titleCategory);

            // setArguments replaces any arguments getInstance may have set. The bundle therefore
            // repeats the category id and title and adds the shop fields.
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", categoryId);
            bundle.putString("category_title", titleCategory);
            bundle.putString("magaz_title", magaz_title);
            bundle.putString("login", login);
            bundle.putString("addresses", addresses);
            bundle.putBoolean("isMagaz",isMagaz);
            summaryListOfProductFragment.setArguments(bundle);
            addFragment(summaryListOfProductFragment, TAG_SUMMARY_LIST_FRAGMENT);
        }
        // This also runs on recreation, using the title re-read from the intent.
        getSupportActionBar().setTitle(titleCategory); //Навиание увидет тут
    }

    @Override
    public void passDataToFragment(Intent intent, String tagFragment) {

    }

    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {

        // The product screen gets the category context and the shop flag; the shop details are
        // added below only in shop mode.
        Intent intent = new Intent(this, ProductItemActivity.class);
        intent.putExtra("productInfo", productInfo);
        intent.putExtra("category_title",titleCategory);
        intent.putExtra("category_id",categoryId);
        intent.putExtra("isMagaz",isMagaz);


        // In shop mode the address, login and shop title are forwarded. Otherwise login is sent as
        // an empty string and the other two are left out.
        if (isMagaz) {
            intent.putExtra("addresses", addresses);
            intent.putExtra("login", login);
            intent.putExtra("magaz_title", magaz_title);
        }
        else {
            intent.putExtra("login", "");
        }
        startActivity(intent);
    }

    @Override
    public void onSelectCategory(Category category) {
        // The chosen category is not used; the category list starts with no extras.
        Intent intent = new Intent(this, CategoryListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No return follows this call, so a home press also reaches the superclass handler at the
        // end.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        if(item.getItemId() == R.id.action_scan)
        {
            Intent it = new Intent(this, SimpleScannerActivity.class);
            // The result comes back through onActivityResult under REQUEST_CODE_SCAN.
            startActivityForResult(it, REQUEST_CODE_SCAN);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Nothing is read unless the scanner returned RESULT_OK, so a cancelled scan does nothing.
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                case REQUEST_CODE_SCAN:
                {
                    String title = data.getStringExtra("title");
                    String addresses = data.getStringExtra("addresses");
                    String login = data.getStringExtra("login");
                    String titleShop = data.getStringExtra("title");
                    String logo = data.getStringExtra("logo");
                    // The counts default to 0 and isSubscribed to false when the scanner omits
                    // them.
                    int subscribers = data.getIntExtra("subscribers", 0);

                    int feedbackCountGood = data.getIntExtra("reviewsGood", 0);
                    int feedbackCountNeutral = data.getIntExtra("reviewsNeutral", 0);
                    int feedbackCountBad = data.getIntExtra("reviewsBad", 0);

                    boolean isSubscribed = data.getBooleanExtra("isSubscribed", false);

                    // The shop screen gets the login, title, logo, subscriber and review counts,
                    // and the subscription flag; the addresses are not passed on.
                    Intent it = new Intent(SummaryListOfProductInfoActivity.this, ShopActivity.class);
                    it.putExtra("login" , login);
                    it.putExtra("title" , titleShop);
                    it.putExtra("logo", logo);
                    it.putExtra("subscribers", subscribers);
                    it.putExtra("reviewsGood" , feedbackCountGood);
                    it.putExtra("reviewsNeutral" , feedbackCountNeutral);
                    it.putExtra("reviewsBad" , feedbackCountBad);
                    it.putExtra("isSubscribed" , isSubscribed);


                    startActivity(it);

                    break;
                }
            }
        }
    }

    /**
     * Opens the category list in shop mode for the given shop, with category id 0 and a fixed
     * title. It uses the same extra keys that onCreate here reads.
     */
    public void stringEdit(String title, String addr, String login)
    {
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra("category_id",0);
        intent.putExtra("category_title","TALTALIO");
        intent.putExtra("magaz_title",title);
        intent.putExtra("login",login);
        intent.putExtra("addresses",addr);
        intent.putExtra("isMagaz", true);

        startActivity(intent);
    }
}
