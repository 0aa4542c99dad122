/*
 * Shows a shop category's products in a grid under a header with a filter button, a column-count
 * toggle and an endless-scroll footer. Arguments give the login, category id and title, and every
 * instance uses loader id 1001, which also keys the CacheData product list that onLoadFinished
 * reads and that the loader is told about. onCreateView builds the header, footer and adapter and
 * wires LoadmoreController, and onActivityCreated then starts the first load. Filter changes and
 * paging both call reset or restartLoader, which rebuild the loader with the controller's current
 * page. The host must implement IProductInfoListener and IShareProductListener and is cast to
 * ShopInfoActivity and BaseActionBarActivity.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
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
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.net.ProductInfoResult;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.FilterActivity;
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.adapters.ProductInfoAdapter1;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ShopCategoryProductsLoader;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.widgets.GridViewWithHeaderAndFooter;

/**
 * Продукты категории
 */
public class TabShopCategoryProductsInfo extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData>, LoadmoreController.OnLoadMoreListener, ProductInfoAdapter1.OnProductInfoListener {

    /**
     * Bundle key for the loader id, set when onActivityCreated or restartLoader starts the loader;
     * the filter paths pass null args instead, and onCreateLoader ignores args anyway.
     */
    public static final String ARG_LOADER_ID = "ARG_LOADER_ID";
    private IShareProductListener mIShareProductListener;
    final int REQUEST_CODE_SCAN = 999;
    LinearLayout dummyHeader;
    LinearLayout header;
    AbsListView listView;
    ProductInfoAdapter1 adapter;
    ImageView setColumnCount;
    /**
     * Current grid column count; starts at 2 and each tap of the column button cycles it 2 → 1 → 3
     * → 2.
     */
    int colCount = 2;
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";
    private IProductInfoListener mIProductInfoListener;
    ImageView filterClose;
    LinearLayout headerFilter;
    RelativeLayout filterState;
    RelativeLayout setFilter;
    String login;
    String titleParent;
    LoadmoreController loadmoreController;
    int categoryId;
    int loaderId;
    View footerView;

    /**
     * Request code used to launch FilterActivity and matched in onActivityResult.
     */
    public static final int FILTER_ACTIVITY_RESULT = 10000;

    /**
     * On a FilterActivity result, OK with a set filter shows the filter bar, CANCELED hides it,
     * and any other code leaves it alone; every matching request then clears the list and reloads
     * from page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_ACTIVITY_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (Filter.getInstance().isSet()) {
                    filterState.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                filterState.setVisibility(View.GONE);
            }
            reset();
            // initLoader is used when no loader exists yet; otherwise restartLoader drops the old
            // one so onCreateLoader runs again and picks up the page 0 set by reset.
            if (getActivity().getSupportLoaderManager().getLoader(loaderId) == null) {
                getActivity().getSupportLoaderManager().initLoader(loaderId, null, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
            }
            loadmoreController.forceLoad();
        }
    }

    public interface IProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }

    /**
     * Creates the fragment with the given arguments, which onCreate reads under the keys "login",
     * "categoryId" and "titleParent".
     */
    public static TabShopCategoryProductsInfo getInstance(Bundle args) {
        TabShopCategoryProductsInfo fragment = new TabShopCategoryProductsInfo();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast if the host lacks either listener interface, rethrowing ClassCastException with
     * the interface name, so later calls through these fields need no casts or checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mIProductInfoListener = (IProductInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + IProductInfoListener.class.getSimpleName() + " interface");
        }
        try {
            mIShareProductListener = (IShareProductListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + IShareProductListener.class.getSimpleName() + " interface");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fragment falls back to an empty login and title and category id
        // -1, which are still passed to the loader and FilterActivity.
        if (args != null) {
            login = args.getString("login");
            categoryId = args.getInt("categoryId");
            titleParent = args.getString("titleParent");
        } else {
            login = "";
            categoryId = -1;
            titleParent = "";
        }
        // A fixed id, so every instance of this fragment shares one loader slot in the activity's
        // LoaderManager and one CacheData list.
        loaderId = 1001;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_grid, container, false);
        listView = (AbsListView) view;

        // Empties the product list shared under this loader id so a recreated view does not show
        // items left from an earlier load.
        if (CacheData.getInstance().get(loaderId) != null) {
            CacheData.getInstance().get(loaderId).clear();
        }

        adapter = new ProductInfoAdapter1(getActivity());
        adapter.setIShareProductListener(mIShareProductListener);
        adapter.setItemResource(R.layout.item_product_grid);
        // The header is inflated without a parent and is later added as a non-selectable grid
        // header, so it scrolls with the products.
        header = (LinearLayout) inflater.inflate(R.layout.pi_shop_category_products, null);
        dummyHeader = (LinearLayout) header.findViewById(R.id.layoutDummyHeader);
        headerFilter = (LinearLayout) header.findViewById(R.id.layoutHeaderFilter);
        filterState = (RelativeLayout) header.findViewById(R.id.layoutFilterState);
    /* фильтр*/
        filterClose = (ImageView) header.findViewById(R.id.filterClose);

