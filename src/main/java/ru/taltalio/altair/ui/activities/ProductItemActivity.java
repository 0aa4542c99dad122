/*
 * Shows one product's detail screen. It takes a ProductInfo from the intent, fetches full details
 * through a loader, hands them to a set of view helpers, and then starts loading comments. Like,
 * favorite, add-comment and raffle-order requests each run under their own loader id, and
 * onLoadFinished routes every result by that id. The static mProductDetailsRes, the per-instance
 * mOwnProductDetailsRes and the mLoaderId field carry state between these steps, so mLoaderId must
 * be set before a load is started. A successful login from the authorization dialog clears the
 * screen and fetches the details again.
 */
package ru.taltalio.altair.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.manuelpeinado.fadingactionbar.view.ObservableScrollView;
import com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.adapters.pi_imageadapter.ViewPagerImageFragment;
import ru.taltalio.altair.ui.fragments.DialogAuthorizationFragment;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.helpers.LocationHelper;
import ru.taltalio.altair.ui.loaders.AddCommentLoader;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ErrorHandleAsyncTaskLoader;
import ru.taltalio.altair.ui.loaders.LikeLoader;
import ru.taltalio.altair.ui.loaders.ProductCommentsLoader;
import ru.taltalio.altair.ui.loaders.ProductDetailsLoader;
import ru.taltalio.altair.ui.loaders.RaffleOrderSendLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.views.productItems.ProductColorsItem;
import ru.taltalio.altair.ui.views.productItems.ProductCommentItem;
import ru.taltalio.altair.ui.views.productItems.ProductInfoItem;
import ru.taltalio.altair.ui.views.productItems.ProductLikeItem;
import ru.taltalio.altair.ui.views.productItems.ProductRaffleItem;
import ru.taltalio.altair.ui.views.productItems.ProductSizeItem;
import ru.taltalio.altair.ui.views.productItems.ProductToolBar;
import ru.taltalio.altair.ui.views.productItems.ShopItem;

/**
 * The activity is its own listener for view clicks, scroll changes, loader callbacks, image
 * selection in the pager and the results of both the authorization and registration dialogs.
 */
