/*
 * Shows one page-by-page list of product-info items for a category, with the sort order chosen by
 * the loader id in the fragment arguments. onCreate reads the arguments. onCreateView maps the
 * loader id to a sort key and builds either a ListView or a grid, each with a spacer header and a
 * load-more footer. onActivityCreated starts or restarts the loader under that same id, and
 * onLoadFinished reads the list that CacheData holds for the id and hands it to the adapter. The
 * fragment shares the static SummaryListOfProductFragment.height and isListView with its parent
 * screen. Toggling between list and grid rebuilds the view behind a snapshot overlay.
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
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;
import ru.taltalio.altair.ui.activities.SummaryListOfProductInfoActivity;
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
 * Acts as the loader callback for ResultData, as the load-more listener and as the adapter's item
 * listener. The attaching activity must implement both IProductInfoListener and
 * IShareProductListener, or onAttach throws.
 */
public class ListOfProductsInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData>, LoadmoreController.OnLoadMoreListener, ProductInfoAdapter.OnProductInfoListener {

    public static final String TAG = ListOfProductsInfoFragment.class.getSimpleName();

    /**
     * Key used in both the fragment arguments and the loader arguments. Its int value is at once
     * the loader id, the CacheData key, the mAdapters key and the selector for the sort key.
     */
    public static final String ARG_LOADER_ID = "ARG_LOADER_ID";
    /**
     * Request code passed to startActivityForResult when the scanner activity is opened from the
     * menu.
     */
    final int REQUEST_CODE_SCAN = 999;

    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";

    /**
     * Read from the arguments in onCreate; Bundle.getInt returns 0 if the key is absent.
     */
    private int mLoaderId;
    private int categoryId;
    private String titleParentCategory;
    private String magaz_title;
    /**
     * Passed to the loader; it is set to an empty string unless the "isMagaz" argument is true.
     */
    private String login;
    private boolean isMagaz;
    private View mFooterView, mHeaderView;

    private AbsListView mAbsListView;
    private ProductInfoAdapter mAdapter;

    private LoadmoreController mLoadmoreController;

    /**
     * Sort key sent to the loader; it stays null when the loader id matches none of the five
     * constants and no saved state exists. It is saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private String mSort;

    private SwipeDetector mSwipeDetector;

    /**
     * Id given to the snapshot FrameLayout built by copyVisibleViews.
     */
    private static final int ROOT_ID = 1;

    /**
     * Copied from the "reload" argument; defaults to false.
     */
    public boolean isNeedReload = false;

    /**
     * Overlay from the layout that briefly holds copies of the visible rows while toggle swaps
     * list and grid.
     */
    private FrameLayout mCover;
    private RelativeLayout mContent;

    // Этот интерфейс для обработки нажатия элемента в списке
    public interface IProductInfoListener {
        /**
         * Receives the product the user picked; the fragment's own onSelectProductInfo forwards
         * here.
         */
        public void onSelectProductInfo(ProductInfo product);
    }

    private IProductInfoListener mIProductInfoListener;

    private IShareProductListener mIShareProductListener;

    /**
     * Adapters keyed by loader id, created lazily in onCreateView and kept for the life of the
     * fragment instance.
     */
    private SparseArray<ProductInfoAdapter> mAdapters;

