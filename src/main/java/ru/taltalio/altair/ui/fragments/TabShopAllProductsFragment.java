/*
 * Shows one shop's products page by page in a grid that can be swapped for a list, with an empty
 * header area whose height matches ShopInfoFragment.height. onCreate reads the login and loader
 * id. onCreateView maps the loader id to a sort key, clears that id's cached list and builds the
 * grid through inflateAbsList. onActivityCreated starts or restarts the loader. onLoadFinished
 * then takes products from CacheData under the same id and feeds the adapter. LoadmoreController
 * holds the shared paging state: its page number goes into each new loader, and its callbacks
 * restart the loader for the next page. The host activity must implement three listener interfaces
 * and be a ShopInfoActivity.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.net.ProductInfoResult;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;
import ru.taltalio.altair.ui.adapters.ProductInfoAdapter1;
import ru.taltalio.altair.ui.fragments.product.SummaryListOfProductFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.helpers.SwipeDetector;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ShopAllProductsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.widgets.GridViewWithHeaderAndFooter;

/**
 * Loader callbacks deliver ResultData pages. The load-more callbacks (loadNext, repeatRequest)
 * restart that loader. Product taps from the adapter are forwarded to the host activity.
 */
public class TabShopAllProductsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData>, LoadmoreController.OnLoadMoreListener,
        ProductInfoAdapter1.OnProductInfoListener {

    public static final String TAG = TabShopAllProductsFragment.class.getSimpleName();
    /**
     * Id given to the snapshot FrameLayout that copyVisibleViews builds.
     */
    private static final int ROOT_ID = 1;
    private RelativeLayout mContent;
    /**
     * The widget currently on screen. inflateAbsList replaces it on every build or swap, so other
     * references to the old widget go stale.
     */
    private AbsListView mAbsListView;
    private ProductInfoAdapter1 mAdapter;
    /**
     * Keyed by loader id and filled only in onCreateView. The field survives view re-creation for
     * as long as the fragment instance lives.
     */
    private SparseArray<ProductInfoAdapter1> mAdapters;

    private boolean isMagaz;
    /**
     * Passed to ShopAllProductsLoader. It is the empty string when the fragment has no arguments.
     */
    private String login;

    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";
    /**
     * Key used both in the fragment arguments and in the bundle handed to the loader manager.
     */
    public static final String ARG_LOADER_ID = "ARG_LOADER_ID";

    private IProductInfoListener mIProductInfoListener;
    private IShareProductListener mIShareProductListener;
    /**
     * updateScroll is called on it after the header or footer is resized and when the activity is
     * created.
     */
    IShopAllProductsFragmentListener iShopAllProductsFragmentListener;

    /**
     * One id selects the loader, the CacheData list and the sort key. It stays 0 when the
     * arguments lack it.
     */
    private int mLoaderId;
    private String magaz_title;
    private int categoryId;
    private String titleParentCategory;

    private FrameLayout mCover;
    /**
     * Derived from mLoaderId in onCreateView and saved under "sort" so a restored state overrides
     * the derived value.
     */
    private String mSort;

    /**
     * Request code for the scanner activity started from the options menu.
     */
    final int REQUEST_CODE_SCAN = 999;

    /**
     * Header button that cycles the grid column count.
     */
    ImageView setColumnCount;

    private SwipeDetector mSwipeDetector;

    public boolean isNeedReload = false;

    /**
     * Holds the page number, the has-next flag and the footer progress view. onCreateLoader reads
     * its page and onLoadFinished updates its flags.
     */
    private LoadmoreController mLoadmoreController;

    /**
     * Footer View для ListView и GridView
     */
    private View mFooterView;
    /**
     * Header View для ListView и GridView
     */
    private View mHeaderView;

    /**
     * onCreateView calls getArguments() without a null check, so callers should pass a non-null
     * bundle carrying ARG_LOADER_ID and "login".
     */
    public static TabShopAllProductsFragment getInstance(Bundle args) {
        TabShopAllProductsFragment fragment = new TabShopAllProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast fails fast with a ClassCastException naming the missing interface, so a host
        // missing any of the three interfaces is rejected at attach time instead of failing later
        // on a null listener.
        try {
            mIProductInfoListener = (IProductInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + IProductInfoListener.class.getSimpleName() + " interface");
        }

        try {
            mIShareProductListener = (IShareProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + IShareProductListener.class.getSimpleName() + " interface");
        }

        try {
            iShopAllProductsFragmentListener = (IShopAllProductsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + IShopAllProductsFragmentListener.class.getSimpleName() + " interface");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString("login");
            // Bundle.getInt returns 0 when the key is absent.
            mLoaderId = args.getInt(ARG_LOADER_ID);
        } else
            login = "";
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("sort", mSort);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log("onCreateView");
        View v = inflater.inflate(R.layout.fragment_list_of_products, container, false);
        if (mAdapters == null)
            mAdapters = new SparseArray<>();

        // Empties the shared cached list for this id so a re-built view starts without earlier
        // products. CacheData returns null when nothing is cached yet.
        if (CacheData.getInstance().get(mLoaderId) != null)
            CacheData.getInstance().get(mLoaderId).clear();

        // A new controller each time the view is built, so paging state does not carry over from
        // an earlier view.
        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.setShowOnlyFooterStyle(true);
        // For example LOADER_LIST_OF_PRODUCTS_NEWER yields "newer". Any id not listed here leaves
        // mSort as it was, null on first creation.
        if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_ASC) {
            mSort = "price_asc";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_NEWER) {
            mSort = "newer";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_REMOTENESS) {
            mSort = "by_distance";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_DESC) {
            mSort = "price_desc";
        }

        if (savedInstanceState != null)
            mSort = savedInstanceState.getString("sort");

        mSwipeDetector = new SwipeDetector();
        // Reuses the adapter stored for this loader id, or stores a new one.
        if (mAdapters.get(getArguments().getInt(ARG_LOADER_ID)) == null) {
            mAdapter = new ProductInfoAdapter1(getActivity());
            mAdapters.append(getArguments().getInt(ARG_LOADER_ID), mAdapter);
        } else
            mAdapter = mAdapters.get(getArguments().getInt(ARG_LOADER_ID));
        // May be handed null when CacheData has no list for this id yet.
        mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));

        if (!TextUtils.isEmpty(titleParentCategory))
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleParentCategory);

        mContent = (RelativeLayout) v.findViewById(R.id.content);
        mCover = (FrameLayout) v.findViewById(R.id.cover);

        // This fresh adapter is the one inflateAbsList binds, since it reads mAdapter.
        mAdapter = new ProductInfoAdapter1(getActivity());
        mAdapter.setIShareProductListener(mIShareProductListener);
        // Passing false builds the grid form first, which also creates dummyHeader.
        mAbsListView = inflateAbsList(inflater, container, false);
        return v;
    }

    /**
     * Looks up the fragment tagged "ShopInfoFragment". When it implements
     * ObservableScrollViewCallbacks, it receives the scroll events of the current list or grid.
     * The activity cast throws ClassCastException for any host that is not a ShopInfoActivity. The
     * method runs again after every inflateAbsList, because each call creates a new widget with no
     * callbacks set.
     */
    public void setScrollableCallback() {
        Fragment fragment = ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        if (fragment instanceof ObservableScrollViewCallbacks) {
            // A ListView here is cast to ObservableListView, so the list layout must inflate that
            // class.
            if (mAbsListView instanceof ListView) {
                ((ObservableListView) mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
            } else if (mAbsListView instanceof ObservableGridView) {
                ((ObservableGridView) mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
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
     * true builds a list using item_product_info rows and a spacer header from createHeader. false
     * builds a GridViewWithHeaderAndFooter using item_product_grid rows and an inflated header
     * holding the column button. Both branches attach load-more handling and a footer, bind
     * mAdapter and put the widget as the only child of mContent. The method assigns mAbsListView
     * and also returns it.
     */
    private AbsListView inflateAbsList(LayoutInflater inflater, ViewGroup container, boolean inflateListView) {

        if (inflateListView) {
            mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_product_list, container, false);
            mAdapter.setItemResource(R.layout.item_product_info);

            mHeaderView = createHeader();
            ((ListView) mAbsListView).addHeaderView(mHeaderView);

            mLoadmoreController.setListView(mAbsListView, mLoadmoreListener);

            setFooter();
            // dummyHeader is created only in the grid branch, so this call relies on the grid
            // having been built earlier, as onCreateView does.
            setHeaderHeightDynamically();

            // AbsListView.setAdapter exists from API 11. Older devices need the subclass cast.
            if (Build.VERSION.SDK_INT >= 11) {
                mAbsListView.setAdapter(mAdapter);
            } else {
                if (mAbsListView instanceof ListView)
                    ((ListView) mAbsListView).setAdapter(mAdapter);
                else if (mAbsListView instanceof GridView)
                    ((GridView) mAbsListView).setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();

            // Clearing first keeps exactly one list widget inside the content area.
            mContent.removeAllViews();
            mContent.addView(mAbsListView);

        } else {


            mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_tab_shop_all_products, container, false);
            mAdapter.setItemResource(R.layout.item_product_grid);
            header = (LinearLayout) inflater.inflate(R.layout.pi_shop_all_products, null);
            dummyHeader = (LinearLayout) header.findViewById(R.id.layoutDummyHeader);
            setColumnCount = (ImageView) header.findViewById(R.id.setColumnCount);
            // Cycles the column count 2 → 1 → 3 → 2 and changes the icon to match. From the
            // default of 2, the first tap gives one column and the second gives three.
            setColumnCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colCount == 2) {
                        colCount = 1;
                        setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.product_grid_1_col));
                    } else if (colCount == 1) {
                        colCount = 3;
                        setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.product_grid_3_col));
                    } else if (colCount == 3) {
                        colCount = 2;
                        setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.heart_red_fill));
                    }
                    ((GridViewWithHeaderAndFooter) mAbsListView).setNumColumns(colCount);
                }
            });
            // Icon for the starting count of 2 columns.
            setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.heart_red_fill));
            ((GridViewWithHeaderAndFooter) mAbsListView).addHeaderView(header, null, false);
            ((GridViewWithHeaderAndFooter) mAbsListView).setNumColumns(colCount);
            setHeaderHeightDynamically();

            Log.d("mAbsListView", "mAbsListView " + inflateListView);


            mLoadmoreController.setListView(mAbsListView, mLoadmoreListener);

            setFooter();


            if (Build.VERSION.SDK_INT >= 11) {
                mAbsListView.setAdapter(mAdapter);
            } else {
                if (mAbsListView instanceof ListView)
                    ((ListView) mAbsListView).setAdapter(mAdapter);
                else if (mAbsListView instanceof GridView)
                    ((GridView) mAbsListView).setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();

            mContent.removeAllViews();
            mContent.addView(mAbsListView);

        }

        // Both branches end here: the controller gets the footer, the new widget and this fragment
        // as its load-more listener.
        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mAbsListView);
        mLoadmoreController.setOnLoadMoreListener(this);
        setScrollableCallback();

        // Product taps reach onSelectProductInfo, which forwards them to the activity.
        mAdapter.setOnProductInfoListener(this);
        return mAbsListView;
    }

    /**
     * Passed to setListView. When the controller asks for the next page, the loader is restarted
     * so it picks up the current page number.
     */
    LoadmoreController.LoadmoreListener mLoadmoreListener = new LoadmoreController.LoadmoreListener() {
        @Override
        public void loadNext() {
            log("loadNext");
            restartLoader();
        }
    };
    LinearLayout header, dummyHeader;
    /**
     * Grid column count, default 2. Being a field, it keeps its value across list/grid swaps.
     */
    int colCount = 2;

    /**
     * Runs once on the next global layout: the listener removes itself, dummyHeader takes the
     * height ShopInfoFragment.height, and the host re-syncs through updateScroll. Below API 16 the
     * remove method has the older name removeGlobalOnLayoutListener.
     */
    private void setHeaderHeightDynamically() {
        ViewTreeObserver vto = dummyHeader.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    dummyHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    dummyHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ViewGroup.LayoutParams lp = dummyHeader.getLayoutParams();
                lp.height = ShopInfoFragment.height;
                dummyHeader.setLayoutParams(lp);
                iShopAllProductsFragmentListener.updateScroll();
            }
        });
    }

    /**
     * Runs once after layout. The footer gets a minimum of the header height and a height equal to
     * the widget height minus the header height. For example, a 1200 px widget under a 400 px
     * header gives an 800 px footer.
     */
    private void setFooterHeightDynamically() {
        ViewTreeObserver vto = mFooterView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                iShopAllProductsFragmentListener.updateScroll();
                mFooterView.setMinimumHeight(ShopInfoFragment.height);
                mFooterView.getLayoutParams().height = mAbsListView.getHeight() - ShopInfoFragment.height;

            }
        });
    }

    /**
     * Create an empty view to insert as a header into the {@link android.widget.AbsListView}.
     *
     * @return A {@link View} with height in pixels as given by {@link ShopInfoFragment#height}
     */
    private View createHeader() {
        // A plain empty view with a fixed height, used only as the list-mode header spacer.
        View view = new View(getActivity());


           /* The height is set when the view is created,
            * before it is attached to the list. */
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShopInfoFragment.height);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Inflates a fresh footer, registers it as the controller's progress view and adds it as a
     * non-selectable footer. A GridView is cast to GridViewWithHeaderAndFooter because only that
     * class supports footers here.
     */
    private void setFooter() {
        mFooterView = View.inflate(getActivity(), R.layout.footer, null);

        mLoadmoreController.setProgressView(mFooterView);
        if (mAbsListView instanceof ListView)
            ((ListView) mAbsListView).addFooterView(mFooterView, null, false);
        else if (mAbsListView instanceof GridView) {
            ((GridViewWithHeaderAndFooter) mAbsListView).addFooterView(mFooterView, null, false);

        }
        mFooterView.setVisibility(View.VISIBLE);

        setFooterHeightDynamically();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        log("onViewStateRestored " + savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // updateScroll runs first. Then loader id mLoaderId is started when the activity's loader
        // manager has none, or restarted so a new ShopAllProductsLoader is built with the current
        // page. forceLoad starts loading immediately in either case.
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated " + savedInstanceState);
        iShopAllProductsFragmentListener.updateScroll();
        Bundle arg = new Bundle();
        arg.putInt(ARG_LOADER_ID, mLoaderId);
        // This is the activity's loader manager, so loader ids are shared across its fragments.
        // Each sort therefore needs its own id.
        Loader<ResultData> loader = getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        if (loader == null)
            getActivity().getSupportLoaderManager().initLoader(mLoaderId, arg, this).forceLoad();
        else
            getActivity().getSupportLoaderManager().restartLoader(mLoaderId, arg, this).forceLoad();
        mLoadmoreController.forceLoad();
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

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // The page number is captured when the loader is built, so asking for a different page
        // means restarting the loader.
        return new ShopAllProductsLoader(getActivity(), login, mLoadmoreController.getPage(), mLoaderId);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // The fragment is detached, so the result is dropped.
        if (getActivity() == null) return;

        mLoadmoreController.onLoadFinished(true);
        // Displayed products come from CacheData under mLoaderId, not from the result object.
        List<ProductInfo> list = CacheData.getInstance().get(mLoaderId);

        if (list.size() > 0) {
            final float scale = getResources().getDisplayMetrics().density;
            // 48 dp converted to pixels. At density 2.0 this gives (int)(96 + 0.5) = 96 px for the
            // loading footer.
            int pixels = (int) (48 * scale + 0.5f);

            if (mFooterView != null && mFooterView.getLayoutParams() != null) {
                mFooterView.getLayoutParams().height = pixels;
            }

        }

        // An adapter count equal to the cached size means no new products arrived, for example 20
        // and 20, so paging stops.
        if (mAdapter.getCount() == list.size())
            mLoadmoreController.setNext(false);

        // An error result ends handling here, leaving the adapter as it was.
        if (mLoadmoreController.isError(data.getErrorResult()))
            return;

        ProductInfoResult<List<ProductInfo>> productInfoResult = (ProductInfoResult<List<ProductInfo>>) data.getResult();
        productInfoResult.getCount();
        if (getParentFragment() != null && getParentFragment() instanceof SummaryListOfProductFragment) {
        }

        // An empty cached list ends handling before the adapter is touched.
        if (mLoadmoreController.isEmpty(list))
            return;

        // The server's has_next flag decides whether the footer keeps asking for pages.
        mLoadmoreController.setNext(((ProductInfoResult) data.getResult()).isHas_next());
        mAdapter.setData(list);
        // With no further pages, the footer is hidden and shrunk to 1 px so it takes no space.
        if (!mLoadmoreController.isNext()) {
            mLoadmoreController.hideFooterView();
            if (mFooterView != null && mFooterView.getLayoutParams() != null) {
                mFooterView.getLayoutParams().height = 1;
            }
        }
        mAdapter.notifyDataSetChanged();
        // Forces a new layout pass so the changed footer height takes effect.
        mAbsListView.requestLayout();
    }

    private void clearHeights() {
    }

    /**
     * Resets paging, empties the adapter and collapses the footer to 1 px.
     */
    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        mLoadmoreController.onLoaderReset();
        mAdapter.clear();

        if (mFooterView != null && mFooterView.getLayoutParams() != null) {
            mFooterView.getLayoutParams().height = 1;
        }
        log(new StringBuilder().append("Loader:: onLoaderReset  mLoaderId=").append(mLoaderId).append("loader=").append(loader).toString());
    }

    @Override
    public void repeatRequest() {
        restartLoader();
    }

    @Override
    public void loadNext() {
        // Grows the footer to 48 dp to show progress when rows exist, then requests the next page.
        if (mAdapter.getCount() > 0) {
            final float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) (48 * scale + 0.5f);
            mFooterView.getLayoutParams().height = pixels;
        }

        restartLoader();
    }

    /**
     * Passes touch events from elsewhere directly to the current list widget.
     */
    public void onTouch(View v, MotionEvent event) {
        mAbsListView.onTouchEvent(event);
    }

    /**
     * mHeaderView exists only after a list-mode build, so call this after the view has been
     * swapped to a list.
     */
    public void updateHeaderHeight() {
        mHeaderView.setMinimumHeight(SummaryListOfProductFragment.height);
        mHeaderView.getLayoutParams().height = SummaryListOfProductFragment.height;
    }

    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        mIProductInfoListener.onSelectProductInfo(productInfo);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Clears the cached products and starts over from page 0 with a new adapter for the current layout; the
     * footer shows progress meanwhile.
     */
    public void reset() {
        log("reset");

        // Throws NullPointerException when CacheData has no list for this id.
        CacheData.getInstance().get(mLoaderId).clear();
        mAdapter = new ProductInfoAdapter1(getActivity());
        // Row layout follows the widget currently shown: list rows for a ListView, grid tiles
        // otherwise.
        mAdapter.setItemResource(mAbsListView instanceof ListView ? R.layout.item_product_info : R.layout.item_product_grid);
        mAdapter.setIShareProductListener(mIShareProductListener);
        mAdapter.setOnProductInfoListener(this);

        // Page 0 and first-load mode make the next load start over from the beginning.
        mLoadmoreController.setFirstLoad(true);
        mLoadmoreController.showProgressView();
        mLoadmoreController.setPage(0);
        mAbsListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Marks the controller as loading, then rebuilds the loader so onCreateLoader reads the
     * current page.
     */
    public void restartLoader() {
        log("restartLoader loaderId = " + mLoaderId);

        Bundle arg = new Bundle();
        arg.putInt(ARG_LOADER_ID, mLoaderId);
        mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, arg, this).forceLoad();
    }

    /**
     * Remembers the first visible position and then builds the other form. A list is built when
     * the current widget is an ObservableGridView; otherwise a grid is built. The static
     * SummaryListOfProductFragment.isListView is updated to match. For example, with position 12
     * visible first, the new widget is scrolled back to position 12.
     */
    private void swapAbsListView() {
        int first = mAbsListView.getFirstVisiblePosition();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflateAbsList(inflater, (ViewGroup) mAbsListView.getParent(), mAbsListView instanceof ObservableGridView);

        if (mAbsListView instanceof ListView) {
            SummaryListOfProductFragment.isListView = true;
        } else if (mAbsListView instanceof ObservableGridView) {
            SummaryListOfProductFragment.isListView = false;
        }
        mAbsListView.setSelection(first);
    }

    /**
     * Builds a static FrameLayout with fresh adapter views sized and placed like the visible
     * children, so it can cover the screen while the widget is swapped.
     */
    private FrameLayout copyVisibleViews() {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(ROOT_ID);
        int first = mAbsListView.getFirstVisiblePosition();
        // Child 0 is the header only while position 0 is visible; then child i + 1 shows adapter
        // position first + i.
        final int skip = first == 0 ? 1 : 0;
        // With first 0, skip is 1 and first becomes 0, so child i + 1 shows adapter position i.
        // With first 5, skip is 0 and first becomes 4, so child 0 shows position 4.
        first = first + skip - 1;

        for (int i = 0; ; i++) {
            View child = mAbsListView.getChildAt(i + skip);
            if (child == null)//no more visible children
                break;

            // Stops once the adapter is empty or the index passes its count. The visible children
            // can outnumber the adapter rows because of the footer.
            if (mAdapter.getCount() == 0)//все данные удалены
                break;

            Log.d("Count", "mAdapter.getCount() = " + mAdapter.getCount() + "f = " + (first + i));

            if (mAdapter.getCount() <= first + i)
                break;
            View view = mAdapter.getView(first + i, null, root);

            assert view != null;
            // Ids first + 1 + i stay distinct from each other inside the snapshot.
            view.setId(first + 1 + i);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(child.getWidth(), child.getHeight());
            // From Honeycomb, getX and getY include translation. Older versions add translation to
            // left and top through ViewCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                lp.leftMargin = (int) child.getX();
                lp.topMargin = (int) child.getY();
            } else {
                lp.leftMargin = (int) ViewCompat.getTranslationX(child) + child.getLeft();
                lp.topMargin = (int) ViewCompat.getTranslationY(child) + child.getTop();
            }

            root.addView(view, lp);
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any items the activity added with this fragment's menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.sum_products_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The toggle item shows the mode it will switch to, and the static isListView is kept in
        // step with the widget on screen.
        MenuItem item = menu.findItem(R.id.action_toggle);
        if (item != null) {
            if (mAbsListView instanceof ListView) {
                item.setIcon(R.drawable.ic_action_grid_view);
                item.setTitle(R.string.show_as_grid);
                SummaryListOfProductFragment.isListView = true;
            } else {
                item.setIcon(R.drawable.ic_action_list_view);
                item.setTitle(R.string.show_as_list);
                SummaryListOfProductFragment.isListView = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, toggle is handled and returns at once, and search starts only inside a
        // BaseActionBarActivity. Home and search still fall through to the scan check, so their
        // result comes from super.
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_toggle) {
            toggle();
            return true;
        } else if (item.getItemId() == R.id.action_search && getActivity() instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) getActivity()).startSearch();
        }

        // The scanner's result comes back under REQUEST_CODE_SCAN.
        if (item.getItemId() == R.id.action_scan) {
            Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * All steps run in one call on the UI thread: the cover shows a snapshot of the old rows, the
     * widget is swapped, the menu icon is refreshed, and then the cover is emptied and hidden
     * again.
     */
    private void toggle() {
        mCover.setVisibility(View.VISIBLE);
        FrameLayout preSnapshot = copyVisibleViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCover.addView(preSnapshot, lp);

        swapAbsListView();

        ActivityCompat.invalidateOptionsMenu(getActivity());

        mCover.removeAllViews();
        mCover.setVisibility(View.INVISIBLE);
    }

    /**
     * The host activity must implement this to receive product taps.
     */
    public interface IProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }

    /**
     * The host activity must implement this. updateScroll is called whenever the header or footer
     * size changes and when the activity is created.
     */
    public interface IShopAllProductsFragmentListener {
        void updateScroll();

    }


}
