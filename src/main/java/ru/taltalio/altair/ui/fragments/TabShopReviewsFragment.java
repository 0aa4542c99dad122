/*
 * Shows a shop's reviews split into good, neutral and bad tabs, and lets a logged-in user post a
 * new review. loadReviews stores the shop, clears the three lists and restarts a ShopReviewsLoader
 * at page 0. onLoadFinished appends each page's reviews to the list matching its rating and, while
 * the server reports has_next, asks for the next page through loadNextPage; after the last page it
 * fills the counters and draws the selected tab with updateListReviews. SendReviewTask posts a
 * review on a background thread and then reloads all pages. The host activity must implement
 * ITabShopReviewsFragment, and a shop must be given to loadReviews before any loader or send needs
 * shop.id.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.ReviewShop;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.loaders.ShopReviewsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.views.ShopReviewLayout;
import ru.taltalio.altair.ui.views.transformation.RoundedTransformation;

/**
 * Отзывы о магазине
 */
public class TabShopReviewsFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {

    // holders
    static class HolderReviews {
        /**
         * Filled once per onCreateView from the inflated layout. root through divider cover the
         * header count, the three rating tabs with their counters, and the list area with its
         * show-all button.
         */
        public LinearLayout root;
        public TextView count;
        public LinearLayout tabGood;
        public TextView titleGood;
        public TextView countGood;
        public LinearLayout tabNeutral;
        public TextView titleNeutral;
        public TextView countNeutral;
        public LinearLayout tabBad;
        public TextView titleBad;
        public TextView countBad;
        public LinearLayout reviews;
        public LinearLayout showAll;
        public ImageView divider;

        /**
         * type and its three rows hold the rating radio buttons of the send form; they stay hidden
         * until the form is expanded.
         */
        public LinearLayout type;
        public LinearLayout typeGood;
        public RadioButton radioGood;
        public LinearLayout typeNeutral;
        public RadioButton radioNeutral;
        public LinearLayout typeBad;
        public RadioButton radioBad;

        /**
         * content wraps the avatar and text input of the send form and is shown or hidden together
         * with type.
         */
        public LinearLayout content;
        public ImageView avatar;
        public EditText text;

        /**
         * send is both the control that expands the form and, once it is expanded, the control
         * that submits it.
         */
        public LinearLayout send;

    }

    /**
     * Groups the views of a status area: a progress indicator, a result message and a repeat
     * control.
     */
    static class HolderState {
        public RelativeLayout state;
        public ProgressBar progress;
        public TextView result;
        public TextView repeat;
    }

    // UI views
    private ObservableScrollView scroll;
    /**
     * The holders outlive the view and are refilled each time onCreateView inflates a new layout.
     */
    private HolderReviews holderReviews = new HolderReviews();
    private HolderState holderState = new HolderState();

    /**
     * Текущий магазин
     */
    private Shops shop;
    /**
     * Read from the arguments in onCreate; it is an empty string when the fragment has no
     * arguments.
     */
    private String login;

    /**
     * Отзывы
     */
    List<ReviewShop> reviewGood = new ArrayList<ReviewShop>();
    /**
     * The lists gather reviews across all pages of one load. Only loadReviews and reloadData clear
     * them, so each page that loadNextPage fetches is appended.
     */
    List<ReviewShop> reviewNeutral = new ArrayList<ReviewShop>();
    List<ReviewShop> reviewBad = new ArrayList<ReviewShop>();
    /**
     * Records, per tab, whether show-all was pressed; showAll sets it to true and nothing resets
     * it, so a tab stays expanded for the fragment's life.
     */
    private boolean isExpandedGood;
    private boolean isExpandedNeutral;
    private boolean isExpandedBad;
    /**
     * Selected tab: 0 good, 1 neutral, 2 bad. It drives both the tab colours and which list
     * updateListReviews draws.
     */
    private int reviewTypeView;
    /**
     * Whether the send form is open. Tab switches, finished sends and a missing user all reset it
     * to false.
     */
    private boolean isExpandedSendReview;
    /**
     * Selected rating for a new review, using the same 0/1/2 scheme as the tabs. Its default of 0
     * means good is checked first.
     */
    private int currentRadio;

    // loader
    private int loaderId;
    /**
     * Zero-based page passed to ShopReviewsLoader; onLoadFinished overwrites it with the page
     * number the server returns.
     */
    private int page;
    /**
     * Copied from has_next; while true, onLoadFinished chains another load instead of drawing.
     */
    private boolean hasNext;
    /**
     * The server's total; the header shows it, while the tab counters show the sizes of the local
     * lists.
     */
    private int reviewCount;

