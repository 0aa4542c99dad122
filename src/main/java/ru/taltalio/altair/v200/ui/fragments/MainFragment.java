/*
 * Builds the shop's main screen as a single grid. A header above the products holds banners, up to
 * four category shortcuts, a products-of-the-day slider, a raffle-shops slider and a row of
 * product tabs, and a progress footer sits below the products. Data arrives through LoaderManager
 * callbacks keyed by id: 0 fills the whole screen, 1 fetches one page of products for the selected
 * tab, 2 looks up the raffle rubric before opening the shop list, and 4 fetches the favourites
 * count for the host's menu badge. The scroll listeners, the tab click listeners and
 * onLoadFinished share the fields isLoading, isFirstLoading, isUpdateFromFilter, hasNext, page and
 * lastProducts. Together these decide when another page may be requested and whether a result
 * replaces the list or extends it. The measured heights of the header and of its tab row let a
 * scroll callback pin a copy of the tabs above the grid once the header has scrolled away.
 */
package ru.taltalio.altair.v200.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

import retrofit.RetrofitError;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.AllShopsActivity;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;
import ru.taltalio.altair.ui.activities.SummaryListOfProductInfoActivity;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.v200.retrofit.model.LastProduct;
import ru.taltalio.altair.v200.retrofit.model.ProductTab;
import ru.taltalio.altair.v200.retrofit.model.ProductToday;
import ru.taltalio.altair.v200.retrofit.model.Shop;
import ru.taltalio.altair.v200.retrofit.model.ShopCategory;
import ru.taltalio.altair.v200.retrofit.model.SmallBanner;
import ru.taltalio.altair.v200.retrofit.model.TopBanner;
import ru.taltalio.altair.v200.retrofit.responses.LastProductsResponse;
import ru.taltalio.altair.v200.retrofit.responses.MainPageResponse;
import ru.taltalio.altair.v200.retrofit.responses.ProductsFavoriteResponse;
import ru.taltalio.altair.v200.retrofit.responses.RubricsResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;
import ru.taltalio.altair.v200.ui.adapters.FiltersAdapter3;
import ru.taltalio.altair.v200.ui.adapters.ProductGridAdapter;
import ru.taltalio.altair.v200.ui.adapters.ProductsTodayAdapter;
import ru.taltalio.altair.v200.ui.adapters.ShopRaffleAdapter;
import ru.taltalio.altair.v200.ui.loaders.FavoritesProductsLoader;
import ru.taltalio.altair.v200.ui.loaders.GetRubricsLoader;
import ru.taltalio.altair.v200.ui.loaders.LastProductsLoader;
import ru.taltalio.altair.v200.ui.loaders.MainPageLoader;

/**
 * Основная страница приложения
 */
