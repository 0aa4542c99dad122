/*
 * Fetches all cities through a loader on launch, shows them in a spinner after a hint entry, and
 * on Next saves the chosen city and opens the main screen. The spinner stays hidden and Next
 * disabled until onLoadFinished publishes a fully parsed list. An error result shows a
 * non-cancelable dialog whose OK retries the load and whose back key closes the screen. A
 * first-launch flag in the "pref_main" preferences is cleared on creation and set back to true
 * whenever the user leaves by back.
 */
package ru.taltalio.altair.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.prefs.SharedPrefUtils;
import ru.taltalio.altair.ui.adapters.CityAdapter;
import ru.taltalio.altair.ui.helpers.Settings;
import ru.taltalio.altair.ui.loaders.AllCityLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.PrefUtils;

/**
 * Activity с выбором города
 * После запуском приложения, после получения всех возможных городов по api, в спинере
 * показываются все возможные города и позволяем пользователю выбрать свой город
 */

public class WelcomeScreen extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<ResultData> {

    private SharedPrefUtils sharedPrefUtils;
    private CityMy mSelectedCity;
    private Spinner mSpinner;
    private Button mBtnNext;
    private CityAdapter mAdapter;
    private ArrayList<CityMy> cityList;
    private ProgressBar pB;
    /**
     * The anonymous listeners use this to pass the activity as the loader callback and to finish
     * it.
     */
    private WelcomeScreen context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityList = null;
        context = this;
        sharedPrefUtils = new SharedPrefUtils(this, "pref_main");
        // The flag is only cleared when it was true, so a completed visit leaves it false; both
        // back handlers set it to true again.
        boolean isFirstLaunch = sharedPrefUtils.getBoolean("is_first_launch", true);
        if (isFirstLaunch)
            sharedPrefUtils.saveBoolean("is_first_launch", false);
        setContentView(R.layout.activity_welcome);
        pB = (ProgressBar) findViewById(R.id.progressBar);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mBtnNext = (Button) findViewById(R.id.btn_next);


        // The spinner stays hidden and Next disabled until onLoadFinished has a parsed list to
        // show.
        mSpinner.setVisibility(View.INVISIBLE);
        mBtnNext.setEnabled(false);


        mAdapter = new CityAdapter(this);
        mSpinner.setAdapter(mAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint item added in onLoadFinished, so picking it disables
                // Next. Any other position stores the city for the click handler.
                if (position == 0)
                    mBtnNext.setEnabled(false);
                else {
                    mSelectedCity = (CityMy) mAdapter.getItem(position);
                    mBtnNext.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mBtnNext.setEnabled(false);
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is only enabled after a real city was picked, so mSelectedCity is set here.
                mSelectedCity.save();
                CityMy.saveCurrentCity(WelcomeScreen.this, mSelectedCity);
                PrefUtils.setRegistrToTaltalio(false);
                startActivity(new Intent(WelcomeScreen.this, MainActivity.class));
                // Finishing after the start removes this screen from the back stack.
                finish();
            }
        });

        // forceLoad starts the fetch at once rather than waiting for the loader's own start
        // handling.
        getSupportLoaderManager().initLoader(Constants.LOADER_CITY, null, this).forceLoad();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back restores the flag that onCreate cleared.
        sharedPrefUtils.saveBoolean("is_first_launch", true);
    }

    private void showErrorDialog(String error) {
        String errorTitle = "Ошибка";
        String errorText = error;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // restartLoader drops the previous loader so a fresh request runs, and
                // onLoadFinished is called again with its result.
                getSupportLoaderManager().restartLoader(Constants.LOADER_CITY, null, context).forceLoad();
                dialog.dismiss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a completed, uncancelled back press is handled, so the key-down event does
                // not trigger it as well.
                if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                        (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                    sharedPrefUtils.saveBoolean("is_first_launch", true);
                    dialog.dismiss();

                    context.finish();
                    return true;
                }
                return false;
            }
        });

        // Because the dialog is not cancelable, it can only be left through the OK retry or the
        // back handling above.
        builder.setCancelable(false);
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        builder.create().show();


    }


    /**
     * В спинер засовываем все Города по индексам
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData result) {
        ErrorResult errorResult = result.getErrorResult();
        // An error result stops here, so the list, Settings and the spinner are left unchanged.
        if (errorResult != null) {
            showErrorDialog(errorResult.getMsg() + " Код: " + errorResult.getCode() + ".");
            return;
        }

        Log.d("onLoadFinished = ", result.getResult().toString());

        // A fresh list is built each time, and index 0 is a hint with id -1. This keeps spinner
        // positions aligned with the check in onItemSelected.
        cityList = new ArrayList<>();
        {//add hint item
            CityMy city = new CityMy();
            city.setTitle(getString(R.string.choose_city));
            city.setCityId(-1);
            cityList.add(city);
        }
        try {


            // If the result is not a JSONObject, or the JSON is malformed, parsing stops. The error
            // dialog with retry is then shown and nothing is published.
            JSONObject jsonObject = (JSONObject) result.getResult();


            try {
                // The expected shape is an object whose "result" holds a "cities" array, and each
                // element becomes one CityMy.
                JSONObject jObject = jsonObject.getJSONObject("result");
                JSONArray my_json_results = jObject.getJSONArray("cities");
                for (int i = 0; i < my_json_results.length(); i++) {
                    JSONObject cityJson = my_json_results.getJSONObject(i);

                    // creating city
                    cityList.add(CityMy.createCityMyModel(cityJson));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the partly built list is dropped, and the spinner keeps its
                // earlier state.
                showErrorDialog("Не удалось получить список городов.");
                return;
            }

        } catch (ClassCastException e) {
            Log.d("onLoadFinished", "Result not converted to city list");
            showErrorDialog("Не удалось получить список городов.");
            return;
        }

        // The list is stored in Settings, saved, and given to the adapter only after the whole
        // array parsed; the progress bar is then swapped for the spinner.
        Settings.getInstance().setCityList(cityList);
        Settings.getInstance().saveCities(MainApplication.getInstance(), null);
        mAdapter.setData(cityList);
        pB.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
    }


    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // A new loader is built for the first load and again after each restartLoader.
        return new AllCityLoader(this);
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }
}
