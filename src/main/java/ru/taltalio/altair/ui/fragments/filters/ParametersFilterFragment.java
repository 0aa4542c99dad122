/*
 * Shows the parameters of the shared filter 1 as a full screen with its own apply and cancel
 * buttons and a progress row. On creation it clones every parameter into a snapshot. Cancel writes
 * that snapshot back into the filter before leaving, while apply marks the filter applied,
 * notifies the target fragment and leaves. Tapping a row opens a checklist or interval dialog for
 * that parameter, with this fragment as target and request code 2. A dialog's apply result and
 * each adapter change both start a background request that shows the number of matching products
 * on the apply button.
 */
package ru.taltalio.altair.ui.fragments.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.ui.adapters.filters.ParametersFilterAdapter;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.loaders.ParametersFilterLoader;

/**
 * Фрагмент диалога параметров
 */


public class ParametersFilterFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Parameter>>, AdapterView.OnItemClickListener {

    public static final String FILTER_TYPE_ID = "filter_type_id";
    public static final String FILTER_MAGAZ = "login";
    public static final String CATEGORY_ID = "category_id";

    private ListView mListView;
    private ParametersFilterAdapter mAdapter;

    /**
     * Holds cloned copies of filter 1's parameters taken in onCreate; cancel hands this list to
     * the filter in place of the edited one.
     */
    private List<Parameter> mTempList = new ArrayList<>();

    private int mCategoryId;
    private int mFilterTypeId;
    private String mMagaz_title;

