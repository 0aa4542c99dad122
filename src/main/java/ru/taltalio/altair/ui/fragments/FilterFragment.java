/*
 * Shows the filter parameters for one category and lets the user open an editor for a parameter,
 * clear the whole filter, or ask to see the results. All of these share the Filter singleton. The
 * loader fills it when it is empty, FilterAdapter reads it, and the child editors change it. Each
 * editor gets this fragment as its target and calls onActivityResult when it finishes, which
 * recounts matching products in the background and updates the show label. The cancel and show
 * buttons report 0 or -1 to the host activity through IFilterAction.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.ui.adapters.FilterAdapter;
import ru.taltalio.altair.ui.loaders.ShopFilterLoader;

public class FilterFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {
    ListView list;
    LinearLayout cancel;
    LinearLayout show;
    FilterAdapter adapter;
    /**
     * Set from the arguments in onCreate and passed on to both ShopFilterLoader and the product
     * count request.
     */
    String login;
    int categoryId;

    TextView textShow;

    /**
     * Host activity callback, assigned in onAttach; the fragment cannot work without it.
     */
    IFilterAction iFilterAction;

    /**
     * onFilterAction gets 0 after the filter is cleared and -1 when results should be shown;
     * addFilterItemFragment lets the host display a value editor.
     */
    public interface IFilterAction {
        void onFilterAction(int action);
        void addFilterItemFragment(Fragment fragment);
    }

    public static FilterFragment getInstance(Bundle arg) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            iFilterAction = (IFilterAction) activity;
        } catch (final ClassCastException e) {
            // Rethrown with a message naming the interface, so a host that does not implement it
            // fails at attach time rather than on the first click.
            throw new ClassCastException("Activity MainActivity must implement "+IFilterAction.class.getSimpleName()+" interface");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();

        if (arg != null) {
            login = arg.getString("login");
            categoryId = arg.getInt("categoryId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.filter_main, container, false);

        list = (ListView) view.findViewById(R.id.list);

        cancel = (LinearLayout) view.findViewById(R.id.layoutCancel);
        show = (LinearLayout) view.findViewById(R.id.layoutShow);

        textShow = (TextView) view.findViewById(R.id.textShow);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position is used directly as an index into the Filter parameters, so
                // the adapter's order must match Filter's order; parameter types other than
                // "checkbox" and "interval" ignore the click.
                if (Filter.getInstance().getParameterType(position).equals("checkbox")) {
                    Bundle arg = new Bundle();
                    arg.putString("parameterId", Filter.getInstance().getParameterIdFromIndex(position));

                    Fragment checkFilter = FilterCheckValueFragment.getInstance(arg);
                    // The editor calls onActivityResult on this target with request code 10; that
                    // code is not checked when the call arrives.
                    checkFilter.setTargetFragment(FilterFragment.this, 10);
                    iFilterAction.addFilterItemFragment(checkFilter);
                }
                else if (Filter.getInstance().getParameterType(position).equals("interval")) {
                    Bundle arg = new Bundle();
                    arg.putString("parameterId", Filter.getInstance().getParameterIdFromIndex(position));

                    FilterIntervalValueFragment checkFilter = FilterIntervalValueFragment.getInstance(arg);
                    checkFilter.setTargetFragment(FilterFragment.this, 10);
                    iFilterAction.addFilterItemFragment(checkFilter);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The filter is cleared before the host is notified, so the host sees an empty
                // filter.
                Filter.getInstance().clear();

                iFilterAction.onFilterAction(0);
            }
        });

        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iFilterAction.onFilterAction(-1);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A count of zero means no parameters are loaded yet, so loader 100 is restarted and
        // forced, and the adapter is attached in onLoadFinished; otherwise the cached filter is
        // reused, and the adapter is kept across view recreation.
        if (Filter.getInstance().getCount() == 0) {
            Loader<ResultData> loader = getActivity().getSupportLoaderManager().restartLoader(100, null, this);
            loader.forceLoad();
        }
        else {
            updateCountOffers();

            if (adapter == null) {
                adapter = new FilterAdapter(getActivity());
            }

            list.setAdapter(adapter);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every editor result triggers a recount, whatever the request and result codes.
        updateCountOffers();

    }

    /**
     * Queries HttpHelper.getCountProducts off the main thread, and only when the filter is set;
     * otherwise, or on ExecutionException or InterruptedException, the count stays -1 and the
     * label shows no number, e.g. a count of 42 gives "Показать 42".
     */
    public void updateCountOffers() {
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                int count = -1;

                try {
                    if (Filter.getInstance().isSet()) {
                        count = HttpHelper.getCountProducts(getActivity(), categoryId, login);
                    }

                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                return count;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                if (integer != -1) {
                    textShow.setText("Показать "+String.valueOf(integer));
                }
                else {
                    textShow.setText("Показать");
                }


            }
        }.execute();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // Loads the filter definition for the stored login and category; the id argument is not
        // consulted.
        return new ShopFilterLoader(getActivity(), login, categoryId);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // On an error result the list keeps whatever adapter it had, or none.
        if (data.errorResult == null) {
            try {
                JSONObject result = ((JSONObject) data.result).getJSONObject("result");
                // Expects {"result":{"filters":[{...}]}} and uses only the first filter;
                // Filter.getInstance(jsonObject) rebuilds the singleton from it before the new
                // adapter reads it.
                JSONObject jsonObject = result.getJSONArray("filters").getJSONObject(0);
                Filter.getInstance(jsonObject);

                adapter = new FilterAdapter(getActivity());
                list.setAdapter(adapter);


            } catch (JSONException e) {
                // On malformed JSON the exception is only printed and the list stays without a new
                // adapter.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }
}
