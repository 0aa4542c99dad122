/*
 * Shows a list of shop rubrics loaded by a RubricsLoader and opens AllShopsActivity with the
 * tapped rubric's id. onCreate wires the toolbar, the list and an error panel, then starts the
 * loader. onLoadFinished either shows the error panel with the loader's message or turns
 * result.categories into Rubrics models for a RubricsAdapter. The retry button hides the panel and
 * restarts the same loader id. A scan menu action opens SimpleScannerActivity and forwards the
 * shop data it returns to ShopActivity.
 */
package ru.taltalio.altair.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Rubrics;
import ru.taltalio.altair.ui.adapters.RubricsAdapter;
import ru.taltalio.altair.ui.loaders.RubricsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class RubricsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ResultData> {
    private ListView list;
    /**
     * Null until the first load finishes, then replaced by each finished load. The item click
     * handler indexes into it, and positions match because the adapter is built from this same
     * list.
     */
    private ArrayList<Rubrics> rubricsList = null;
    ProgressDialog activityDialog = null;
    private RubricsAdapter adapter = null;
    private ProgressBar pb = null;

    private int mLoaderId;

    /**
     * Lets the anonymous click listener pass the activity as loader callbacks, since inside the
     * listener this would mean the listener itself.
     */
    RubricsActivity context;
    LinearLayout errorResult;
    TextView errorDescription;
    Button repeatRequest;

    /**
     * Request code for the scanner; onActivityResult acts only on results that carry this code.
     */
    final int REQUEST_CODE_SCAN = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubrics);
        context = this;
        mLoaderId = Constants.LOADER_CATEGORIES;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Рубрики");

        pb = (ProgressBar) findViewById(R.id.progressBar);
        list = (ListView) findViewById(R.id.rubrics_list);
        list.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Rubrics rubric = rubricsList.get(position);
                showRubricShops(rubric.id);
            }
        });

        errorResult = (LinearLayout) findViewById(R.id.layoutErrorResult);
        errorResult.setVisibility(View.GONE);
        errorDescription = (TextView) findViewById(R.id.error_result_tv);
        repeatRequest = (Button) findViewById(R.id.btn_repeat_request);
        repeatRequest.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 errorResult.setVisibility(View.GONE);
                                                 pb.setVisibility(View.VISIBLE);
                                                 // restartLoader drops any earlier loader under this
                                                 // id so that a fresh request runs, and forceLoad
                                                 // starts it right away.
                                                 getSupportLoaderManager().restartLoader(mLoaderId, null, context).forceLoad();
                                             }
                                         }
        );

        // restartLoader rather than initLoader means a recreated activity fetches again instead of
        // reusing an earlier result.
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
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Home goes back but does not return, so the item also reaches the superclass handler.
            onBackPressed();
        }

        if (item.getItemId() == R.id.action_scan) {
            Intent i = new Intent(this, SimpleScannerActivity.class);
            startActivityForResult(i, REQUEST_CODE_SCAN);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful scanner results are handled. The shop fields are copied one by one into
        // a new intent for ShopActivity, with 0 or false when an extra is absent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    data.getStringExtra("title");
                    data.getStringExtra("addresses");
                    String login = data.getStringExtra("login");

                    String titleShop = data.getStringExtra("title");
                    String logo = data.getStringExtra("logo");
                    int subscribers = data.getIntExtra("subscribers", 0);
                    int feedbackCountGood = data.getIntExtra("reviewsGood", 0);
                    int feedbackCountNeutral = data.getIntExtra("reviewsNeutral", 0);
                    int feedbackCountBad = data.getIntExtra("reviewsBad", 0);
                    boolean isSubscribed = data.getBooleanExtra("isSubscribed", false);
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
     * Opens CategoryListActivity as a shop view, with category id 0, a fixed category title, the
     * shop's title, login and addresses, and isMagaz set to true.
     */
    public void stringEdit(String title, String addresses, String login) {

        Intent intent = new Intent(this, CategoryListActivity.class);

        intent.putExtra("category_id", 0);
        intent.putExtra("category_title", "TALTALIO");
        intent.putExtra("magaz_title", title);
        intent.putExtra("login", login);
        intent.putExtra("addresses", addresses);
        intent.putExtra("isMagaz", true);
        startActivity(intent);
    }

    public void showRubricShops(int id) {
        Intent intent = new Intent(this, AllShopsActivity.class);
        intent.putExtra("rubricId", id);
        startActivity(intent);
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Log.d("onCreateLoader", "onCreateLoader");
        return new RubricsLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // A non-null errorResult means the request failed. The panel shows its message, and the
        // list keeps whatever adapter it already had.
        if (data.errorResult != null) {
            errorResult.setVisibility(View.VISIBLE);
            errorDescription.setText(data.getErrorResult().getMsg());
            pb.setVisibility(View.GONE);
        } else {
            Log.d("onLoadFinished = ", data.getResult().toString());
            JSONObject response = (JSONObject) data.getResult();
            rubricsList = new ArrayList<>();
            try {
                // Expects result.categories. On a JSONException, the error panel is shown and an
                // empty list is set on the adapter.
                JSONArray jsonArray = response.getJSONObject("result").getJSONArray("categories");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject rubric = jsonArray.getJSONObject(i);
                        // Each category object becomes a Rubrics model through createRubricsModel.
                        // An entry that is not an object throws and goes to the catch.
                        rubricsList.add(Rubrics.createRubricsModel(rubric));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rubricsList = new ArrayList<>();
                errorResult.setVisibility(View.VISIBLE);
                errorDescription.setText(e.getMessage());
                pb.setVisibility(View.GONE);
            }

            adapter = RubricsAdapter.createRubricsListAdapter(rubricsList, this);
            list.setAdapter(adapter);
            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // On reset only the spinner is hidden; the list and its adapter stay as they are.
        pb.setVisibility(View.GONE);
    }

    /**
     * Repeats the request from onCreate for callers outside this class: it discards the current
     * loader for mLoaderId and loads again.
     */
    public void restartLoader() {
        getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }
}