        setFilter = (RelativeLayout) header.findViewById(R.id.layoutFilter);
        // Opens FilterActivity for this shop and category; the result comes back through
        // onActivityResult under FILTER_ACTIVITY_RESULT.
        setFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("login", login);
                intent.putExtra("categoryId", categoryId);
                getActivity().startActivityForResult(intent, FILTER_ACTIVITY_RESULT);
            }
        });

        // настройка количества столбцов
        setColumnCount = (ImageView) header.findViewById(R.id.setColumnCount);
        // Trace: at 2 a tap gives 1 and shows the 3-column icon, at 1 it gives 3 with the 3-column
        // item layout, at 3 it returns to 2; columns 1 and 2 share item_product_grid.
        setColumnCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colCount == 2) {
                    colCount = 1;
                    setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.product_grid_3_col));
                    adapter.setItemResource(R.layout.item_product_grid);
                } else if (colCount == 1) {
                    colCount = 3;
                    setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.heart_red_fill));
                    adapter.setItemResource(R.layout.item_product_grid_3_col);
                } else if (colCount == 3) {
                    colCount = 2;
                    setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.product_grid_1_col));
                    adapter.setItemResource(R.layout.item_product_grid);
                }
                ((GridViewWithHeaderAndFooter)listView).setNumColumns(colCount); // обновляем количество столбцов
            }
        });
        // Initial icon for the starting count of 2, the 1-column icon that the first tap switches
        // to.
        setColumnCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.product_grid_1_col));

        // Clears the shared Filter singleton, hides the filter bar and reloads from page 0 the
        // same way onActivityResult does.
        filterClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter.getInstance().clear();
                filterState.setVisibility(View.GONE);
                reset();
                if (getActivity().getSupportLoaderManager().getLoader(loaderId) == null) {
                    getActivity().getSupportLoaderManager().initLoader(loaderId, null, TabShopCategoryProductsInfo.this).forceLoad();
                } else {
                    getActivity().getSupportLoaderManager().restartLoader(loaderId, null, TabShopCategoryProductsInfo.this).forceLoad();
                }
                loadmoreController.forceLoad();
            }
        });

        // The controller watches the CacheData list, and only its footer is used as the progress
        // indicator.
        loadmoreController = new LoadmoreController();
        loadmoreController.setShowOnlyFooterStyle(true);
        loadmoreController.setObserableList(CacheData.getInstance().get(loaderId));
        ((GridViewWithHeaderAndFooter) this.listView).addHeaderView(this.header, null, false);
        ((GridViewWithHeaderAndFooter) this.listView).setNumColumns(colCount);
        // Must run after the header is attached so the layout listener fires on the first layout
        // pass.
        setHeaderHeightDynamically();
        loadmoreController.setListView(this.listView, loadmoreListener);
        // setFooter must run before initFooterView below, because footerView is null until it is
        // inflated there.
        setFooter();

        // AbsListView.setAdapter exists only from API 11; older releases need the ListView or
        // GridView overload.
        if (Build.VERSION.SDK_INT >= 11) {
            this.listView.setAdapter(adapter);
        } else {
            if (this.listView instanceof ListView) {
                ((ListView) this.listView).setAdapter(adapter);
            } else if (this.listView instanceof GridView) {
                ((GridView) this.listView).setAdapter(adapter);
            }
        }

        adapter.notifyDataSetChanged();

        // The controller is handed the footer and this fragment as OnLoadMoreListener, whose
        // loadNext and repeatRequest both restart the loader.
        loadmoreController.initFooterView(footerView);
        loadmoreController.setListView(this.listView);
        loadmoreController.setOnLoadMoreListener(this);

        setScrollableCallback();

        adapter.setOnProductInfoListener(this);

        return view;
    }

    /**
     * Forwards the grid's scroll events to the fragment tagged "ShopInfoFragment" in the host, but
     * only if that fragment implements ObservableScrollViewCallbacks and the grid is an observable
     * list or grid.
     */
    public void setScrollableCallback() {
        Fragment fragment = ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        if (fragment instanceof ObservableScrollViewCallbacks) {
            if (listView instanceof ListView) {
                ((ObservableListView) listView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
            } else if (listView instanceof ObservableGridView) {
                ((ObservableGridView) listView).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
            }
        }
    }

    /**
     * Once the first layout is done, removes its own listener (the older method name before API
     * 16) and sets the spacer height to ShopInfoFragment.height, so the first row starts that many
     * pixels lower.
     */
    private void setHeaderHeightDynamically() {
        ViewTreeObserver vto = this.dummyHeader.getViewTreeObserver();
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
            }
        });
    }

    /**
     * Collapses the footer to height 0 after the first layout so it takes no space until loadNext
     * or onLoadFinished set it to 48dp.
     */
    private void setFooterHeightDynamically() {
        ViewTreeObserver vto = this.footerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    footerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    footerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ViewGroup.LayoutParams lp = footerView.getLayoutParams();
                lp.height = 0;
                footerView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Expects CacheData to hold a list for this loader id; with no items yet the filter header
     * stays hidden until onLoadFinished gets data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (CacheData.getInstance().get(loaderId).size() == 0) {
            headerFilter.setVisibility(View.GONE);
        }

        Bundle arg = new Bundle();
        arg.putInt(ARG_LOADER_ID, loaderId);
        if (getActivity().getSupportLoaderManager().getLoader(loaderId) == null) {
            getActivity().getSupportLoaderManager().initLoader(loaderId, arg, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(loaderId, arg, this).forceLoad();
        }

        // The controller is put into its loading state along with the loader, just as
        // restartLoader does it.
        loadmoreController.forceLoad();
        ((BaseActionBarActivity) getActivity()).getSupportActionBar().setTitle(titleParent);
    }

    /**
     * The footer is added as a non-selectable footer and stays visible; only its height changes
     * between 0, 1 pixel and 48dp.
     */
    private void setFooter() {
        footerView = View.inflate(getActivity(), R.layout.footer, null);
        loadmoreController.setProgressView(footerView);
        if (this.listView instanceof ListView) {
            ((ListView) this.listView).addFooterView(footerView, null, false);
        } else if (this.listView instanceof GridView) {
            ((GridViewWithHeaderAndFooter) this.listView).addFooterView(footerView, null, false);
        }
        this.footerView.setVisibility(View.VISIBLE);
        setFooterHeightDynamically();
    }

    @Override
    public void repeatRequest() {
        restartLoader();
    }

    /**
     * Grows the footer to 48dp only when items are already shown, so the first page shows no
     * footer gap; at density 2.0, 48 × 2 + 0.5 = 96.5 gives 96 px, at 1.5 it gives 72.
     */
    @Override
    public void loadNext() {
        if (adapter.getCount() > 0) {
            float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) (48 * scale + 0.5f);
            footerView.getLayoutParams().height = pixels;
        }
        restartLoader();
    }

    /**
     * Empties the shared list and swaps in a new adapter with the default item layout and both
     * listeners, then puts the controller back to a first load at page 0.
     */
    public void reset() {
        CacheData.getInstance().get(loaderId).clear();
        adapter = new ProductInfoAdapter1(getActivity());
        adapter.setItemResource(R.layout.item_product_grid);
        adapter.setIShareProductListener(mIShareProductListener);
        adapter.setOnProductInfoListener(this);
        loadmoreController.setFirstLoad(true);
        loadmoreController.showProgressView();
        loadmoreController.setPage(0);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Always restarts, so the previous loader is dropped and onCreateLoader builds a new one with
     * the controller's page at that moment.
     */
    public void restartLoader() {
        Bundle arg = new Bundle();
        arg.putInt(ARG_LOADER_ID, loaderId);
        loadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(loaderId, arg, this).forceLoad();
    }

    /**
     * Listener given to the controller's first setListView call; it restarts the loader just like
     * loadNext.
     */
    private LoadmoreController.LoadmoreListener loadmoreListener = new LoadmoreController.LoadmoreListener() {
        @Override
        public void loadNext() {
            restartLoader();
        }
    };

    /**
     * The page is read only here, when the loader is built, so it must be set on the controller
     * before any restart.
     */
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        return new ShopCategoryProductsLoader(getActivity(), this.login, this.categoryId, loadmoreController.getPage(), loaderId);
    }

    /**
     * Runs only while attached; the products are read from the CacheData list for this loader id,
     * not from data.
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        if (getActivity() != null) {
            loadmoreController.onLoadFinished(true);
            List<ProductInfo> list = CacheData.getInstance().get(loaderId);
            if (list.size() > 0) {
                float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (48 * scale + 0.5f);
                if ((footerView != null) && (footerView.getLayoutParams() != null)) {
                    footerView.getLayoutParams().height = pixels;
                }
            }
            // An unchanged count means nothing new came in, so paging stops; on success with a
            // non-empty list, has_next from the result overrides this.
            if (adapter.getCount() == list.size()) {
                loadmoreController.setNext(false);
            }
            // On an error or an empty list the adapter is not updated and the filter header keeps
            // its visibility.
            if (!loadmoreController.isError(data.getErrorResult()) && !loadmoreController.isEmpty(list)) {
                headerFilter.setVisibility(View.VISIBLE);
                loadmoreController.setNext(((ProductInfoResult) data.getResult()).isHas_next());
                adapter.setData(list);
                // On the last page the footer is hidden and shrunk to 1 pixel.
                if (!loadmoreController.isNext()) {
                    loadmoreController.hideFooterView();
                    if ((footerView != null) && (footerView.getLayoutParams() != null)) {
                        footerView.getLayoutParams().height = 1;
                    }
                }
                adapter.notifyDataSetChanged();
                listView.requestLayout();
            }
        }
    }

    /**
     * Clears the adapter, resets the controller and shrinks the footer to 1 pixel when the
     * loader's data is dropped.
     */
    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        loadmoreController.onLoaderReset();
        adapter.clear();
        if ((footerView != null) && (footerView.getLayoutParams() != null)) {
            footerView.getLayoutParams().height = 1;
        }
    }

    /**
     * Forwards the product picked in the adapter to the host activity.
     */
    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        mIProductInfoListener.onSelectProductInfo(productInfo);
    }

}
