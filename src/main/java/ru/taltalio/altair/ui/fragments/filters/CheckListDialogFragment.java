/*
 * Shows one checkbox-type filter parameter as a checklist inside the base filter dialog and
 * reports the user's choice to the fragment that opened it. On creation it reads the parameter,
 * filter id, list position and category from the arguments. On first view creation it snapshots
 * cloned copies of the values, so that cancel can put them back into the shared filter. When count
 * mode is on, each checkbox change sends a background request for the number of matching products
 * and shows it on the apply button. Apply marks the parameter applied and calls the target
 * fragment's onActivityResult with the parameter position.
 */
package ru.taltalio.altair.ui.fragments.filters;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.filters.Value;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.ui.adapters.filters.CheckListFilterAdapter;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.loaders.ValueFilterLoader;

public class CheckListDialogFragment extends BaseFilterDialogFragment implements LoaderManager.LoaderCallbacks<List<CheckboxValue>> {
    public static final String FILTER_TYPE_ID = "filter_type_id";
    public static final String CATEGORY_ID = "category_id";
    private ListView mListView;
    private CheckListFilterAdapter mAdapter;
    private boolean isApplyCount;

    private Parameter mParameter;

    private int filterId;

    private int mCategoryId;

    private int parameterPosition;

    private List<Value> mTempList = new ArrayList<>();

    public static DialogFragment getInstance(Bundle args) {
        DialogFragment fragment = new CheckListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mTempList survives and the
        // snapshot in onCreateView is taken only once.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            mParameter = (Parameter) getArguments().getSerializable("parameter");
            isApplyCount = getArguments().getBoolean("isApplyCount");
            filterId = getArguments().getInt("type_filter");
            parameterPosition = getArguments().getInt("parameter_pos");
            mCategoryId = getArguments().getInt(CATEGORY_ID);
        }
        // Clears the selected-value counter of the filter given by type_filter; without arguments
        // filterId stays 0 and filter 0 is used.
        FilterHelper.getInstance().getFilter(filterId).clearCountSelectedValues();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot true, inflate returns the container itself, so list_view is looked up
        // inside the base dialog's container.
        View innerView = inflater.inflate(R.layout.dialog_check_list, (ViewGroup) v.findViewById(R.id.container), true);
        mListView = (ListView) innerView.findViewById(R.id.list_view);

        mAdapter = new CheckListFilterAdapter(getActivity(), isApplyCount, filterId);
        mListView.setAdapter(mAdapter);
        setTitleDialog(mParameter.getTitle());

        // The snapshot is taken only while the list is empty, so a recreated view of the retained
        // instance keeps the values from the first opening, not the already edited ones.
        if (mTempList.isEmpty())
        for (CheckboxValue value : (List<CheckboxValue>) mParameter.getValues()) {
            try {
                mTempList.add(value.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // The adapter receives the parameter's own value list, not the clones, so the clones stay
        // untouched as the state to restore.
        mAdapter.setData(mParameter.getValues());
        mAdapter.setParameterListener(new IParameterListener() {
            @Override
            public void parameterChecked(int pos, Value value, boolean isChecked) {
                Log.d("filter_checked", "filter_checked pos" + pos + " " + value);
                // Without count mode, a checkbox change only logs.
                if (isApplyCount) {


                    new AsyncTask<Object, Integer, Integer>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            setProgress(true);
                        }

                        @Override
                        protected Integer doInBackground(Object[] params) {
                            // The count stays -1 when the request throws one of the caught
                            // exceptions, and the button then reads Найдено (-1).
                            Integer count = -1;
                            // The filter and this parameter are marked applied only for the
                            // duration of the count query, so the query takes the current
                            // selection into account. Both flags are restored afterwards, also
                            // when the request throws.
                            boolean isApply = FilterHelper.getInstance().getFilter(filterId).isApply();
                            // parameterPosition must index an existing entry in this filter's
                            // parameter list, or get() throws before the try block.
                            boolean isParameterApply = FilterHelper.getInstance().getFilter(filterId).getParameters().get(parameterPosition).isApplyed();
                            try {
                                FilterHelper.getInstance().getFilter(filterId).setApply(true);
                                FilterHelper.getInstance().getFilter(filterId).getParameters().get(parameterPosition).setApplyed(true);
                                count = HttpHelper.getCountProductsInfo(getActivity(), mCategoryId, MainApplication.getSettings().getCity().getCityId(), FilterHelper.getInstance().getFilter(filterId), "");
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                FilterHelper.getInstance().getFilter(filterId).setApply(isApply);
                                FilterHelper.getInstance().getFilter(filterId).getParameters().get(parameterPosition).setApplyed(isParameterApply);
                            }
                            return count;

                        }

                        @Override
                        protected void onPostExecute(Integer count) {
                            super.onPostExecute(count);
                            // For example, a count of 42 gives the label Найдено (42); the
                            // progress row is then hidden and the buttons return.
                            updateButtonText("Найдено (" + count + ")");
                            setProgress(false);
                        }
                    }.execute();
                    // This runs on the UI thread right after the task starts, not after the count
                    // arrives, and it reads the selected-value counter as it stands at that
                    // moment.
                    updateCancelButton();
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void apply() {
        // Only the applied flag changes here; the checked values were already edited through the
        // adapter.
        mParameter.setApplyed(true);
        Log.d("filter", "filter apply mParameter=" + mParameter.getValues().size() + " mParameterTemp");
        for (int i = 0; i < mParameter.getValues().size(); i++) {
            CheckboxValue cv = (CheckboxValue) mParameter.getValues().get(i);
        }
        // The target fragment receives RESULT_OK, its own target request code and the parameter
        // position as the position extra, so the opener must have set a target fragment.
        Intent data = new Intent();
        data.putExtra("position", parameterPosition);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }

    @Override
    protected void cancel() {

        Log.d("filter", "filter cancel mParameter=" + mParameter.getValues().size() + " mParameterTemp");
        mParameter.setApplyed(false);
        // Puts the cloned snapshot back as the values of the parameter at parameterPosition in the
        // shared filter, which drops the edits made while the dialog was open.
        FilterHelper.getInstance().getFilter(filterId).getParameters().get(parameterPosition).setValues(mTempList);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // args must carry FILTER_TYPE_ID and CATEGORY_ID; a missing key reads as 0.
        return new ValueFilterLoader(getActivity(), args.getInt(FILTER_TYPE_ID), args.getInt(CATEGORY_ID));
    }

    @Override
    public void onLoadFinished(Loader<List<CheckboxValue>> loader, List<CheckboxValue> data) {
        // Replaces the list shown by the adapter with the loaded values.
        mAdapter.setData(data);
        Log.d("onLoadFinished", "onLoadFinished CheckboxValue");
    }

    @Override
    public void onLoaderReset(Loader<List<CheckboxValue>> loader) {
        mAdapter.clear();
    }

    /**
     * Enables the cancel button when the filter has at least one selected value; this method never
     * disables it.
     */
    public void updateCancelButton(){
        int count = FilterHelper.getInstance().getFilter(filterId).getCountSelectedValues();
        if (count > 0) {
            getBtnCancel().setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dismiss message is cleared, so tearing down the view on a
        // configuration change does not dismiss the dialog.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
