/*
 * Shows a dialog with a list of TC items loaded in the background, and closes it as soon as the
 * user picks one. onCreate reads the settings from the arguments. onCreateView places the list
 * inside the base dialog's container and hides its button row. onActivityCreated starts the
 * loader, and its result fills the adapter. The loader is registered with the activity's loader
 * manager under a fixed id, so onDestroy removes it again.
 */
package ru.taltalio.altair.ui.fragments.filters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.filters.Value;
import ru.taltalio.altair.ui.adapters.filters.TCListFilterAdapter;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.loaders.TCLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class TCDialogFragment extends BaseFilterDialogFragment implements LoaderManager.LoaderCallbacks<ResultData> {
    public static final String FILTER_TYPE_ID = "filter_type_id";
    public static final String CATEGORY_ID = "category_id";
    private ListView mListView;
    private Parameter mParameter;
    private List<Value> mTempList = new ArrayList<>();
    private TCListFilterAdapter mAdapter;
    private boolean isApplyCount;
    private int filterId;
    private int parameterPosition;
    private int mLoaderId;

    public TCDialogFragment() {
    }

    public static DialogFragment getInstance(Bundle args) {
        DialogFragment dialogFragment = new TCDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so the fields read from the
        // arguments and the adapter survive a rotation.
        setRetainInstance(true);
        mLoaderId = Constants.LOADER_TC;
        setStyle(STYLE_NO_TITLE, 0);
        // Without arguments, mParameter stays null, isApplyCount stays false and parameterPosition
        // stays 0.
        if (getArguments() != null) {
            mParameter = (Parameter) getArguments().getSerializable("parameter");
            isApplyCount = getArguments().getBoolean("isApplyCount");
            filterId = getArguments().getInt("type_filter");
            parameterPosition = getArguments().getInt("parameter_pos");
        }
        filterId = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup frameLayout = (ViewGroup) v.findViewById(R.id.container);
        View content = inflater.inflate(R.layout.dialog_tc_list, frameLayout, true);

        mListView = (ListView) content.findViewById(R.id.list_view);
        // The adapter takes isApplyCount and filterId as they stand after onCreate, so both must
        // be set before the view is built.
        mAdapter = new TCListFilterAdapter(getActivity(), isApplyCount, filterId);
        mListView.setAdapter(mAdapter);
        // Picking any row only closes the dialog; the chosen TC is not passed on from here.
        mAdapter.setParameterListener(new TCListFilterAdapter.ITCSelectListener() {
            @Override
            public void select(TC tc) {
                dismiss();
            }
        });

        setTitleDialog("Выбрать Торговый центр");
        // The base layout's button row is hidden, because a selection alone closes the dialog.
        v.findViewById(R.id.box_btns).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // forceLoad makes the loader run at once, even when initLoader hands back an existing
        // loader for mLoaderId.
        getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
    }

    @Override
    public void onDestroy() {
        // The loader is destroyed before super.onDestroy, so its result and its callback to this
        // fragment are dropped.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
        super.onDestroy();
    }

    @Override
    protected void apply() {

    }

    @Override
    protected void cancel() {

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new TCLoader(getActivity(), mLoaderId);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // The adapter is cleared first, so a null or empty result shows an empty list instead of
        // stale rows.
        mAdapter.clear();
        // The cast relies on the loader putting a List of TC into the result.
        final List<TC> tcList = (List<TC>) data.getResult();
        if (tcList == null || tcList.size() == 0) {
            return;
        }

        mAdapter.setData(tcList);

    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        mAdapter.clear();

    }

    public void updateCancelButton() {

        // Reads how many values are selected in the shared FilterHelper filter for filterId. With
        // zero, the clear button is disabled and has a plain label; otherwise the count is shown,
        // e.g. 3 selected values append (3) to the label.
        int countSelected = FilterHelper.getInstance().getFilter(filterId).getCountSelectedValues();
        if (countSelected == 0) {
            getBtnCancel().setEnabled(false);
            getBtnCancel().setText("Очистить");
        } else {
            getBtnCancel().setText("Очистить (" + countSelected + ")");
            getBtnCancel().setEnabled(true);
        }
    }

}
