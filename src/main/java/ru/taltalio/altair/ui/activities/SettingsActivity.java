/*
 * Hosts the settings screen on BaseActionBarActivity. It adds a SettingsFragment on a fresh start,
 * titles the action bar, and calls invalidateHeaderCity whenever the fragment reports a settings
 * result.
 */
package ru.taltalio.altair.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.SettingsFragment;

public class SettingsActivity extends BaseActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, SettingsFragment.OnSettingsResultListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start, since on recreation the fragment manager brings back the
		// fragments it saved.
		if (savedInstanceState == null) {
			Fragment fragment = SettingsFragment.getInstance(null);
			addFragment(fragment);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setTitle(getString(R.string.menu_settings));
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back and still falls through to the superclass handler.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSettingsResult() {
		invalidateHeaderCity();
	}
}
