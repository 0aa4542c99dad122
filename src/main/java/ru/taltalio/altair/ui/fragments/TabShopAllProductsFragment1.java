/*
 * Shows a shop's products in a paged grid, with a header holding a raffle panel and a column-count
 * toggle and a footer holding a progress spinner. The host activity must implement
 * ITabShopAllProductsFragment1, which supplies the shop, the raffle end time and the screen-level
 * progress, content and error display. onActivityCreated starts AllProductsLoader for page 0.
 * onLoadFinished parses the "result" object, appends its "product_info" items to the adapter and
 * stores the server's paging fields. onScroll then requests the next page once the end of the grid
 * is visible. The flags page, hasNext, isLoading and isFirstLoad are shared by the scroll and
 * loader callbacks and decide when another request may start.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductInfo1;
import ru.taltalio.altair.db.model.Raffle;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.activities.RaffleActivity;
import ru.taltalio.altair.ui.adapters.ProductsAdapter;
import ru.taltalio.altair.ui.loaders.AllProductsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.widgets.GridViewWithHeaderAndFooter;

public class TabShopAllProductsFragment1 extends Fragment implements LoaderManager.LoaderCallbacks<ResultData>, AbsListView.OnScrollListener {

    public LinearLayout raffle;
    public ImageView raffleInfo;
    public TextView countRaffleBids;
    public TextView raffleTime;
    private GridViewWithHeaderAndFooter scroll;
    private LinearLayout header;
    private LinearLayout footer;
    private ProgressBar progress;
    private TextView state, repeat;
    /**
     * Taken from the server's "has_next"; once false, scrolling to the end requests nothing more.
     */
    private boolean hasNext = true;
    /**
     * page is read by onCreateLoader when a loader is built, so it must be set before
     * restartLoader runs; loaderId is an id in the activity's loader manager, not the fragment's.
     */
    private int page = 0, pagesCount = 0, loaderId;
    /**
     * isLoading blocks overlapping requests; isFirstLoad keeps onScroll from paging before the
     * first page has arrived and routes that first result to the host's showContent.
     */
    private boolean isLoading = false, isFirstLoad = true;
    private String login;
    private ProductsAdapter adapter;
    private ITabShopAllProductsFragment1 iTabShopAllProductsFragment1;
    /**
     * Only 1, 2 or 3 are handled by the toggle; each onCreateView starts at 2.
     */
    private int columnsCount;
    private ImageView changeColumnsCount;

    /**
     * The login travels in the arguments Bundle so it is still there when the fragment is
     * recreated; onCreate reads it back, or uses an empty string when there are no arguments.
     */
    public static TabShopAllProductsFragment1 newInstance(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);
        TabShopAllProductsFragment1 fragment = new TabShopAllProductsFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Done in onAttach so the callback exists before onCreateView's listeners and
            // onActivityCreated use it; a host without the interface fails here with a clearer
            // message.
            iTabShopAllProductsFragment1 = (ITabShopAllProductsFragment1) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + ITabShopAllProductsFragment1.class.getSimpleName() + " interface");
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

        loaderId = Constants.LOADER_TAB_SHOP_ALL_PRODUCTS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header and footer are inflated with no parent because the grid attaches them itself
        // later through addHeaderView and addFooterView.
        scroll = (GridViewWithHeaderAndFooter) inflater.inflate(R.layout.fragment_tab_shop_all_products, container, false);
        header = (LinearLayout) inflater.inflate(R.layout.header_all_products, null);
        footer = (LinearLayout) inflater.inflate(R.layout.footer_all_products, null);
        progress = (ProgressBar) footer.findViewById(R.id.progress);

        raffle = (LinearLayout) header.findViewById(R.id.layoutRaffle);
        raffleInfo = (ImageView) header.findViewById(R.id.raffleInfo);
        countRaffleBids = (TextView) header.findViewById(R.id.countRaffleBids);
        raffleTime = (TextView) header.findViewById(R.id.time);

        raffleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the host currently has a shop with a raffle.
                Shops shop = iTabShopAllProductsFragment1.getShop();

                if (shop != null) {
                    if (shop.raffle != null) {
                        // Builds a Shop from the Shops fields RaffleActivity needs (login,
                        // subscribers, title) and opens the raffle in "info" mode with product 0.
                        Shop shop1 = new Shop();
                        shop1.setShop_login(shop.login);
                        shop1.setSubscribers(shop.subscribers);
                        shop1.setTitle(shop.title);

                        Intent raffleIntent = new Intent(v.getContext(), RaffleActivity.class);
                        raffleIntent.putExtra("time", iTabShopAllProductsFragment1.getRaffleEndTime());
                        raffleIntent.putExtra("raffle", shop.raffle);
                        raffleIntent.putExtra("shop", shop1);
                        raffleIntent.putExtra("action", "info");
                        raffleIntent.putExtra("product", 0);
                        v.getContext().startActivity(raffleIntent);
                    }
                }
            }
        });

        changeColumnsCount = (ImageView) header.findViewById(R.id.columnCount);
        changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_1));
        changeColumnsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle cycles 2 → 1 → 3 → 2, and each step also swaps the header icon.
                if (columnsCount == 1) {
                    columnsCount = 3;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_2));
                } else if (columnsCount == 2) {
                    columnsCount = 1;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_3));
                } else if (columnsCount == 3) {
                    columnsCount = 2;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_1));
                }

                // The current items are copied into new ProductInfo1 objects first, because
                // adapter.clear() runs next and the items have to be added back afterwards.
                ArrayList<ProductInfo1> data = new ArrayList<>();
                for (ProductInfo1 p : adapter.getData()) {
                    data.add(new ProductInfo1(p));
                }

                adapter.clear();

                scroll.setNumColumns(columnsCount);
                int padding;

                // Layouts with 1 or 2 columns get padding_element as vertical spacing; the
                // 3-column layout gets none.
                if (columnsCount != 3) {
                    padding = (int) getResources().getDimension(R.dimen.padding_element);
                    scroll.setVerticalSpacing(padding);
                } else
                    scroll.setVerticalSpacing(0);

                adapter.setColumnsCount(columnsCount);
                adapter.addData(data);

                // Setting the adapter again makes the grid rebuild every cell with the new column
                // count rather than reuse views laid out for the old one.
                scroll.setAdapter(adapter);
            }
        });

        // Passing false for isSelectable makes the header and footer not clickable as items.
        scroll.addHeaderView(header, null, false);
        scroll.addFooterView(footer, null, false);
        scroll.setOnScrollListener(this);
        scroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TabShopAllProductsFragment1.this.getActivity(), ProductItemActivity.class);
                // The code subtracts columnsCount from position, treating the header as one full
                // row of cells; with 2 columns, position 2 is adapter item 0.
                intent.putExtra("productInfo", ProductInfo.convertFromProductInfo1((ProductInfo1) adapter.getItem(position - columnsCount)));
                intent.putExtra("category_id", 0);
                startActivity(intent);
            }
        });

        // Resets to 2 columns on every view creation; the icon set earlier is the same one the
        // toggle shows after stepping from 3 back to 2.
        columnsCount = 2;
        scroll.setNumColumns(columnsCount);

        int padding;

        if (columnsCount != 3) {
            padding = (int) getResources().getDimension(R.dimen.padding_element);
            scroll.setVerticalSpacing(padding);
        } else
            scroll.setVerticalSpacing(0);

        // The adapter is a field, so it outlives a destroyed view; it is emptied and reattached so
        // the reload from page 0 does not duplicate items.
        if (adapter != null) {
            adapter.clear();
            adapter.setColumnsCount(columnsCount);
            scroll.setAdapter(adapter);
        } else {
            adapter = new ProductsAdapter(getActivity(), new ArrayList<ProductInfo1>(), Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
            adapter.setColumnsCount(columnsCount);
            scroll.setAdapter(adapter);
        }

        // Paging restarts with the new view, matching the emptied adapter.
        isFirstLoad = true;
        page = 0;
        hasNext = true;
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Grid scroll events go to the host only when the host implements the observable-scroll
        // callbacks.
        if (getActivity() instanceof ObservableScrollViewCallbacks)
            scroll.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Shops shop = iTabShopAllProductsFragment1.getShop();

        // The raffle panel shows only for a shop whose raffle exists and whose raffleId is not -1;
        // the host then fills in the panel and its time label.
        if (shop != null && shop.raffle != null && shop.raffle.raffleId != -1) {
            raffle.setVisibility(View.VISIBLE);
            iTabShopAllProductsFragment1.setRaffleView(raffle, raffleTime);
            countRaffleBids.setText(shop.raffle.countRaffleBids + " человек");
        }
        else
            raffle.setVisibility(View.GONE);

        iTabShopAllProductsFragment1.showProgress();

        // If the activity's manager already holds a loader under this id, for example from an
        // earlier view of this fragment, restartLoader replaces it so the new loader is built with
        // the current page (0); forceLoad starts the request in either case.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(loaderId);
        if (loader == null) {
            getActivity().getSupportLoaderManager().initLoader(loaderId, null, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
        }

        // Blocks onScroll from starting a second request while the first page is loading.
        isLoading = true;
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // The loader gets the page value at creation, which is why onScroll increments page before
        // loadData restarts the loader.
        return new AllProductsLoader(getActivity(), login, page);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // A server or transport error is passed to the host as the message plus " Код: " and the
        // code; isLoading stays true, so scrolling starts no further page after it.
        if (data.errorResult != null) {
            iTabShopAllProductsFragment1.showState(data.errorResult.msg + " Код: " + data.errorResult.code);
        } else {
            try {
                // Expects {"result": {"product_info": [...], "has_next", "page", "count"}}; any
                // missing key throws and lands in the catch below.
                JSONObject response = ((JSONObject) data.getResult()).getJSONObject("result");
                JSONArray products = response.getJSONArray("product_info");
                ArrayList<ProductInfo1> listProducts = ProductInfo1.parseData(products);

                // Builds an adapter from this page if none exists; otherwise appends the page and
                // relayouts the grid so the new rows appear.
                if (adapter == null) {
                    adapter = new ProductsAdapter(getActivity(), listProducts, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                    adapter.setColumnsCount(columnsCount);
                    scroll.setAdapter(adapter);
                } else {
                    adapter.addData(listProducts);
                    adapter.notifyDataSetChanged();
                    scroll.requestLayout();
                }

                // The server's page replaces the locally incremented one, so the next onScroll
                // continues from the page the server reports.
                hasNext = response.getBoolean("has_next");
                page = response.getInt("page");
                pagesCount = response.getInt("count");
                isLoading = false;

                // The first page swaps the host from its progress view to the content and sets the
                // shop title; later pages only hide the footer spinner.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    iTabShopAllProductsFragment1.showContent();
                    iTabShopAllProductsFragment1.setTitleCurrentShop();
                } else
                    showProgress(false);
            } catch (JSONException e) {
                // On malformed JSON the host shows the exception message; isLoading is not cleared
                // on this path either.
                e.printStackTrace();

                iTabShopAllProductsFragment1.showState(e.getMessage());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Loads the next page when the last visible position reaches the item count (e.g. first 10 +
     * visible 6 ≥ total 16), but only if the server reported more, the first page is in and no
     * request is running.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Определяем конечный скролл
        if ((hasNext) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (!isFirstLoad) && (!isLoading)) {

            showProgress(true);
            isLoading = true;
            // page must be incremented before loadData, because the restarted loader reads it in
            // onCreateLoader.
            page++;
            loadData();
        }
    }

    public void loadData() {
        // restartLoader discards the previous loader under this id and calls onCreateLoader again,
        // so each request is built with the current page; forceLoad starts it at once.
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * The footer and its spinner are shown or hidden together, so the footer takes no space while
     * nothing is loading.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            footer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    private void showState(boolean isShow, String title) {
        if (isShow) {
            footer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            state.setVisibility(View.VISIBLE);
            state.setText(title);
            repeat.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            repeat.setVisibility(View.GONE);
        }
    }

    private void showStateAndRepeat(boolean isShow, String title) {
        if (isShow) {
            footer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            state.setVisibility(View.VISIBLE);
            state.setText(title);
            repeat.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
            repeat.setVisibility(View.GONE);
        }
    }

    /**
     * Contract the host activity must implement: onAttach casts to it, and the fragment uses it to
     * get the shop and raffle data and to drive the screen-level progress, content, error and
     * title.
     */
    public interface ITabShopAllProductsFragment1 {
        Shops getShop();
        Raffle getRaffle();

        void setTitle(String title);

        void setTitleCurrentShop();

        void showProgress();

        void showContent();

        void showState(String state);

        void setRaffleView(LinearLayout raffle, TextView time);

        long getRaffleEndTime();
    }
}
