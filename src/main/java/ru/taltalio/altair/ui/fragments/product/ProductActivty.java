/*
 * Hosts one ProductShopFragment, built from the launching intent's "productInfo" extra and added
 * under the tag "product_fragment" on first creation only. Image-selection callbacks are routed to
 * that fragment's image viewer, and the action bar's home button acts like Back.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.shop.ProductShopFragment;

public class ProductActivty extends BaseActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ImageFragment.IImageListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// here would stack a duplicate under the same tag.
		if (savedInstanceState == null) {
			Fragment fragment = new ProductShopFragment();
			Bundle arg = new Bundle();
			// The intent extra "productInfo" is passed on under the same argument key.
			arg.putSerializable("productInfo", getIntent().getSerializableExtra("productInfo"));
			fragment.setArguments(arg);
			addFragment(fragment, "product_fragment");
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onImageSelect() {
		// The lookup uses the tag given to addFragment in onCreate; when no fragment with that tag
		// is attached, the result is null and the call is skipped.
		ProductShopFragment productShopFragment = (ProductShopFragment) getSupportFragmentManager().findFragmentByTag(
				"product_fragment");
		if (productShopFragment != null) {
			productShopFragment.openImageViewer();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
