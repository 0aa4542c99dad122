/*
 * Shows a paged list of products for one category, optionally narrowed to one shop by login, in
 * the sort order tied to its loader id, and lets the user switch between list and grid layouts.
 * onActivityCreated starts a loader on the activity's LoaderManager. onCreateLoader builds a
 * ListOfProductsInfoLoader from the page held by LoadmoreController, the sort, the city and, for
 * distance sorting, the last location. onLoadFinished reads the list that CacheData keeps for this
 * loader id, hands it to the adapter and updates the next-page flag and the parent's offer count.
 * Reaching the end of the list calls back into loadNext, which restarts the same loader. Header
 * and footer sizes follow the static SummaryListOfProductFragment.height, and
 * SummaryListOfProductFragment.isListView carries the layout choice between instances.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.List;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.net.ProductInfoResult;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;
import ru.taltalio.altair.ui.adapters.ProductInfoAdapter;
import ru.taltalio.altair.ui.fragments.BaseFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.helpers.SwipeDetector;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ListOfProductsInfoLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.widgets.GridViewWithHeaderAndFooter;

/**
 * Acts as its own loader callbacks, load-more listener and product click listener, so every
 * callback below lands on this one instance.
 */
public class ListOfProductsInfoFragment1 extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData>, LoadmoreController.OnLoadMoreListener, ProductInfoAdapter.OnProductInfoListener {
    public static final String ARG_LOADER_ID = "ARG_LOADER_ID";
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";
    private static final int ROOT_ID = 1;
    public static final String TAG = ListOfProductsInfoFragment.class.getSimpleName();
    private int categoryId;
    private boolean isMagaz;
    private String login;
    private AbsListView mAbsListView;
    private ProductInfoAdapter mAdapter;
    private SparseArray<ProductInfoAdapter> mAdapters;
    private RelativeLayout mContent;
    private FrameLayout mCover;
    private View mFooterView;
    private View mHeaderView;
    private IProductInfoListener mIProductInfoListener;
    private IShareProductListener mIShareProductListener;
    private int mLoaderId;
    private LoadmoreController mLoadmoreController;
    private String mSort;
    private SwipeDetector mSwipeDetector;
    private String magaz_title;
    private String titleParentCategory;
    final int REQUEST_CODE_SCAN = 999;
    /**
     * Read from the "reload" argument in onCreate; nothing in this class reads it afterwards, so
     * any use happens outside.
     */
    public boolean isNeedReload = false;
    /**
     * Given to LoadmoreController.setListView in inflateAbsList; when the controller asks for the
     * next page it restarts the loader, and onCreateLoader then reads the page the controller
     * holds.
     */
    private LoadmoreController.LoadmoreListener mLoadmoreListener = new LoadmoreController.LoadmoreListener() {

        @Override
        public void loadNext() {
            ListOfProductsInfoFragment1.log("loadNext");
            ListOfProductsInfoFragment1.this.restartLoader();
        }
    };