    /**
     * Host callbacks, set in onAttach and used for progress, state messages, content display and
     * counters.
     */
    private ITabShopReviewsFragment iTabShopReviewsFragment;

    // TASKS
    public class SendReviewTask extends AsyncTask<Void, Void, Response<JSONObject>> {
        Context context;
        int shopId;
        String review;
        String rating;
        /**
         * Message of the exception caught on the background thread; onPostExecute shows it when
         * the result is null.
         */
        String error;

        SendReviewTask(Context context, int shopId, String review, String rating) {
            this.context = context;
            this.shopId = shopId;
            this.review = review;
            this.rating = rating;
        }

        @Override
        protected Response<JSONObject> doInBackground(Void... params) {
            // Stays null when the request throws, which tells onPostExecute the send failed.
            Response<JSONObject> result = null;
            try {
                // The send click handler starts this task only after loadCurrentUser returned a
                // user, so the Taltalio id is read from the current user here.
                result = HttpHelper.sendReview(getActivity(), shopId, TaltalioUser.loadCurrentUser().getTaltalioId(), review, rating);
            } catch (ExecutionException e) {
                e.printStackTrace();
                error = e.getMessage();
            } catch (InterruptedException e) {
                e.printStackTrace();
                error = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A disabled view gets no clicks, so taps made during the request cannot start a
            // second send.
            holderReviews.send.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Response<JSONObject> result) {
            super.onPostExecute(result);
            // result is null when the request failed in doInBackground
            if (result != null) {
                try {
                    // Expects result.result to hold a nested "result" object with a boolean
                    // "success" and, on success, a "msg" string. A missing key throws
                    // JSONException, which is reported through showState.
                    JSONObject jo = result.result.getJSONObject("result");
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        String msg = result.result.getJSONObject("result").getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Ошибка при попытке оставить отзыв", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    iTabShopReviewsFragment.showState(e.getMessage());
                }
            } else {
                // The request's error, kept by doInBackground, is shown here on the main thread.
                iTabShopReviewsFragment.showState(error);
            }

            // Whatever the outcome, the form is closed, its text cleared and the send control
            // re-enabled.
            isExpandedSendReview = false;
            holderReviews.text.setText("");
            holderReviews.send.setEnabled(true);
            // A fragment left while the review was sent has no activity to reload through.
            if (getActivity() != null) {
                // loadReviews(null) keeps the current shop and refetches every page from 0, so the
                // new review shows after the host's progress indicator.
                iTabShopReviewsFragment.showProgress();
                loadReviews(null);
            }
        }
    }

