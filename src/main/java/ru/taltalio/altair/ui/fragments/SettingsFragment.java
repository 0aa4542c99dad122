/*
 * Runs a settings screen where the user picks a city from a server-supplied list and switches an
 * online-info preference. After the activity is created, the fragment starts the city-list loader,
 * and onLoadFinished builds a spinner list headed by a prompt entry, stores it in the Settings
 * singleton and gives it to the adapter. Save stores the chosen city locally, restarts a loader
 * under a different id so onCreateLoader builds an UpdateCityLoader, and notifies the host
 * activity. The shared idLoader field decides how each result is parsed, and the host activity
 * must implement OnSettingsResultListener.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.helpers.GooglePlayServiceHelper;
import ru.taltalio.altair.prefs.SharedPrefUtils;
import ru.taltalio.altair.ui.adapters.CityAdapter;
import ru.taltalio.altair.ui.helpers.Settings;
import ru.taltalio.altair.ui.loaders.AllCityLoader;
import ru.taltalio.altair.ui.loaders.UpdateCityLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.PrefUtils;
import ru.taltalio.altair.ui.widgets.CTextView;

public class SettingsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<ResultData> {

    private Spinner mSpinner;
    private CityAdapter mAdapter;
    private Button mBtnSave;
    private ToggleButton mToggleGPS;
    /**
     * Stays null until the first city-list load parses successfully.
     */
    private ArrayList<CityMy> cityList = null;
    private GooglePlayServiceHelper mGooglePlayServiceHelper;
    private CTextView sity;

    /**
     * Assigned in onAttach from the host activity and called by the Save click handler.
     */
    private OnSettingsResultListener settingsListener;

    public interface OnSettingsResultListener {
        void onSettingsResult();
    }

    public static Fragment getInstance(Bundle arg) {
        Fragment f = new SettingsFragment();
        f.setArguments(arg);
        return f;
    }

    //-----------------------------------------------
    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so the GPS toggle listener can use it.
        mGooglePlayServiceHelper = new GooglePlayServiceHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // initUI must run first because the init methods in initModel dereference the view fields
        // it assigns.
        initUI(v);
        initModel();
        return v;
    }

    private void initModel() {
        initData();
        initSave();
        initGPS();
    }

    private void initSave() {
        // Save starts disabled and is enabled only by selecting a spinner position above 0.
        mBtnSave.setEnabled(false);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because Save is enabled only for position > 0, the prompt entry (city id -1)
                // cannot be saved here.
                CityMy city = (CityMy) mAdapter.getItem(mSpinner.getSelectedItemPosition());
                sity.setText(city.getTitle());
                /** Save selected city for app */
                Settings.getInstance().setCity(city);
                // This must come before the restart below, because UpdateCityLoader reads the
                // current city id when onCreateLoader builds it.
                CityMy.saveCurrentCity(getActivity(), city);
                Settings.getInstance().save(getActivity(), new Settings.ISettingLoadListener() {
                    @Override
                    public void done() {
                        Toast.makeText(getActivity(), "Данные сохранены", Toast.LENGTH_SHORT).show();
                        // Save is disabled again once the settings write reports done.
                        mBtnSave.setEnabled(false);
                    }
                });

                /** Set new city on the remote server */
                idLoader = 21;
                // Any id other than Constants.LOADER_MYCITY makes onCreateLoader build an
                // UpdateCityLoader. idLoader is set first so onLoadFinished parses the reply as a
                // registration response, and forceLoad starts the restarted loader at once.
                getActivity().getSupportLoaderManager().
                        restartLoader(idLoader, null, SettingsFragment.this).forceLoad();

                // The host is notified right away, without waiting for the settings write or the
                // loader to finish.
                settingsListener.onSettingsResult();

            }
        });
    }

    private void initData() {
        sity.setText(Settings.getInstance().getCity().getTitle());
        mAdapter = new CityAdapter(getActivity());
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry added in onLoadFinished.
                mBtnSave.setEnabled(position > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mBtnSave.setEnabled(false);
            }
        });
    }

    private void initGPS() {
        SharedPrefUtils pref = new SharedPrefUtils(getActivity(), "pref_main");
        // The initial state comes from the "is_receive_info_online" flag in "pref_main".
        mToggleGPS.setChecked(pref.getBoolean("is_receive_info_online"));
        mToggleGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // check that Google Play services are available
                if (isChecked) {
                    if (mGooglePlayServiceHelper.servicesConnected()) {

                    } else {

                    }
                }
                // The new state is stored on every change, whatever the services check returns.
                SharedPrefUtils pref = new SharedPrefUtils(getActivity(), "pref_main");
                pref.saveBoolean("is_receive_info_online", isChecked);
            }
        });
    }

    private void initUI(View v) {
        mSpinner = (Spinner) v.findViewById(R.id.spinner);
        mBtnSave = (Button) v.findViewById(R.id.btn_save);
        mToggleGPS = (ToggleButton) v.findViewById(R.id.switch_gps);
        sity = (CTextView) v.findViewById(R.id.current_sity);
    }

    //--------------------------------------
    // Loader's
    int idLoader;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is set before the restart so the result is parsed as the city list.
        idLoader = Constants.LOADER_MYCITY;
        getActivity().getSupportLoaderManager().
                restartLoader(idLoader, null, this).forceLoad();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Loader<ResultData> loader = null;
        // The choice depends on the id passed in: only Constants.LOADER_MYCITY gives the list
        // loader.
        if (id == Constants.LOADER_MYCITY) {
            loader = new AllCityLoader(getActivity());
        } else {
            // The stored current city id is turned into a String by concatenation with "".
            loader = new UpdateCityLoader(getActivity(), MainApplication.getGcmRegisterId(),
                    CityMy.getCurrentCityId(getActivity()) + "", true);

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        Log.d("onLoadFinished = ", data.getResult().toString());
        // Parsing depends on the idLoader field, not on loader.getId(), so it follows whichever id
        // was assigned last.
        if (idLoader == Constants.LOADER_MYCITY) {
            JSONObject response = (JSONObject) data.getResult();
            cityList = new ArrayList<CityMy>();
            // A prompt item with id -1 goes at index 0. For a response with 3 cities the list
            // holds 4 items, and only indices 1 to 3 enable Save.
            CityMy prompt = new CityMy();
            prompt.setTitle(getString(R.string.choose_city));
            prompt.setCityId(-1);
            cityList.add(prompt);
            JSONObject result;
            try {
                result = response.getJSONObject("result");
                JSONArray cities = result.getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject cityJson = cities.getJSONObject(i);
                    cityList.add(CityMy.createCityMyModel(cityJson));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error, nothing reaches Settings or the adapter, so the spinner keeps
                // its earlier data.
                return;
            }
            // This is stored only when the whole response was parsed.
            Settings.getInstance().setCityList(cityList);
            // A null listener means no completion callback is requested for this save.
            Settings.getInstance().saveCities(MainApplication.getInstance(), null);
            mAdapter.setData(cityList);
        } else {
            JSONObject response = (JSONObject) data.getResult();
            // optJSONObject returns null when "error" is absent or is not an object, and only that
            // case is parsed as success.
            JSONObject errorObj = response.optJSONObject("error");
            if (errorObj == null) {
                // parse response
                JSONObject resultObj = response.optJSONObject("result");
                JSONObject gcmObj = resultObj.optJSONObject("gcm");
                // optInt gives 0 when "id" is missing or not numeric.
                int id = gcmObj.optInt("id");
                PrefUtils.setRegistrToTaltalio(true, id);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host without the listener interface fail at attach time rather than
            // at the first Save.
            settingsListener = (OnSettingsResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsResultListener");
        }
    }
}