    public interface IProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }

    /**
     * Expected argument keys, read in onCreate and onCreateView: category_id, category_title,
     * isMagaz, magaz_title, login, ARG_LOADER_ID and reload. ARG_LOADER_ID is read in onCreateView
     * without a null check, so args must not be null.
     */
    public static ListOfProductsInfoFragment1 getInstance(Bundle args) {
        ListOfProductsInfoFragment1 fragment = new ListOfProductsInfoFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement both listener interfaces; otherwise a ClassCastException
     * naming the missing interface is thrown while attaching.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("--------------------------------------------------------------------------------------------");
        log("onAttach");
        try {
            this.mIProductInfoListener = (IProductInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + IProductInfoListener.class.getSimpleName() + " interface");
        }
        try {
            this.mIShareProductListener = (IShareProductListener) activity;
        } catch (ClassCastException e2) {
            throw new ClassCastException("Activity MainActivity must implement " + IShareProductListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate  savedInstanceState=" + savedInstanceState);
        setHasOptionsMenu(true);
        // The string keys used here are the literal values of EXTRA_CATEGORY_ID,
        // EXTRA_CATEGORY_TITLE and ARG_LOADER_ID. Outside shop mode, login becomes an empty string
        // rather than null, so onCreateLoader always passes a non-null login.
        if (getArguments() != null) {
            this.categoryId = getArguments().getInt("category_id");
            Log.d("category", "category.getId() ListOfProductsInfoFragment = " + this.categoryId);
            this.titleParentCategory = getArguments().getString("category_title");
            this.isMagaz = getArguments().getBoolean("isMagaz", false);
            if (this.isMagaz) {
                this.magaz_title = getArguments().getString("magaz_title");
                this.login = getArguments().getString("login");
            } else {
                this.login = "";
                this.magaz_title = "";
            }
            this.mLoaderId = getArguments().getInt("ARG_LOADER_ID");
            this.isNeedReload = getArguments().getBoolean("reload");
        }
    }

    /**
     * The sort is saved so that onCreateView can restore it over the value derived from the loader
     * id after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("sort", this.mSort);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log("onCreateView");
        View v = inflater.inflate(R.layout.fragment_list_of_products, container, false);
        if (this.mAdapters == null) {
            this.mAdapters = new SparseArray<>();
        }
        // Empties the shared cached list so that a new view starts from no items. The same list
        // object is then handed to the controller at setObserableList, so clearing it here empties
        // what the controller observes too.
        if (CacheData.getInstance().get(this.mLoaderId) != null) {
            CacheData.getInstance().get(this.mLoaderId).clear();
        }
        this.mLoadmoreController = new LoadmoreController();
        this.mLoadmoreController.setShowOnlyFooterStyle(true);
        // Each sorting loader id maps to one server sort key. An id matching none of the four
        // leaves mSort as it was, null on first creation, and onCreateLoader then treats the sort
        // as not by distance.
        if (this.mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_ASC) {
            this.mSort = "price_asc";
        } else if (this.mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_NEWER) {
            this.mSort = "newer";
        } else if (this.mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_REMOTENESS) {
            this.mSort = "by_distance";
        } else if (this.mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_DESC) {
            this.mSort = "price_desc";
        }
        // A saved sort wins over the one derived from the loader id.
        if (savedInstanceState != null) {
            this.mSort = savedInstanceState.getString("sort");
        }
        this.mSwipeDetector = new SwipeDetector();
        // Adapters are kept per loader id in mAdapters. A repeat call on the same instance reuses
        // the stored adapter at this point.
        if (this.mAdapters.get(getArguments().getInt("ARG_LOADER_ID")) == null) {
            this.mAdapter = new ProductInfoAdapter(getActivity());
            this.mAdapters.append(getArguments().getInt("ARG_LOADER_ID"), this.mAdapter);
        } else {
            this.mAdapter = this.mAdapters.get(getArguments().getInt("ARG_LOADER_ID"));
        }
        this.mLoadmoreController.setObserableList(CacheData.getInstance().get(this.mLoaderId));
        if (!TextUtils.isEmpty(this.titleParentCategory)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.titleParentCategory);
        }
        this.mContent = (RelativeLayout) v.findViewById(R.id.content);
        this.mCover = (FrameLayout) v.findViewById(R.id.cover);
        // The adapter bound to the view by inflateAbsList is the one created on this line, with
        // the share listener set.
        this.mAdapter = new ProductInfoAdapter(getActivity());
        this.mAdapter.setIShareProductListener(this.mIShareProductListener);
        // Must run after mContent, mAdapter and mLoadmoreController are set: inflateAbsList
        // attaches the adapter, registers the list with the controller and puts the list into
        // mContent.
        this.mAbsListView = inflateAbsList(inflater, container, SummaryListOfProductFragment.isListView);
        return v;
    }

    /**
     * Casts the host to ShopInfoActivity, so any other host throws ClassCastException here. Scroll
     * callbacks are wired only when a fragment tagged "ShopInfoFragment" exists and implements
     * ObservableScrollViewCallbacks; otherwise nothing happens. It is called both from
     * inflateAbsList and from onViewCreated.
     */
    public void setScrollableCallback() {
        Fragment fragment = ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        if (fragment instanceof ObservableScrollViewCallbacks) {
            if (this.mAbsListView instanceof ListView) {
                ((ObservableListView) this.mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
            } else if (this.mAbsListView instanceof ObservableGridView) {
                ((ObservableGridView) this.mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
            }
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        log("onViewCreated");
        setScrollableCallback();
    }

    /**
     * true builds a list with item_product_info rows; false builds a GridViewWithHeaderAndFooter
     * with item_sum_product_grid cells. Both branches add a blank header and a progress footer
     * before setAdapter, because ListView before API 19 rejects headers and footers added after
     * the adapter is set. The new view replaces whatever mContent held.
     */
    private AbsListView inflateAbsList(LayoutInflater inflater, ViewGroup container, boolean inflateListView) {
        if (inflateListView) {
            this.mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_product_list, container, false);
            this.mAdapter.setItemResource(R.layout.item_product_info);
            this.mHeaderView = createHeader();
            ((ListView) this.mAbsListView).addHeaderView(this.mHeaderView);
            this.mLoadmoreController.setListView(this.mAbsListView, this.mLoadmoreListener);
            setFooter();
            setHeaderHeightDynamically();
            // AbsListView.setAdapter exists only from API 11; below that the view is cast to its
            // concrete type.
            if (Build.VERSION.SDK_INT >= 11) {
                this.mAbsListView.setAdapter(this.mAdapter);
            } else if (this.mAbsListView instanceof ListView) {
                ((ListView) this.mAbsListView).setAdapter(this.mAdapter);
            } else if (this.mAbsListView instanceof GridView) {
                ((GridView) this.mAbsListView).setAdapter(this.mAdapter);
            }
            this.mAdapter.notifyDataSetChanged();
            // Removing the old children keeps exactly one list inside mContent when the layout is
            // swapped.
            this.mContent.removeAllViews();
            this.mContent.addView(this.mAbsListView);
        } else {
            this.mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_product_grid, container, false);
            this.mAdapter.setItemResource(R.layout.item_sum_product_grid);
            this.mHeaderView = createHeader();
            ((GridViewWithHeaderAndFooter) this.mAbsListView).addHeaderView(this.mHeaderView);
            setHeaderHeightDynamically();
            Log.d("mAbsListView", "mAbsListView " + inflateListView);
            this.mLoadmoreController.setListView(this.mAbsListView, this.mLoadmoreListener);
            setFooter();
            if (Build.VERSION.SDK_INT >= 11) {
                this.mAbsListView.setAdapter(this.mAdapter);
            } else if (this.mAbsListView instanceof ListView) {
                ((ListView) this.mAbsListView).setAdapter(this.mAdapter);
            } else if (this.mAbsListView instanceof GridView) {
                ((GridView) this.mAbsListView).setAdapter(this.mAdapter);
            }
            this.mAdapter.notifyDataSetChanged();
            this.mContent.removeAllViews();
            this.mContent.addView(this.mAbsListView);
        }
        // The controller receives the footer to show as progress, the list to watch and this
        // fragment as the OnLoadMoreListener behind loadNext and repeatRequest.
        this.mLoadmoreController.initFooterView(this.mFooterView);
        this.mLoadmoreController.setListView(this.mAbsListView);
        this.mLoadmoreController.setOnLoadMoreListener(this);
        setScrollableCallback();
        // Touches pass through SwipeDetector, and a detected swipe is forwarded to the adapter's
        // swipe().
        this.mAbsListView.setOnTouchListener(this.mSwipeDetector);
        this.mSwipeDetector.setSwipeListener(new SwipeDetector.SwipeListener() {

            @Override
            public void swipe() {
                ListOfProductsInfoFragment1.this.mAdapter.swipe();
            }
        });
        this.mAdapter.setOnProductInfoListener(this);
        return this.mAbsListView;
    }

    /**
     * Sizes the header after its first layout pass. The listener removes itself first, so it runs
     * only once; below API 16 the older method name is used.
     */
    private void setHeaderHeightDynamically() {
        this.mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    ListOfProductsInfoFragment1.this.mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ListOfProductsInfoFragment1.this.mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ListOfProductsInfoFragment1.this.mHeaderView.setMinimumHeight(SummaryListOfProductFragment.height);
                ListOfProductsInfoFragment1.this.mHeaderView.getLayoutParams().height = SummaryListOfProductFragment.height;
            }
        });
    }

    /**
     * The footer takes the list height minus the header height. For example, with a list 1200 px
     * high and a header 300 px high, the footer becomes 900 px, so header and footer together span
     * the full list height. The listener runs once, like the header one.
     */
    private void setFooterHeightDynamically() {
        this.mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    ListOfProductsInfoFragment1.this.mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ListOfProductsInfoFragment1.this.mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ListOfProductsInfoFragment1.this.mFooterView.setMinimumHeight(SummaryListOfProductFragment.height);
                ListOfProductsInfoFragment1.this.mFooterView.getLayoutParams().height = ListOfProductsInfoFragment1.this.mAbsListView.getHeight() - SummaryListOfProductFragment.height;
            }
        });
    }

    /**
     * A blank spacer, full width (-1 is MATCH_PARENT) and as tall as
     * SummaryListOfProductFragment.height, that reserves room above the first row.
     */
    private View createHeader() {
        View view = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, SummaryListOfProductFragment.height);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * The footer is added as not selectable. 0 is View.VISIBLE, so progress shows until
     * onLoadFinished or onLoaderReset shrinks it.
     */
    private void setFooter() {
        this.mFooterView = View.inflate(getActivity(), R.layout.footer, null);
        this.mLoadmoreController.setProgressView(this.mFooterView);
        if (this.mAbsListView instanceof ListView) {
            ((ListView) this.mAbsListView).addFooterView(this.mFooterView, null, false);
        } else if (this.mAbsListView instanceof GridView) {
            ((GridViewWithHeaderAndFooter) this.mAbsListView).addFooterView(this.mFooterView, null, false);
        }
        this.mFooterView.setVisibility(0);
        setFooterHeightDynamically();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        log("onViewStateRestored " + savedInstanceState);
    }

    /**
     * Loader ids live in the activity's LoaderManager, so each sort's id is shared by every
     * fragment in that activity. An existing loader is restarted so that its callbacks bind to
     * this instance; forceLoad makes the support loader start work right away.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated " + savedInstanceState);
        Bundle arg = new Bundle();
        arg.putInt("ARG_LOADER_ID", this.mLoaderId);
        if (((Loader) getActivity().getSupportLoaderManager().getLoader(this.mLoaderId)) == null) {
            getActivity().getSupportLoaderManager().initLoader(this.mLoaderId, arg, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(this.mLoaderId, arg, this).forceLoad();
        }
        this.mLoadmoreController.forceLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart ");
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach");
        log("---------------------------------------------------------------------------------------------");
    }

    /**
     * Location is only looked up for "by_distance"; the cast requires a BaseActionBarActivity
     * host. When there is no fix or the sort is different, 200 is passed for both coordinates.
     * Without a stored city, city id 1 is used. The page comes from mLoadmoreController at
     * creation time.
     */
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        double lat;
        double lon;
        log("Loader:: onCreateLoader loaderId = " + this.mLoaderId + ", offset = " + this.mLoadmoreController.getPage());
        Location lastLocation = null;
        if (this.mSort != null && this.mSort.equals("by_distance")) {
            lastLocation = ((BaseActionBarActivity) getActivity()).getLastLocation();
        }
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
        } else {
            lat = 200.0d;
        }
        if (lastLocation != null) {
            lon = lastLocation.getLongitude();
        } else {
            lon = 200.0d;
        }
        CityMy cityMy = null;
        if (MainApplication.getSettings().getCity() == null) {
            cityMy = new CityMy();
            cityMy.setCityId(1);
            Log.d("cityId", "cityId2 " + cityMy);
        } else {
            cityMy = MainApplication.getSettings().getCity();
            Log.d("cityId", "cityId3 " + cityMy);
        }
        if (cityMy != null) {
            Log.d("cityId", "cityId4 " + cityMy.getCityId());
        }
        Log.d("magaz", "magaz =  " + this.login);
        return new ListOfProductsInfoLoader(getActivity(), this.categoryId, cityMy.getCityId(), this.mLoaderId, this.mLoadmoreController.getPage(), lat, lon, this.mSort, this.login);
    }

    /**
     * Results that arrive after the fragment has left its activity are dropped. The cached list
     * for mLoaderId must exist, since its size is read without a null check.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<ResultData> loader, ResultData data) {
        log("Loader:: onLoadFinished ");
        if (getActivity() != null) {
            this.mLoadmoreController.onLoadFinished(true);
            clearHeights();
            List<ProductInfo> list = CacheData.getInstance().get(this.mLoaderId);
            if (list.size() > 0) {
                float scale = getResources().getDisplayMetrics().density;
                // 48 dp converted to pixels with rounding; at density 2.0 it gives (int)(96 + 0.5)
                // = 96 px.
                int pixels = (int) ((48.0f * scale) + 0.5f);
                if (!(this.mFooterView == null || this.mFooterView.getLayoutParams() == null)) {
                    this.mFooterView.getLayoutParams().height = pixels;
                }
            }
            // An adapter already holding as many items as the cache means the load added nothing,
            // so paging stops.
            if (this.mAdapter.getCount() == list.size()) {
                this.mLoadmoreController.setNext(false);
            }
            // getResult is cast to ProductInfoResult, so this loader must always deliver that type
            // when there is no error. The total count is pushed to SummaryListOfProductFragment
            // only when that is the parent.
            if (!this.mLoadmoreController.isError(data.getErrorResult())) {
                int count = ((ProductInfoResult) data.getResult()).getCount();
                if (!(getParentFragment() == null || !(getParentFragment() instanceof SummaryListOfProductFragment))) {
                    ((SummaryListOfProductFragment) getParentFragment()).updateOffers(count);
                }
                if (!this.mLoadmoreController.isEmpty(list)) {
                    this.mLoadmoreController.setNext(((ProductInfoResult) data.getResult()).isHas_next());
                    this.mAdapter.setData(list);
                    // When the server reports no next page, the footer is hidden and shrunk to 1
                    // px so that no empty progress row remains.
                    if (!this.mLoadmoreController.isNext()) {
                        this.mLoadmoreController.hideFooterView();
                        if (!(this.mFooterView == null || this.mFooterView.getLayoutParams() == null)) {
                            this.mFooterView.getLayoutParams().height = 1;
                        }
                    }
                    this.mAdapter.notifyDataSetChanged();
                    this.mAbsListView.requestLayout();
                }
            }
        }
    }

    private void clearHeights() {
    }

    /**
     * Empties the adapter and collapses the footer to 1 px so that no stale rows or spinner
     * survive a reset.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<ResultData> loader) {
        this.mLoadmoreController.onLoaderReset();
        this.mAdapter.clear();
        if (!(this.mFooterView == null || this.mFooterView.getLayoutParams() == null)) {
            this.mFooterView.getLayoutParams().height = 1;
        }
        log("Loader:: onLoaderReset  mLoaderId=" + this.mLoaderId + "loader=" + loader);
    }

    /**
     * The retry path from LoadmoreController re-runs the loader with whatever page the controller
     * holds.
     */
    @Override
    public void repeatRequest() {
        restartLoader();
    }

    /**
     * The footer goes back to 48 dp only when items are already shown; mFooterView must exist
     * here, as its layout params are used without a null check.
     */
    @Override
    public void loadNext() {
        if (this.mAdapter.getCount() > 0) {
            float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) ((48.0f * scale) + 0.5f);
            this.mFooterView.getLayoutParams().height = pixels;
        }
        restartLoader();
    }

    /**
     * Lets another view feed its touch events straight into the list.
     */
    public void onTouch(View v, MotionEvent event) {
        this.mAbsListView.onTouchEvent(event);
    }

    /**
     * For use after SummaryListOfProductFragment.height changes; the header's layout params always
     * exist, because createHeader sets them.
     */
    public void updateHeaderHeight() {
        this.mHeaderView.setMinimumHeight(SummaryListOfProductFragment.height);
        this.mHeaderView.getLayoutParams().height = SummaryListOfProductFragment.height;
    }

    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        this.mIProductInfoListener.onSelectProductInfo(productInfo);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Starts paging over from page 0 with a new adapter for the current layout; the cached list for mLoaderId
     * must exist, since it is cleared without a null check.
     */
    public void reset() {
        log("reset");
        CacheData.getInstance().get(this.mLoaderId).clear();
        this.mAdapter = new ProductInfoAdapter(getActivity());
        // The row layout must match the current view type, or grid cells would be drawn in a list
        // and the other way round.
        this.mAdapter.setItemResource(this.mAbsListView instanceof ListView ? R.layout.item_product_info : R.layout.item_sum_product_grid);
        this.mAdapter.setIShareProductListener(this.mIShareProductListener);
        this.mAdapter.setOnProductInfoListener(this);
        this.mLoadmoreController.setFirstLoad(true);
        this.mLoadmoreController.showProgressView();
        this.mLoadmoreController.setPage(0);
        this.mAbsListView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * The controller is told to load first, then the loader is recreated. Because onCreateLoader
     * reads mLoadmoreController.getPage(), the page the controller holds at this point is the page
     * requested.
     */
    public void restartLoader() {
        log("restartLoader loaderId = " + this.mLoaderId);
        Bundle arg = new Bundle();
        arg.putInt("ARG_LOADER_ID", this.mLoaderId);
        this.mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(this.mLoaderId, arg, this).forceLoad();
    }

    /**
     * Passes true when the current view is a grid, so a grid becomes a list and a list becomes a
     * grid. The first visible position is kept across the swap, and the static isListView is
     * updated so that later instances open in the same layout.
     */
    private void swapAbsListView() {
        int f = this.mAbsListView.getFirstVisiblePosition();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // a grid is replaced by a list and vice versa
        inflateAbsList(inflater, (ViewGroup) this.mAbsListView.getParent(), this.mAbsListView instanceof ObservableGridView);
        if (this.mAbsListView instanceof ListView) {
            SummaryListOfProductFragment.isListView = true;
        } else if (this.mAbsListView instanceof ObservableGridView) {
            SummaryListOfProductFragment.isListView = false;
        }
        this.mAbsListView.setSelection(f);
    }

    /**
     * Builds a snapshot of the visible rows, taking fresh views from the adapter and placing each
     * at its child's current offset and size. Child 0 is skipped. The loop stops at the first
     * missing child, at an empty adapter or once the position passes the adapter count. With f = 0
     * and three items on screen, items 0, 1 and 2 are copied with ids 1, 2 and 3.
     */
    private FrameLayout copyVisibleViews() {
        FrameLayout duplicate = new FrameLayout(getActivity());
        duplicate.setId(1);
        int f = this.mAbsListView.getFirstVisiblePosition();
        int c = 0;
        while (true) {
            View view = this.mAbsListView.getChildAt(c + 1);
            if (view == null || this.mAdapter.getCount() == 0) {
                return duplicate;
            }
            Log.d("Count", "mAdapter.getCount() = " + this.mAdapter.getCount() + "f = " + (f + c));
            if (this.mAdapter.getCount() <= f + c) {
                return duplicate;
            }
            int position = f + c;
            View v = this.mAdapter.getView(position, null, duplicate);
            assert v != null;
            v.setId(position + 1);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
            // getX and getY include translation; before API 11, the translation is added to left
            // and top by hand to get the same offset.
            if (Build.VERSION.SDK_INT >= 11) {
                layoutParams.leftMargin = (int) view.getX();
                layoutParams.topMargin = (int) view.getY();
            } else {
                layoutParams.leftMargin = ((int) ViewCompat.getTranslationX(view)) + view.getLeft();
                layoutParams.topMargin = ((int) ViewCompat.getTranslationY(view)) + view.getTop();
            }
            duplicate.addView(v, layoutParams);
            c++;
        }
    }

    /**
     * The menu is cleared first, so only this fragment's items show.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.sum_products_list, menu);
    }

    /**
     * The toggle offers the other layout: the grid icon and title while a list is shown, and the
     * list icon and title otherwise. It also syncs the static isListView with the current view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_toggle);
        if (item != null) {
            if (this.mAbsListView instanceof ListView) {
                item.setIcon(R.drawable.ic_action_grid_view);
                item.setTitle(R.string.show_as_grid);
                SummaryListOfProductFragment.isListView = true;
                return;
            }
            item.setIcon(R.drawable.ic_action_list_view);
            item.setTitle(R.string.show_as_list);
            SummaryListOfProductFragment.isListView = false;
        }
    }

    /**
     * Home and search do not return, so they fall through to the scan check and end in super. Scan
     * opens the scanner with REQUEST_CODE_SCAN. Toggle is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_toggle) {
            toggle();
            return true;
        } else if (item.getItemId() == R.id.action_search && (getActivity() instanceof BaseActionBarActivity)) {
            ((BaseActionBarActivity) getActivity()).startSearch();
        }
        if (item.getItemId() != R.id.action_scan) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
        return true;
    }

    /**
     * The cover shows a still copy of the visible rows while the real list is rebuilt underneath,
     * then the menu is invalidated so the toggle icon flips. Clearing the cover and setting it to
     * 4 (INVISIBLE) ends the swap, all within one call on the UI thread.
     */
    private void toggle() {
        this.mCover.setVisibility(0);
        FrameLayout duplicate = copyVisibleViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.mCover.addView(duplicate, layoutParams);
        swapAbsListView();
        ActivityCompat.invalidateOptionsMenu(getActivity());
        this.mCover.removeAllViews();
        this.mCover.setVisibility(4);
    }
}
