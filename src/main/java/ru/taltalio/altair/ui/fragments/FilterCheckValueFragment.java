package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filter.Parameter;
import ru.taltalio.altair.ui.adapters.FilterParameterAdapter;
import ru.taltalio.altair.ui.loaders.FilterParameterLoader;

/**
 * Values of the checkbox parameter named by "parameterId" in the shared Filter, one of which can be
 * chosen. A choice is written to the Filter by the adapter; then the target fragment is told and
 * this screen closes.
 */
public class FilterCheckValueFragment extends Fragment implements LoaderManager.LoaderCallbacks<Parameter> {
    ListView list;

    String parameterId;

    public static FilterCheckValueFragment getInstance(Bundle arg) {
        FilterCheckValueFragment fragment = new FilterCheckValueFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();

        if (arg != null) {
            parameterId = arg.getString("parameterId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_check_value, container, false);
        list = (ListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 101 sits next to FilterFragment's 100 in the activity's loader manager.
        getActivity().getSupportLoaderManager().restartLoader(101, null, this).forceLoad();
    }

    @Override
    public Loader<Parameter> onCreateLoader(int id, Bundle args) {
        return new FilterParameterLoader(getActivity(), parameterId);
    }

    @Override
    public void onLoadFinished(Loader<Parameter> loader, Parameter parameter) {
        list.setAdapter(FilterParameterAdapter.getInstance(getActivity(), parameter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target refreshes its count before this screen is popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }));
    }

    @Override
    public void onLoaderReset(Loader<Parameter> loader) {

    }
}
