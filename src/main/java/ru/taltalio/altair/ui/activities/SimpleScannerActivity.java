package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.loaders.ShopLoader;
import ru.taltalio.altair.ui.utils.Constants;

/**
 * Scans a shop's QR/bar code. The code's text is the shop login, or a link ending in it. The shop
 * is loaded by that login and returned with RESULT_OK in the extras "login", "title", "addresses",
 * "logo", "subscribers", "reviewsGood", "reviewsNeutral", "reviewsBad" and "isSubscribed"; the
 * caller opens the shop page from them.
 */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler,
        LoaderManager.LoaderCallbacks<ResultData> {

    private static final String TAG = SimpleScannerActivity.class.getSimpleName();

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Called by the scanner view on the main thread with the decoded code; the scanner stops
     * delivering results until resumeScanning.
     */
    @Override
    public void handleResult(Result rawResult) {
        String login = getShopLogin(rawResult.getText());
        Log.d(TAG, "scanned " + rawResult.getText() + " -> login " + login);

        Bundle args = new Bundle();
        args.putString("login", login);
        getSupportLoaderManager().restartLoader(Constants.LOADER_CURRENTSHOP, args, this).forceLoad();
    }

    /**
     * The login is the code's text, or its last path segment when the text is a link:
     * "modnik" and "http://market-backend.example/shop/modnik/" both give "modnik".
     */
    private String getShopLogin(String text) {
        String login = text.trim();
        while (login.endsWith("/")) {
            login = login.substring(0, login.length() - 1);
        }
        return login.substring(login.lastIndexOf('/') + 1);
    }

    private void resumeScanning() {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        return new ShopLoader(this, args.getString("login"));
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        if (data.getErrorResult() != null) {
            Toast.makeText(this, data.getErrorResult().getMsg(), Toast.LENGTH_LONG).show();
            resumeScanning();
            return;
        }

        try {
            // The shop object is at result.shop; an unknown login leaves it null, which throws.
            JSONObject json = (JSONObject) data.getResult();
            Shops shop = Shops.createShopsModel(json.getJSONObject("result").getJSONObject("shop"));

            Intent result = new Intent();
            result.putExtra("login", shop.login);
            result.putExtra("title", shop.title);
            result.putExtra("addresses", shop.addr);
            result.putExtra("logo", shop.logo);
            result.putExtra("subscribers", shop.subscribers);
            result.putExtra("reviewsGood", shop.feedbackCountGood);
            result.putExtra("reviewsNeutral", shop.feedbackCountNeutral);
            result.putExtra("reviewsBad", shop.feedbackCountBad);
            result.putExtra("isSubscribed", shop.isSubscribed);
            setResult(RESULT_OK, result);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.scan_shop_not_found, Toast.LENGTH_LONG).show();
            resumeScanning();
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }
}
