/*
 * Loads the list of shops for an optional rubric through a support Loader, shows them in a
 * ListView, and offers a barcode scan that opens a shop screen from the scanner's result extras.
 * The loader id, the rubric id and the error views are set in onCreate before the first load is
 * forced. onLoadFinished either shows the error panel with a retry button or parses
 * result.shops.shop into Shops models for the adapter. A chain of dialogs handles login: a prompt
 * opens the authorization dialog, which can switch to registration, and a successful registration
 * pre-fills the authorization dialog, while a successful login reloads the list.
 */
package ru.taltalio.altair.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.adapters.ShopsAdapter;
import ru.taltalio.altair.ui.fragments.DialogAuthorizationFragment;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.loaders.AllShopsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class AllShopsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<ResultData>,
        DialogAuthorizationFragment.OnDialogAuthorizationFragmentListener,
        DialogRegistrationFragment.OnDialogRegistrationFragmentListener {

    /**
     * Rebuilt from scratch on each successful load, so stale entries never carry over between
     * reloads.
     */
    private ArrayList<Shops> shopsList = null;
    ProgressDialog activityDialog = null;
    private ListView list;
    private ShopsAdapter adapter = null;

    private ProgressBar pb = null;

    AllShopsActivity context;

    /**
     * Matched in onActivityResult to recognise results coming back from SimpleScannerActivity.
     */
    final int REQUEST_CODE_SCAN = 999;

    /**
     * Stays -1 when the intent carries no extras or no "rubricId"; it is handed unchanged to
     * AllShopsLoader.
     */
    private int rubricId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_shops);
        context = this;
        if (getIntent().getExtras() != null) {
            rubricId = getIntent().getExtras().getInt("rubricId", -1);
        }

        // Must be assigned before any restartLoader call below, since the retry button and the
        // initial load both use it.
        mLoaderId = Constants.LOADER_SHOPS;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Магазины");

        pb = (ProgressBar) findViewById(R.id.progressBar);
        list = (ListView) findViewById(R.id.shops_list);

        errorResult = (LinearLayout) findViewById(R.id.layoutErrorResult);
        errorResult.setVisibility(View.GONE);
        errorDescription = (TextView) findViewById(R.id.error_result_tv);
        repeatRequest = (Button) findViewById(R.id.btn_repeat_request);
        // The retry button hides the error panel, shows the spinner again and restarts the same
        // loader with the same rubric.
        repeatRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorResult.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                // forceLoad is needed so the loader fetches now instead of waiting for
                // content-change triggers.
                getSupportLoaderManager().restartLoader(mLoaderId, null, context).forceLoad();
            }
        });

        getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home only triggers back navigation; the call still falls through to the scan check and
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        boolean result;
        if (item.getItemId() == R.id.action_scan) {
            Intent intent = new Intent(this, SimpleScannerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and any other request codes are ignored, and only the scan case starts a
        // new screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    String title = data.getStringExtra("title");
                    String addresses = data.getStringExtra("addresses");
                    String login = data.getStringExtra("login");
                    String titleShop = data.getStringExtra("title");
                    String logo = data.getStringExtra("logo");
                    int subscribers = data.getIntExtra("subscribers", 0);
                    int feedbackCountGood = data.getIntExtra("reviewsGood", 0);
                    int feedbackCountNeutral = data.getIntExtra("reviewsNeutral", 0);
                    int feedbackCountBad = data.getIntExtra("reviewsBad", 0);
                    boolean isSubscribed = data.getBooleanExtra("isSubscribed", false);
                    // The shop screen gets the login, title, logo, subscriber count, the three
                    // review counts and the subscription flag from the scanner's extras, with 0 or
                    // false when one is missing.
                    Intent intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("login", login);
                    intent.putExtra("title", titleShop);
                    intent.putExtra("logo", logo);
                    intent.putExtra("subscribers", subscribers);
                    intent.putExtra("reviewsGood", feedbackCountGood);
                    intent.putExtra("reviewsNeutral", feedbackCountNeutral);
                    intent.putExtra("reviewsBad", feedbackCountBad);
                    intent.putExtra("isSubscribed", isSubscribed);
                    startActivity(intent);
                    break;
            }

        }
    }

    /**
     * Only the login is forwarded to ShopActivity; the title and addresses arguments are not put
     * into the intent.
     */
    public void stringEdit(String title, String addresses, String login) {
        Intent intent = new Intent(AllShopsActivity.this, ShopActivity.class);
        intent.putExtra("login", login);
        startActivity(intent);
    }

    private int mLoaderId;
    TextView errorDescription;
    LinearLayout errorResult;
    Button repeatRequest;

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Log.d("onCreateLoader", "onCreateLoader");
        // A new loader is built on each restart, so it always uses the current rubricId.
        return new AllShopsLoader(AllShopsActivity.this, rubricId);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // Any non-null errorResult takes the error path: the message is shown and no list is
        // built.
        if (data.errorResult != null) {
            errorResult.setVisibility(View.VISIBLE);
            errorDescription.setText(data.getErrorResult().getMsg());
            pb.setVisibility(View.GONE);
        } else {



            Log.d("onLoadFinished = ", data.getResult().toString());
            JSONObject response = (JSONObject) data.getResult();
            shopsList = new ArrayList<>();
            try {
                JSONArray shops = null;
                // Expects the shape {"result":{"shops":{"shop":[...]}}}, with each array element
                // converted by Shops.createShopsModel.
                JSONObject jsonObject = response.getJSONObject("result").getJSONObject("shops");
                if (jsonObject.getJSONArray("shop") != null) {
                    shops = jsonObject.getJSONArray("shop");
                    for (int i = 0; i < shops.length(); i++) {
                        JSONObject one_shop = shops.getJSONObject(i);
                        shopsList.add(Shops.createShopsModel(one_shop));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pb.setVisibility(View.GONE);
            }

            adapter = ShopsAdapter.createServicesListAdapter(shopsList, this);
            list.setAdapter(adapter);

            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // Hides the spinner when the loader's data is discarded, so it does not stay visible.
        pb.setVisibility(View.GONE);

    }


    /**
     * Public entry point for other components to re-run the shop query with the current loader id
     * and rubric.
     */
    public void restartLoader() {
        getSupportLoaderManager().restartLoader(mLoaderId, null, AllShopsActivity.this).forceLoad();
    }


    public void showCheckAuthDialog() {
        showCheckAuthDialog("Вы не авторизованы в этом приложении.");
    }
    /**
     * The given message is followed by a question asking the user to log in; "Yes" opens the
     * authorization dialog and "No" just closes the prompt.
     */
    public void showCheckAuthDialog(String message) {

        String errorTitle = "Ошибка авторизации";
        String errorText = message + "\nПройти авторизацию?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Да",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDialogAuthorization();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("Нет",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        builder.create().show();
    }

    /**
     * Kept as fields so the result callbacks below can dismiss or refill the dialog they opened.
     */
    private DialogAuthorizationFragment dialog;
    private DialogRegistrationFragment dialogReg;

    private void startDialogAuthorization() {
        dialog = new DialogAuthorizationFragment();
        dialog.show(getSupportFragmentManager(), "dialog_auth");
    }
    /**
     * Requires that the authorization dialog was already created by the no-argument overload,
     * because it only fills the email and password into that existing instance and refreshes it.
     */
    private void startDialogAuthorization(String login, String password) {
        dialog.setEmailParam(login);
        dialog.setPasswordParam(password);
        dialog.invalidate();
    }
    private void startDialogRegistartion() {
        dialogReg = new DialogRegistrationFragment();
        dialogReg.show(getSupportFragmentManager(), "dialog_registartion");
    }

    /**
     * Both checks run, so a value containing both "Registration" and "Success" opens registration
     * and also reloads the list.
     */
    @Override
    public void onAuthorizationResult(String value) {
        if (value.contains("Registration")) {
            startDialogRegistartion();
        }
        if (value.contains("Success")) {
            Toast.makeText(AllShopsActivity.this, "Авторизация пройдена", Toast.LENGTH_LONG).show();
            getSupportLoaderManager().restartLoader(mLoaderId, null, AllShopsActivity.this).forceLoad();
            // Posting the dismissal as a message delays it until the current callback has returned
            // to the main looper.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what==1) {
                        dialog.dismiss();
                    }
                }
            };
            handler.sendEmptyMessage(1);
        }
    }


    @Override
    public void onRegistrationResult(String result) {
        if (result.contains("Success")) {

            String[] paramsLP = result.substring(result.indexOf("[")+1, result.lastIndexOf("]")).split(",", 2);

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what==1) {
                        dialogReg.dismiss();
                    }
                }
            };
            handler.sendEmptyMessage(1);
            // This runs before the queued dismissal of the registration dialog and fills the
            // earlier authorization dialog with the new credentials.
            startDialogAuthorization(paramsLP[0], paramsLP[1]);
        }
    }
}