public class ProductItemActivity extends AppCompatActivity implements View.OnClickListener,
                                                                      OnScrollChangedCallback,
                                                                      LoaderManager.LoaderCallbacks<ResultData>,
                                                                      ViewPagerImageFragment.IImageListener,
                                                                      DialogAuthorizationFragment.OnDialogAuthorizationFragmentListener,
                                                                      DialogRegistrationFragment.OnDialogRegistrationFragmentListener {
    /**
     * Static, so it outlives the activity instance. On recreation loadData() redraws from it
     * instead of fetching again, when it holds this screen's product. It also stays shared with
     * any other instance of this screen, so onResume puts this screen's own result back.
     */
    public static ProductDetailsRes mProductDetailsRes;
    /**
     * This instance's last details result. onResume copies it back into the static field, and
     * clearData does not reset it.
     */
    private ProductDetailsRes mOwnProductDetailsRes;
    public ProductInfoItem infoView;
    public ObservableScrollView scrollView;
    public int categoryId;
    public static final int REQUEST_CODE_RAFFLE = 1000;
    /**
     * Id of the load most recently started. It is set before each initLoader or restartLoader
     * call, because the comments branch of onCreateLoader reads this field rather than its id
     * argument.
     */
    public int mLoaderId;
    private ProductInfo mProductInfo;
    /**
     * Pager page to restore. It stays -1 on a fresh start and is only used on the restore path of
     * loadData, where it is read from the saved bundle with a default of 0.
     */
    private int pos = -1;
    private ProductLikeItem likeView;
    private ProductRaffleItem raffleView;
    private ShopItem shopView;
    private ProductToolBar toolBarView;
    private TextView tvCharasteristic;
    private ProgressDialog progressDialog;
    private ProductCommentItem commentView;
    private ProductColorsItem colorsView;
    private ProductSizeItem sizeView;
    private DialogAuthorizationFragment dialog;
    private DialogRegistrationFragment dialogReg;

    /**
     * The order matters: loadPreInitData supplies mProductInfo, which loadData compares against,
     * and initUI must create the view helpers before loadData can fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_item);
        loadPreInitData(savedInstanceState);
        initUI();
        loadData(savedInstanceState);
        onScroll(-1, 0); //Для первичной смены цвета шапки
    }

    /**
     * A fresh start fetches details. A restore only redraws the static result, if it holds this
     * product, and returns the pager to the saved page.
     */
    private void loadData(Bundle savedInstanceState) {
        // A fetch happens on any fresh start, when no static result exists, or when the static
        // result belongs to a different product id than the one in the intent.
        if (savedInstanceState == null || mProductDetailsRes == null || mProductDetailsRes.getProductDetails() == null
                || mProductDetailsRes.getProductDetails().getProduct_id() != mProductInfo.getProduct_id()) {
            getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
        } else {
            if (mProductDetailsRes != null) {
                mOwnProductDetailsRes = mProductDetailsRes;
                updateProductDetailsInFragments(mProductDetailsRes);

            }
            // pos here always comes from the saved bundle, because this branch only runs when
            // savedInstanceState is not null.
            infoView.mViewPager.setCurrentItem(pos);
        }
    }

    private void loadPreInitData(Bundle savedInstanceState){
        // Details are the first load. onCreateLoader reads this id.
        mLoaderId = Constants.LOADER_PRODUCT_DETAILS;
        if (getIntent() != null) {
            // mProductInfo stays null if the intent has no "productInfo" extra, and later calls
            // such as createProductDetailLoader read its product id without a check.
            mProductInfo = (ProductInfo) getIntent().getSerializableExtra("productInfo");
            categoryId = getIntent().getIntExtra("category_id", -1);
        }
        // Restores the pager page saved by onSaveInstanceState under the same "pos" key.
        if (savedInstanceState!=null){
            pos = savedInstanceState.getInt("pos",0);
        }
        if (mProductInfo != null && mProductInfo.getTitle() != null && !TextUtils.isEmpty(mProductInfo.getTitle())) {
                setTitle(mProductInfo.getTitle());
            }
        }

    private ProductDetailsLoader createProductDetailLoader() {
        Location mLocation;
        // When no last known location is available, both coordinates stay at 200, which lies
        // outside the range of any real latitude or longitude, and are sent like that.
        double lat = 200;
        double lon = 200;
        mLocation = LocationHelper.getInstance(this).getLastLocation();
        if (mLocation != null) {
            lat = mLocation.getLatitude();
            lon = mLocation.getLongitude();
        }
        return new ProductDetailsLoader(this, mProductInfo.getProduct_id(), lat, lon);
    }

    /**
     * Any type other than "like" starts the favorite load. initLoader reuses an existing loader
     * with the same id and forceLoad then runs it again.
     */
    public void startLikeLoader(String type) {
        mLoaderId = type.equals("like") ? Constants.LOADER_PRODUCT_LIKE : Constants.LOADER_PRODUCT_FAVORITE;
        getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
    }


    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        final ErrorHandleAsyncTaskLoader loader;
        switch (id) {
            // The details case shows the shared progress dialog. It is hidden later by the
            // comments result, because a finished details load goes on to start the comments load.
            case Constants.LOADER_PRODUCT_DETAILS:
                progressDialogShow();
                loader = createProductDetailLoader();
                break;
            // If details are missing, this id falls back to a details load. Its result is still
            // handled as a comment result, because its loader id is 9.
            case Constants.LOADER_PRODUCTS_COMMENTS:
                progressDialogShow();
                if (mProductDetailsRes != null && mProductDetailsRes.getProductDetails() != null) {
                    int mProductId = mProductDetailsRes.getProductDetails().getProduct_id();
                    // The comment cache for this id is emptied before a new comments loader is
                    // built, so the new page is not mixed with earlier cached entries.
                    CacheData.getInstance().get(mLoaderId).clear();
                    loader = new ProductCommentsLoader(this, mLoaderId, mProductId, null, commentView.commentPage);
                } else {
                    loader = createProductDetailLoader();
                }
                break;
            // Like and favorite loads read the product id from the already loaded details and the
            // id of the current user. Neither shows the progress dialog.
            case Constants.LOADER_PRODUCT_LIKE:
                loader = new LikeLoader(this, mProductDetailsRes.getProductDetails().getProduct_id(), "like", TaltalioUser.loadCurrentUser().getTaltalioId());

                break;
            case Constants.LOADER_PRODUCT_FAVORITE:
                loader = new LikeLoader(this, mProductDetailsRes.getProductDetails().getProduct_id(), "favorite", TaltalioUser.loadCurrentUser().getTaltalioId());
                break;
            case Constants.LOADER_PRODUCTS_ADD_COMMENT:
                // Arguments missing from the bundle fall back to 0 for ids and -1 for the parent,
                // which matches the -1 that commentSend passes for a top-level comment.
                int productId = args.getInt("productId", 0);
                int userId = args.getInt("userId", 0);
                String comment = args.getString("comment");
                int parentId = args.getInt("parentId", -1);
                loader = new AddCommentLoader(this, productId, userId, comment, parentId);
                break;

            case Constants.LOADER_RAFFLE:
                int pId = 0, uId = 0, rId = 0;
                boolean isDel = false;

                // With no argument bundle the raffle order is sent with zero ids and as a
                // non-delete request.
                if (args != null) {
                    pId = args.getInt("productId");
                    uId = args.getInt("userId");
                    rId = args.getInt("raffleId");
                    isDel = args.getBoolean("isDelete");
                }
                progressDialogShow();
                loader = new RaffleOrderSendLoader(this, pId, uId, rId, isDel);
                break;
            // Any unknown id builds a details loader, but its result has no matching case in
            // onLoadFinished and is dropped.
            default:
                loader = createProductDetailLoader();
                break;
        }
        return loader;

    }

    /**
     * Only one dialog exists at a time: while one is showing, later calls do nothing. Any
     * exception raised while building or showing it is swallowed.
     */
    private void progressDialogShow() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Загрузка");
                progressDialog.setMessage("Идет загрузка информации...");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * The dismiss is posted with a one-second delay on a Handler bound to the calling thread's
     * looper. A load that shows the dialog again within that second reuses the same dialog, which
     * is then dismissed by the pending runnable.
     */
    private void progresDialogHide() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 1000);

    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // Results are routed by loader.getId(), so each result reaches the handler of the loader
        // that produced it.
        switch (loader.getId()) {
            case Constants.LOADER_PRODUCT_DETAILS:
                // The result is stored both in the static field and in this instance's copy before
                // the views are filled.
                mProductDetailsRes = (ProductDetailsRes) data.getResult();
                mOwnProductDetailsRes = mProductDetailsRes;
                updateProductDetailsInFragments(mProductDetailsRes);
                break;
            case Constants.LOADER_PRODUCTS_COMMENTS:
                // Only the comments and raffle results hide the dialog. Like, favorite and
                // add-comment loads never show it.
                progresDialogHide();
                commentView.finishLoadComment(loader.getId());
                break;
            case Constants.LOADER_PRODUCT_LIKE:
                likeView.invalidateLike(data);
                break;
            case Constants.LOADER_PRODUCT_FAVORITE:
                likeView.invalidateFavor(data);
                break;
            case Constants.LOADER_PRODUCTS_ADD_COMMENT:
                getAddCommentResult(data);
                break;
            case Constants.LOADER_RAFFLE:
                progresDialogHide();
                raffleResult(data);
                break;
        }

    }

    /**
     * Reads the "result" object of the JSON response. If the "result" object is missing, nothing
     * is shown, but the loader is still destroyed.
     */
    private void raffleResult(ResultData data) {
        JSONObject response = (JSONObject) data.getResult();
        JSONObject resultObj = response.optJSONObject("result");

        if (resultObj != null) {
            boolean success = resultObj.optBoolean("success", false);
            if (success) {
                String msg = resultObj.optString("msg");
                showSuccessDialog(msg);
                // A success message that contains this word is treated as leaving the raffle and
                // lowers the member count. Any other success message adds a member, passing the
                // shop's subscribed flag.
                if (msg.contains("отписали")) {
                    mProductDetailsRes.getRaffle().minusMember();
                } else {
                    mProductDetailsRes.getRaffle().addMember(mProductDetailsRes.getShop().subscribed);
                }
                raffleView.invalidateData(mProductDetailsRes.getRaffle());
            } else {
                String errorString = "";

                // Error text is built from every "msg" in the "errors" array, one per line. For
                // example, two errors "A" and "B" give "A\nB\n". Without that array, a single
                // "error" object is used instead. If neither exists, no dialog appears.
                JSONArray errors = response.optJSONArray("errors");
                if (errors != null) {
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject error = errors.optJSONObject(i);
                        String msg = error.optString("msg");
                        errorString += msg+"\n";

                    }
                    showErrorDialog(errorString);
                } else {
                    JSONObject error = response.optJSONObject("error");
                    if (error != null) {
                        String msg = error.optString("msg");
                        errorString += msg+"\n";
                        showErrorDialog(errorString);
                    }
                }

            }
        }
        // The loader is destroyed so that the next startRaffleAction creates a fresh loader with
        // the new argument bundle. initLoader on an existing id would keep the old loader and
        // ignore the new arguments.
        getSupportLoaderManager().destroyLoader(Constants.LOADER_RAFFLE);

    }

    /**
     * Success and error handling follow the same JSON layout as raffleResult. On success, comments
     * are reloaded and the input is cleared.
     */
    public void getAddCommentResult(ResultData data) {
        JSONObject response = (JSONObject) data.getResult();
        JSONObject resultObj = response.optJSONObject("result");

        if (resultObj != null) {
            boolean success = resultObj.optBoolean("success", false);
            if (success) {
                String msg = resultObj.optString("msg");
                showSuccessDialog(msg);
                // loadCommentStart uses restartLoader, so the list is fetched again and includes
                // the comment just added.
                loadCommentStart();

                commentView.clearComment();
            } else {
                String errorString = "";

                JSONArray errors = response.optJSONArray("errors");
                if (errors != null) {
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject error = errors.optJSONObject(i);
                        String msg = error.optString("msg");
                        errorString += msg+"\n";

                    }
                    showErrorDialog(errorString);
                } else {
                    JSONObject error = response.optJSONObject("error");
                    if (error != null) {
                        String msg = error.optString("msg");
                        errorString += msg+"\n";
                        showErrorDialog(errorString);
                    }
                }

            }
        }
    }

    /**
     * Shows the default message for a user who is not logged in.
     */
    public void showCheckAuthDialog() {
        showCheckAuthDialog("Вы не авторизованы в этом приложении.");
    }

    /**
     * "Да" opens the login dialog and "Нет" only closes this prompt. The message is followed by a
     * question on a new line.
     */
    public void showCheckAuthDialog(String message) {
        String errorTitle = "Ошибка авторизации";
        String errorText = message + "\nПройти авторизацию?";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDialogAuthorization();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends a top-level comment, marked by a parent id of -1. Without a logged-in user it only
     * shows the login prompt.
     */
    public void commentSend() {
        TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();
        if (taltalioUser == null) {
            showCheckAuthDialog();
        } else {
            try {
                int productId = mProductDetailsRes.getProductDetails().getProduct_id();
                int userId = taltalioUser.getTaltalioId();
                //Конвертируем строку, чтобы она читалась на сервере
                byte[] bytes = commentView.getCommentText().getBytes();
                String comment = URLEncoder.encode(new String(bytes, "UTF-8"), "UTF-8");
                commentView.clickCommentSend(productId, userId, comment, -1);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Sends a reply under the given parent comment. Here a NullPointerException is ignored without
     * any log.
     */
    public void commentSend(int parentId) {
        TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();
        if (taltalioUser == null) {
            showCheckAuthDialog();
        } else {
            try {
                int productId = mProductDetailsRes.getProductDetails().getProduct_id();
                int userId = taltalioUser.getTaltalioId();
                // The reply text is URL-encoded the same way as a normal comment.
                String comment = URLEncoder.encode(commentView.getCommentText(), "UTF-8");
                commentView.clickCommentSend(productId, userId, comment, parentId);
            } catch (NullPointerException ignor) {
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * A single neutral "ОК" button closes the dialog. The given text is shown as it is.
     */
    public void showErrorDialog(String errorText) {

        String errorTitle = "Ошибка данных";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Same layout as showErrorDialog, but with a success title.
     */
    public void showSuccessDialog(String successText) {

        String errorTitle = "Действие выполнено";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setTitle(errorTitle);
        builder.setMessage(successText);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Null input changes nothing. Raffle visibility depends only on whether a raffle is present,
     * even when the product details inside the result are null.
     */
    private void updateProductDetailsInFragments(ProductDetailsRes productDetailsRes) {
        if (productDetailsRes != null) {

            ProductDetails productDetails = productDetailsRes.getProductDetails();
            if (productDetailsRes.getRaffle() == null) {
                raffleView.setVisibility(View.GONE);
            } else {
                raffleView.setVisibility(View.VISIBLE);
                raffleView.loadData(productDetailsRes.getRaffle());
            }
            if (productDetails != null) {
                infoView.loadData(productDetails);
                shopView.loadData(productDetailsRes.getShop());
                // Comments are only prepared here. The actual fetch starts in loadCommentStart at
                // the end of this method.
                commentView.preLoadData();
                colorsView.loadData(productDetails);
                sizeView.loadData(productDetails);
                likeView.loadData(productDetails);
                showCharacteristicData(productDetails);
            } else {
                Log.e("Pager height", "ProductDetails null");
            }
            // The comment load starts even when details are null. In that case onCreateLoader
            // falls back to building a details loader.
            loadCommentStart();
        }


    }

    /**
     * mLoaderId is set first because onCreateLoader uses it for the cache key and the comments
     * loader. restartLoader drops any earlier comments loader, so the current comment page is read
     * again.
     */
    private void loadCommentStart() {
        mLoaderId = Constants.LOADER_PRODUCTS_COMMENTS;
        getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();

    }

    private void showCharacteristicData(ProductDetails productDetails) {
        // The characteristic text is rendered as HTML. Without it, the whole parameters block is
        // hidden instead of being shown empty.
        if (productDetails.getCharacteristic() != null) {

            tvCharasteristic.setText(Html.fromHtml(productDetails.getCharacteristic()));
        } else {
            findViewById(R.id.pi_inc_params).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState!=null){
            // Stores the current pager page, which loadPreInitData reads back into pos.
            outState.putInt("pos",infoView.mViewPager.getCurrentItem());
        }
    }


    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // Dismisses immediately, without the one-second delay.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


    }


    /**
     * Each helper wraps one included layout block. This must run after setContentView, and before
     * anything that fills or hides these blocks.
     */
    private void initUI() {
        infoView = new ProductInfoItem(this, findViewById(R.id.pi_inc_info));
        likeView = new ProductLikeItem(findViewById(R.id.pi_inc_like), this);
        raffleView = new ProductRaffleItem(findViewById(R.id.pi_inc_action));
        // The raffle block stays hidden until a details result that includes a raffle arrives.
        raffleView.setVisibility(View.GONE);
        colorsView = new ProductColorsItem(this, findViewById(R.id.pi_inc_colors));
        sizeView = new ProductSizeItem(this, findViewById(R.id.pi_inc_sizes));
        shopView = new ShopItem(this, findViewById(R.id.pi_inc_shop));
        tvCharasteristic = (TextView) findViewById(R.id.pi_inc_params).findViewById(R.id.tvPiCharastiristic);
        commentView = new ProductCommentItem(this, findViewById(R.id.pi_inc_comments));
        toolBarView = new ProductToolBar(this);
    }

    @Override
    public void onImageSelect() {
        // Opens the viewer with the static result, so details must already be loaded.
        openImageViewer(mProductDetailsRes);
    }

    /**
     * The parameter shadows the static field of the same name. The list of full images and the
     * product title are passed as extras.
     */
    private void openImageViewer(ProductDetailsRes mProductDetailsRes) {
        Intent intent = new Intent(this, ImagesViewPagerActivity.class);
        intent.putStringArrayListExtra("images", (ArrayList) mProductDetailsRes.getProductDetails().getFullImages());
        intent.putExtra("title", mProductInfo.getTitle());
        startActivity(intent);
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 2);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_item, menu);
        final MenuItem itemLike = menu.findItem(R.id.action_like);
        final MenuItem itemFavor = menu.findItem(R.id.action_favor);
        // The like helper receives both menu items so it can show the like and favorite state in
        // the action bar.
        likeView.setMenuItems(itemLike, itemFavor);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home acts as back. For every item, including handled ones, the superclass result is
            // returned.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_like:
                likeView.likeClick();
                break;
            case R.id.action_favor:
                likeView.favorClick();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtPiActionInfo:
                startRaffleActivityInfo();
                break;

            case R.id.btPiActionWin:
                startRaffleActivity("full");
                break;
            case R.id.llShowAllComment:
                commentView.actionComments();
                break;
            case R.id.rlCreateComment:
                commentSend();
                break;
            // Like and favorite can each be triggered both by the row and by its checkbox, and
            // both paths lead to the same handler.
            case R.id.rlPiLikefavLike:
                likeView.likeClick();
                break;
            case R.id.cbPILike:
                likeView.likeClick();
                break;
            case R.id.rlPiLikefavFavor:
                likeView.favorClick();
                break;
            case R.id.cbPIFavor:
                likeView.favorClick();
                break;
            case R.id.ll_pi_shops_call:
                // Both shop actions get the static result, which they need for the shop data.
                shopView.clickShopCall(mProductDetailsRes);
                break;

            case R.id.ll_pi_shops_goto:
                shopView.clickShopShow(mProductDetailsRes);
                break;
        }
    }

    /**
     * Opens the raffle screen in "info" mode with the remaining time, the raffle, the shop and the
     * product id. The result comes back under REQUEST_CODE_RAFFLE.
     */
    private void startRaffleActivityInfo() {

        Intent raffleIntent = new Intent(this, RaffleActivity.class);
        raffleIntent.putExtra("time", raffleView.getTimeRemining());
        raffleIntent.putExtra("raffle", mProductDetailsRes.getRaffle());
        raffleIntent.putExtra("shop", mProductDetailsRes.getShop());
        raffleIntent.putExtra("action", "info");
        raffleIntent.putExtra("product", mProductDetailsRes.getProduct().getProduct_id());
        startActivityForResult(raffleIntent, REQUEST_CODE_RAFFLE);
    }

    private void startRaffleActivity(String action) {
        // When the shop is subscribed, the order is toggled directly: if the user already has a
        // bid it is withdrawn, otherwise one is placed. The action argument is only used on the
        // other path.
        if (mProductDetailsRes.getShop().subscribed) {
            if (mProductDetailsRes.getRaffle().isMyBid) {
                startRaffleAction(true);
            } else {
                startRaffleAction(false);
            }
        } else {
            TaltalioUser user = TaltalioUser.loadCurrentUser();
            // A missing user, or a user id of -1, counts as not logged in and opens the login
            // dialog instead of the raffle screen.
            if (user == null || user.getTaltalioId() == -1) {
                startDialogAuthorization();
            } else {
                Intent raffleIntent = new Intent(this, RaffleActivity.class);
                raffleIntent.putExtra("time", raffleView.getTimeRemining());
                raffleIntent.putExtra("raffle", mProductDetailsRes.getRaffle());
                raffleIntent.putExtra("shop", mProductDetailsRes.getShop());
                raffleIntent.putExtra("action", action);
                raffleIntent.putExtra("product", mProductDetailsRes.getProduct().getProduct_id());
                startActivityForResult(raffleIntent, REQUEST_CODE_RAFFLE);
            }
        }
    }

    private void startRaffleAction(boolean isDeleteOrder) {
        TaltalioUser user = TaltalioUser.loadCurrentUser();
        if (user != null) {
            int userId = user.getTaltalioId();
            // The bundle carries the four keys that the raffle case of onCreateLoader reads. The
            // raffle id is narrowed to int.
            Bundle params = new Bundle(4);
            params.putInt("productId", mProductDetailsRes.getProduct().getProduct_id());
            params.putInt("userId", userId);
            params.putInt("raffleId", (int) mProductDetailsRes.getRaffle().getRaffleId());
            params.putBoolean("isDelete", isDeleteOrder);
            // Set before initLoader so mLoaderId reflects the raffle order load.
            mLoaderId = Constants.LOADER_RAFFLE;
            getSupportLoaderManager().initLoader(Constants.LOADER_RAFFLE, params, this).forceLoad();
        } else {
            showErrorDialog("Вы не авторизованы");
        }
    }


    /**
     * The first argument is not used. Only the scroll position sets the ratio.
     */
    @Override
    public void onScroll(int l, int scrollPosition) {
        // Height of the image minus the height of the action bar
        try {

            int headerHeight = infoView.mViewPager.getHeight() - toolBarView.mToolbar.getHeight();
            float ratio = 0;
            if (scrollPosition > 0 && headerHeight > 0) {
                // The ratio is the scroll offset, clamped to the header height, divided by that
                // height. For example, a 600 px pager and a 100 px toolbar give a header of 500. A
                // scroll of 250 gives 0.5, and a scroll of 800 is clamped to 1.0. A scroll of 0 or
                // less, or a header that is not yet laid out, gives 0.
                ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
            }

            toolBarView.updateActionBarTransparency(ratio);
            toolBarView.updateStatusBarColor(ratio);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startDialogAuthorization() {
        dialog = new DialogAuthorizationFragment();
        dialog.show(getSupportFragmentManager(), "dialog_auth");
    }

    /**
     * Fills the login dialog that is already open with the given credentials. This requires that
     * startDialogAuthorization() created it earlier, since dialog is not checked here.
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
     * Empties every view helper and the static result. The instance copy is kept, so onResume can
     * still put it back.
     */
    private void clearData() {
        colorsView.clearData();
        commentView.clearData();
        infoView.clearData();
        likeView.clearData();
        raffleView.clearData();
        sizeView.clearData();
        shopView.clearData();
        mProductDetailsRes = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts this screen's own result back into the shared static field, in case another
        // instance has replaced it meanwhile.
        if (mOwnProductDetailsRes != null) {
            mProductDetailsRes = mOwnProductDetailsRes;
        }
        // Any failure here, for example when no result has arrived yet, is ignored.
        try {
            raffleView.invalidateData(mProductDetailsRes.getRaffle());
        } catch (Exception e) {

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the pager's drawing cache while the screen is not visible.
        infoView.mViewPager.destroyDrawingCache();
    }

    @Override
    protected void onDestroy() {
        // A dialog still shown is dismissed with its window, before the delayed dismiss runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }


    @Override
    public void onAuthorizationResult(String value) {
        // The two checks are independent: a value that contains both words triggers both actions.
        if (value.contains("Registration")) {
            startDialogRegistartion();
        }
        if (value.contains("Success")) {
            Toast.makeText(this, "Авторизация пройдена", Toast.LENGTH_LONG).show();
            clearData();
            mLoaderId = Constants.LOADER_PRODUCT_DETAILS;
            // The details loader is destroyed before initLoader, so that a new loader is built,
            // which reads the current location and sends the request again for the newly logged-in
            // user.
            getSupportLoaderManager().destroyLoader(mLoaderId);
            getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
            // The login dialog is dismissed through a message posted to this thread's looper. So
            // it closes on a later pass of the loop, not inside this callback.
            android.os.Handler handler = new android.os.Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 1) {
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
            // Takes the text between the first "[" and the last "]" and splits it at the first
            // comma only. For example, "Success[login,pa,ss]" gives "login" and "pa,ss".
            String[] paramsLP = result.substring(result.indexOf("[") + 1, result.lastIndexOf("]")).split(",", 2);
            android.os.Handler handler = new android.os.Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 1) {
                        dialogReg.dismiss();

                    }
                }
            };
            handler.sendEmptyMessage(1);
            // The login fields are filled at once, before the posted message dismisses the
            // registration dialog.
            startDialogAuthorization(paramsLP[0], paramsLP[1]);


        }


    }
}
