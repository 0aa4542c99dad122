/*
 * Shows a category tree one level at a time in CategoryFragment lists. onCreate copies the intent
 * extras, including the shop fields, into fields and passes them to every CategoryFragment and to
 * the product list activity. Selections whose isRoot() is false push a child list onto the back
 * stack; the others open SummaryListOfProductInfoActivity. The scan action opens
 * SimpleScannerActivity, and a successful result opens ShopActivity for the scanned login.
 */
package ru.taltalio.altair.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.ui.fragments.CategoryFragment;
import ru.taltalio.altair.ui.helpers.FilterHelper;

public class CategoryListActivity extends BaseActionBarActivity implements CategoryFragment.ICategoryListener {
    //region fields
    private int categoryId;
    private String titleParentCategory;
    private String magaz_title;
    private String login;
    private String addresses;
    private boolean isMagaz;

    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    final int REQUEST_CODE_SCAN = 999;
    //endregion fields

    //region overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // category_id defaults to -1 when missing; without any extras, the fields keep Java
            // defaults (0, null, false).
            categoryId = bundle.getInt("category_id",-1);
            titleParentCategory = bundle.getString("category_title");
            magaz_title = bundle.getString("magaz_title");
            login = bundle.getString("login");
            addresses = bundle.getString("addresses");
            isMagaz = bundle.getBoolean("isMagaz");
        }

        // Runs only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // The arguments bundle set next carries the shop fields as well as the id and title.
            CategoryFragment categoryFragment = CategoryFragment.getInstance(categoryId, titleParentCategory);
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", categoryId);
            bundle.putString("category_title", titleParentCategory);
            bundle.putString("magaz_title", magaz_title);
            bundle.putString("login", login);
            bundle.putString("addresses", addresses);
            bundle.putBoolean("isMagaz", isMagaz);
            categoryFragment.setArguments(bundle);
            addFragment(categoryFragment);

        }
    }

    //region ICategoryListener

    /**
     * Process category click
     *
     * @param category
     */
    @Override
    public void onSelectCategory(Category category) {
        // Categories with isRoot() false open as a child list in this activity, and Back returns
        // to the parent list.
        if(!category.isRoot()){
            CategoryFragment categoryFragment = CategoryFragment.getInstance(category.getId(), category.getTitle());
            Bundle bundle = new Bundle();
            bundle.putInt("category_id", category.getId());
            bundle.putString("category_title", category.getTitle());
            bundle.putString("magaz_title", magaz_title);
            bundle.putString("addresses", addresses);
            bundle.putString("login", login);
            bundle.putBoolean("isMagaz", isMagaz);
            categoryFragment.setArguments(bundle);
            setFragment(categoryFragment, true);
        } else {
            Intent intent = new Intent(this, SummaryListOfProductInfoActivity.class);
            Log.d("category", "category.getId() = " + category.getId()) ;
            intent.putExtra("category_id", category.getId());
            intent.putExtra("category_title", category.getTitle());
            intent.putExtra("isMagaz", isMagaz);
            // The shop fields are sent only in shop mode; otherwise magaz_title is an empty
            // string.
            if(isMagaz) {
                intent.putExtra("magaz_title", magaz_title);
                intent.putExtra("login", login);
                intent.putExtra("addresses", addresses);
            } else {
                intent.putExtra("magaz_title", "");
            }
            // Clears filters 2, 0 and 1 in the shared FilterHelper, so the product list starts
            // without them.
            FilterHelper.getInstance().removeFilter(2);
            FilterHelper.getInstance().removeFilter(0);
            FilterHelper.getInstance().removeFilter(1);
            startActivity(intent);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // Home triggers Back but does not return, so the item also reaches super below.
            this.onBackPressed();
        }
        boolean res = true;
        if (item.getItemId() == R.id.action_scan) {
            Intent mI = new Intent(this, SimpleScannerActivity.class);
            startActivityForResult(mI, REQUEST_CODE_SCAN);
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
    //endregion ICategoryListener

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled results and other request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    String title = data.getStringExtra("title");
                    String addresses = data.getStringExtra("addresses");
                    String login = data.getStringExtra("login");
                    stringEdit(title, addresses, login);
            }
        }
    }

    public void stringEdit(String title, String addresses, String login) {
        // Only login is put into the intent; title and addresses are accepted but not passed on.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("login", login);
        startActivity(intent);
    }

    //endregion overrides
}
