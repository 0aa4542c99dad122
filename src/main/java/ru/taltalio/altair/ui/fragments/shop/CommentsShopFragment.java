/*
 * Lists a shop's comments in an ObservableListView and pages them through an activity-scoped
 * ShopCommentsLoader. Results accumulate in the CacheData list for LOADER_SHOP_COMMENTS, which
 * LoadmoreController also observes. A header row opens SortDialogFragment, and the chosen index
 * comes back through onActivityResult, which clears the cache and adapter and restarts the loader.
 * Each loader takes shopId, the selected Sort, and the controller's page and limit at creation.
 * The footer's height switches between filling the remaining list height, a 48dp load-more row,
 * and 1 px once no pages remain.
 */
package ru.taltalio.altair.ui.fragments.shop;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.ShopComment;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.gson.ShopCommentResult;
import ru.taltalio.altair.ui.adapters.ShopCommentAdapter;
import ru.taltalio.altair.ui.fragments.SortDialogFragment;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.fragments.product.SummaryListOfProductFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ShopCommentsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class CommentsShopFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {
    /**
     * Request code passed to setTargetFragment and checked in onActivityResult.
     */
    public static final int REQUEST_SORT_ID = 1;
    public static final String SAVEINSTANCE_CURRENT_SORT ="currentSort";
    private ObservableListView mScrollView;
    private ShopCommentAdapter mAdapter;
    private View mHeaderSort;

    private ArrayList<Sort> mSortArray;
    /**
     * Index into mSortArray. onCreate replaces this value with mDefaultSort, or with the saved index.
     */
    private int mCurrentSort=2;
    /**
     * Index 2 is the third entry built in onCreate, "rating_desc". It is also the fallback when
     * the result intent has no "sort" extra.
     */
    private int mDefaultSort=2;
    private Sort mSort;
    /**
     * Serves both as the loader id in the activity's LoaderManager and as the CacheData key for
     * the comment list.
     */
    private int mLoaderId;
    /**
     * Read from the "shop_id" argument; it stays 0 when there are no arguments.
     */
    private int shopId;
    private LoadmoreController mLoadmoreController;
    private View mHeaderView;
    private View mFooterView;
    private View mProgressView;
    private View mEmptyView;
    private View mErrorView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the one passed to setTargetFragment in the sort header's click
        // handler.
        if(requestCode==REQUEST_SORT_ID && resultCode==Activity.RESULT_OK&& data!=null) {
            // The dialog returns an index into mSortArray. After reset empties the list, the
            // footer is sized to the list height minus the summary height, for example 1500 − 600
            // = 900 px, so the progress row fills the empty area while page loading restarts.
            int sortId = data.getIntExtra("sort", mDefaultSort);
            mCurrentSort = sortId;
            updateSortView();
            reset();
            mFooterView.setMinimumHeight(SummaryShopFragment.height);
            Log.d("footer", "footer lv = " + mScrollView.getHeight());
            mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryShopFragment.height;
            restartLoader();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSortArray =new ArrayList<>();
        // Order matters. The default is set first, the three entries get indices 0 to 2, and then
        // a saved index overrides the default. The saved index must stay within 0..2 for
        // get(mCurrentSort) to succeed.
        mCurrentSort=mDefaultSort;
        mSortArray.add(new Sort(getString(R.string.sort_date), "date", false, 0));
        mSortArray.add(new Sort(getString(R.string.sort_rating_asc), "rating_asc", false, 1));
        mSortArray.add(new Sort(getString(R.string.sort_rating_desc), "rating_desc", false, 2));
        if(savedInstanceState!=null) {
            // Bundle.getInt returns 0 when the key is missing, which would select the "date" sort.
            mCurrentSort = savedInstanceState.getInt(SAVEINSTANCE_CURRENT_SORT);
        }
        mSortArray.get(mCurrentSort).setChecked(true);
        mLoaderId =Constants.LOADER_SHOP_COMMENTS;
        // The shared comment list is emptied on every creation, including recreation, so no stale
        // comments from an earlier instance remain.
        CacheData.getInstance().get(mLoaderId).clear();
        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.setShowOnlyFooterStyle(true);
        if(getArguments()!=null) {
            this.shopId=getArguments().getInt("shop_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments_shop, container, false);
        mScrollView = (ObservableListView) v.findViewById(R.id.scroll);
        mAdapter = new ShopCommentAdapter(getActivity());
        mHeaderView =createHeader();
        mHeaderSort=inflater.inflate(R.layout.header_sort, null);
        updateSortView();
        // Both headers are added as non-selectable: the spacer first, then the sort row.
        mScrollView.addHeaderView(mHeaderView, null, false);
        mScrollView.addHeaderView(mHeaderSort, null, false);
        mHeaderSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDialogFragment sortDialogFragment = new SortDialogFragment();
                Bundle args = new Bundle();
                // The dialog gets the whole Sort list and the current index. setTargetFragment
                // lets it deliver its choice to this fragment's onActivityResult.
                args.putSerializable("array_value", mSortArray);
                args.putInt("cur_sort", mCurrentSort);
                sortDialogFragment.setArguments(args);
                sortDialogFragment.setTargetFragment(CommentsShopFragment.this, REQUEST_SORT_ID);
                sortDialogFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog_sort");
            }
        });
        mFooterView =inflater.inflate(R.layout.footer, null);
        //adds the footer row to the listView
        mScrollView.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.VISIBLE);
        mProgressView = mFooterView.findViewById(R.id.progressView);
        mEmptyView = mFooterView.findViewById(R.id.empty_result);
        mErrorView = mFooterView.findViewById(R.id.error_result);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        // Headers and footer are added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        mScrollView.setAdapter(mAdapter);
        setHeaderHeightDynamically();
        setFooterHeightDynamically();
        Fragment fragment = getParentFragment();
        if (fragment instanceof ObservableScrollViewCallbacks) {
            mScrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
        }
        // The controller watches the same cache list that the loader fills and onLoadFinished
        // reads.
        mLoadmoreController.setObserableList((CacheData.getInstance().get(mLoaderId)));

        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mScrollView);
        mLoadmoreController.setOnLoadMoreListener(new LoadmoreController.OnLoadMoreListener() {
            @Override
            public void repeatRequest() {
                restartLoader();

            }

            @Override
            public void loadNext() {
                // Once items exist, the footer shrinks to a single 48dp row. Pixels are 48 ×
                // density rounded, so density 3.0 gives 144.5, which becomes 144 px.
                if (mAdapter.getCount() > 0) {
                    float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (48 * scale + 0.5f);
                    mFooterView.getLayoutParams().height = pixels;
                }
                restartLoader();
            }
        });
        if(savedInstanceState!=null) {
            // A recreated fragment tells the controller that this is not its first load.
            mLoadmoreController.setFirstLoad(false);
        }
        return v;
    }

    private void updateSortView() {
        Sort sort =mSortArray.get(mCurrentSort);
        ((TextView)mHeaderSort.findViewById(R.id.sort)).setText("Сортировка: "+sort.getTitle());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadmoreController.forceLoad();
        // The loader lives in the activity's manager, so it can survive fragment recreation. It is
        // created when none with this id exists yet, and restarted for this instance otherwise.
        if ((Loader) getActivity().getSupportLoaderManager().getLoader(mLoaderId) == null) {
            getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
        }
    }

    private View createHeader() {
        View view = new View(getActivity());
        // The initial height comes from SummaryListOfProductFragment.height. After the first
        // layout, setHeaderHeightDynamically replaces it with SummaryProductFragment.height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SummaryListOfProductFragment.height);
        view.setLayoutParams(lp);

        return view;
    }

    private void setHeaderHeightDynamically() {
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState!=null) {
            outState.putInt(SAVEINSTANCE_CURRENT_SORT, mCurrentSort);
        }
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // Sort, page and limit are captured when the loader is created. A new page or sort
        // therefore takes effect only through restartLoader, which makes the manager call this
        // method again.
        return new ShopCommentsLoader(getActivity(), mLoaderId, shopId, mSortArray.get(mCurrentSort), mLoadmoreController.getPage(), mLoadmoreController.getLimit());
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        mLoadmoreController.onLoadFinished(true);
        List<ShopComment> list = CacheData.getInstance().get(mLoaderId);
        // A non-empty cache means the footer no longer needs to fill the screen, so it becomes the
        // 48dp load-more row.
        if (list.size() > 0) {
            float scale = getResources().getDisplayMetrics().density;
            int pixels = (int) (48 * scale + 0.5f);
            mFooterView.getLayoutParams().height = pixels;
        }
        // If the adapter already holds as many items as the cache, this load added nothing, so
        // paging stops (adapter 20, cache 20). The branch below overwrites this with the server's
        // has_next whenever the result is neither an error nor empty.
        if(mAdapter.getCount()==list.size()) {
            mLoadmoreController.setNext(false);
        }
        if (!mLoadmoreController.isError(data.getErrorResult()) && !mLoadmoreController.isEmpty(list)) {
            // The result is cast to ShopCommentResult, the type this fragment's loader yields.
            mLoadmoreController.setNext(((ShopCommentResult) data.getResult()).isHas_next());
            mAdapter.setData(list);
            if(!mLoadmoreController.isNext()) {
                mLoadmoreController.hideFooterView();
                // On the last page the footer collapses to 1 px after its views are hidden.
                mFooterView.getLayoutParams().height = 1;
            }
            mAdapter.notifyDataSetChanged();
            // A new layout pass is requested so the changed footer height takes effect.
            mScrollView.requestLayout();
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        mAdapter.clear();
        mLoadmoreController.onLoaderReset();
    }
    /**
     * Used for retry, for the next page and after a sort change. Restarting discards the current
     * loader so that onCreateLoader runs again with the controller's current page and the selected
     * sort.
     */
    public void restartLoader() {
        mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(this.mLoaderId, null, this).forceLoad();
    }
    private void setFooterHeightDynamically() {
        ViewTreeObserver vto = mFooterView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mFooterView.setMinimumHeight(SummaryShopFragment.height);
                Log.d("footer", "footer lv = " + mScrollView.getHeight());
                // The footer fills the list height below the summary header, for example 1700 −
                // 500 = 1200 px, so an empty or loading list still scrolls under that header. Its
                // minimum height is the summary height.
                mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryShopFragment.height;
            }
        });
    }
    /**
     * Empties the shared cache and the adapter, returns the controller to first-load mode and
     * shows its progress view. It does not start a load, so the caller must call restartLoader
     * afterward, as onActivityResult does.
     */
    public void reset() {
        CacheData.getInstance().get(this.mLoaderId).clear();
        mAdapter.clear();
        mLoadmoreController.setFirstLoad(true);
        mLoadmoreController.showProgressView();
        mAdapter.notifyDataSetChanged();
    }

}
