/*
 * Shows a shop's reviews in a scrolling tab, split into good, neutral and bad groups, and lets a
 * logged-in user post a new review. Loading runs in two stages through one set of loader
 * callbacks. First the shop is fetched by login and passed to the host listener. Then every review
 * page is fetched in turn and sorted into three lists before anything is drawn. The selected
 * group, its expanded flag and the send-form flag are shared state read by updateListReviews,
 * which rebuilds the list views from scratch on each call. Posting goes through SendReviewTask,
 * whose completion restarts the whole two-stage load.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.loaders.ShopLoader;
import ru.taltalio.altair.ui.loaders.ShopReviewsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.views.ShopReviewLayout;
import ru.taltalio.altair.ui.views.transformation.RoundedTransformation;

/**
 * The host activity must implement IShopFeedbackFragmentListener and must also be a
 * ShopInfoActivity for the scroll hookup. Views are bound in onCreateView, and loading starts only
 * in onActivityCreated, so the first loader results arrive after the views exist.
 */
public class TabShopFeedbackFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData> {
    /**
     * Set in onAttach from the host activity. It is used to pass the loaded shop up, to ask for
     * login and to trigger scroll updates.
     */
    IShopFeedbackFragmentListener iShopFeedbackFragmentListener;
    /**
     * Root of the inflated layout; every other view is looked up inside it.
     */
    ObservableScrollView scrollView;

    /**
     * Spacer whose height is set from ShopInfoFragment.height after the first layout pass.
     */
    LinearLayout dummyHeader;
    TextView reviewsCount;
    LinearLayout layoutGood;
    TextView titleGood;
    TextView countGood;
    LinearLayout layoutNeutral;
    TextView titleNeutral;
    TextView countNeutral;
    LinearLayout layoutBad;
    TextView titleBad;
    TextView countBad;
    LinearLayout layoutReviews;
    LinearLayout layoutShowAll;
    LinearLayout sendReview;
    ImageView showAllDividerBottom;
    LinearLayout layoutRadioGroup;
    LinearLayout layoutContent;
    LinearLayout layoutRadioGood;
    LinearLayout layoutRadioNeutral;
    LinearLayout layoutRadioBad;
    RadioButton radioGood;
    RadioButton radioNeutral;
    RadioButton radioBad;
    EditText reviewContent;
    ImageView reviewerImage;

    /**
     * Reviews gathered across all pages, one list per rating. Only reloadData clears them, so each
     * page that loadNextPage fetches is appended.
     */
    List<ReviewShop> reviewGood = new ArrayList<>();
    List<ReviewShop> reviewNeutral = new ArrayList<>();
    List<ReviewShop> reviewBad = new ArrayList<>();
    AbsListView listView;

    /**
     * Per-group show-all flags. Once set, nothing here resets them, so a group stays expanded for
     * the life of the fragment.
     */
    boolean isExpandedGood;
    boolean isExpandedNeutral;
    boolean isExpandedBad;
    /**
     * True while the send-review form is open. updateReviewTypeViews, a finished send and a
     * missing user reset it.
     */
    boolean isExpandedSendReview;
    int reviewTypeView;//0 - good, 1 - neutral, 2 - bad
    /**
     * Starts at good, and is turned into a rating string only when the review is sent.
     */
    int currentRadio = 0; //0 - good, 1 - neutral, 2 - bad

    Shops shop;
    /**
     * page is overwritten by the page number the server reports and then incremented by
     * loadNextPage, so the next request asks for the server's page plus one.
     */
    boolean hasNext;
    int page;
    /**
     * Selects which loader reloadData restarts. It switches to the reviews loader once the shop
     * has loaded, and back to the shop loader after a review is sent.
     */
    int loaderId;
    /**
     * Total review count from the last page response, shown in the header.
     */
    int reviewCount;
    /**
     * Taken from the fragment arguments; it is an empty string when there are no arguments.
     */
    String login;

