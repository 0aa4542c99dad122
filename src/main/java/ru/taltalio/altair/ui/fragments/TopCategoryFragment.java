/*
 * Shows top-level categories in a grid, loaded by TopCategoryLoader through the activity's support
 * LoaderManager, and lets the user narrow them with a TC filter. Taps on a category go to the host
 * activity, which must implement CategoryFragment.ICategoryListener. The filter button opens
 * CheckListDialogFragment with this fragment as its target. An OK result with REQUEST_FILTER_TC_ID
 * refreshes the filter header from the static TC.tc, clears the cached data for mLoaderId and
 * restarts the loader. Clearing the filter sets TC.tc to null and reloads the same way.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.adapters.TopCategoryAdapter;
import ru.taltalio.altair.ui.fragments.filters.CheckListDialogFragment;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.TopCategoryLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class TopCategoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Category>> {

    public static final String TAG = TopCategoryFragment.class.getSimpleName();

    private GridView mGridView;
    private TopCategoryAdapter mAdapter;
    private int mLoaderId;
    private CategoryFragment.ICategoryListener mICategoryListener;

    /**
     * Read from the arguments; the empty Bundle from getInstance gives false, which hides the
     * header box.
     */
    private boolean isMagaz = false;

    private Button mBtnTC;
    private Button mBtnDisabeFilterTC;
    private View mFilterTCBox;

    private LinearLayout mBoxFilterTC;
    private LinearLayout mBoxMagaz;
    private RelativeLayout mBoxFilterTCApplyed;
    private TextView mTextFilterTC;

    public static TopCategoryFragment getInstance() {
        TopCategoryFragment fragment = new TopCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the TC filter request refreshes the header and reloads; other
        // results are ignored.
        if (requestCode == Constants.REQUEST_FILTER_TC_ID && resultCode == Activity.RESULT_OK) {
            updateFilterTCView();
            reloadData();

        }
    }

    /**
     * Driven by the shared static TC.tc. With a centre chosen, its title is shown and the choose
     * button is hidden. Without one, the filter box is hidden and the button shown, while the
     * applied box stays visible.
     */
    private void updateFilterTCView() {

        if (TC.tc != null) {
            mBoxFilterTCApplyed.setVisibility(View.VISIBLE);
            mBtnTC.setVisibility(View.GONE);
            mTextFilterTC.setText(TC.tc.getTitle());
            mBoxFilterTC.setVisibility(View.VISIBLE);
        } else {
            mBoxFilterTC.setVisibility(View.GONE);
            mBoxFilterTCApplyed.setVisibility(View.VISIBLE);
            mBtnTC.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("onAttach", "onAttach");
        try {
            // Fails fast at attach time if the host cannot receive category taps, with a message
            // naming the required interface.
            mICategoryListener = (CategoryFragment.ICategoryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + CategoryFragment.ICategoryListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "onCreate");
        // One id keys both the loader and its CacheData entry, so reset() and restartLoader() act
        // on the same data.
        mLoaderId = Constants.LOADER_CATEGORY_TOP_ID;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("onCreateView", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_top_category, container, false);

        // getArguments() must be non-null; getInstance always sets a Bundle.
        isMagaz = getArguments().getBoolean("isMagaz");


        mBtnTC = (Button) v.findViewById(R.id.btn_filter_by_tc);
        mBtnDisabeFilterTC = (Button) v.findViewById(R.id.btn_disable_filter_by_tc);
        mBoxFilterTC = (LinearLayout) v.findViewById(R.id.box_filter);
        mBoxMagaz = (LinearLayout) v.findViewById(R.id.box_header);
        mBoxFilterTCApplyed = (RelativeLayout) v.findViewById(R.id.box_filter_by_tc_applyed);
        mTextFilterTC = (TextView) v.findViewById(R.id.text_filter_by_tc);


        if (isMagaz) {
            mBoxMagaz.setVisibility(View.VISIBLE);
        } else  {
            mBoxMagaz.setVisibility(View.GONE);
        }

        mBtnTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(2);
            }
        });

        mBtnDisabeFilterTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoxFilterTCApplyed.setVisibility(View.GONE);
                mBoxFilterTC.setVisibility(View.GONE);

                // The cleared static filter is what updateFilterTCView and the reload read
                // afterwards.
                TC.tc = null;
                reloadData();
                updateFilterTCView();
            }
        });


        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_main));

        mGridView = (GridView) v.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter items because the grid uses mAdapter.
                Category category = (Category)mAdapter.getItem(position);
                mICategoryListener.onSelectCategory(category);
            }
        });
        mAdapter = new TopCategoryAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("onViewCreated", "onViewCreated");

        // initLoader must run first, because startLoader looks the loader up by id and would get
        // null if it did not yet exist.
        getActivity().getSupportLoaderManager().initLoader(Constants.LOADER_CATEGORY_TOP_ID, null, this);
        startLoader();

        // getFilter(2) is checked for null before isApply() is called on it.
        if (FilterHelper.getInstance().getFilter(2) != null && FilterHelper.getInstance().getFilter(2).isApply()) {
            updateFilterTCView();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("onActivityCreated", "onActivityCreated");
        // The platform title view may not be present, so the font is applied only when it is
        // found.
        TextView actionBarTitleView = (TextView)getActivity().getWindow().findViewById(android.R.id.title);
        Typeface robotoBoldCondensedItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        Log.d("", "actionBarTitleView " + actionBarTitleView + " id ");
        if (actionBarTitleView != null) {
            actionBarTitleView.setTypeface(robotoBoldCondensedItalic);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the header with TC.tc, which another screen may have changed.
        updateFilterTCView();
    }

    private void startLoader() {
        // Hides the grid and shows progress until onLoadFinished or onLoaderReset brings the grid
        // back.
        getActivity().getSupportLoaderManager().getLoader(Constants.LOADER_CATEGORY_TOP_ID).forceLoad();
        mGridView.setVisibility(View.GONE);
        showProgress(null);
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        TopCategoryLoader loader = new TopCategoryLoader(getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
            // The old items are dropped first, so null data leaves an empty grid instead of stale
            // categories.
            mAdapter.clear();
            Log.d(TAG, "onLoadFinished");
            if (data != null) {
                // Turning off change notifications avoids a redraw per item; one
                // notifyDataSetChanged follows the batch.
                mAdapter.setNotifyOnChange(false);
                // addAll exists only from API 11, so older devices add the items one by one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mAdapter.addAll(data);
                } else {
                    for (Category category : data) {
                        mAdapter.add(category);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            hideProgress();
            mGridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        // Leaves an empty grid and removes the spinner so the screen does not stay stuck in the
        // loading state.
        mAdapter.clear();
        hideProgress();
        mGridView.setVisibility(View.VISIBLE);
    }

    private void reloadData() {
        // Clearing the cache before the restart keeps the new load from being served the old
        // category list.
        reset();
        restartLoader();
    }

    public void reset() {
        // CacheData must already hold an entry for mLoaderId, since clear() is called on it
        // directly.
        CacheData.getInstance().get(mLoaderId).clear();
        // A fresh adapter replaces the old one, so the grid shows nothing until the restarted load
        // delivers.
        mAdapter = new TopCategoryAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void restartLoader() {
        // restartLoader drops the existing loader and creates a new one through onCreateLoader;
        // forceLoad then starts it at once.
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }

    /**
     * Only filter id 2, the TC filter, is handled; other ids do nothing.
     */
    private void openFilterSettings(int filterId) {
        if (filterId == 2) {
            // TC.initFilter runs before the filter is read back from FilterHelper below.
            TC.initFilter(getActivity(), TC.load());
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", FilterHelper.getInstance().getFilter(2).getParameters().get(0));
            bundle.putBoolean("isApplyCount", true);
            bundle.putInt("type_filter", 2);
            bundle.putInt("parameter_pos", 0);
            DialogFragment dialogFragment = CheckListDialogFragment.getInstance(bundle);
            // The dialog cannot be dismissed by back or an outside tap. The target fragment and
            // request code send its result back to onActivityResult.
            dialogFragment.setCancelable(false);
            dialogFragment.setTargetFragment(this, Constants.REQUEST_FILTER_TC_ID);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "tc");
        }
    }
}