    /**
     * Вернуть новый фрагмент
     */
    public static TabShopReviewsFragment newInstance(String login) {

        // Stored under "login", the key onCreate reads back.
        Bundle args = new Bundle();
        args.putString("login", login);

        // create fragment
        TabShopReviewsFragment fragment = new TabShopReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the callback interface. Otherwise the cast failure is
            // rethrown with a message naming the interface, and attaching fails.
            iTabShopReviewsFragment = (ITabShopReviewsFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + ITabShopReviewsFragment.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            login = args.getString("login");
        } else {
            login = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Asks the host to collapse its header every time the view is recreated.
        iTabShopReviewsFragment.setHeaderToZero();

        // The layout's root is the ObservableScrollView, so every lookup below searches within it.
        scroll = (ObservableScrollView) inflater.inflate(R.layout.fragment_tab_shop_reviews1, container, false);

        holderReviews.root = (LinearLayout) scroll.findViewById(R.id.rootReviews);
        holderReviews.count = (TextView) scroll.findViewById(R.id.reviewsCount);
        holderReviews.tabGood = (LinearLayout) scroll.findViewById(R.id.tabReviewsGood);
        holderReviews.titleGood = (TextView) scroll.findViewById(R.id.titleGood);
        holderReviews.countGood = (TextView) scroll.findViewById(R.id.countGood);
        holderReviews.tabNeutral = (LinearLayout) scroll.findViewById(R.id.tabReviewsNeutral);
        holderReviews.titleNeutral = (TextView) scroll.findViewById(R.id.titleNeutral);
        holderReviews.countNeutral = (TextView) scroll.findViewById(R.id.countNeutral);
        holderReviews.tabBad = (LinearLayout) scroll.findViewById(R.id.tabReviewsBad);
        holderReviews.titleBad = (TextView) scroll.findViewById(R.id.titleBad);
        holderReviews.countBad = (TextView) scroll.findViewById(R.id.countBad);
        holderReviews.reviews = (LinearLayout) scroll.findViewById(R.id.reviews);
        holderReviews.showAll = (LinearLayout) scroll.findViewById(R.id.showAll);
        holderReviews.divider = (ImageView) scroll.findViewById(R.id.divider);

        holderReviews.type = (LinearLayout) scroll.findViewById(R.id.reviewType);
        holderReviews.typeGood = (LinearLayout) scroll.findViewById(R.id.good);
        holderReviews.radioGood = (RadioButton) scroll.findViewById(R.id.radioGood);
        holderReviews.typeNeutral = (LinearLayout) scroll.findViewById(R.id.neutral);
        holderReviews.radioNeutral = (RadioButton) scroll.findViewById(R.id.radioNeutral);
        holderReviews.typeBad = (LinearLayout) scroll.findViewById(R.id.bad);
        holderReviews.radioBad = (RadioButton) scroll.findViewById(R.id.radioBad);

        holderReviews.content = (LinearLayout) scroll.findViewById(R.id.content);
        holderReviews.avatar = (ImageView) scroll.findViewById(R.id.avatar);
        holderReviews.text = (EditText) scroll.findViewById(R.id.reviewText);

        holderReviews.send = (LinearLayout) scroll.findViewById(R.id.send);

        // Each tab click sets the selected type, recolours the tabs (which also closes the send
        // form) and redraws the list from the loaded data without a new request.
        holderReviews.tabGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 0;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        holderReviews.tabNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 1;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        holderReviews.tabBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 2;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        // Expands the current tab so that all its reviews are listed.
        holderReviews.showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll();
            }
        });