    public ListOfProductsInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle should carry ARG_LOADER_ID and the category extras; onCreateView reads
     * getArguments() without a null check.
     */
    public static ListOfProductsInfoFragment getInstance(Bundle arg) {
        ListOfProductsInfoFragment fragment = new ListOfProductsInfoFragment();
        fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        // Both casts below run on every attach, so a missing interface fails early, before any
        // item click or share is delivered.
        super.onAttach(activity);

        log("--------------------------------------------------------------------------------------------");
        log("onAttach");
        // Этот код связывает фрагмент и Activity,
        // которые его используют.
        try {
            // Пытаемся сохранить ссылку
            // на Activity
            mIProductInfoListener = (IProductInfoListener) activity;
        } catch (ClassCastException e) {
            // Если это сделать не удалось,
            // активити не реализует интерфейс
            throw new ClassCastException(
                    "Activity MainActivity must implement "
                            + IProductInfoListener.class.getSimpleName()
                            + " interface");
        }

        // Same check for the share listener, which onCreateView passes on to the adapter.
        try {
            // Пытаемся сохранить ссылку
            // на Activity
            mIShareProductListener = (IShareProductListener) activity;
        } catch (ClassCastException e) {
            // Если это сделать не удалось,
            // активити не реализует интерфейс
            throw new ClassCastException(
                    "Activity MainActivity must implement "
                            + IShareProductListener.class.getSimpleName()
                            + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate " + " savedInstanceState=" + savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = getArguments().getInt(EXTRA_CATEGORY_ID);

            titleParentCategory = bundle.getString(EXTRA_CATEGORY_TITLE);

            // "isMagaz" decides whether magaz_title and login come from the bundle; otherwise both
            // become "" and the loader receives an empty login.
            isMagaz = bundle.getBoolean("isMagaz", false);
            Log.d("category", "category.getId() ListOfProductsInfoFragment = " + categoryId);

            if (isMagaz) {
                magaz_title = bundle.getString("magaz_title");
                login = bundle.getString("login");
            } else {
                login = "";
                magaz_title = "";
            }

            mLoaderId = bundle.getInt(ARG_LOADER_ID);

            // Bundle.getBoolean returns false when "reload" is absent.
            isNeedReload = bundle.getBoolean("reload");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("sort", mSort);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        log("onCreateView");

        View v = inflater.inflate(R.layout.fragment_list_of_products, container, false);

        // Lazy creation means the map survives view recreation, since only the view is rebuilt.
        if (mAdapters == null) {
            mAdapters = new SparseArray<>();
        }

        // Clears the cached list for this id, so a rebuilt view starts from empty data. The list
        // object itself is kept, because the load-more controller observes it below.
        if (CacheData.getInstance().get(mLoaderId) != null){
            CacheData.getInstance().get(mLoaderId).clear();
        }

        mLoadmoreController = new LoadmoreController();
        // Limits the load-more controller to the footer-only display style.
        mLoadmoreController.setShowOnlyFooterStyle(true);

        // Maps the loader id to the server sort key. For example,
        // LOADER_LIST_OF_PRODUCTS_REMOTENESS gives "by_distance", which later makes onCreateLoader
        // ask the activity for a location.
        if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_ASC) {
            mSort = "price_asc";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_NEWER) {
            mSort = "newer";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_REMOTENESS) {
            mSort = "by_distance";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_PRICE_DESC) {
            mSort = "price_desc";
        } else if (mLoaderId == Constants.LOADER_LIST_OF_PRODUCTS_POPULARITY) {
            mSort = "popular";
        }

        // A saved sort overrides the mapping above, including a saved null.
        if (savedInstanceState != null) {
            mSort = savedInstanceState.getString("sort");
        }

        mSwipeDetector = new SwipeDetector();

        // Get-or-create of the adapter for this loader id in mAdapters.
        if (mAdapters.get(getArguments().getInt(ARG_LOADER_ID)) == null) {
            mAdapter = new ProductInfoAdapter(getActivity());
            mAdapters.append(getArguments().getInt(ARG_LOADER_ID), mAdapter);
        } else {
            mAdapter = mAdapters.get(getArguments().getInt(ARG_LOADER_ID));
        }


        // The controller watches the same CacheData list that onLoadFinished later reads.
        mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));

