/*
 * Shows one raffle for a shop's product and lets the signed-in user join or leave it. onCreate
 * starts a per-second countdown from the intent's "time" extra, binds the views, then fills them
 * from the Raffle and Shop extras and picks which action panel to show. A button tap packs the
 * product, user and raffle ids into a Bundle for a RaffleOrderSendLoader. onLoadFinished reads the
 * server JSON and shows a success or error dialog. On success it updates both this screen's models
 * and those held by ProductItemActivity. The countdown runnable keeps rescheduling itself until
 * onDestroy removes it.
 */
package ru.taltalio.altair.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Raffle;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.ui.loaders.RaffleOrderSendLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class RaffleActivity extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<ResultData> {

    /**
     * Values for the intent's "action" extra. ACTION_INFO hides both the join panel and the joined
     * panel, leaving the screen read-only. Any other value leaves the panel that isMyBid selects.
     */
    public static final String ACTION_INFO = "info";
    public static final String ACTION_FULL = "full";

    private TextView timeDay;
    private TextView timeHour;
    private TextView timeMinute;
    private TextView timeSecond;

    private TextView winPlaces;
    private TextView memberCount;
    private TextView shopName;
    private TextView shopAddress1;
    private TextView shopAddress2;
    private TextView subscribleCount;
    private TextView description;

    private View acceptView;
    private View successView;

    private ProgressDialog progressDialog;

    private TextView term1;
    private TextView term2;

    /**
     * Filled from intent extras in loadData. productId defaults to 0 when its extra is absent, and
     * it is sent with every raffle order.
     */
    private Raffle raffle;
    private Shop shop;
    private int productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raffle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: initTimer and initUI look up views, and loadData writes into the views
        // that initUI found, so it must run last.
        initTimer();
        initUI();
        loadData();
    }

    private void loadData() {
        if (getIntent() != null) {
            // Both extras are dereferenced below without checks, so the caller must always pass a
            // Raffle and a Shop.
            raffle = (Raffle) getIntent().getSerializableExtra("raffle");
            shop = (Shop) getIntent().getSerializableExtra("shop");
            productId = getIntent().getIntExtra("product",0);
            shopName.setText(shop.getTitle());
            // Up to two affiliate addresses are shown. With one affiliate the second line is
            // hidden, and with none or a null array both lines are hidden.
            if(shop.getAfiliates() != null && shop.getAfiliates().length > 0){
                shopAddress1.setText(shop.getAfiliates()[0].getAddress());
                if(shop.getAfiliates().length > 1){
                    shopAddress2.setText(shop.getAfiliates()[1].getAddress());
                }else {
                    shopAddress2.setVisibility(View.GONE);
                }
            }else {
                shopAddress1.setVisibility(View.GONE);
                shopAddress2.setVisibility(View.GONE);
            }
            memberCount.setText(raffle.getCountRaffleBids() + "");
            winPlaces.setText(raffle.getMaxWinners() + "");
            subscribleCount.setText(getSubcribleString(shop.getSubscribers()));
            // Subscriber-only raffles list two numbered terms: the subscription term, then the
            // price limit formatted with getMaxPrice. Otherwise the price term alone becomes term
            // 1 and the second line is hidden.
            if(raffle.isForSubscribers()){
                term1.setText("1. " + getString(R.string.ri_string_term_1));
                term2.setText("2. " + getString(R.string.ri_string_term_2,raffle.getMaxPrice()));
            }else {
                term1.setText("1. " + getString(R.string.ri_string_term_2,raffle.getMaxPrice()));
                term2.setVisibility(View.GONE);
            }
            description.setText(Html.fromHtml(raffle.getDescription()));

            // A user who already has a bid sees the joined panel and everyone else sees the join
            // panel. With ACTION_INFO, whichever panel was picked is hidden again. The intent must
            // carry an "action" string, because equals is called on it.
            if(raffle.isMyBid){
                successView.setVisibility(View.VISIBLE);
                acceptView.setVisibility(View.GONE);

                if(getIntent().getStringExtra("action").equals(ACTION_INFO)){
                    successView.setVisibility(View.GONE);
                }

            }else {
                successView.setVisibility(View.GONE);
                acceptView.setVisibility(View.VISIBLE);

                if(getIntent().getStringExtra("action").equals(ACTION_INFO)){
                    acceptView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initTimer() {
        timeDay = (TextView)findViewById(R.id.tvRiTimer1);
        timeHour = (TextView)findViewById(R.id.tvRiTimer2);
        timeMinute = (TextView)findViewById(R.id.tvRiTimer3);
        timeSecond = (TextView)findViewById(R.id.tvRiTimer4);
        if (getIntent() != null) {
            // Remaining time in seconds. Without the extra it is 0, and the first tick makes it
            // -1, which setRaffleTime shows as all zeros.
            seconds = getIntent().getLongExtra("time",0);
            startTimer();
        }
    }

    private void initUI() {
        memberCount = (TextView)findViewById(R.id.tvRiMemberPlaces);
        winPlaces = (TextView)findViewById(R.id.tvRiWinPlaces);

        shopName = (TextView)findViewById(R.id.tvRiShopName);
        shopAddress1 = (TextView)findViewById(R.id.tvRiShopAdress1);
        shopAddress2 = (TextView)findViewById(R.id.tvRiShopAdress2);

        subscribleCount = (TextView)findViewById(R.id.tvRiSubscribleCount);
        description = (TextView)findViewById(R.id.tvRiRaffleDescription);

        acceptView =  findViewById(R.id.rlRiAcceptView);
        successView =  findViewById(R.id.rlRiSucces);
        term1 = (TextView)findViewById(R.id.tvRiTerm1);
        term2 = (TextView)findViewById(R.id.tvRiTerm2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the count followed by a Russian noun form for subscribers. 21 ends in 1 but not 11,
     * so it takes the singular form. 12 falls in 5..20 and takes the many form. 23 ends in 3 and
     * takes the few form. 0 and 25 fall through to the many form. The 5..20 check comes before the
     * last-digit check so that 12 to 14 do not take the few form.
     */
    public static String getSubcribleString(int count) {
        String result = "";
        if (count % 10 == 1 && count % 100 != 11)
            result = " подписчик";
        else if (count > 4 && count <= 20)
            result = " подписчиков";
        else if (count % 10 == 2 || count % 10 == 3 || count % 10 == 4)
            result = " подписчика";
        else
            result = " подписчиков";

        return count+result;

    }

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the runnable may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Each run decrements seconds, redraws, and posts itself again 1000 ms later. The chain never
     * ends on its own; only stopTimer breaks it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            seconds--;
            timeCodeTick();
            handler.postDelayed(this, 1000);
        }
    };

    public void startTimer() {
        // The first tick runs synchronously, so the display shows the extra's value minus one at
        // once, before any delay.
        runnable.run();
    }

    public void stopTimer() {
        // Drops the pending post. Since only run re-posts the runnable, nothing ticks after this.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps the self-posting runnable from touching views after
        // destruction. The progress dialog is dismissed here so it does not outlive its window.
        stopTimer();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private long seconds;
    private void timeCodeTick() {
        setRaffleTime(seconds);
    }

    /**
     * Splits total seconds into days, hours, minutes and seconds by subtracting each whole unit in
     * turn. For example, 90061 gives 1 day (86400), leaving 3661; then 1 hour, leaving 61; then 1
     * minute and 1 second, shown as 01 01 01 01. Parts under 10 get a leading zero, and days above
     * 99 keep all their digits.
     */
    public void setRaffleTime(long time) {
        if (time < 0) {
            timeDay.setText("00");
            timeHour.setText("00");
            timeMinute.setText("00");
            timeSecond.setText("00");
        } else {

            long days = TimeUnit.SECONDS.toDays(time);
            time -= TimeUnit.DAYS.toSeconds(days);
            long hours = TimeUnit.SECONDS.toHours(time);
            time -= TimeUnit.HOURS.toSeconds(hours);
            long minutes = TimeUnit.SECONDS.toMinutes(time);
            time -= TimeUnit.MINUTES.toSeconds(minutes);
            // This local shadows the field of the same name; the countdown field is not changed
            // here.
            long seconds = TimeUnit.SECONDS.toSeconds(time);


            String sDays;
            if (days < 10)
                sDays = "0" + days;
            else
                sDays = days + "";
            String sHour;
            if (hours < 10)
                sHour = "0" + hours;
            else
                sHour = hours + "";
            String sMins;
            if (minutes < 10)
                sMins = "0" + minutes;
            else
                sMins = minutes + "";
            String sSeconds;
            if (seconds < 10)
                sSeconds = "0" + seconds;
            else
                sSeconds = seconds + "";
            timeDay.setText(sDays);
            timeHour.setText(sHour);
            timeMinute.setText(sMins);
            timeSecond.setText(sSeconds);
        }
    }

    @Override
    public void onClick(View v) {
        // btRiAccept sends a join order and btRiOut a leave order with isDelete true, while
        // btRiDecline just goes back.
        switch (v.getId()){
            case R.id.btRiDecline:
                onBackPressed();
                break;
            case R.id.btRiAccept:
                sendRaffleOrder(false);
                break;
            case R.id.btRiOut:
                sendRaffleOrder(true);
                break;
        }
    }

    private void sendRaffleOrder(boolean isDelete) {
        // With no stored current user no request is made, and an error dialog says the user is not
        // signed in.
        TaltalioUser user = TaltalioUser.loadCurrentUser();
        if(user != null){
            int userId = user.getTaltalioId();
            Bundle b = new Bundle(4);
            b.putInt("productId",productId);
            b.putInt("userId",userId);
            // The raffle id is cast to int for the Bundle, so it must fit in an int.
            b.putInt("raffleId",(int)raffle.getRaffleId());
            b.putBoolean("isDelete",isDelete);

            // initLoader creates a loader only when none exists under LOADER_RAFFLE. If one
            // exists, it is reused and this Bundle never reaches onCreateLoader. forceLoad starts
            // the request.
            getSupportLoaderManager().initLoader(Constants.LOADER_RAFFLE, b, this).forceLoad();
        }else {
            showErrorDialog("Вы не авторизованы");
        }
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // These defaults of 0 and false apply only when no Bundle is given.
        int pId=0;
        int uId=0;
        int rId=0;
        boolean isDel = false;
        if(args != null){
            pId = args.getInt("productId");
            uId = args.getInt("userId");
            rId = args.getInt("raffleId");
            isDel = args.getBoolean("isDelete");
        }
        // The progress dialog appears when the loader is created and is hidden in onLoadFinished.
        progressDialogShow();
       return new RaffleOrderSendLoader(this,pId,uId,rId,isDel);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // Hiding is delayed by one second, so the progress dialog stays up briefly after the
        // response arrives.
        progresDialogHide();
        // Expects a JSONObject whose result object carries success and msg. If result is missing,
        // nothing is shown apart from hiding the progress dialog.
        JSONObject response = (JSONObject) data.getResult();
        JSONObject resultObj = response.optJSONObject("result");
        if(resultObj != null){
            boolean success = resultObj.optBoolean("success",false);
            if(success){
               String msg = resultObj.optString("msg");
                showSuccessDialog(msg);
                invalidateData(msg);
            }else {
                // On failure, a top-level errors array is joined with one message per line.
                // Failing that, a single top-level error object's msg is used. With neither
                // present, no dialog appears.
                JSONArray errors = response.optJSONArray("errors");
                String errorString = "";
                if (errors != null) {
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject errorObj = errors.optJSONObject(i);
                        String msg = errorObj.optString("msg");
                        errorString += msg + "\n";
                    }
                    showErrorDialog(errorString);
                }else {
                    JSONObject error = response.optJSONObject("error");
                    if(error != null){
                        String msg = error.optString("msg");
                        errorString += msg + "\n";
                        showErrorDialog(errorString);
                    }
                }
            }
        }
    }

    /**
     * The server message decides the direction: text containing the word for "unsubscribed" counts
     * as leaving, and anything else as joining. Both this screen's models and the copies in
     * ProductItemActivity.mProductDetailsRes are changed, so the product screen matches when the
     * user returns.
     */
    private void invalidateData(String msg) {
        if(msg.contains("отписали")){
            raffle.minusMember();
            ProductItemActivity.mProductDetailsRes.getRaffle().minusMember();
            acceptView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            memberCount.setText(raffle.getCountRaffleBids() + "");
        }else {
            // Joining passes shop.subscribed to addMember and also calls addSubs, so the
            // subscriber line is redrawn here as well.
            raffle.addMember(shop.subscribed);
            shop.addSubs();
            ProductItemActivity.mProductDetailsRes.getRaffle().addMember(shop.subscribed);
            ProductItemActivity.mProductDetailsRes.getShop().addSubs();
            acceptView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            memberCount.setText(raffle.getCountRaffleBids() + "");
            subscribleCount.setText( getSubcribleString(shop.getSubscribers()));
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    private void progressDialogShow() {
        try {
            // A dialog is created only when none is open, so repeated loader starts don't stack
            // dialogs. Any exception from building or showing it is caught and ignored.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Загрузка");
                progressDialog.setMessage("Ожидание ответа...");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        } catch (Exception ex) {
        }
    }

    private void progresDialogHide() {
        // Dismissal runs one second later on a new main-thread Handler. The null check covers the
        // case where onDestroy has already dismissed and cleared the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 1000);
    }

    /**
     * The dialog is cancelable, and OK only closes it, so the user stays on this screen.
     */
    public void showErrorDialog(String errorText) {
        String errorTitle ="Ошибка данных";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Not cancelable, so the user must press OK, which closes the dialog and leaves the screen
     * through onBackPressed.
     */
    public void showSuccessDialog(String successText) {
        String errorTitle ="Действие выполнено";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                }
        );
        builder.setTitle(errorTitle);
        builder.setMessage(successText);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