        // First tap opens the form, second tap submits it, and without a user the host is asked to
        // authorise instead.
        holderReviews.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TaltalioUser.loadCurrentUser() == null) {
                    // Авторизоваться
                    iTabShopReviewsFragment.needAuthorization();
                } else {

                    // Пользователь авторизован, можно оставлять отзывы
                    if (!isExpandedSendReview) {
                        // The form is opened here; updateListReviews then sees
                        // isExpandedSendReview true, loads the user's avatar, focuses the input
                        // and shows the keyboard.
                        holderReviews.type.setVisibility(View.VISIBLE);
                        holderReviews.content.setVisibility(View.VISIBLE);
                        isExpandedSendReview = true;
                        updateListReviews();
                    } else {
                        // Second tap while the form is open: validate and submit.
                        String text = holderReviews.text.getText().toString();

                        // Only an exactly empty string is rejected; text made only of spaces
                        // passes.
                        if (text.equals("")) {
                            holderReviews.text.setError("Отзыв не должен быть пустым");
                        } else {
                            // скрываем клавиатуру
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard before the request starts.
                            imm.hideSoftInputFromWindow(holderReviews.content.getWindowToken(), 0);

                            // отправляем отзыв
                            String rating = "neutral";

                            // Maps the radio to the rating string: 0 gives "good", 2 gives "bad",
                            // and any other value keeps "neutral".
                            if (currentRadio == 0) {
                                rating = "good";
                            } else if (currentRadio == 2) {
                                rating = "bad";
                            }

                            // shop.id needs shop to have been set by an earlier loadReviews(shop).
                            SendReviewTask task = new SendReviewTask(getActivity(), shop.id, text, rating);
                            task.execute();

                        }
                    }
                }
            }
        });

        // Each radio handler sets currentRadio and lets updateRadio uncheck the other two, so
        // exactly one stays checked.
        holderReviews.radioGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 0;
                updateRadio();
            }
        });

        holderReviews.radioNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 1;
                updateRadio();
            }
        });

        holderReviews.radioBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 2;
                updateRadio();
            }
        });

        // Applies currentRadio, the default 0 or a value kept from an earlier view of this
        // instance, to the freshly inflated buttons.
        updateRadio();

        // A recreated view always starts on the good tab with the send form closed.
        reviewTypeView = 0;
        updateReviewTypeViews();


        return scroll;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the shop info is requested here, with fromCacheOnly true. Reviews start loading
        // when loadReviews receives the shop.
        iTabShopReviewsFragment.showProgress();
        iTabShopReviewsFragment.setTitleCurrentShop();
        iTabShopReviewsFragment.loadShopInfo(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scroll events reach the activity only when it implements the scroll callbacks.
        if (getActivity() instanceof ObservableScrollViewCallbacks) {
            scroll.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        }
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {

        Loader<ResultData> ldr = null;
        switch (id) {
            // Id 29 produces no loader.
            case 29:
                break;
            case Constants.LOADER_TABSHOP_REVIEWS:
                // отзывы о магазине
                ldr = new ShopReviewsLoader(getActivity(), shop.id, page);
                break;
        }
        return ldr;
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {

        switch (loader.getId()) {
            case 29:
            default:
                break;
            case Constants.LOADER_TABSHOP_REVIEWS: {

                if (data.errorResult != null) {
                    // A loader error is shown with its code. The lists are left as they were and
                    // no further page is requested.
                    iTabShopReviewsFragment.showState(data.errorResult.msg + " Код: " + data.errorResult.code);
                } else {

                    try {
                        // Expected shape: an object "result" holding "has_next", "page", "count"
                        // and a "reviews" array. Any missing field throws JSONException.
                        JSONObject jo = ((JSONObject) data.getResult()).getJSONObject("result");

                        hasNext = jo.getBoolean("has_next");
                        // The server's page replaces the local one, so loadNextPage counts on from
                        // it. For example, a response with page 0 and has_next true leads to a
                        // request for page 1.
                        page = jo.getInt("page");
                        reviewCount = jo.getInt("count");

                        JSONArray ja = jo.getJSONArray("reviews");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonReview = ja.getJSONObject(i);
                            ReviewShop review = new ReviewShop();
                            review.id = jsonReview.getInt("id");
                            review.content = jsonReview.getString("content");
                            review.author = jsonReview.getString("author");
                            // Seconds since the epoch; updateListReviews converts them to
                            // milliseconds.
                            review.time = jsonReview.getInt("time");
                            review.image = jsonReview.getString("image");
                            review.rating = jsonReview.getString("rating");

                            // A review whose rating is not one of these three strings is dropped
                            // and shows in no tab.
                            if (review.rating.equals("good")) {
                                reviewGood.add(review);
                            } else if (review.rating.equals("neutral")) {
                                reviewNeutral.add(review);
                            } else if (review.rating.equals("bad")) {
                                reviewBad.add(review);
                            }
                        }

                        // Pages load back to back until has_next is false, and the screen is
                        // updated only after the last one. Three pages mean three loads and one
                        // redraw.
                        if (hasNext) {
                            loadNextPage();
                        } else {
                            // Counter example: 5 good, 2 neutral and 1 bad review give "+5", "2"
                            // and "-1", while the header shows the server's total count.
                            holderReviews.count.setText("Отзывы о магазине " + reviewCount);
                            holderReviews.countGood.setText("+" + reviewGood.size());
                            holderReviews.countNeutral.setText("" + reviewNeutral.size());
                            holderReviews.countBad.setText("-" + reviewBad.size());

                            updateListReviews();
                            iTabShopReviewsFragment.updateReviewsCount(reviewGood.size(), reviewNeutral.size(), reviewBad.size());
                        }

                    } catch (JSONException e) {
                        // If parsing fails partway through a page, reviews parsed before the error
                        // stay in the lists and no further page is requested.
                        e.printStackTrace();
                        iTabShopReviewsFragment.showState(e.getMessage());
                    }
                }

            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    /**
     * Загрузка отзывов
     */
    public void loadReviews(Shops shop) {
        // A null shop keeps the previous one; this is how SendReviewTask reloads the current shop.
        if (shop != null) {
            this.shop = shop;
        }
        loaderId = Constants.LOADER_TABSHOP_REVIEWS;
        // The page is reset and the lists cleared before restarting, because onLoadFinished only
        // appends.
        page = 0;

        reviewGood.clear();
        reviewNeutral.clear();
        reviewBad.clear();

        // restartLoader replaces any running loader, and forceLoad starts it at once.
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Перезагрузить данные
     */
    public void reloadData() {
        // Same as loadReviews but keeps the current shop and loaderId; it depends on loaderId set
        // by an earlier loadReviews or loadNextPage.
        page = 0;

        reviewGood.clear();
        reviewNeutral.clear();
        reviewBad.clear();

        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();

    }

    /**
     * Подгрузить следующую страницу отзывов
     */
    public void loadNextPage() {
        loaderId = Constants.LOADER_TABSHOP_REVIEWS;
        // Increments the page number the server returned last.
        page++;

        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Установка выбранного radiobutton
     */
    public void updateRadio() {
        // All three are cleared first, so only the button matching currentRadio ends up checked.
        holderReviews.radioGood.setChecked(false);
        holderReviews.radioNeutral.setChecked(false);
        holderReviews.radioBad.setChecked(false);

        if (currentRadio == 0) {
            holderReviews.radioGood.setChecked(true);
        } else if (currentRadio == 1) {
            holderReviews.radioNeutral.setChecked(true);
        } else if (currentRadio == 2) {
            holderReviews.radioBad.setChecked(true);
        }
    }

    /**
     * Показать таб выбранного типа отзывов
     */
    public void updateReviewTypeViews() {

        // Switching tabs always closes the send form.
        isExpandedSendReview = false;
        holderReviews.type.setVisibility(View.GONE);
        holderReviews.content.setVisibility(View.GONE);

        // The selected tab gets the primary background and white text. Unselected tabs get a white
        // background, a black title and their own counter colour: green for good, black for
        // neutral, red for bad.
        if (reviewTypeView == 0) {
            holderReviews.tabGood.setBackgroundResource(R.color.primary);
            holderReviews.titleGood.setTextColor(getResources().getColor(R.color.white));
            holderReviews.countGood.setTextColor(getResources().getColor(R.color.white));

            holderReviews.tabNeutral.setBackgroundResource(R.color.white);
            holderReviews.titleNeutral.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countNeutral.setTextColor(getResources().getColor(R.color.black));

            holderReviews.tabBad.setBackgroundResource(R.color.white);
            holderReviews.titleBad.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countBad.setTextColor(getResources().getColor(R.color.red));
        } else if (reviewTypeView == 1) {
            holderReviews.tabGood.setBackgroundResource(R.color.white);
            holderReviews.titleGood.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countGood.setTextColor(getResources().getColor(R.color.pi_green));

            holderReviews.tabNeutral.setBackgroundResource(R.color.primary);
            holderReviews.titleNeutral.setTextColor(getResources().getColor(R.color.white));
            holderReviews.countNeutral.setTextColor(getResources().getColor(R.color.white));

            holderReviews.tabBad.setBackgroundResource(R.color.white);
            holderReviews.titleBad.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countBad.setTextColor(getResources().getColor(R.color.red));
        } else if (reviewTypeView == 2) {
            holderReviews.tabGood.setBackgroundResource(R.color.white);
            holderReviews.titleGood.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countGood.setTextColor(getResources().getColor(R.color.pi_green));

            holderReviews.tabNeutral.setBackgroundResource(R.color.white);
            holderReviews.titleNeutral.setTextColor(getResources().getColor(R.color.black));
            holderReviews.countNeutral.setTextColor(getResources().getColor(R.color.black));

            holderReviews.tabBad.setBackgroundResource(R.color.primary);
            holderReviews.titleBad.setTextColor(getResources().getColor(R.color.white));
            holderReviews.countBad.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Обновить список отзывов, настройки отображения отзывов
     */
    public void updateListReviews() {

        // Defaults to the good list, which covers reviewTypeView 0 and any unexpected value.
        List<ReviewShop> currentListReviews = reviewGood;
        boolean isExpanded = isExpandedGood;

        if (reviewTypeView == 1) {
            currentListReviews = reviewNeutral;
            isExpanded = isExpandedNeutral;
        } else if (reviewTypeView == 2) {
            currentListReviews = reviewBad;
            isExpanded = isExpandedBad;
        }

        // The list is rebuilt from scratch on every call.
        holderReviews.reviews.removeAllViews();

        holderReviews.reviews.setVisibility(View.VISIBLE);
        holderReviews.showAll.setVisibility(View.VISIBLE);
        holderReviews.divider.setVisibility(View.VISIBLE);

        // Empty list: hide the list, show-all and divider. Fewer than 3 reviews: everything fits,
        // so show-all and divider are hidden.
        if (currentListReviews.size() == 0) {
            holderReviews.reviews.setVisibility(View.GONE);
            holderReviews.showAll.setVisibility(View.GONE);
            holderReviews.divider.setVisibility(View.GONE);
        } else if (currentListReviews.size() < 3) {
            holderReviews.showAll.setVisibility(View.GONE);
            holderReviews.divider.setVisibility(View.GONE);
        }

        // An expanded tab already lists everything, so show-all is hidden.
        if (isExpanded) {
            holderReviews.showAll.setVisibility(View.GONE);
        }

        holderReviews.divider.setVisibility(View.GONE);

        // A collapsed tab lists at most three reviews. With 5 reviews the loop adds indexes 0, 1
        // and 2 and then stops, and show-all stays visible.
        for (int i = 0; i < currentListReviews.size(); i++) {
            ReviewShop review = currentListReviews.get(i);

            ShopReviewLayout rl = new ShopReviewLayout(getActivity());

            // Picasso loads the author image asynchronously and shows site_user if it fails,
            // cropped and rounded to comment_img_size.
            Picasso
                    .with(getActivity())
                    .load(review.image)
                    .error(R.drawable.site_user)
                    .transform(new RoundedTransformation((int) getActivity().getResources().getDimension(R.dimen.comment_img_size), 1))
                    .resizeDimen(R.dimen.comment_img_size, R.dimen.comment_img_size)
                    .centerCrop()
                    .into(rl.image);

            long time = review.time;
            // Converts seconds to milliseconds in long arithmetic, so 1500000000 becomes
            // 1500000000000 without int overflow.
            long ntime = time * 1000;

            // Formats a numeric date with the year, following the device locale.
            String fullDate = DateUtils.formatDateTime(getActivity(), ntime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
            rl.date.setText(fullDate);

            rl.content.setText(review.content);
            rl.author.setText(review.author);
            rl.id = review.id;

            holderReviews.reviews.addView(rl);

            if (i >= 2 && !isExpanded) {
                break;
            }
        }

        // The form is visible only for a logged-in user who has opened it; it then shows their
        // avatar, focuses the input and implicitly requests the keyboard.
        if (TaltalioUser.loadCurrentUser() != null) {
            if (isExpandedSendReview) {
                holderReviews.type.setVisibility(View.VISIBLE);
                holderReviews.content.setVisibility(View.VISIBLE);


                Picasso
                        .with(getActivity())
                        .load(TaltalioUser.loadCurrentUser().getIcon())
                        .error(R.drawable.site_user)
                        .transform(new RoundedTransformation((int) getActivity().getResources().getDimension(R.dimen.comment_img_size), 1))
                        .resizeDimen(R.dimen.comment_img_size, R.dimen.comment_img_size)
                        .centerCrop()
                        .into(holderReviews.avatar);

                holderReviews.content.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holderReviews.content, InputMethodManager.SHOW_IMPLICIT);
            } else {
                holderReviews.type.setVisibility(View.GONE);
                holderReviews.content.setVisibility(View.GONE);
            }
        } else {
            // Without a user, the form is forced closed and its flag cleared.
            holderReviews.type.setVisibility(View.GONE);
            holderReviews.content.setVisibility(View.GONE);

            isExpandedSendReview = false;
        }



        // Tells the host to show content on every redraw, including plain tab switches.
        iTabShopReviewsFragment.showContent();
    }

    /**
     * Показать все отзывы
     */
    public void showAll() {

        // Expands only the current tab; the other tabs keep their own state.
        if (reviewTypeView == 0) {
            isExpandedGood = true;
        } else if (reviewTypeView == 1) {
            isExpandedNeutral = true;
        } else if (reviewTypeView == 2) {
            isExpandedBad = true;
        }

        updateListReviews();
    }

    //-- callback interface

    /**
     * Интерфейс коммуникации с родительской активити
     */
    public interface ITabShopReviewsFragment {

        /**
         * Вызов метода для скрытия header
         */
        void setHeaderToZero();

        /**
         * Установка данных текущего магазина в текущий заголовок
         */
        void setTitleCurrentShop();

        /**
         * Загрузка данных по текущему магазину
         */
        void loadShopInfo(boolean fromCacheOnly);

        /**
         * Показать состояние
         */
        void showState(String message);

        /**
         * Показать прогресс загрузки
         */
        void showProgress();

        /**
         * Скрыть состояние
         */
        void showContent();

        /**
         * Обновить данные по магазину
         */
        void updateShop(Shops shop);

        /**
         * Обновить количество отзывов
         */
        void updateReviewsCount(int count);
        /**
         * Called with the sizes of the three lists after the last page has loaded.
         */
        void updateReviewsCount(int goodCount, int neutralCount, int badCount);
        /**
         * Called when send is tapped while loadCurrentUser returns null.
         */
        void needAuthorization();

    }
}