    /**
     * Both loaders ignore args and read fields instead. The shop loader takes login, and the
     * reviews loader takes shop.id and page as they are at restart time, so shop must be loaded
     * before the reviews loader is created. Unknown ids return null.
     */
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Loader<ResultData> loader = null;
        if (id == Constants.LOADER_CURRENTSHOP) {
            loader = new ShopLoader(getActivity(), login);
        } else if (id == Constants.LOADER_TABSHOP_REVIEWS) {
            loader = new ShopReviewsLoader(getActivity(), shop.id, page);
        }
        return loader;
    }

    /**
     * Results with a non-null errorResult are ignored silently. JSON parse failures are only
     * printed, so the tab keeps whatever it showed before.
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        if (loader.getId() == Constants.LOADER_CURRENTSHOP) {
            if (data.errorResult == null) {
                try {
                    JSONObject response = (JSONObject) data.getResult();
                    JSONObject result = response.getJSONObject("result");
                    JSONObject json = result.getJSONObject("shop");
                    shop = Shops.createShopsModel(json);
                    iShopFeedbackFragmentListener.updateShopInfo(shop);
                    // Switching loaderId before reloadData makes it restart the reviews loader at
                    // page 0 with empty lists.
                    loaderId = Constants.LOADER_TABSHOP_REVIEWS;
                    reloadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (loader.getId() == Constants.LOADER_TABSHOP_REVIEWS) {
            if (data.errorResult == null) {
                try {
                    JSONObject response = (JSONObject) data.getResult();
                    JSONObject result = response.getJSONObject("result");
                    hasNext = result.getBoolean("has_next");
                    page = result.getInt("page");
                    reviewCount = result.getInt("count");
                    JSONArray arr = result.getJSONArray("reviews");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject reviewJson = arr.getJSONObject(i);
                        ReviewShop reviewShop = new ReviewShop();
                        reviewShop.id = reviewJson.getInt("id");
                        reviewShop.content = reviewJson.getString("content");
                        reviewShop.author = reviewJson.getString("author");
                        reviewShop.time = reviewJson.getInt("time");
                        reviewShop.image = reviewJson.getString("image");
                        reviewShop.rating = reviewJson.getString("rating");

                        // A rating other than these three strings is parsed but dropped from every
                        // list.
                        if (reviewShop.rating.equals("good")) {
                            reviewGood.add(reviewShop);
                        } else if (reviewShop.rating.equals("neutral")) {
                            reviewNeutral.add(reviewShop);
                        } else if (reviewShop.rating.equals("bad")) {
                            reviewBad.add(reviewShop);
                        }
                    }
                    // Pages are fetched one after another, and nothing is drawn until the last
                    // one. For example, page 0 with has_next true sets page to 0 and loadNextPage
                    // asks for page 1. If that page reports has_next false, the header and list
                    // are filled from the reviews of both pages.
                    if (hasNext) {
                        loadNextPage();
                    } else {
                        // The per-rating counts come from the shop object, not from the sizes of
                        // the lists built here.
                        reviewsCount.setText("Отзывы о магазине " + reviewCount);

                        countGood.setText("+" + shop.feedbackCountGood);
                        countNeutral.setText("" + shop.feedbackCountNeutral);
                        countBad.setText("-" + shop.feedbackCountBad);
                        updateListReviews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    /**
     * The bundle may carry a login string, which onCreate reads.
     */
    public static TabShopFeedbackFragment getInstance(Bundle bundle) {
        TabShopFeedbackFragment myFragment = new TabShopFeedbackFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Fails fast with a ClassCastException naming the interface if the host does not implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            iShopFeedbackFragmentListener = (IShopFeedbackFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + IShopFeedbackFragmentListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            login = b.getString("login");
        } else {
            login = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be an ObservableScrollView, or this cast throws.
        scrollView = (ObservableScrollView) inflater.inflate(R.layout.fragment_tab_shop_reviews, container, false);
        dummyHeader = (LinearLayout) scrollView.findViewById(R.id.layoutDummyHeader);

        reviewsCount = (TextView) scrollView.findViewById(R.id.reviewsCount);
        layoutGood = (LinearLayout) scrollView.findViewById(R.id.layoutGood);
        titleGood = (TextView) scrollView.findViewById(R.id.titleGood);
        countGood = (TextView) scrollView.findViewById(R.id.countGood);
        layoutNeutral = (LinearLayout) scrollView.findViewById(R.id.layoutNeutral);
        titleNeutral = (TextView) scrollView.findViewById(R.id.titleNeutral);
        countNeutral = (TextView) scrollView.findViewById(R.id.countNeutral);
        layoutBad = (LinearLayout) scrollView.findViewById(R.id.layoutBad);
        titleBad = (TextView) scrollView.findViewById(R.id.titleBad);
        countBad = (TextView) scrollView.findViewById(R.id.countBad);
        layoutReviews = (LinearLayout) scrollView.findViewById(R.id.layoutReviews);
        layoutShowAll = (LinearLayout) scrollView.findViewById(R.id.layoutShowAll);
        showAllDividerBottom = (ImageView) scrollView.findViewById(R.id.showAllDividerBottom);
        layoutRadioGroup = (LinearLayout) scrollView.findViewById(R.id.layoutRadioGroup);

        layoutRadioGood = (LinearLayout) scrollView.findViewById(R.id.layoutRadioGood);
        radioGood = (RadioButton) scrollView.findViewById(R.id.radioGood);
        layoutRadioNeutral = (LinearLayout) scrollView.findViewById(R.id.layoutRadioNeutral);
        radioNeutral = (RadioButton) scrollView.findViewById(R.id.radioNeutral);
        layoutRadioBad = (LinearLayout) scrollView.findViewById(R.id.layoutRadioBad);
        radioBad = (RadioButton) scrollView.findViewById(R.id.radioBad);

        layoutContent = (LinearLayout) scrollView.findViewById(R.id.layoutContent);
        reviewerImage = (ImageView) scrollView.findViewById(R.id.reviewerImage);
        reviewContent = (EditText) scrollView.findViewById(R.id.reviewContent);
        sendReview = (LinearLayout) scrollView.findViewById(R.id.layoutSendReview);

        // Each group header selects its group and restyles the three headers. It also closes the
        // send form through updateReviewTypeViews, then redraws the list.
        layoutGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 0;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        layoutNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 1;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        layoutBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewTypeView = 2;
                updateReviewTypeViews();
                updateListReviews();
            }
        });

        layoutShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll();
            }
        });

        // One button has three roles. Without a current user it asks the host to log in. The first
        // tap opens the form, and a tap while the form is open validates and sends.
        sendReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TaltalioUser.loadCurrentUser() == null) {
                    iShopFeedbackFragmentListener.onNeedAutorization();
                } else if (!isExpandedSendReview) {
                    layoutRadioGroup.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.VISIBLE);
                    isExpandedSendReview = true;
                    updateListReviews();
                } else {
                    String review = reviewContent.getText().toString();
                    // Only an exactly empty string is rejected; whitespace-only text is sent.
                    if (review.equals("")) {
                        reviewContent.setError("Отзыв не должен быть пустым");
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(reviewContent.getWindowToken(), 0);

                        // currentRadio 0 maps to good and 2 maps to bad; 1, or any other value,
                        // maps to neutral.
                        String rating = "neutral";
                        if (currentRadio == 0) {
                            rating = "good";
                        } else if (currentRadio == 2) {
                            rating = "bad";
                        }
                        SendReviewTask sendReviewTask = new SendReviewTask(getActivity(), shop.id, review, rating);
                        sendReviewTask.execute();
                    }
                }
            }
        });

        // Each radio click stores the choice, and updateRadio unchecks the other two buttons.
        radioGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 0;
                updateRadio();
            }
        });
        radioNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 1;
                updateRadio();
            }
        });
        radioBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentRadio = 2;
                updateRadio();
            }
        });
        // Initial state is the good radio checked, the good group selected and the form closed. No
        // data is loaded here.
        updateRadio();
        reviewTypeView = 0;
        updateReviewTypeViews();
        setHeaderHeightDynamically();
        setScrollableCallback();

        return scrollView;
    }

    /**
     * Loading starts here with the shop loader, after the views from onCreateView exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iShopFeedbackFragmentListener.updateScroll();
        loaderId = Constants.LOADER_CURRENTSHOP;
        reloadData();
    }

    /**
     * Resets paging and clears all three lists, then restarts whichever loader loaderId names.
     * forceLoad makes the loader fetch even if it already holds a result.
     */
    public void reloadData() {
        page = 0;
        reviewGood.clear();
        reviewNeutral.clear();
        reviewBad.clear();
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Unlike reloadData, this keeps the lists so the new page is appended. The page requested is
     * the server-reported number plus one.
     */
    public void loadNextPage() {
        loaderId = Constants.LOADER_TABSHOP_REVIEWS;
        page++;
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Clears all three buttons, then checks only the one matching currentRadio. A value outside 0
     * to 2 leaves none checked.
     */
    public void updateRadio() {
        radioGood.setChecked(false);
        radioNeutral.setChecked(false);
        radioBad.setChecked(false);

        if (currentRadio == 0) {
            radioGood.setChecked(true);
        } else if (currentRadio == 1) {
            radioNeutral.setChecked(true);
        } else if (currentRadio == 2) {
            radioBad.setChecked(true);
        }
    }

    /**
     * Closes the send form, then paints the selected header with the primary background and white
     * text. The other headers get a white background, black titles, and count text in green for
     * good, black for neutral and red for bad.
     */
    public void updateReviewTypeViews() {
        isExpandedSendReview = false;
        layoutRadioGroup.setVisibility(View.GONE);
        layoutContent.setVisibility(View.GONE);

        if (reviewTypeView == 0) {
            layoutGood.setBackgroundResource(R.color.primary);
            titleGood.setTextColor(getResources().getColor(R.color.white));
            countGood.setTextColor(getResources().getColor(R.color.white));

            layoutNeutral.setBackgroundResource(R.color.white);
            titleNeutral.setTextColor(getResources().getColor(R.color.black));
            countNeutral.setTextColor(getResources().getColor(R.color.black));

            layoutBad.setBackgroundResource(R.color.white);
            titleBad.setTextColor(getResources().getColor(R.color.black));
            countBad.setTextColor(getResources().getColor(R.color.red));
        } else if (reviewTypeView == 1) {
            layoutGood.setBackgroundResource(R.color.white);
            titleGood.setTextColor(getResources().getColor(R.color.black));
            countGood.setTextColor(getResources().getColor(R.color.pi_green));

            layoutNeutral.setBackgroundResource(R.color.primary);
            titleNeutral.setTextColor(getResources().getColor(R.color.white));
            countNeutral.setTextColor(getResources().getColor(R.color.white));

            layoutBad.setBackgroundResource(R.color.white);
            titleBad.setTextColor(getResources().getColor(R.color.black));
            countBad.setTextColor(getResources().getColor(R.color.red));
        } else if (reviewTypeView == 2) {
            layoutGood.setBackgroundResource(R.color.white);
            titleGood.setTextColor(getResources().getColor(R.color.black));
            countGood.setTextColor(getResources().getColor(R.color.pi_green));

            layoutNeutral.setBackgroundResource(R.color.white);
            titleNeutral.setTextColor(getResources().getColor(R.color.black));
            countNeutral.setTextColor(getResources().getColor(R.color.black));

            layoutBad.setBackgroundResource(R.color.primary);
            titleBad.setTextColor(getResources().getColor(R.color.white));
            countBad.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Rebuilds the review list for the selected group from scratch, then syncs the send form with
     * the login state and the form flag.
     */
    public void updateListReviews() {
        List<ReviewShop> currentListReviews = reviewGood;
        boolean isExpanded = isExpandedGood;
        if (reviewTypeView == 1) {
            currentListReviews = reviewNeutral;
            isExpanded = isExpandedNeutral;
        } else if (reviewTypeView == 2) {
            currentListReviews = reviewBad;
            isExpanded = isExpandedBad;
        }
        layoutReviews.removeAllViews();
        layoutReviews.setVisibility(View.VISIBLE);
        layoutShowAll.setVisibility(View.VISIBLE);
        showAllDividerBottom.setVisibility(View.VISIBLE);
        // Empty hides the list, the show-all row and the divider. One or two reviews hide only the
        // show-all row and the divider. An expanded group also hides show-all.
        if (currentListReviews.size() == 0) {
            layoutReviews.setVisibility(View.GONE);
            layoutShowAll.setVisibility(View.GONE);
            showAllDividerBottom.setVisibility(View.GONE);
        } else if (currentListReviews.size() < 3) {
            layoutShowAll.setVisibility(View.GONE);
            showAllDividerBottom.setVisibility(View.GONE);
        }

        if (isExpanded) {
            layoutShowAll.setVisibility(View.GONE);
        }
        // After this line the bottom divider is hidden whatever the branches above chose.
        showAllDividerBottom.setVisibility(View.GONE);
        // A collapsed group shows at most three reviews. With five reviews, i=0 and i=1 are added
        // and continue, then i=2 is added and breaks. An expanded group shows every review in its
        // list.
        for (int i = 0; i < currentListReviews.size(); i++) {
            ReviewShop review = currentListReviews.get(i);
            ShopReviewLayout reviewLayout = new ShopReviewLayout(getActivity());

            // Avatars load asynchronously, rounded and cropped to comment_img_size, with site_user
            // shown if loading fails.
            Picasso.with(getActivity())
                    .load(review.image)
                    .error(R.drawable.site_user)
                    .transform(new RoundedTransformation((int) getActivity().getResources().getDimension(R.dimen.comment_img_size), 1))
                    .resizeDimen(R.dimen.comment_img_size, R.dimen.comment_img_size)
                    .centerCrop()
                    .into(reviewLayout.image);
            // time holds seconds. Multiplying by 1000L does the arithmetic in long, so
            // 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
            String date = DateUtils.formatDateTime(getActivity(), review.time * 1000L, DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
            reviewLayout.date.setText(date);
            reviewLayout.content.setText(review.content);
            reviewLayout.author.setText(review.author);
            reviewLayout.id = review.id;
            layoutReviews.addView(reviewLayout);
            if (i < 2 || isExpanded) {
                continue;
            } else {
                break;
            }
        }

        // The form is shown only when a user is logged in and the form flag is set. In that case
        // the user's icon is loaded, the text field takes focus and the soft keyboard is
        // requested. Without a user the flag is also cleared.
        if (TaltalioUser.loadCurrentUser() != null) {
            if (isExpandedSendReview) {
                layoutRadioGroup.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(TaltalioUser.loadCurrentUser().getIcon())
                        .error(R.drawable.site_user)
                        .transform(new RoundedTransformation((int) getActivity().getResources().getDimension(R.dimen.comment_img_size), 1))
                        .resizeDimen(R.dimen.comment_img_size, R.dimen.comment_img_size)
                        .centerCrop()
                        .into(reviewerImage);

                reviewContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reviewContent, InputMethodManager.SHOW_IMPLICIT);
            } else {
                layoutRadioGroup.setVisibility(View.GONE);
                layoutContent.setVisibility(View.GONE);
            }
        } else {
            layoutRadioGroup.setVisibility(View.GONE);
            layoutContent.setVisibility(View.GONE);
            isExpandedSendReview = false;
        }
    }

    /**
     * Marks the selected group as expanded for the rest of the fragment's life and redraws it.
     */
    public void showAll() {
        if (reviewTypeView == 0) {
            isExpandedGood = true;
        } else if (reviewTypeView == 1) {
            isExpandedNeutral = true;
        } else if (reviewTypeView == 2) {
            isExpandedBad = true;
        }
        updateListReviews();
    }

    /**
     * Requires the host to be a ShopInfoActivity, or the cast throws. Scroll events are forwarded
     * to the fragment tagged ShopInfoFragment only if it implements the callbacks; otherwise no
     * callbacks are set.
     */
    public void setScrollableCallback() {
        Fragment shopInfoFragment =
                ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        if (shopInfoFragment instanceof ObservableScrollViewCallbacks) {
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) shopInfoFragment);
        }
    }

    /**
     * Waits for the first global layout, then removes the listener so it runs only once, using the
     * older method name before Jelly Bean. It then sets the spacer height to the static
     * ShopInfoFragment.height.
     */
    private void setHeaderHeightDynamically() {
        ViewTreeObserver vto = dummyHeader.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    dummyHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    dummyHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ViewGroup.LayoutParams lp = dummyHeader.getLayoutParams();
                lp.height = ShopInfoFragment.height;
                dummyHeader.setLayoutParams(lp);
            }
        });
    }

    /**
     * Callbacks to the host. updateShopInfo receives each loaded shop, onNeedAutorization is
     * called when sending without a user, and updateScroll is called once the activity is created.
     */
    public interface IShopFeedbackFragmentListener {
        public Shops getShopInfo();

        public void updateShopInfo(Shops shop);

        public void onNeedAutorization();

        public void updateScroll();
    }

    /**
     * A non-static inner class, so it can reach the fragment's views and fields. It posts one
     * review and then reloads the tab.
     */
    public class SendReviewTask extends AsyncTask<Void, Void, Response<JSONObject>> {
        Context context;
        int shopId;
        String review;
        String rating;

        SendReviewTask(Context context, int shopId, String review, String rating) {
            this.context = context;
            this.shopId = shopId;
            this.review = review;
            this.rating = rating;
        }

        @Override
        protected Response<JSONObject> doInBackground(Void... params) {
            Response<JSONObject> res = null;
            try {
                res = HttpHelper.sendReview(getActivity(), shopId, TaltalioUser.loadCurrentUser().getTaltalioId(), review, rating);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sendReview.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Response<JSONObject> result) {
            super.onPostExecute(result);
            try {
                boolean success = result != null && result.result.getJSONObject("result").getBoolean("success");
                if (success) {
                    String message = result.result.getJSONObject("result").getString("msg");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Ошибка при попытке оставить отзыв", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isExpandedSendReview = false;

            reviewContent.setText("");
            sendReview.setEnabled(true);
            // The shop is loaded again first, so its rating counts include the new review; its
            // load then refetches the reviews from page 0 with the lists cleared.
            loaderId = Constants.LOADER_CURRENTSHOP;
            // getActivity returns null once the fragment is detached, and reloadData needs the
            // activity for its loader manager.
            if (getActivity() != null) {
                reloadData();
            }
        }
    }

}