    private Button mBtnApply;
    private Button mBtnCancel;
    private LinearLayout mBoxProgress;
    private LinearLayout mBoxButtons;
    private Filter mFilter;


    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new ParametersFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt(CATEGORY_ID);
            mFilterTypeId = getArguments().getInt(FILTER_TYPE_ID);
            mMagaz_title = getArguments().getString(FILTER_MAGAZ);
            // A missing login argument becomes an empty string, which is then sent with every
            // count request.
            if (mMagaz_title == null) mMagaz_title = "";
        }
        // The filter used is always filter 1, whatever FILTER_TYPE_ID holds, and apply, cancel,
        // the dialogs and the count request use the same id.
        mFilter = FilterHelper.getInstance().getFilter(1); //берем, что в фильтре уже было
        // The snapshot is cleared before copying, so a second onCreate does not duplicate entries;
        // a parameter whose clone fails is left out of the snapshot.
        mTempList.clear();
        for (Parameter parameter : mFilter.getParameters()) {
            try {
                Parameter p = parameter.clone();
                mTempList.add(p);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu, so no action items show while this screen is open.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_parameters_filter, container, false);
        mListView = (ListView) v.findViewById(R.id.list_view);
        mBoxButtons = (LinearLayout) v.findViewById(R.id.box_btns);
        mBoxProgress = (LinearLayout) v.findViewById(R.id.box_progress);
        mBoxButtons.setVisibility(View.VISIBLE);
        mBoxProgress.setVisibility(View.GONE);

        // Each change reported by the adapter starts a new count request.
        mAdapter = new ParametersFilterAdapter(getActivity(), this, new ParametersFilterAdapter.FilterListener() {
            @Override
            public void changed() {
                updateCountOffers();
            }
        });
        mListView.setAdapter(mAdapter);
        // The adapter is given filter 1's own parameter list; the row position later passed to a
        // dialog is used there as an index into that same list.
        mAdapter.setData(mFilter.getParameters()); //адаптеру отдаем
        mListView.setOnItemClickListener(this);

        mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
        mBtnApply = (Button) v.findViewById(R.id.btn_apply);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void cancel() {
        FilterHelper.getInstance().getFilter(1).setParameters(mTempList);
        // Leaving goes through the activity's back handling.
        getActivity().onBackPressed();
    }

    protected void apply() {
        // Marks filter 1 applied and sends RESULT_OK with no data to the target fragment, which
        // the opener must have set; leaving is skipped if the fragment is already detached.
        FilterHelper.getInstance().getFilter(1).setApply(true);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

        if(getActivity()!=null) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new ParametersFilterLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Parameter>> loader, List<Parameter> data) {
        // Loaded parameters are only logged; the list keeps showing filter 1's parameters.
        Log.d("onLoadFinished", "onLoadFinished data.size=" + data.size());
    }

    @Override
    public void onLoaderReset(Loader<List<Parameter>> loader) {
        mAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("onItemClick", "onItemClick " + position);
        final Parameter parameter = mAdapter.getItem(position);
        // Type strings other than checkbox and interval open nothing.
        if (parameter.getType().equals("checkbox")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", parameter);
            // Count mode is off, so the checklist dialog never requests counts itself; this
            // fragment counts after the dialog applies.
            bundle.putBoolean("isApplyCount", false);
            bundle.putInt("type_filter", 1);
            // The row position travels to the dialog as parameter_pos and comes back as the
            // position extra.
            bundle.putInt("parameter_pos", position);
            bundle.putInt(CATEGORY_ID, mCategoryId);

            DialogFragment dialogFragment = CheckListDialogFragment.getInstance(bundle);
            dialogFragment.setTargetFragment(this, 2);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "interval");

        } else if (parameter.getType().equals("interval")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", parameter);
            bundle.putBoolean("isApplyCount", false);
            bundle.putInt("type_filter", 1);
            bundle.putInt("parameter_pos", position);
            // No category id is passed; the interval dialog does not read one.
            DialogFragment dialogFragment = IntervalDialogFragment.getInstance(bundle);
            dialogFragment.setTargetFragment(this, 2);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "interval");

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both dialogs use request code 2. resultCode is not checked, and the dialogs call this
        // only from apply.
        if (requestCode == 2) {
            if (data != null) {
                int pos = data.getIntExtra("position", -1);
                if (pos != -1) {
                    // Any valid position redraws all rows rather than only the changed one.
                    mAdapter.notifyDataSetChanged();
                }
            }


            // The count is refreshed for every result with this request code, even when no
            // position came back.
            updateCountOffers();

        }
    }


    public void updateCountOffers() {


        new AsyncTask<Object, Integer, Integer>() {
            int count = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgress(true);
            }

            @Override
            protected Integer doInBackground(Object[] params) {
                // The count stays -1 when the request throws, so the button then shows Найдено
                // (-1).
                Integer count = -1;
                int filterId = 1;
                boolean isApply = FilterHelper.getInstance().getFilter(filterId).isApply();
                try {
                    // Filter 1 is marked applied only for the count query, and its previous flag
                    // is restored afterwards, also when the request throws.
                    FilterHelper.getInstance().getFilter(filterId).setApply(true);
                    // This request sends mFilter and the login text, where the checklist dialog
                    // fetches the filter by id and sends an empty string.
                    count = HttpHelper.getCountProductsInfo(getActivity(), mCategoryId, MainApplication.getSettings().getCity().getCityId(), mFilter, mMagaz_title);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    FilterHelper.getInstance().getFilter(filterId).setApply(isApply);
                }


                return count;

            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                // For a count of 7 the label becomes Найдено (7), and the button row then replaces
                // the progress row.
                updateButtonText("Найдено (" + count + ")");
                setProgress(false);
            }
        }.execute();

    }


    /**
     * This makes the same swap as the dialog base, so the progress row and the button row are
     * never visible together.
     */
    public void setProgress(boolean isShow) {
        if (isShow) {
            mBoxProgress.setVisibility(View.VISIBLE);
            mBoxButtons.setVisibility(View.GONE);

        } else {
            mBoxProgress.setVisibility(View.GONE);
            mBoxButtons.setVisibility(View.VISIBLE);

        }
    }

    public void updateButtonText(String title) {
        mBtnApply.setText(title);
    }

    public void changeFiltersValues(String id, boolean isAdded) {
    }


}