        // The cast requires the host to be an AppCompatActivity with a support action bar.
        if (!TextUtils.isEmpty(titleParentCategory)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleParentCategory);
        }

        mContent = (RelativeLayout) v.findViewById(R.id.content);

        mCover = (FrameLayout) v.findViewById(R.id.cover);

        // The list is bound to this freshly created adapter, not to the one taken from mAdapters
        // above. It gets the share listener stored in onAttach.
        mAdapter = new ProductInfoAdapter(getActivity());
        mAdapter.setIShareProductListener(mIShareProductListener);

        // Must run after mContent is found, because inflateAbsList replaces the contents of
        // mContent with the new list or grid. The static isListView picks the mode.
        mAbsListView = inflateAbsList(inflater, container, SummaryListOfProductFragment.isListView);

        return v;
    }

    /**
     * Finds the parent screen fragment by tag and, if it implements ObservableScrollViewCallbacks,
     * routes the list's scroll events to it. The host must be a SummaryListOfProductInfoActivity.
     * It runs both in onViewCreated and at the end of every inflateAbsList, so a swapped view is
     * wired again.
     */
    public void setScrollableCallback() {
        Fragment mainFragment = ((SummaryListOfProductInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("SummaryListOfProductFragment");
        // Прокрутка списка передаётся главному фрагменту, если он её слушает
        if (mainFragment instanceof ObservableScrollViewCallbacks) {
            // The first branch tests for ListView but casts to ObservableListView, so the list
            // layout is expected to be one.
            if (mAbsListView instanceof ListView) {
                ((ObservableListView) mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) mainFragment);
            } else if (mAbsListView instanceof ObservableGridView) {
                ((ObservableGridView) mAbsListView).setScrollViewCallbacks((ObservableScrollViewCallbacks) mainFragment);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        log("onViewCreated");

        setScrollableCallback();
    }

    // Создаёт listview (inflateListView = true) или gridview и подключает к нему
    // адаптер, header и footer
    private AbsListView inflateAbsList(final LayoutInflater inflater, final ViewGroup container, final boolean inflateListView) {
        // The two branches differ in list layout, item layout and header API. The list branch
        // attaches the load-more controller before the footer and header height; the grid branch
        // sets the header height first. Both then bind the adapter and put the view into mContent.
        if (inflateListView) {
            mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_product_list, container, false);

            // Row layout for list mode; the grid branch uses item_sum_product_grid, and reset
            // picks between them the same way.
            mAdapter.setItemResource(R.layout.item_product_info);

            // Header для того, чтобы сделать отступ сверху под контейнер
            mHeaderView = createHeader();
            ((ListView) mAbsListView).addHeaderView(mHeaderView);

            // The two-argument form registers mLoadmoreListener, which restarts the loader when
            // the controller asks for the next page.
            mLoadmoreController.setListView(mAbsListView, mLoadmoreListener);

            // footer для infinite scrolling
            setFooter();

            setHeaderHeightDynamically();

            // Cвязываем адаптер с AbsListView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // AbsListView.setAdapter is public only from API 11, so older devices need the
                // cast to the concrete subclass.
                mAbsListView.setAdapter(mAdapter);
            } else {
                if (mAbsListView instanceof ListView) {
                    ((ListView) mAbsListView).setAdapter(mAdapter);
                } else if (mAbsListView instanceof GridView) {
                    ((GridView) mAbsListView).setAdapter(mAdapter);
                }
            }

            mAdapter.notifyDataSetChanged();

            // Removing the previous child keeps exactly one list or grid in mContent, so a toggle
            // replaces the old view instead of stacking on it.
            mContent.removeAllViews();
            mContent.addView(mAbsListView);

        } else {
            // The grid layout must inflate to GridViewWithHeaderAndFooter, because plain GridView
            // has no header API.
            mAbsListView = (AbsListView) inflater.inflate(R.layout.fragment_product_grid, container, false);

            mAdapter.setItemResource(R.layout.item_sum_product_grid);

            // Header для того, чтобы сделать отступ от header activities
            mHeaderView = createHeader();
            ((GridViewWithHeaderAndFooter) mAbsListView).addHeaderView(mHeaderView);

            setHeaderHeightDynamically();

            Log.d("mAbsListView", "mAbsListView " + inflateListView);

            // footer для infinite scrolling
            mLoadmoreController.setListView(mAbsListView, mLoadmoreListener);

            setFooter();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mAbsListView.setAdapter(mAdapter);
            } else {
                if (mAbsListView instanceof ListView) {
                    ((ListView) mAbsListView).setAdapter(mAdapter);
                } else if (mAbsListView instanceof GridView) {
                    ((GridView) mAbsListView).setAdapter(mAdapter);
                }
            }

            mAdapter.notifyDataSetChanged();

            mContent.removeAllViews();
            mContent.addView(mAbsListView);
        }

        // Shared setup for both modes. The single-argument setListView and setOnLoadMoreListener
        // register the fragment itself, so the controller calls its loadNext and repeatRequest.
        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mAbsListView);
        mLoadmoreController.setOnLoadMoreListener(ListOfProductsInfoFragment.this);

        setScrollableCallback();

        // Touches on the list go to the swipe detector, and a detected swipe calls the adapter's
        // swipe().
        mAbsListView.setOnTouchListener(mSwipeDetector);
        mSwipeDetector.setSwipeListener(new SwipeDetector.SwipeListener() {

            @Override
            public void swipe() {
                mAdapter.swipe();
            }
        });

        mAdapter.setOnProductInfoListener(ListOfProductsInfoFragment.this);

        // The new view is also stored in mAbsListView by the branches above, so callers may ignore
        // the return value.
        return mAbsListView;
    }

    /**
     * После layout задаёт header высоту SummaryListOfProductFragment.height
     */
    private void setHeaderHeightDynamically() {
        // The listener removes itself on the first layout pass, so it runs once. Below API 16 only
        // the older method name exists. The header is then given the current static height, which
        // takes effect on the next layout.
        final ViewTreeObserver vto = mHeaderView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mHeaderView.setMinimumHeight(SummaryListOfProductFragment.height);
                mHeaderView.getLayoutParams().height = SummaryListOfProductFragment.height;
            }
        });
    }

    /**
     * После layout задаёт footer высоту списка за вычетом высоты header
     */
    private void setFooterHeightDynamically() {
        // Same one-shot pattern as the header, used for the footer height.
        final ViewTreeObserver vto = mFooterView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mFooterView.setMinimumHeight(SummaryListOfProductFragment.height);
                // Footer height is the list height minus the header height; for example, a 1200 px
                // list with a 300 px header gets a 900 px footer.
                mFooterView.getLayoutParams().height = mAbsListView.getHeight() - SummaryListOfProductFragment.height;
            }
        });
    }

    /**
     * Создать пустой view для header
     *
     * @return header для контейнера, чтобы создать отступ
     */
    private View createHeader() {
        // An empty view whose only role is to reserve SummaryListOfProductFragment.height pixels
        // at the top of the list.
        View view = new View(getActivity());

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SummaryListOfProductFragment.height
        );

        view.setLayoutParams(lp);

        return view;
    }

    private void setFooter() {
        // The same footer view serves as the controller's progress view and as the list footer.
        mFooterView = View.inflate(getActivity(), R.layout.footer, null);
        mLoadmoreController.setProgressView(mFooterView);

        // Added with isSelectable false, so taps on the footer are not treated as item clicks.
        if (mAbsListView instanceof ListView)
            ((ListView) mAbsListView).addFooterView(mFooterView, null, false);
        else if (mAbsListView instanceof GridView)
            ((GridViewWithHeaderAndFooter) mAbsListView).addFooterView(mFooterView, null, false);

        // setFooterHeightDynamically runs after this, so the footer first fills the list below the
        // header until onLoadFinished shrinks it.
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
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated " + savedInstanceState);

        Bundle arg = new Bundle();
        arg.putInt(ListOfProductsInfoFragment.ARG_LOADER_ID, mLoaderId);

        // With no loader under this id, initLoader creates one; otherwise restartLoader discards
        // the old one so onCreateLoader runs again with the current page and sort. forceLoad
        // starts the load at once in both cases.
        Loader<Void> loaderNews = getActivity().getSupportLoaderManager().getLoader(mLoaderId);

        if (loaderNews == null) {
            getActivity().getSupportLoaderManager().initLoader(mLoaderId, arg, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(mLoaderId, arg, this).forceLoad();
        }

        // Keeps the controller's loading state in step with the load just started.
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
        log("Loader:: onCreateLoader loaderId = " + mLoaderId + ", offset = " + mLoadmoreController.getPage());

        Location lastLocation = null;
        // The location is looked up only for distance sorting, and the host must then be a
        // BaseActionBarActivity.
        if (mSort != null && mSort.equals("by_distance")) {
            lastLocation = ((BaseActionBarActivity) getActivity()).getLastLocation();
        }

        // 200 lies outside the valid latitude and longitude ranges of ±90 and ±180. It is passed
        // whenever no location is known, including for every other sort.
        double lat = 200;
        double lon = 200;
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
        }

        CityMy city;

        // With no city saved in settings, a CityMy with id 1 is sent instead.
        if ( MainApplication.getSettings().getCity() == null) {
            city = new CityMy();
            city.setCityId(1);
            Log.d("cityId", "cityId2 " + city);

        } else {
            city = MainApplication.getSettings().getCity();
            Log.d("cityId", "cityId3 " + city);
        }

        // city is non-null here on both branches above.
        if (city != null)
            Log.d("cityId", "cityId4 " + city.getCityId());

        Log.d("magaz", "magaz =  " + login);

        // Page, sort and login are read at creation time, so each restartLoader picks up the
        // controller's current page.
        return new ListOfProductsInfoLoader(getActivity(), categoryId, city.getCityId(), mLoaderId, mLoadmoreController.getPage(), lat, lon, mSort, login);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        log("Loader:: onLoadFinished ");

        // Results arriving after the fragment has left its activity are ignored.
        if (getActivity() != null) {
            mLoadmoreController.onLoadFinished(true);

            clearHeights();

            // The list is read from CacheData under this loader id and is expected to be non-null,
            // since size() is called on it.
            List<ProductInfo> currProductsInfo = CacheData.getInstance().get(mLoaderId);

            if (currProductsInfo.size() > 0) {
                final float scale = getResources().getDisplayMetrics().density;
                // Converts 48 dp to pixels, rounding to the nearest; at density 2.0 that is
                // 48*2+0.5 = 96.5, giving 96 px, and at 1.5 it gives 72 px.
                int pixels = (int) (48 * scale + 0.5f);
                if (mFooterView != null) {
                    if (mFooterView.getLayoutParams() != null)
                        mFooterView.getLayoutParams().height = pixels;
                }
            }

            // An equal count means no new items arrived. This pre-sets "no next page", which the
            // has_next value from the result overrides below when the list is not empty.
            if (mAdapter.getCount() == currProductsInfo.size()) {
                mLoadmoreController.setNext(false);
            }

            // On an error result nothing else is updated, so the adapter keeps its old data.
            if (!mLoadmoreController.isError(data.getErrorResult())) {

                // The unchecked cast assumes the loader produces a ProductInfoResult holding a
                // list.
                final ProductInfoResult<List<ProductInfo>> productInfosResult = (ProductInfoResult<List<ProductInfo>>) data.getResult();

                int count = productInfosResult.getCount();

                // Reports the total count to the parent fragment when it is a
                // SummaryListOfProductFragment.
                if (getParentFragment() != null && getParentFragment() instanceof SummaryListOfProductFragment) {
                    ((SummaryListOfProductFragment) getParentFragment()).updateOffers(count);
                }

                // Only a non-empty list updates has_next and the adapter data.
                if (!mLoadmoreController.isEmpty(currProductsInfo)) {
                    mLoadmoreController.setNext(((ProductInfoResult) data.getResult()).isHas_next());

                    mAdapter.setData(currProductsInfo);

                    // On the last page the footer is hidden and shrunk to 1 px, so no gap remains
                    // under the final row.
                    if (!mLoadmoreController.isNext()) {
                        mLoadmoreController.hideFooterView();

                        if (mFooterView != null) {
                            if (mFooterView.getLayoutParams() != null) {
                                mFooterView.getLayoutParams().height = 1;
                            }
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    // Requests a new layout so the footer height changes above take effect.
                    mAbsListView.requestLayout();
                }
            }
        }
    }


    private void clearHeights() {

    }

    /**
     * Resets the controller, empties the adapter and shrinks the footer to 1 px, mirroring the
     * last-page state.
     */
    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        mLoadmoreController.onLoaderReset();
        mAdapter.clear();

        if (mFooterView != null) {
            if (mFooterView.getLayoutParams() != null) {
                mFooterView.getLayoutParams().height = 1;
            }
        }

        log("Loader:: onLoaderReset  mLoaderId=" + mLoaderId + "loader=" + loader);
    }

    /**
     * Given to the controller through the two-argument setListView; it restarts the loader for the
     * next page.
     */
    private LoadmoreController.LoadmoreListener mLoadmoreListener = new LoadmoreController.LoadmoreListener() {
        @Override
        public void loadNext() {
            log("loadNext");
            restartLoader();
        }
    };

    /**
     * Called by the controller to retry, for example after an error; it reloads the same request
     * through restartLoader.
     */
    @Override
    public void repeatRequest() {
        restartLoader();
    }

    /**
     * If items are already shown, the footer is raised back to 48 dp so the progress view is
     * visible while the next page loads. mFooterView must exist by then.
     */
    @Override
    public void loadNext() {
        if (mAdapter.getCount() > 0) {
            final float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) (48 * scale + 0.5f);

            mFooterView.getLayoutParams().height = pixels;
        }

        restartLoader();
    }

    /**
     * Not an override; it forwards an outside touch event straight to the current list or grid.
     */
    public void onTouch(View v, MotionEvent event) {

        mAbsListView.onTouchEvent(event);
    }

    /**
     * Applies the static height at once, unlike setHeaderHeightDynamically, which waits for a
     * layout pass.
     */
    public void updateHeaderHeight() {
        mHeaderView.setMinimumHeight(SummaryListOfProductFragment.height);
        mHeaderView.getLayoutParams().height = SummaryListOfProductFragment.height;
    }

    /**
     * Forwards the item pick to the activity listener stored in onAttach.
     */
    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        //передаем вверх событие что нажали на item закрепленный за mLoaderId
        mIProductInfoListener.onSelectProductInfo(productInfo);
    }

    /**
     * Static, so it can be used without an instance.
     */
    public static void log(String msg) {
        android.util.Log.d(TAG, msg);
    }

    /**
     * Empties the cached list and binds a fresh adapter whose item layout matches the current
     * mode. It rewinds the controller to page 0 with the first-load flag and progress view shown.
     * It does not start a load itself; restartLoader does that.
     */
    public void reset() {
        log("reset");

        CacheData.getInstance().get(mLoaderId).clear();

        mAdapter = new ProductInfoAdapter(getActivity());
        mAdapter.setItemResource(mAbsListView instanceof ListView ? R.layout.item_product_info : R.layout.item_sum_product_grid);
        mAdapter.setIShareProductListener(mIShareProductListener);
        mAdapter.setOnProductInfoListener(ListOfProductsInfoFragment.this);

        mLoadmoreController.setFirstLoad(true);
        mLoadmoreController.showProgressView();
        mLoadmoreController.setPage(0);

        mAbsListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * The controller is told first, then the loader is restarted; onCreateLoader then reads the
     * controller's current page.
     */
    public void restartLoader() {
        log("restartLoader loaderId = " + mLoaderId);
        Bundle arg = new Bundle();
        arg.putInt(ListOfProductsInfoFragment.ARG_LOADER_ID, mLoaderId);

        mLoadmoreController.forceLoad();

        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, arg, this).forceLoad();
    }

    /**
     * Passing "is currently a grid" as inflateListView flips the mode: grid becomes list and list
     * becomes grid. The old view's parent, mContent, is the container. The new mode is written to
     * the static isListView, and the first visible position is restored.
     */
    private void swapAbsListView() {
        final int firstPos = mAbsListView.getFirstVisiblePosition();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflateAbsList(inflater, (ViewGroup) mAbsListView.getParent(), mAbsListView instanceof ObservableGridView);

        if (mAbsListView instanceof ListView) {
            SummaryListOfProductFragment.isListView = true;
        } else if (mAbsListView instanceof ObservableGridView) {
            SummaryListOfProductFragment.isListView = false;
        }

        mAbsListView.setSelection(firstPos);
    }

    /**
     * Builds a FrameLayout of adapter-rendered copies of the currently visible rows, each sized
     * and placed like the original child.
     */
    private FrameLayout copyVisibleViews() {
        FrameLayout coverView = new FrameLayout(getActivity());
        coverView.setId(ROOT_ID);

        View originalRootView = null;
        View duplicatedRootView;
        int f = mAbsListView.getFirstVisiblePosition();
        // Дочерний view с индексом 0 — header только при первой видимой позиции 0, тогда копирование начинается с i + 1
        final int skip = f == 0 ? 1 : 0;
        // Turns a list position into an adapter position by removing the header slot. If the first
        // visible position is 0, then f = 0+1-1 = 0; if it is 5, then f = 4, and child 0 maps to
        // adapter item 4.
        f = f + skip - 1;
        for (int i = 0; (originalRootView = mAbsListView.getChildAt(i + skip)) != null; i++) {

            // An empty adapter yields an empty cover.
            if (mAdapter.getCount() != 0) {
                Log.d("Count", "mAdapter.getCount() = " + mAdapter.getCount() + "f = " + (f + i));
                // Stops at the first child past the last adapter item, such as the footer.
                if (mAdapter.getCount() > f + i) {
                    duplicatedRootView = mAdapter.getView(f + i, null, coverView);

                    assert duplicatedRootView != null;

                    // Ids start at f+1, so no copy gets id 0.
                    duplicatedRootView.setId(f + 1 + i);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(originalRootView.getWidth(), originalRootView.getHeight());

                    // getX/getY already include translation; before API 11, left/top plus
                    // ViewCompat translation gives the same position.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        lp.leftMargin = (int) originalRootView.getX();
                        lp.topMargin = (int) originalRootView.getY();
                    } else {
                        lp.leftMargin = (int) ViewCompat.getTranslationX(originalRootView) + originalRootView.getLeft();
                        lp.topMargin = (int) ViewCompat.getTranslationY(originalRootView) + originalRootView.getTop();
                    }
                    coverView.addView(duplicatedRootView, lp);
                } else {
                    break;
                }

            } else {
                break;
            }
        }
        return coverView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other fragments before inflating this menu through the activity's
        // inflater.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.sum_products_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_toggle);
        if (menuItem == null) {
            return;
        }
        // Besides setting the icon and title for the next toggle, this also writes the current
        // mode to the static isListView.
        if (mAbsListView instanceof ListView) {
            menuItem.setIcon(R.drawable.ic_action_grid_view);
            menuItem.setTitle(R.string.show_as_grid);
            SummaryListOfProductFragment.isListView = true;
        } else {
            menuItem.setIcon(R.drawable.ic_action_list_view);
            menuItem.setTitle(R.string.show_as_list);
            SummaryListOfProductFragment.isListView = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home goes back, but handled stays false, so super also sees the item.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_toggle) {
            toggle();
            handled = true;
        } else if (item.getItemId() == R.id.action_search) {
            if (getActivity() instanceof BaseActionBarActivity) {
                ((BaseActionBarActivity) getActivity()).startSearch();
            }
        }

        // Checked as a separate if, not in the else chain above.
        if (item.getItemId() == R.id.action_scan) {
            final Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs in one call: the cover shows the snapshot, the list is swapped, the menu is rebuilt and
     * the cover is cleared and hidden again.
     */
    private void toggle() {

        mCover.setVisibility(View.VISIBLE);
        final FrameLayout cover = copyVisibleViews();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCover.addView(cover, lp);

        swapAbsListView();

        ActivityCompat.invalidateOptionsMenu(getActivity());

        mCover.removeAllViews();

        mCover.setVisibility(View.INVISIBLE);
    }

}
