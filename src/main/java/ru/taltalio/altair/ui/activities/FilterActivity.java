package ru.taltalio.altair.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.taltalio.altair.ui.fragments.FilterFragment;

/**
 * Filter screen for a shop's category products. Hosts FilterFragment with the extras "login" and
 * "categoryId"; a parameter's values open on top of it. "Show" ends with RESULT_OK, "cancel"
 * (which clears the filter) with RESULT_CANCELED.
 */
public class FilterActivity extends AppCompatActivity implements FilterFragment.IFilterAction {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arg = new Bundle();
            arg.putString("login", getIntent().getStringExtra("login"));
            arg.putInt("categoryId", getIntent().getIntExtra("categoryId", -1));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FilterFragment.getInstance(arg))
                    .commit();
        }
    }

    /**
     * 0 comes from cancel, -1 from show.
     */
    @Override
    public void onFilterAction(int action) {
        setResult(action == 0 ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    /**
     * The values screen replaces the list, and Back returns to it.
     */
    @Override
    public void addFilterItemFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
