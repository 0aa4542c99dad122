/*
 * Shows the products of one category in a paged grid. The header holds a raffle block, a filter
 * bar and a column-count toggle, and the footer holds a spinner shown while further pages load.
 * onActivityCreated sets up the raffle block and calls loadData, which restarts a
 * CategoryProductsLoader built from the current page, so page must be set before each loadData.
 * onLoadFinished appends the parsed ProductInfo1 items to the adapter and stores has_next and page
 * from the response, and onScroll asks for the next page once the end of the grid is visible. The
 * flags isLoading, isFirstLoad and isUpdating control paging and decide when the host is told to
 * show content. A filter change from FilterActivity or from the close icon resets the adapter and
 * the page and reloads, and the shared Filter singleton is cleared on destroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductInfo1;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.ui.activities.FilterActivity;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.activities.RaffleActivity;
import ru.taltalio.altair.ui.adapters.ProductsAdapter;
import ru.taltalio.altair.ui.loaders.CategoryProductsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.widgets.GridViewWithHeaderAndFooter;

public class TabShopCategoryProductFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData>,
        AbsListView.OnScrollListener
{
    /**
     * Request code for FilterActivity. Because the activity starts it, the activity receives the
     * result, so onActivityResult below runs only if the host passes the result on.
     */
    public static final int FILTER_ACTIVITY_RESULT = 10000;

    private String login;
    private String titleParent;
    private int categoryId;
    private GridViewWithHeaderAndFooter grid;
    private LinearLayout header;
    private LinearLayout footer;
    private ProductsAdapter adapter;
    private ProgressBar progress;
    /**
     * True while a page request is in flight; onScroll starts no new request until onLoadFinished
     * clears it.
     */
    private boolean isLoading;
    /**
     * True from view creation until the first page is parsed; onScroll ignores scroll events while
     * it is set.
     */
    private boolean isFirstLoad;
    /**
     * Set when a filter change restarts loading from page 0; the next successful load clears it
     * and calls showContent.
     */
    public boolean isUpdating;
    /**
     * Sent to the loader, then overwritten with the page number the server reports.
     */
    private int page;
    private int pagesCount;
    /**
     * Taken from the response's has_next; while it is false, scrolling requests no more pages.
     */
    private boolean hasNext;
    private RelativeLayout filterState;
    private ImageView filterClose;
    private ImageView iconFilter;
    private TextView titleFilter;
    private ImageView changeColumnsCount;
    private TextView repeat;
    private TextView state;
    /**
     * Cycles through 1, 2 and 3. It sets the grid's columns and the header-row offset used in the
     * item click handler.
     */
    private int columnsCount;

    public LinearLayout raffle;
    public ImageView raffleInfo;
    public TextView countRaffleBids;
    public TextView raffleTime;

    private ITabShopCategoryProductFragment iTabShopCategoryProductFragment;

    public interface ITabShopCategoryProductFragment
    {
        public void showProgress();

        public void showContent();

        public void showState(String str);

        public void setTitle(String title);

        public void setTitleCurrentShop();

        public Shops getShop();

        public long getRaffleEndTime();

        public void setRaffleView(LinearLayout raffle, TextView timeRaffle);
    }


    /**
     * The keys must match the ones onCreate reads.
     */
    public static TabShopCategoryProductFragment newInstance(String login, String title, int categoryId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putString("titleParent", title);
        bundle.putInt("categoryId", categoryId);

        TabShopCategoryProductFragment fragment = new TabShopCategoryProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Casting at attach time fails early, so every later call can use the interface field
            // without a null check.
            iTabShopCategoryProductFragment = (ITabShopCategoryProductFragment) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity MainActivity must implement " + ITabShopCategoryProductFragment.class.getSimpleName() + " interface");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle b = getArguments();
        if (b != null)
        {
            login = b.getString("login");
            titleParent = b.getString("titleParent");
            categoryId = b.getInt("categoryId");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        grid = (GridViewWithHeaderAndFooter) inflater.inflate(R.layout.fragment_tab_shop_all_products, container, false);
        // определяем xml-файлы хедера и футера
        header = (LinearLayout) inflater.inflate(R.layout.header_category_product, null);
        footer = (LinearLayout) inflater.inflate(R.layout.footer_all_products, null);
        progress = (ProgressBar) footer.findViewById(R.id.progress);

        raffle = (LinearLayout) header.findViewById(R.id.layoutRaffle);
        raffleInfo = (ImageView) header.findViewById(R.id.raffleInfo);
        countRaffleBids = (TextView) header.findViewById(R.id.countRaffleBids);
        raffleTime = (TextView) header.findViewById(R.id.time);

        raffleInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only when the host returns a shop that has a raffle. It builds a small Shop
                // holding only login, subscribers and title, and passes the host's raffle end time
                // with it.
                Shops shop = iTabShopCategoryProductFragment.getShop();
                if(shop!=null && shop.raffle!=null)
                {
                    Shop shorShop = new Shop();
                    shorShop.setShop_login(shop.login);
                    shorShop.setSubscribers(shop.subscribers);
                    shorShop.setTitle(shop.title);

                    Intent intent = new Intent(v.getContext(), RaffleActivity.class);
                    intent.putExtra("time", iTabShopCategoryProductFragment.getRaffleEndTime());
                    intent.putExtra("raffle", shop.raffle);
                    intent.putExtra("shop", shorShop);
                    intent.putExtra("action", "info");
                    intent.putExtra("product", 0);
                    v.getContext().startActivity(intent);
                }
            }
        });

        filterState = (RelativeLayout) header.findViewById(R.id.filterState);
        filterState.setVisibility(View.GONE);
        filterClose = (ImageView) header.findViewById(R.id.filterClose);
        iconFilter = (ImageView) header.findViewById(R.id.iconFilter);
        titleFilter = (TextView) header.findViewById(R.id.titleFilter);

        // Both the filter icon and the filter title open FilterActivity for this shop login and
        // category.
        iconFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("login", login);
                intent.putExtra("categoryId", categoryId);
                getActivity().startActivityForResult(intent, FILTER_ACTIVITY_RESULT);
            }
        });

        titleFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("login", login);
                intent.putExtra("categoryId", categoryId);
                getActivity().startActivityForResult(intent, FILTER_ACTIVITY_RESULT);
            }
        });

        changeColumnsCount = (ImageView)header.findViewById(R.id.columnsCount);
        // The grid starts with two columns, and the icon shows the layout the next tap switches
        // to.
        changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_1));
        changeColumnsCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycle 2 → 1 → 3 → 2; from 2 the tap sets 1 with the three-column icon, from 1 it
                // sets 3 with the two-column icon, and from 3 it sets 2 with the one-column icon.
                if(columnsCount==1)
                {
                    columnsCount = 3;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_2));
                }
                else if(columnsCount==2)
                {
                    columnsCount = 1;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_3));
                }
                else if(columnsCount==3)
                {
                    columnsCount = 2;
                    changeColumnsCount.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.ic_columns_count_1));
                }

                // The loaded items are copied into a new list before adapter.clear(), so they can
                // be added back under the new column count without fetching them again.
                ArrayList<ProductInfo1> data = new ArrayList<>();
                for(ProductInfo1 productInfo1 : adapter.getData())
                {
                    data.add(new ProductInfo1(productInfo1));
                }

                adapter.clear();
                grid.setNumColumns(columnsCount);

                // Three columns use no vertical spacing; one or two columns use padding_element.
                if(columnsCount!=3)
                {
                    int padding = (int) getResources().getDimension(R.dimen.padding_element);
                    grid.setVerticalSpacing(padding);
                }
                else
                    grid.setVerticalSpacing(0);

                adapter.setColumnsCount(columnsCount);
                adapter.addData(data);
                // Setting the adapter again makes the grid rebuild its rows for the new column
                // count.
                grid.setAdapter(adapter);
            }
        });

        filterClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flags block paging during the reload and make the next result call
                // showContent; page 0 makes the loader start again from the first page.
                isUpdating = true;
                isLoading = true;
                page = 0;
                iTabShopCategoryProductFragment.showProgress();
                Filter.getInstance().clear();
                filterState.setVisibility(View.GONE);
                adapter = new ProductsAdapter(getActivity(), new ArrayList<ProductInfo1>(), Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                adapter.setColumnsCount(columnsCount);
                grid.setAdapter(adapter);
                loadData();
            }
        });


        // The footer spinner stays hidden until onScroll asks for a further page.
        showProgress(false);
        grid.addHeaderView(header, null, false);
        grid.addFooterView(footer, null, false);
        grid.setOnScrollListener(this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                //строка заголовка занимает columnsCount позиций
                intent.putExtra("productInfo", ProductInfo.convertFromProductInfo1((ProductInfo1) adapter.getItem(position-columnsCount)));
                intent.putExtra("category_id", 0);
                startActivity(intent);
            }
        });

        // Each new view starts with two columns, matching the icon set above.
        columnsCount = 2;
        grid.setNumColumns(columnsCount);

        if(columnsCount!=3)
        {
            int padding = (int) getResources().getDimension(R.dimen.padding_element);
            grid.setVerticalSpacing(padding);
        }
        else
            grid.setVerticalSpacing(0);

        // When the adapter is still held from an earlier view, it is emptied and page is reset, so
        // the reload in onActivityCreated starts again at the first page.
        if(adapter!=null)
        {
            adapter.clear();
            adapter.setColumnsCount(columnsCount);
            grid.setAdapter(adapter);
            page = 0;
        }
        else
        {
            adapter = new ProductsAdapter(getActivity(), new ArrayList<ProductInfo1>(), Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
            adapter.setColumnsCount(columnsCount);
            grid.setAdapter(adapter);
        }

        // Paging stays blocked until the first page has arrived.
        isFirstLoad = true;

        return grid;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //устанавливаем фрагменту интерфейс, не привязываясь к MainActivity
        if (getActivity() instanceof ObservableScrollViewCallbacks)
        {
            grid.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Shops shop = iTabShopCategoryProductFragment.getShop();
        // A raffleId of -1 is treated as no raffle, and the block is hidden.
        if(shop!=null && shop.raffle!=null && shop.raffle.raffleId!=-1)
        {
            raffle.setVisibility(View.VISIBLE);

            // The host receives the raffle block and its time view to fill them in.
            iTabShopCategoryProductFragment.setRaffleView(raffle, raffleTime);

            countRaffleBids.setText(shop.raffle.countRaffleBids+" человек");
        }
        else
            raffle.setVisibility(View.GONE);

        // Set before the first request so that onScroll cannot start a second one.
        isLoading = true;
        iTabShopCategoryProductFragment.showProgress();

        loadData();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Filter is a single shared instance, so it is cleared here to keep this category's filter
        // from affecting the next product list.
        Filter.getInstance().clear();
    }


    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args)
    {
        // The loader captures page when it is built; restartLoader in loadData builds a new one
        // each time, so it always uses the current value.
        return new CategoryProductsLoader(getActivity(), login, categoryId, page);
    }


    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data)
    {
        if(data.errorResult != null)
        {
            iTabShopCategoryProductFragment.showState(data.errorResult.msg +" Код: "+ data.errorResult.code);
        }
        else
        {
            JSONObject resp = (JSONObject) data.getResult();
            JSONObject response;
            try
            {
                response = resp.getJSONObject("result");

                JSONArray products = response.getJSONArray("product_info");
                ArrayList<ProductInfo1> list = ProductInfo1.parseData(products);

                // The adapter is null only if the view code never created it; normally the parsed
                // page is appended to the existing one.
                if(adapter== null)
                {
                    adapter = new ProductsAdapter(getActivity(), list, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
                    adapter.setColumnsCount(columnsCount);
                    grid.setAdapter(adapter);
                }
                else
                {
                    adapter.addData(list);
                    adapter.notifyDataSetChanged(); //список обновится
                    grid.requestLayout();
                }

                // The server's page number replaces the local counter. For example, after page 0
                // returns with has_next true, reaching the end of the grid requests page 1.
                hasNext = response.getBoolean("has_next");
                page = response.getInt("page");
                pagesCount = response.getInt("count");

                isLoading = false;
                showProgress(false);

                // Only the first successful page sets the title and shows the content.
                if(isFirstLoad)
                {
                    isFirstLoad = false;
                    iTabShopCategoryProductFragment.setTitle(titleParent);
                    iTabShopCategoryProductFragment.showContent();
                }

                if(isUpdating)
                {
                    isUpdating = false;
                    iTabShopCategoryProductFragment.showContent();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // On a parse error isLoading stays true, so scrolling starts no further page
                // requests until the next reset.
                iTabShopCategoryProductFragment.showState(e.getMessage());
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<ResultData> loader)
    {

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The end is reached when the first visible position plus the visible count reaches the
        // total. For example, 16 + 8 >= 24 triggers a load. The total counts header and footer
        // positions too.
        if (hasNext && firstVisibleItem + visibleItemCount >= totalItemCount
                && !isFirstLoad && !isLoading)
        {
            showProgress(true);
            isLoading = true;

            page++;
            loadData();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == FILTER_ACTIVITY_RESULT)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // With RESULT_OK the filter bar is shown only when a filter is set; otherwise its
                // visibility is left as it was.
                if(Filter.getInstance().isSet())
                    filterState.setVisibility(View.VISIBLE);
            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
                filterState.setVisibility(View.GONE);
            }

            //очищаем данные предыдущего фильтра
            adapter = new ProductsAdapter(getActivity(), new ArrayList<ProductInfo1>(), Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
            // A new empty adapter drops the products from the old filter, and paging restarts at
            // page 0 with the same flags the close icon uses.
            adapter.setColumnsCount(columnsCount);
            grid.setAdapter(adapter);

            isUpdating = true;
            isLoading = true;
            page = 0;
            iTabShopCategoryProductFragment.showProgress();
            loadData();
        }
    }


    public void loadData()
    {
        // restartLoader replaces any earlier loader with this id, so a new CategoryProductsLoader
        // is built with the current page; forceLoad then starts it.
        getActivity().getSupportLoaderManager().restartLoader(Constants.LOADER_CATEGORY_PRODUCT, null, this).forceLoad();
    }


    private void showProgress(boolean isShow)
    {
        // The footer and its spinner are shown or hidden together.
        if(isShow)
        {
            footer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        }
        else
        {
            footer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }
}
