/*
 * Shows the shops that offer a product as a paged, sortable list. The list has three parts: a
 * blank spacer header with the height of the summary block, a clickable sort header, and a footer
 * that LoadmoreController uses for its progress, empty and error states. Each page is fetched by a
 * ProductShopLoader through the activity's LoaderManager under mLoaderId, and the rows are read
 * back from the CacheData list under the same id, not from the loader's result object. Picking a
 * sort in SortDialogFragment returns through onActivityResult, which empties the list and restarts
 * loading. The chosen sort index is saved and restored with the instance state.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.ProductShopResult;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.MapActivity;
import ru.taltalio.altair.ui.adapters.ProductShopAdapter;
import ru.taltalio.altair.ui.fragments.product.SummaryListOfProductFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ProductShopLoader;
import ru.taltalio.altair.ui.utils.Constants;

/**
 * The host activity must implement IProductShopListener, which is handed to the adapter so that
 * taps on shops reach the activity.
 */
public class PriceProductFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentSort and onCreate reads it back.
     */
    public static final String SAVEINSTANCE_CURRENT_SORT = "currentSort";
    /**
     * Request code that ties the sort dialog's result back to this fragment in onActivityResult.
     */
    public static final int REQUEST_SORT_ID = 1;
    private ObservableListView mScrollView;
    private LoadmoreController mLoadmoreController;
    private ProductShopAdapter mAdapter;
    private View mHeaderView;
    private View mHeaderSort;
    private Button mShowOnMap;
    private View mFooterView;
    /**
     * Holds Constants.LOADER_PRODUCT_SHOP and serves both as the loader id and as the CacheData
     * key, so the loader and the displayed list share one slot.
     */
    private int mLoaderId;

    private IProductShopListener mIProductShopListener;
    /**
     * Holds five sort options, and each one's position in the list equals its last constructor
     * argument; mCurrentSort is an index into this list.
     */
    private ArrayList<Sort> mSortArray;

    private View mEmptyView;
    private View mErrorView;
    /**
     * выбранная сортировка для отображения результата
     */
    private int mCurrentSort = 2;
    /**
     * Fallback used when the dialog result has no "sort" extra; 2 is the "default" entry.
     */
    private int mDefaultSort = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails in onAttach when the activity lacks the interface, instead of failing
            // later when a shop is tapped.
            mIProductShopListener = (IProductShopListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " +
                    IProductShopListener.class.getSimpleName()+" interface");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SORT_ID){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    // The value must be 0 to 4, because updateSortView and onCreateLoader index
                    // mSortArray with it.
                    mCurrentSort = data.getIntExtra("sort", mDefaultSort);
                    updateSortView();

                    // Rows from the previous sort are dropped before loading, so the two orders
                    // never mix in one list.
                    reset();

                    mFooterView.setMinimumHeight(SummaryProductFragment.height);

                    Log.d("footer", "footer lv = " + mScrollView.getHeight());
                    // The footer is stretched to the list height minus the summary height, so it
                    // takes up the visible area under the header. For example, a 1000 px list and
                    // a 300 px summary give 700 px.
                    mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryProductFragment.height;

                    // The new loader reads the updated mCurrentSort in onCreateLoader.
                    restartLoader();
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSortArray = new ArrayList<>();
        mCurrentSort = 2;
        mSortArray.add(new Sort(getString(R.string.sort_price_asc), "price_asc", false, 0));
        mSortArray.add(new Sort(getString(R.string.sort_price_desc), "price_desc", false, 1));
        mSortArray.add(new Sort(getString(R.string.sort_default), "default", false, 2));
        mSortArray.add(new Sort(getString(R.string.sort_rating), "rating", false, 3));
        mSortArray.add(new Sort(getString(R.string.sort_distance), "distance", false, 4));

        if(savedInstanceState!=null){
            mCurrentSort = savedInstanceState.getInt(SAVEINSTANCE_CURRENT_SORT);
        }
        // The chosen option is flagged so that the array passed to the sort dialog carries the
        // current choice.
        mSortArray.get(mCurrentSort).setChecked(true);

        // Only a fresh start empties the cached list. After recreation, the pages already in
        // CacheData stay and are shown again.
        mLoaderId = Constants.LOADER_PRODUCT_SHOP;
        // очищаем предыдущий кэш
        if(savedInstanceState == null)
            CacheData.getInstance().get(mLoaderId).clear();


        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.setShowOnlyFooterStyle(true);


        if(getArguments() != null){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_price_product, container, false);

        mScrollView = (ObservableListView) v.findViewById(R.id.scroll);
        mShowOnMap = (Button) v.findViewById(R.id.btn_show_on_map);

        mAdapter = new ProductShopAdapter(getActivity());
        mAdapter.setProductItemListener(mIProductShopListener);

        // Both headers and the footer are added before setAdapter, which ListView requires on
        // older platform versions. Passing false for isSelectable keeps them from acting as list
        // items.
        mHeaderView = createHeader();
        mHeaderSort =  inflater.inflate(R.layout.header_sort, null);

        // This needs mHeaderSort, so it runs right after that view is inflated.
        updateSortView();

        mScrollView.addHeaderView(mHeaderView, null, false);
        mScrollView.addHeaderView(mHeaderSort, null, false);


        // The dialog receives every option plus the current index. Its reply uses REQUEST_SORT_ID
        // on the target fragment and arrives in onActivityResult.
        mHeaderSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDialogFragment sortDialogFragment = new SortDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("array_value", mSortArray);
                args.putInt("cur_sort", mCurrentSort);
                sortDialogFragment.setArguments(args);
                sortDialogFragment.setTargetFragment(PriceProductFragment.this, REQUEST_SORT_ID);
                sortDialogFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog_sort");

            }
        });

        mFooterView = inflater.inflate(R.layout.footer, null);
        mScrollView.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.VISIBLE);

        // The empty and error views live inside the footer and start hidden.
        mEmptyView = mFooterView.findViewById(R.id.empty_result);
        mErrorView = mFooterView.findViewById(R.id.error_result);

        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        mScrollView.setAdapter(mAdapter);

        // Both sizes depend on measured view heights, so each is set by a one-shot layout
        // listener.
        setHeaderHeightDynamically();
        setFooterHeightDynamically();

        // Scroll events go to the parent fragment only when it implements the callbacks.
        Fragment fragment = getParentFragment();
        if (fragment instanceof ObservableScrollViewCallbacks) {
            mScrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
        }


        // The controller watches the same cached list that the loader fills and onLoadFinished
        // reads.
        mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));
        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mScrollView);
        mLoadmoreController.setOnLoadMoreListener(new LoadmoreController.OnLoadMoreListener() {
            @Override
            public void repeatRequest() {
                restartLoader();
            }

            @Override
            public void loadNext() {
                // When rows are already shown, the footer shrinks to 48 dp before the next page
                // loads. At a density of 2.0 this is (int)(96 + 0.5) = 96 px, where adding 0.5
                // rounds to the nearest pixel.
                if(mAdapter.getCount()>0) {
                    final float scale = getResources().getDisplayMetrics().density;
                    final int pixels = (int) (48 * scale + 0.5f);
                    mFooterView.getLayoutParams().height = pixels;
                }

                restartLoader();
            }
        });

        // On recreation the view is rebuilt over data that already exists, so the controller is
        // told this is not the first load.
        if(savedInstanceState!=null)
            mLoadmoreController.setFirstLoad(false);

        mShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnMap();
            }
        });
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            outState.putInt(SAVEINSTANCE_CURRENT_SORT, mCurrentSort);
        }
    }

    /**
     * Depends on mHeaderSort being inflated; it is called from onCreateView and from
     * onActivityResult.
     */
    private void updateSortView() {
        final Sort sort = mSortArray.get(mCurrentSort);
        TextView textView = (TextView) mHeaderSort.findViewById(R.id.sort);
        String sSort = "Сортировка: "+sort.getTitle();
        textView.setText(sSort);
    }

    /**
     * переход на карту для показа торговых точек
     */
    private void showOnMap() {
        startActivity(new Intent(getActivity(), MapActivity.class));
    }

    /**
     * заголовок для списка
     * @return созданный на лету View высотой сводного описания
     */
    private View createHeader() {
        // A plain View serves as the spacer, and its height is given through
        // AbsListView.LayoutParams, the parameter type that list rows and headers use.
        View view = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, SummaryListOfProductFragment.height);
        view.setLayoutParams(lp);


        return view;
    }

    /**
     * The listener removes itself on the first layout pass, so it runs once.
     * removeOnGlobalLayoutListener exists only from API 16, so older versions use the older method
     * name. The header height is then set to SummaryProductFragment.height.
     */
    private void setHeaderHeightDynamically() {
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mHeaderView.setMinimumHeight(SummaryProductFragment.height);
                mHeaderView.getLayoutParams().height = SummaryProductFragment.height;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is put into its loading state before any loader starts.
        mLoadmoreController.forceLoad();
        // The loader is kept by the activity's LoaderManager. An existing loader with this id is
        // reused and no new request is made; only when none exists is one created and started.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        if(loader == null){
            loader = getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this);
            loader.forceLoad();
        }
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Location loc = null;
        // The host activity must be a BaseActionBarActivity for this cast to succeed.
        loc = ((BaseActionBarActivity) getActivity()).getLastLocation();

        // 200 lies outside the valid latitude and longitude ranges, and it is what gets passed
        // when no last location is known.
        double lat = 200;
        double lng = 200;
        if(loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
        }
        // The page and limit come from the controller, and the sort is the option object at
        // mCurrentSort.
        return new ProductShopLoader(getActivity(), mLoaderId, mLoadmoreController.getPage(),
                mLoadmoreController.getLimit(), lat, lng, mSortArray.get(mCurrentSort));
    }

    /**
     * обработчик загрузчика
     * @param loader загрузчик
     * @param data данные загрузчика
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        mLoadmoreController.onLoadFinished(true);
        // The rows come from the shared cache, which is the list the adapter is given below,
        // rather than from data.
        List<ProductShop> productShopList = CacheData.getInstance().get(mLoaderId);
        if (productShopList.size() > 0) {
            final float scale = getResources().getDisplayMetrics().density;
            final int pixels = (int) (48 * scale + 0.5f);
            mFooterView.getLayoutParams().height = pixels;
        }
        /**
         * если новых записей не пришло, подгрузка прекращается
         */
        if (mAdapter.getCount() == productShopList.size()) {
            // The comparison uses the adapter count from before setData: with 20 shown and 20
            // cached, nothing new arrived. This false is overwritten by the server's has_next
            // whenever the result has no error and the list is not empty, so it only sticks on an
            // error or an empty list.
            mLoadmoreController.setNext(false);
        }

        // Only when the result has no error and the cached list is not empty do the rows reach the
        // adapter; otherwise the adapter keeps what it had.
        if(!mLoadmoreController.isError(data.getErrorResult()) && !mLoadmoreController.isEmpty(productShopList)) {
            // установка требуется ли подгрузка следующего списка
            mLoadmoreController.setNext(((ProductShopResult) data.getResult()).isHas_next());

            mAdapter.setData(productShopList);

            if (!mLoadmoreController.isNext()) {
                mLoadmoreController.hideFooterView();
                // With no further page, the footer collapses to 1 px.
                mFooterView.getLayoutParams().height = 1;
            }

            mAdapter.notifyDataSetChanged();
            // A new layout pass is requested so that footer heights changed in this method take
            // effect.
            mScrollView.requestLayout();
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // The adapter is emptied whenever the loader is reset.
        mLoadmoreController.onLoaderReset();
        mAdapter.clear();
    }

    /**
     * перегрузка загрузчика
     */
    public void restartLoader() {
        mLoadmoreController.forceLoad();
        // restartLoader drops the current loader for this id and builds a new one through
        // onCreateLoader, so the current page, sort and location apply. forceLoad then starts it.
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }

    /**
     * Works like the header listener, but the sort header is also subtracted: 1000 px list, 300 px
     * summary and 48 px sort header give 652 px.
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

                mFooterView.setMinimumHeight(SummaryProductFragment.height);

                Log.d("footer", "footer lv = " + mScrollView.getHeight()+" "+SummaryProductFragment.height);
                mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryProductFragment.height -
                        mHeaderSort.getHeight();
            }
        });
    }



    /**
     * сброс, очистка списка
     */
    public void reset() {
        // Empties the shared cache and the adapter and returns the controller to its first-load
        // progress state. onActivityResult then restarts the loader.
        CacheData.getInstance().get(mLoaderId).clear();
        mAdapter.clear();
        mLoadmoreController.setFirstLoad(true);
        mLoadmoreController.showProgressView();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity and passed to the adapter, which reports the selected shop
     * through it.
     */
    public interface IProductShopListener{
        void onSelectProductShop(ProductShop productShop);
    }
}