public class MainFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResponseWrapper>,
        AbsListView.OnScrollListener, ObservableScrollViewCallbacks {
    /**
     * Интерфейс, который должна реализовать Activity, в которой используется фрагмент.
     * Назначение интерфейса - реализация взаимодействия с этой Activity
     */
    public interface IMainFragment {
        /**
         * Called from onCreateView with the application name, so the host shows that title each
         * time this fragment builds its view.
         */
        void setTitle(String title);
        /**
         * Called from the favourites branch of onLoadFinished with item id 8 and the server's
         * count; what the host does with the id is decided by the host.
         */
        void updateLeftMenuItemBadge(int itemId, int count);
    }
    /**
     * Host activity, set by the cast in onAttach; onCreateView and the favourites result call into
     * it, so attach must happen before the view is created.
     */
    private IMainFragment iMainFragment;

    /**
     * Root of the inflated layout: it holds the grid, the pinned copy of the tab row and the state
     * panel that shows progress or an error.
     */
    private FrameLayout root;
    /**
     * Panel shown in place of the grid while the main page or the rubric lookup loads, or after an
     * error; showProgress, showState and showContent switch between it and the grid.
     */
    private RelativeLayout state;
    private TextView titleState;
    /**
     * Retry action shown under an error message; its click shows progress and reruns loader 0, so
     * it always reloads the whole main page, whichever request failed.
     */
    private TextView actionState;
    /**
     * Added to the grid as a footer; visible only while a further page of products is being
     * requested by onScroll.
     */
    private LinearLayout progressFooter;
    private ProgressBar progressBarFooter;
    private ProgressBar progress;
    /**
     * Inflated on its own and attached as a grid header, so banners, categories, sliders and tabs
     * scroll together with the products.
     */
    private LinearLayout header;
    /**
     * The tab row inside the header; listFiltersMain is the copy pinned above the grid, and both
     * are driven by the same FiltersAdapter3 instance and kept on the same selected position.
     */
    private TwoWayView listFilters;
    private TwoWayView listFiltersMain;
    private LinearLayout layoutFiltersMain;
    /**
     * Grid of products; besides the product adapter it carries the header and the progress footer,
     * and it reports scrolling both to onScroll (paging) and to onScrollChanged (pinned tabs).
     */
    private ObservableGridView grid;

    private FrameLayout layoutTopBanner;
    private ImageView topBanner;
    private ProgressBar progressTopBanner;
    private LinearLayout category1;
    private FrameLayout loaderIconCategory1;
    private ImageView iconCategory1;
    private ProgressBar progressCategory1;
    private TextView titleCategory1;
    private LinearLayout dividerCategory1;
    private LinearLayout category2;
    private FrameLayout loaderIconCategory2;
    private ImageView iconCategory2;
    private ProgressBar progressCategory2;
    private TextView titleCategory2;
    private LinearLayout dividerCategory2;
    private LinearLayout category3;
    private FrameLayout loaderIconCategory3;
    private ImageView iconCategory3;
    private ProgressBar progressCategory3;
    private TextView titleCategory3;
    private LinearLayout dividerCategory3;
    private LinearLayout category4;
    private FrameLayout loaderIconCategory4;
    private ImageView iconCategory4;
    private ProgressBar progressCategory4;
    private TextView titleCategory4;

    private FrameLayout layoutSmallBanner;
    private ImageView companyBanner;
    private ProgressBar progressSmallBanner;

    private LinearLayout productsToday;
    private TextView   filterProductsDay;
    private ViewPager sliderProductsDay;
    private CirclePageIndicator indicatorProductsToday;

    private TextView   filterAllShops;
    private ViewPager  sliderShopsRaffle;
    private CirclePageIndicator indicatorShopsRaffle;

    private LinearLayout productsTodayDividerTop;
    private LinearLayout shopsRaffleDividerTop;
    private LinearLayout listFiltersDividerTop;
    private LinearLayout shopsRaffle;

    /**
     * Null until the first main-page result; onViewCreated resets it to null so that the next
     * main-page result builds a new adapter instead of appending to an old list.
     */
    private ProductGridAdapter  productGridAdapter;
    /**
     * Built from the main page's product tabs; its getCurrentId is the selected tab, read by
     * onScroll for the next page and compared against by the tab click handlers.
     */
    private FiltersAdapter3 filtersAdapter;

    /**
     * Latest main-page response, whose result drives every header block and the first page of
     * products.
     */
    private MainPageResponse mainPageResponse;
    private LastProductsResponse lastProductsResponse;

    /**
     * True while a main-page or product request is in flight; onScroll asks for nothing more until
     * onLoadFinished clears it.
     */
    private boolean isLoading;
    /**
     * True until the first page of the current source, the main page or a newly chosen tab, has
     * arrived; it also blocks paging, so a scroll cannot request page 1 before page 0 is in.
     */
    private boolean isFirstLoading;
    /**
     * Set by a tab click so that the next loader 1 result replaces lastProducts instead of being
     * appended; cleared after that result arrives, whether it succeeded or failed.
     */
    private boolean isUpdateFromFilter;
    /**
     * Whether more pages exist, as reported by the server; while it is false onScroll never
     * requests anything.
     */
    private boolean hasNext;
    /**
     * Page index given to LastProductsLoader. onScroll raises it before a request, a successful
     * loader 1 result overwrites it with the server's page, and a failed request steps it back by
     * one.
     */
    private int page;
    /**
     * Products shown in the grid. It is replaced by a new list on each main-page result, then
     * appended to, cleared or refilled by loader 1 results.
     */
    private ArrayList<LastProduct> lastProducts = new ArrayList<>();
    /**
     * Высота шапки списка -  LinearLayout header
     */
    private int headerHeight;
    /**
     * Высота строки фильтров в шапке - TwoWayView listFilters
     */
    private int filtersHeight;

    /**
     * Создать новый экземпляр фрагмента с параметрами
     *
     * @return новый экземпляр MainFragment
     */
    public static MainFragment newInstance() {
        // The argument bundle stays empty; no getArguments call appears in this class.
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casting at attach time makes a host that lacks IMainFragment fail at once, with a
     * ClassCastException that names the interface, instead of failing later at the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            iMainFragment = (IMainFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " +
                    IMainFragment.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass; no state is restored from savedInstanceState, because
        // onViewCreated reloads everything from the server.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set again on every view creation, so coming back to this fragment restores
        // the application name in the host.
        iMainFragment.setTitle(getActivity().getString(R.string.app_name));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; adding it here as well would attach it twice.
        root = (FrameLayout) inflater.inflate(R.layout.fragment_main1, container, false);

        listFiltersMain = (TwoWayView) root.findViewById(R.id.listFiltersMain);
        layoutFiltersMain = (LinearLayout) root.findViewById(R.id.layoutFiltersMain);

        grid = (ObservableGridView) root.findViewById(R.id.grid1);

        state = (RelativeLayout) root.findViewById(R.id.state);
        titleState = (TextView) root.findViewById(R.id.titleState);
        actionState = (TextView) root.findViewById(R.id.actionState);
        progress = (ProgressBar) root.findViewById(R.id.progress);

        // Header and footer are inflated without a parent because the grid adopts them through
        // addHeaderView and addFooterView; the inflater therefore does not apply layout params
        // from their XML roots.
        header = (LinearLayout) inflater.inflate(R.layout.header_fragment_main, null);
        layoutTopBanner = (FrameLayout) header.findViewById(R.id.layoutTopBanner);
        topBanner = (ImageView) header.findViewById(R.id.topBanner);
        progressTopBanner = (ProgressBar) header.findViewById(R.id.progressTopBanner);
        category1 = (LinearLayout) header.findViewById(R.id.category1);
        loaderIconCategory1 = (FrameLayout) header.findViewById(R.id.loaderIconCategory1);
        iconCategory1 = (ImageView) header.findViewById(R.id.iconCategory1);
        progressCategory1 = (ProgressBar) header.findViewById(R.id.progressCategory1);
        titleCategory1 = (TextView) header.findViewById(R.id.titleCategory1);
        dividerCategory1 = (LinearLayout) header.findViewById(R.id.dividerCategory1);
        category2 = (LinearLayout) header.findViewById(R.id.category2);
        loaderIconCategory2 = (FrameLayout) header.findViewById(R.id.loaderIconCategory2);
        iconCategory2 = (ImageView) header.findViewById(R.id.iconCategory2);
        progressCategory2 = (ProgressBar) header.findViewById(R.id.progressCategory2);
        titleCategory2 = (TextView) header.findViewById(R.id.titleCategory2);
        dividerCategory2 = (LinearLayout) header.findViewById(R.id.dividerCategory2);
        category3 = (LinearLayout) header.findViewById(R.id.category3);
        loaderIconCategory3 = (FrameLayout) header.findViewById(R.id.loaderIconCategory3);
        iconCategory3 = (ImageView) header.findViewById(R.id.iconCategory3);
        progressCategory3 = (ProgressBar) header.findViewById(R.id.progressCategory3);
        titleCategory3 = (TextView) header.findViewById(R.id.titleCategory3);
        dividerCategory3 = (LinearLayout) header.findViewById(R.id.dividerCategory3);
        category4 = (LinearLayout) header.findViewById(R.id.category4);
        loaderIconCategory4 = (FrameLayout) header.findViewById(R.id.loaderIconCategory4);
        iconCategory4 = (ImageView) header.findViewById(R.id.iconCategory4);
        progressCategory4 = (ProgressBar) header.findViewById(R.id.progressCategory4);
        titleCategory4 = (TextView) header.findViewById(R.id.titleCategory4);

        layoutSmallBanner = (FrameLayout) header.findViewById(R.id.layoutSmallBanner);
        companyBanner = (ImageView) header.findViewById(R.id.companyBanner);
        progressSmallBanner = (ProgressBar) header.findViewById(R.id.progressSmallBanner);

        productsToday = (LinearLayout) header.findViewById(R.id.productsToday);
        filterProductsDay = (TextView) header.findViewById(R.id.filterProductsDay);
        sliderProductsDay = (ViewPager) header.findViewById(R.id.sliderProductsDay);
        indicatorProductsToday = (CirclePageIndicator) header.findViewById(R.id.indicatorProductsToday);
        // Snap makes the indicator move only when a page settles rather than follow the drag; both
        // indicators use the same fill colour resource.
        indicatorProductsToday.setSnap(true);
        indicatorProductsToday.setCentered(true);
        indicatorProductsToday.setFillColor(getResources().getColor(R.color.color2));

        filterAllShops = (TextView) header.findViewById(R.id.filterAllShops);
        sliderShopsRaffle = (ViewPager) header.findViewById(R.id.sliderShopsRaffle);
        indicatorShopsRaffle = (CirclePageIndicator) header.findViewById(R.id.indicatorShopsRaffle);
        indicatorShopsRaffle.setSnap(true);
        indicatorShopsRaffle.setCentered(true);
        indicatorShopsRaffle.setFillColor(getResources().getColor(R.color.color2));

        listFilters = (TwoWayView) header.findViewById(R.id.listFilters);

        productsTodayDividerTop = (LinearLayout) header.findViewById(R.id.productsTodayDividerTop);
        shopsRaffleDividerTop = (LinearLayout) header.findViewById(R.id.shopsRaffleDividerTop);
        listFiltersDividerTop = (LinearLayout) header.findViewById(R.id.listFiltersDividerTop);

        shopsRaffle = (LinearLayout) header.findViewById(R.id.shopsRaffle);

        // Footer with its own progress bar; onViewCreated hides it before the first load, and it
        // is shown only for paging.
        progressFooter = (LinearLayout) inflater.inflate(R.layout.progress_main_page_1, null);
        progressBarFooter = (ProgressBar) progressFooter.findViewById(R.id.progress);

        // слушаем отрисовку шапки
        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Fires after the header's first layout pass. The listener removes itself
                    // first so later layouts do not measure again, and the API level check picks
                    // the removal method that exists on the running platform, since the older name
                    // was deprecated in Jelly Bean.
                    @Override
                    public void onGlobalLayout() {
                        // удаляем наблюдатель, высота нужна один раз
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Until this runs headerHeight is 0. With both heights at 0, the test in
                        // onScrollChanged is false for any scrollY of zero or more, so the pinned
                        // tab row stays visible until the header has been measured.
                        headerHeight = header.getHeight(); // высота шапки
                        Log.d("PARAMSSSSSSSSSSSSS", "headerHeight = " + headerHeight);
                    }
                });

        // слушаем отрисовку списка фильтров
        listFilters.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Measures the header's tab row once it has been laid out, and shares the
                    // result with the pinned row above the grid.
                    @Override
                    public void onGlobalLayout() {
                        // удаляем наблюдатель, высота нужна один раз
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        filtersHeight = listFilters.getHeight(); // высота строки фильтров
                        Log.d("PARAMSSSSSSSSSSSSS", "filtersHeight = " + filtersHeight);
                        // Gives the pinned tab row the same height as the header's tab row, so
                        // swapping one for the other in onScrollChanged does not change the row's
                        // size.
                        listFiltersMain.getLayoutParams().height = filtersHeight;
                    }
                });

        // restartLoader discards any earlier loader with id 0 and calls onCreateLoader again;
        // forceLoad then starts the request at once.
        actionState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                getActivity().getSupportLoaderManager().restartLoader(0, Bundle.EMPTY, MainFragment.this).forceLoad();
            }
        });
        // header
        grid.addHeaderView(header, null, false);
        // footer
        grid.addFooterView(progressFooter, null, false);

        // Слушаем события полосы прокрутки (скроллинга) для подгрузки следующих страниц
        grid.setOnScrollListener(this);

        // The clicked grid position is turned into a product index and passed to
        // ProductItemActivity as a ProductInfo holding only id and title, with category 0.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the click position minus 3; for example, a tap at position
                // 5 reads adapter item 2.
                LastProduct lastProduct = (LastProduct) productGridAdapter.getItem(position-3);
                Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProduct_id(lastProduct.id);
                productInfo.setTitle(lastProduct.title);
                intent.putExtra("productInfo", productInfo);
                intent.putExtra("category_id", 0);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every new view starts from a clean paging state: page 0 and no next page. Both loading
        // flags are set so onScroll cannot request products before the main page arrives, and the
        // adapter and list are dropped so onLoadFinished builds a new adapter.
        page = 0;
        hasNext = false;
        isLoading = true;
        isFirstLoading = true;
        isUpdateFromFilter = false;
        productGridAdapter = null;
        lastProducts.clear();
        grid.setAdapter(null);
        // слушаем события полосы прокрутки (скроллинга). В даном случае используется дополнительная
        // библиотека - com.github.ksoichiro:android-observablescrollview
        grid.setScrollViewCallbacks(this);

        // The footer is hidden and the progress panel shown. Loader 0 then loads the main page,
        // and onLoadFinished shows either the content or an error with retry.
        showProgressFooter(false);
        showProgress();
        getActivity().getSupportLoaderManager().restartLoader(0, Bundle.EMPTY, MainFragment.this).forceLoad(); // загрузка главной страницы
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Requests the next page when the last visible position reaches the item total; for example,
     * first 10 plus visible 8 against a total of 18 triggers it. hasNext and both loading flags
     * make each page be requested once. page is raised before the loader is created because
     * onCreateLoader reads it, and the current tab goes in the bundle so the same tab is queried.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasNext) { // если есть следующая страница
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) { // достигли конца списка
                // загрузка следующей страницы при условии, что в данный момент ничего не загружается
                if (!isFirstLoading && !isLoading) {
                    showProgressFooter(true); // показываем процесс загрузки в конце списка
                    isLoading = true;
                    page++; // можно будет грузить следующую страницу
                    ProductTab productTab = (ProductTab) filtersAdapter.getItem(filtersAdapter.getCurrentId());
                    Bundle args = new Bundle();
                    args.putParcelable("ProductTab", productTab);
                    getActivity().getSupportLoaderManager().restartLoader(1, args, MainFragment.this).forceLoad(); // загрузка последних товаров
                }
            }
        }
    }

    /**
     * The pinned tab row stays hidden while scrollY is below headerHeight minus filtersHeight. For
     * example, with a 900 px header and a 120 px tab row it is hidden up to scrollY 779 and shown
     * from 780 on, when the header's own tab row reaches the top.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // пока шапка не прокручена до строки фильтров, фильтры над списком скрыты,
        // иначе показываем фильтры над списком
        Log.d("PARAMSSSSSSSSSSSSS", "headerHeight = " + headerHeight + "; filtersHeight = " + filtersHeight + "; scrollY = " + scrollY);
        if ((headerHeight - filtersHeight) > scrollY)
            layoutFiltersMain.setVisibility(View.GONE);
        else
            layoutFiltersMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Each id maps to one request: 0 the main page, 1 one page of 12 products for the tab in args,
     * 2 the rubric list, 4 favourites built with 0 and 10. Any other id returns null. For id 1,
     * args must hold a ProductTab under the key "ProductTab", and the current page field is read
     * at the moment the loader is created.
     */
    @Override
    public Loader<ResponseWrapper> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader loader = null;
        if (id == 0) { // загрузка главной страницы
            loader = new MainPageLoader(getActivity());
        } else if (id == 1) { // загрузка товаров
            ProductTab productTab = (ProductTab) args.getParcelable("ProductTab");
            // The page size 12 matches the threshold onLoadFinished uses to decide whether the
            // main page's product list has more pages.
            loader = new LastProductsLoader(getActivity(), productTab.type, productTab.typeId, page, 12);
        } else if (id == 2) { // поиск категорий с розыгрышами
            loader = new GetRubricsLoader(getActivity());
        } else if (id == 4) { // избранное
            loader = new FavoritesProductsLoader(getActivity(), 0, 10);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ResponseWrapper> loader, ResponseWrapper data) {
        // Dispatches on the loader id. Each branch first checks data.error, the RetrofitError of a
        // failed request, and reads data.response only when it is null.
        int id = loader.getId();
        if (id == 0) {
            if (data.error == null) { // если ошибок нет
                mainPageResponse = (MainPageResponse) data.response;
                // A response can carry a server-side error object; its message goes into the error
                // panel, whose retry action reloads the main page.
                if (mainPageResponse.error != null) { // если пришла описательная ошибка от сервера
                    showState(mainPageResponse.error.message);
                } else {

                    // The header blocks are filled from the same result before the tabs and
                    // products, so each call can hide its own block when its part of the result is
                    // missing.
                    showTopBanner(mainPageResponse.result.topBanner); // показать большой баннер
                    showCategories(mainPageResponse.result.categories); // показать категории
                    showSmallBanner(mainPageResponse.result.smallBanner); // показать маленький баннер
                    // показать или скрыть блок товаров дня
                    showProductsToday(mainPageResponse.result.productsToday);
                    // показать или скрыть блок магазинов с розыгрышами
                    showShopsRaffle(mainPageResponse.result.shops);

                    // Фильтры в шапке
                    filtersAdapter = new FiltersAdapter3(getActivity(), mainPageResponse.result.productTabs, 0);
                    // One adapter instance backs both tab rows, so the selected id stored in it
                    // applies to the header row and the pinned row alike.
                    listFilters.setAdapter(filtersAdapter);
                    listFiltersMain.setAdapter(filtersAdapter);

                    // Clicking the tab that is already selected does nothing. Any other tab resets
                    // paging to page 0, marks the coming result as a replacement, blocks scroll
                    // requests until it arrives, requests that tab's first page and moves both
                    // rows to the new position.
                    listFiltersMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position != filtersAdapter.getCurrentId()) { // если это новый фильтр
                                hasNext = false;
                                page = 0;
                                isFirstLoading = true;
                                isLoading = true;
                                isUpdateFromFilter = true;
                                ProductTab productTab = (ProductTab) filtersAdapter.getItem(position);
                                Bundle args = new Bundle();
                                args.putParcelable("ProductTab", productTab);
                                // The chosen tab travels in the bundle, so the request does not
                                // depend on setCurrentId having run yet.
                                getActivity().getSupportLoaderManager().restartLoader(1, args, MainFragment.this).forceLoad(); // загрузка товаров
                                filtersAdapter.setCurrentId(position);
                                listFilters.setSelection(position);
                                listFiltersMain.setSelection(position);
                            }
                        }
                    });

                    // Same handling as the pinned row's listener above; the two bodies must be
                    // changed together, or the rows will behave differently.
                    listFilters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position != filtersAdapter.getCurrentId()) { // если это новый фильтр
                                hasNext = false;
                                page = 0;
                                isFirstLoading = true;
                                isLoading = true;
                                isUpdateFromFilter = true;
                                ProductTab productTab = (ProductTab) filtersAdapter.getItem(position);
                                Bundle args = new Bundle();
                                args.putParcelable("ProductTab", productTab);
                                getActivity().getSupportLoaderManager().restartLoader(1, args, MainFragment.this).forceLoad(); // загрузка товаров
                                filtersAdapter.setCurrentId(position);
                                listFilters.setSelection(position);
                                listFiltersMain.setSelection(position);
                            }
                        }
                    });

                    // у нас есть товары
                    if (mainPageResponse.result.lastProducts.products != null) {
                        // After onViewCreated the adapter is null, so this branch builds a fresh
                        // adapter from a new list; a totalCount of 0 makes it a dummy adapter. The
                        // else branch appends to the existing list instead.
                        if (productGridAdapter == null) { // если это первая загрузка
                            boolean isDummy = false;
                            if (mainPageResponse.result.lastProducts.totalCount == 0)
                                isDummy = true;
                            lastProducts = new ArrayList<>();
                            lastProducts.addAll(mainPageResponse.result.lastProducts.products); // наполнить коллецию
                            productGridAdapter = new ProductGridAdapter(getActivity(), lastProducts, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, isDummy);
                            grid.setAdapter(productGridAdapter);
                        } else {
                            for (LastProduct lastProduct : mainPageResponse.result.lastProducts.products)
                                lastProducts.add(lastProduct); // дополнить коллецию

                            productGridAdapter.notifyDataSetChanged(); // уведомить адаптер
                        }
                        isFirstLoading = false;
                        isLoading = false;
                        // hasNext is compared against the page size 12 used by loader 1. For
                        // example, a totalCount of 30 enables paging, while 12 or fewer leaves
                        // hasNext unchanged, which is false after onViewCreated.
                        if (mainPageResponse.result.lastProducts.totalCount > 12) {
                            hasNext = true;
                        }
                    } else { // загрузка первой страницы завершилась без товаров
                        // With no product list, an empty dummy adapter is installed and paging is
                        // switched off, so onScroll never requests more.
                        lastProducts = new ArrayList<>();
                        productGridAdapter = new ProductGridAdapter(getActivity(), lastProducts, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, true);
                        grid.setAdapter(productGridAdapter);
                        isFirstLoading = false;
                        isLoading = false;
                        hasNext = false;
                    }

                    // запрашиваем количество товаров в избранном
                    TaltalioUser user = TaltalioUser.loadCurrentUser();
                    // Favourites are requested only when a user is stored; that result updates the
                    // host's menu badge, not this screen.
                    if (user != null){
                        getActivity().getSupportLoaderManager().restartLoader(4, Bundle.EMPTY, MainFragment.this).forceLoad(); // загрузка избранного
                    }

                    // The content is shown right away, without waiting for the favourites count or
                    // the images still loading in the header.
                    showContent(); // показать собственно контент
                }
            } else { // если возникла ошибка
                // On a failed request, the message from getRetrofitError goes into the error
                // panel; its retry action reloads the main page.
                showState(getRetrofitError(getActivity(), data.error));
            }
        } else if (id == 4) { // загрузка избранного
            if (data.error == null) { // если ошибок нет
                ProductsFavoriteResponse productsFavoriteResponse = (ProductsFavoriteResponse) data.response;
                if (productsFavoriteResponse != null) {
                    // Menu item 8 receives the favourites count; a failed request or a null
                    // response leaves the badge as it was.
                    iMainFragment.updateLeftMenuItemBadge(8, productsFavoriteResponse.result.count);
                }
            }
        } else if (id == 1) { // загрузка товаров
            if (data.error == null) { // если ошибок нет
                lastProductsResponse = (LastProductsResponse) data.response;
                if (lastProductsResponse != null) {
                    if (lastProductsResponse.result.lastProducts.products != null) {
                        // если мы сменили фильтр, то очищаем коллекцию
                        if (isUpdateFromFilter)
                            lastProducts.clear();

                        // After a tab change the list has just been cleared, so the grid shows
                        // only the new tab's first page; otherwise the new page is appended after
                        // the rows already shown.
                        for (LastProduct lastProduct : lastProductsResponse.result.lastProducts.products) {
                            lastProducts.add(lastProduct);
                        }

                        if (productGridAdapter != null)
                            productGridAdapter.notifyDataSetChanged(); // уведомить адаптер

                        // The server's has_next and page replace the local values, so the next
                        // increment in onScroll starts from the page the server reports.
                        hasNext = lastProductsResponse.result.lastProducts.has_next;
                        page = lastProductsResponse.result.lastProducts.page;
                    } else {
                        // очистили коллекцию
                        lastProducts.clear();
                        if (productGridAdapter != null)
                            productGridAdapter.notifyDataSetChanged(); // уведомить адаптер
                        // A null product list or a null response empties the grid and shows a
                        // short no-products toast; the loading flags are still cleared below.
                        Toast.makeText(getActivity(), getString(R.string.no_products), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // очистили коллекцию
                    lastProducts.clear();
                    if (productGridAdapter != null)
                        productGridAdapter.notifyDataSetChanged(); // уведомить адаптер
                    Toast.makeText(getActivity(), getString(R.string.no_products), Toast.LENGTH_SHORT).show();
                }
                // Both loading flags are cleared after any successful response, which re-enables
                // paging in onScroll whenever hasNext is true.
                isLoading = false;
                if (isFirstLoading)
                    isFirstLoading = false;
                showProgressFooter(false);
            } else { // если возникла ошибка

                // Takes back the increment that onScroll made before the request. For example, if
                // page 2 fails, page returns to 1, and the next scroll to the end raises it to 2
                // again.
                if (page > 0)
                    page--;
                Toast.makeText(getActivity(), getRetrofitError(getActivity(), data.error), Toast.LENGTH_SHORT).show();
                // The loading flags are cleared so that scrolling can request the page again.
                isLoading = false;
                isFirstLoading = false;
                showProgressFooter(false); // убираем процесс ожидания

            }
            // Reset after success and after failure alike, so a failed tab change does not make a
            // later page result clear the list.
            if (isUpdateFromFilter)
                isUpdateFromFilter = false;
        } else if (id == 2) { // поиск категорий с розыгрышами
            // Reached from the all-shops link. It looks for the category whose title equals the
            // given literal exactly, trailing space included, and opens AllShopsActivity with that
            // category's id, or with -1 when no title matches.
            if (data.error == null) { // если ошибок нет
                RubricsResponse rubricsResponse = (RubricsResponse) data.response;
                int iCategory = -1;
                for (int i=0; i<rubricsResponse.result.categories.size(); i++) {
                    String categoryName = rubricsResponse.result.categories.get(i).title;
                    if (TextUtils.equals(categoryName, "Действуют розыгрыши ")) {
                        iCategory = rubricsResponse.result.categories.get(i).categoryId;
                        break;
                    }
                }

                Intent intent = new Intent(getActivity(), AllShopsActivity.class);
                intent.putExtra("rubricId", iCategory);
                startActivity(intent);
                // Hides the progress panel that the link's click showed, so the main screen shows
                // content when the user returns.
                showContent();

            } else { // если возникла ошибка
                // On failure the error panel appears; its retry action reloads the main page
                // rather than repeating this lookup.
                showState(getRetrofitError(getActivity(), data.error));
            }
        }
    }

    /**
     * Does nothing on reset; the fields keep the last results they were given.
     */
    @Override
    public void onLoaderReset(Loader<ResponseWrapper> loader) {}

    /**
     * Показать большой баннер сверху
     * @param banner {@link ru.taltalio.altair.v200.retrofit.model.TopBanner}
     */
    private void showTopBanner(final TopBanner banner) {
        // A null banner hides the whole block. Otherwise a click opens a non-empty url through
        // ACTION_VIEW. Without a url, type picks a screen: typeId is the numeric id for rubric,
        // category, categoryProducts and product, and a login string for shop. Any other type
        // makes the click do nothing.
        if (banner != null) {
            layoutTopBanner.setVisibility(View.VISIBLE);
            topBanner.setVisibility(View.VISIBLE);
            topBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(banner.url)) {
                        // если для баннера задана ссылка, то переходим по ней
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(banner.url));
                        getActivity().startActivity(intent);
                    } else { // иначе заходим в то место, где указанно
                        if (TextUtils.equals(banner.type, "rubric")) {
                            // категория с розыгрышами
                            Intent intent = new Intent(getActivity(), AllShopsActivity.class);
                            // Integer.parseInt throws NumberFormatException when typeId is null or
                            // is not a decimal integer; the same holds for the other numeric
                            // branches.
                            intent.putExtra("rubricId", Integer.parseInt(banner.typeId));
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "category")) {
                            // каталог
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category_id", Integer.parseInt(banner.typeId));
                            intent.putExtra("category_title", "Назад");
                            intent.putExtra("magaz_title", "");
                            intent.putExtra("isMagaz", false);
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "categoryProducts")) {
                            // товары данной категории
                            Intent intent = new Intent(getActivity(), SummaryListOfProductInfoActivity.class);
                            intent.putExtra("category_id", Integer.parseInt(banner.typeId));
                            intent.putExtra("category_title", "Назад");
                            intent.putExtra("isMagaz", false);
                            intent.putExtra("magaz_title", "");
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "shop")) {
                            // магазин
                            Intent intent = new Intent(getActivity(), ShopActivity.class);
                            intent.putExtra("login", banner.typeId);
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "product")) {
                            // карточка товара
                            Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setProduct_id(Integer.parseInt(banner.typeId));
                            productInfo.setTitle("");
                            intent.putExtra("productInfo", productInfo);
                            intent.putExtra("category_id", 0);
                            startActivity(intent);
                        }
                    }
                }
            });
            progressTopBanner.setVisibility(View.VISIBLE);
            // The progress bar is stored as the image's tag so the loading callbacks can find and
            // hide it from the view alone.
            topBanner.setTag(progressTopBanner);
            ImageLoader.getInstance().displayImage(banner.image, topBanner, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // A failed image hides the image view itself, while layoutTopBanner keeps the
                    // visibility set above.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            });
        } else
            layoutTopBanner.setVisibility(View.GONE);
    }

    /**
     * Показать категории товаров
     * @param categories коллекция категорий
     */
    private void showCategories(final ArrayList<ShopCategory> categories) {
        // All four slots and their dividers are hidden first, so slots with no category stay
        // hidden after a reload. Only loop indexes 0 to 3 fill slots. With 2 categories only slots
        // 1 and 2 appear; later categories reach slot 4 only through the last-item rule.
        category1.setVisibility(View.GONE);
        dividerCategory1.setVisibility(View.GONE);
        category2.setVisibility(View.GONE);
        dividerCategory2.setVisibility(View.GONE);
        category3.setVisibility(View.GONE);
        dividerCategory3.setVisibility(View.GONE);
        category4.setVisibility(View.GONE);
        if ((categories != null) && (categories.size() > 0)) // существуют категории
            for (int i=0; i<categories.size(); i++) { // цикл по коллекции
                // первые четыре категории
                if (i == 0) {
                    titleCategory1.setText(categories.get(0).title);
                    progressCategory1.setVisibility(View.GONE);
                    category1.setVisibility(View.VISIBLE);
                    dividerCategory1.setVisibility(View.VISIBLE);
                    // The spinner, hidden just above, is shown again only when a remote icon is to
                    // be loaded. Without an icon, a bundled drawable is picked by exact title
                    // match against string resources; a title matching none leaves the image as it
                    // was.
                    if (!TextUtils.isEmpty(categories.get(0).icon)) { // если есть иконка
                        progressCategory1.setVisibility(View.VISIBLE);
                        iconCategory1.setTag(progressCategory1);
                        // Every outcome hides the spinner found in the tag and shows the icon
                        // view, so a failed or cancelled load still leaves the slot visible.
                        ImageLoader.getInstance().displayImage(categories.get(0).icon, iconCategory1, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        if (categories.get(0).title.equals(getString(R.string.title_category_for_man))) {
                            iconCategory1.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_man));
                        } else if (categories.get(0).title.equals(getString(R.string.title_category_for_woman))) {
                            iconCategory1.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_woman));
                        } else if (categories.get(0).title.equals(getString(R.string.title_category_for_children))) {
                            iconCategory1.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_childs));
                        } else if (categories.get(0).title.equals(getString(R.string.title_category_shoes))) {
                            iconCategory1.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_shoes));
                        } else if (categories.get(0).title.equals(getString(R.string.title_nav_catalog))) {
                            iconCategory1.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_catalog));
                        }
                        iconCategory1.setVisibility(View.VISIBLE);
                    }
                    // The listener reads categories.get(0) when clicked, so it uses the list
                    // passed to this call. The category opens in CategoryListActivity as a
                    // non-shop catalogue with an empty shop title.
                    category1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopCategory shopCategory = categories.get(0);
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category_id", shopCategory.id);
                            intent.putExtra("category_title", shopCategory.title);
                            intent.putExtra("magaz_title", "");
                            intent.putExtra("isMagaz", false);
                            startActivity(intent);
                        }
                    });
                } else if (i == 1) {
                    // Same steps as the first slot, applied to categories.get(1) and the second
                    // slot's views.
                    titleCategory2.setText(categories.get(1).title);
                    progressCategory2.setVisibility(View.GONE);
                    category2.setVisibility(View.VISIBLE);
                    dividerCategory2.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(categories.get(1).icon)) { // если есть иконка
                        progressCategory2.setVisibility(View.VISIBLE);
                        iconCategory2.setTag(progressCategory2);
                        ImageLoader.getInstance().displayImage(categories.get(1).icon, iconCategory2, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        if (categories.get(1).title.equals(getString(R.string.title_category_for_man))) {
                            iconCategory2.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_man));
                        } else if (categories.get(1).title.equals(getString(R.string.title_category_for_woman))) {
                            iconCategory2.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_woman));
                        } else if (categories.get(1).title.equals(getString(R.string.title_category_for_children))) {
                            iconCategory2.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_childs));
                        } else if (categories.get(1).title.equals(getString(R.string.title_category_shoes))) {
                            iconCategory2.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_shoes));
                        } else if (categories.get(1).title.equals(getString(R.string.title_nav_catalog))) {
                            iconCategory2.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_catalog));
                        }
                        iconCategory2.setVisibility(View.VISIBLE);
                    }
                    category2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopCategory shopCategory = categories.get(1);
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category_id", shopCategory.id);
                            intent.putExtra("category_title", shopCategory.title);
                            intent.putExtra("magaz_title", "");
                            intent.putExtra("isMagaz", false);
                            startActivity(intent);
                        }
                    });
                } else if (i == 2) {
                    // Same steps as the first slot, applied to categories.get(2) and the third
                    // slot's views.
                    titleCategory3.setText(categories.get(2).title);
                    progressCategory3.setVisibility(View.GONE);
                    category3.setVisibility(View.VISIBLE);
                    dividerCategory3.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(categories.get(2).icon)) { // если есть иконка
                        progressCategory3.setVisibility(View.VISIBLE);
                        iconCategory3.setTag(progressCategory3);
                        ImageLoader.getInstance().displayImage(categories.get(2).icon, iconCategory3, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                ProgressBar progressBar = (ProgressBar) view.getTag();
                                progressBar.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        if (categories.get(2).title.equals(getString(R.string.title_category_for_man))) {
                            iconCategory3.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_man));
                        } else if (categories.get(2).title.equals(getString(R.string.title_category_for_woman))) {
                            iconCategory3.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_woman));
                        } else if (categories.get(2).title.equals(getString(R.string.title_category_for_children))) {
                            iconCategory3.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_childs));
                        } else if (categories.get(2).title.equals(getString(R.string.title_category_shoes))) {
                            iconCategory3.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_shoes));
                        } else if (categories.get(2).title.equals(getString(R.string.title_nav_catalog))) {
                            iconCategory3.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_catalog));
                        }
                        iconCategory3.setVisibility(View.VISIBLE);
                    }
                    category3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopCategory shopCategory = categories.get(2);
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category_id", shopCategory.id);
                            intent.putExtra("category_title", shopCategory.title);
                            intent.putExtra("magaz_title", "");
                            intent.putExtra("isMagaz", false);
                            startActivity(intent);
                        }
                    });
                } else if (i == 3) {
                    // если категорий больше четырех, то на четвертом месте показываем последнюю
                    if (categories.size() > 4) {
                        // For example, with 6 categories the slots show indexes 0, 1, 2 and 5, and
                        // categories 3 and 4 do not appear. The fourth slot has no divider to
                        // show.
                        titleCategory4.setText(categories.get(categories.size() - 1).title);
                        progressCategory4.setVisibility(View.GONE);
                        category4.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(categories.get(categories.size() - 1).icon)) { // если есть иконка
                            progressCategory4.setVisibility(View.VISIBLE);
                            iconCategory4.setTag(progressCategory4);
                            ImageLoader.getInstance().displayImage(categories.get(categories.size() - 1).icon, iconCategory4, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // Without an icon the last category always gets the catalogue
                            // drawable; there is no title matching in this branch.
                            iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_catalog));
                            iconCategory4.setVisibility(View.VISIBLE);
                        }
                        category4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The last item is read when clicked, from the same list that
                                // filled the slot.
                                ShopCategory shopCategory = categories.get(categories.size() - 1);
                                Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                                intent.putExtra("category_id", shopCategory.id);
                                intent.putExtra("category_title", shopCategory.title);
                                intent.putExtra("magaz_title", "");
                                intent.putExtra("isMagaz", false);
                                startActivity(intent);
                            }
                        });
                    } else {// иначе показываем четвертую, которая на границе i = 3
                        // Reached with exactly four categories, so slot 4 shows index 3, which is
                        // i here.
                        titleCategory4.setText(categories.get(i).title);
                        progressCategory4.setVisibility(View.GONE);
                        category4.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(categories.get(i).icon)) { // если есть иконка
                            progressCategory4.setVisibility(View.VISIBLE);
                            iconCategory4.setTag(progressCategory4);
                            ImageLoader.getInstance().displayImage(categories.get(i).icon, iconCategory4, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {
                                    ProgressBar progressBar = (ProgressBar) view.getTag();
                                    progressBar.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            if (categories.get(i).title.equals(getString(R.string.title_category_for_man))) {
                                iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_man));
                            } else if (categories.get(i).title.equals(getString(R.string.title_category_for_woman))) {
                                iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_woman));
                            } else if (categories.get(i).title.equals(getString(R.string.title_category_for_children))) {
                                iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_for_childs));
                            } else if (categories.get(i).title.equals(getString(R.string.title_category_shoes))) {
                                iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_shoes));
                            } else if (categories.get(i).title.equals(getString(R.string.title_nav_catalog))) {
                                iconCategory4.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_catalog));
                            }
                            iconCategory4.setVisibility(View.VISIBLE);
                        }
                        category4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The fixed index 3 names the same item as categories.get(i)
                                // above, since this branch runs only when i is 3.
                                ShopCategory shopCategory = categories.get(3);
                                Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                                intent.putExtra("category_id", shopCategory.id);
                                intent.putExtra("category_title", shopCategory.title);
                                intent.putExtra("magaz_title", "");
                                intent.putExtra("isMagaz", false);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
    }

    /**
     * Показать маленький баннер
     * @param banner {@link SmallBanner}
     */
    private void showSmallBanner(final SmallBanner banner) {
        // Works like showTopBanner: null hides layoutSmallBanner, a click prefers url and then
        // type with typeId, and the progress bar travels as the image's tag.
        if (banner != null) {
            layoutSmallBanner.setVisibility(View.VISIBLE);
            companyBanner.setVisibility(View.VISIBLE);
            companyBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(banner.url)) {
                        // если для баннера задана ссылка, то переходим по ней
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(banner.url));
                        getActivity().startActivity(intent);
                    } else { // иначе заходим в то место, где указанно
                        if (TextUtils.equals(banner.type, "rubric")) {
                            // категория с розыгрышами
                            Intent intent = new Intent(getActivity(), AllShopsActivity.class);
                            intent.putExtra("rubricId", Integer.parseInt(banner.typeId));
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "category")) {
                            // каталог
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category_id", Integer.parseInt(banner.typeId));
                            intent.putExtra("category_title", "Назад");
                            intent.putExtra("magaz_title", "");
                            intent.putExtra("isMagaz", false);
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "categoryProducts")) {
                            // товары данной категории
                            Intent intent = new Intent(getActivity(), SummaryListOfProductInfoActivity.class);
                            intent.putExtra("category_id", Integer.parseInt(banner.typeId));
                            intent.putExtra("category_title", "Назад");
                            intent.putExtra("isMagaz", false);
                            intent.putExtra("magaz_title", "");
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "shop")) {
                            // магазин
                            Intent intent = new Intent(getActivity(), ShopActivity.class);
                            intent.putExtra("login", banner.typeId);
                            startActivity(intent);
                        } else if (TextUtils.equals(banner.type, "product")) {
                            // карточка товара
                            Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setProduct_id(Integer.parseInt(banner.typeId));
                            productInfo.setTitle("");
                            intent.putExtra("productInfo", productInfo);
                            intent.putExtra("category_id", 0);
                            startActivity(intent);
                        }
                    }
                }
            });
            progressSmallBanner.setVisibility(View.VISIBLE);
            companyBanner.setTag(progressSmallBanner);
            ImageLoader.getInstance().displayImage(banner.image, companyBanner, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // A failed load hides the image while layoutSmallBanner stays visible.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            layoutSmallBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Показать блок со скидками и розыгрышами
     * @param productsToday коллекция {@link ru.taltalio.altair.v200.retrofit.model.ProductToday}
     */
    private void showProductsToday(ArrayList<ProductToday> productsToday) {
        // Only a null list hides the block. Any other list gets a new ProductsTodayAdapter, built
        // on the activity's fragment manager, and the indicator is bound to the pager so its dots
        // follow the pages.
        if (productsToday != null) {
            productsTodayDividerTop.setVisibility(View.VISIBLE);
            this.productsToday.setVisibility(View.VISIBLE);
            this.sliderProductsDay.setAdapter(new ProductsTodayAdapter(getActivity().getSupportFragmentManager(), productsToday));
            this.indicatorProductsToday.setViewPager(sliderProductsDay);
        } else {
            productsTodayDividerTop.setVisibility(View.GONE);
            this.productsToday.setVisibility(View.GONE);
        }
    }

    /**
     * Показать блок с розыгрышами
     * @param shops коллекция магазинов с розыгрышами
     */
    private void showShopsRaffle(ArrayList<Shop> shops) {
        // The block is shown only for a non-null, non-empty list; isHaveRaffles records that, so
        // the hiding step below covers both the null and the empty case.
        boolean isHaveRaffles = false;
        if ((shops != null) && (shops.size() > 0)) {
            isHaveRaffles = true;
            shopsRaffleDividerTop.setVisibility(View.VISIBLE);
            shopsRaffle.setVisibility(View.VISIBLE);
            sliderShopsRaffle.setAdapter(new ShopRaffleAdapter(getActivity().getSupportFragmentManager(), shops));
            indicatorShopsRaffle.setViewPager(sliderShopsRaffle);
        }
        if (!isHaveRaffles) {
            shopsRaffleDividerTop.setVisibility(View.GONE);
            shopsRaffle.setVisibility(View.GONE);
        }
        // подчеркиваем текст, ссылающийся на все магазины
        filterAllShops.setPaintFlags(filterProductsDay.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener is set again on every main-page result. A tap shows the progress panel and
        // runs loader 2, whose branch in onLoadFinished opens the shop list and restores the
        // content.
        filterAllShops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                getActivity().getSupportLoaderManager().restartLoader(2, Bundle.EMPTY, MainFragment.this).forceLoad(); // поиск категорий с розыгрышами
            }
        });
    }

    /**
     * Показать состояние процессинга
     */
    private void showProgress() {
        // Used for the main page and the rubric lookup; paging uses the footer instead. The grid
        // is hidden while the spinner shows in the state panel.
        grid.setVisibility(View.GONE);
        state.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        titleState.setVisibility(View.GONE);
        actionState.setVisibility(View.GONE);
    }

    /**
     * Показать собственно контент
     */
    private void showContent() {
        // Leaves the state panel's children untouched; showProgress and showState set them each
        // time they show the panel.
        state.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
    }

    /**
     * Показать ошибку
     * @param title текст ошибки
     */
    private void showState(String title) {
        // Error view: the spinner is hidden and the message and retry action are shown. Retry
        // reloads the main page whatever request failed.
        grid.setVisibility(View.GONE);
        state.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        titleState.setText(title);
        titleState.setVisibility(View.VISIBLE);
        actionState.setVisibility(View.VISIBLE);
    }

    private void showProgressFooter(boolean isShow) {
        // Called with true only from onScroll before a page request, and with false on view
        // creation and after each loader 1 result.
        if (isShow)
            progressFooter.setVisibility(View.VISIBLE);
        else
            progressFooter.setVisibility(View.GONE);
    }

    // ошибки

    /**
     * Обработка ошибок сервиса
     * @param context {@link android.content.Context}
     * @param error {@link retrofit.RetrofitError}
     * @return описание ошибки
     */
    private String getRetrofitError(Context context, RetrofitError error) {
        // Returns a fixed message. An error of kind NETWORK gives the no-connection text, and any
        // other kind gives the unknown-error text; the empty starting value only marks that
        // nothing matched yet.
        String aError = "";
        if (isNetworkError(error))
            aError = "Отсутствует подключение.";

        if (TextUtils.isEmpty(aError))
            aError = "Неизвестная ошибка.";

        return aError;
    }

    /**
     * Получить сообщение об ошибке Retrofit
     * @param context {@link android.content.Context}
     * @param error {@link retrofit.RetrofitError}
     * @return тело сообщения
     */
    private String getRetrofitErrorBody(Context context, RetrofitError error) {
        // Reads the HTTP response body line by line and joins the lines without separators; for
        // example, a body with the lines "{" and "}" gives "{}". An IOException is printed, and
        // whatever was read before it is returned.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Проверка на сетевую ошибку
     * @param error {@link retrofit.RetrofitError}
     * @return true - есть ошибка, false - нет ошибки
     */
    private boolean isNetworkError(RetrofitError error) {
        // True only for RetrofitError.Kind.NETWORK, which Retrofit uses for an IOException while
        // talking to the server.
        return error.getKind() == RetrofitError.Kind.NETWORK;
    }

    /**
     * Проверка ошибки API
     * @param error {@link retrofit.RetrofitError}
     * @return true - есть ошибка, false - нет ошибки
     */
    private boolean isApiError(RetrofitError error) {
        // True for RetrofitError.Kind.HTTP, which Retrofit uses when the server answered with a
        // non-2xx status code.
        return error.getKind() == RetrofitError.Kind.HTTP;
    }
}
