/*
 * Shows one product's comments in a list that loads page by page and can be sorted. Loaded
 * comments live in the CacheData list for mLoaderId. The LoadmoreController observes that list,
 * and onLoadFinished copies it into the adapter. ProductCommentsLoader is built with the current
 * sort and the controller's page, so every sort change, retry or next-page request goes through
 * restartLoader. A spacer header, a sort row and a footer holding the progress, empty and error
 * views surround the adapter, and the footer height is adjusted to the list height after layout
 * and after each load.
 */
package ru.taltalio.altair.ui.fragments.product;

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
import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.ProductCommentResult;
import ru.taltalio.altair.ui.adapters.ProductCommentAdapter;
import ru.taltalio.altair.ui.fragments.SortDialogFragment;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.ProductCommentsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class CommentsProductFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {

    /**
     * Request code set on the sort dialog's target fragment; onActivityResult acts only on this
     * code.
     */
    public static final int REQUEST_SORT_ID = 1;
    public static final String SAVEINSTANCE_CURRENT_SORT = "currentSort";
    private ProductCommentAdapter mAdapter;
    private View mEmptyView;
    private View mErrorView;
    private View mProgressView;
    private View mHeaderView;
    private ObservableListView mScrollView;
    private int mProductId;
    private int mLoaderId;
    private View mFooterView;
    private View mHeaderSort;
    /**
     * Holds the paging, first-load and error state and drives the footer views; the view setup and
     * the load callbacks share it.
     */
    private LoadmoreController mLoadmoreController;
    // array of sort
    private ArrayList<Sort> mSortArray;
    // current sort state
    private int mCurrentSort = 2;
    // default sort
    private int mDefaultSort = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is applied only if it is OK and carries data. If the sort extra is missing, it
        // falls back to the default index 2.
        if (requestCode == REQUEST_SORT_ID && resultCode == Activity.RESULT_OK && data != null) {
            int sort = data.getIntExtra("sort", mDefaultSort);
            mCurrentSort = sort;
            updateSortView();
            reset();
            // The footer is stretched to the list height minus the summary panel, e.g. 1200 px
            // minus 400 px gives 800 px, so the footer with its progress view takes the room left
            // by the list that reset emptied.
            mFooterView.setMinimumHeight(SummaryProductFragment.height);
            Log.d("footer", "footer lv = " + mScrollView.getHeight());
            mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryProductFragment.height;
            Log.d("Sum.height", "SummaryProductFragment.height " + mFooterView.getLayoutParams().height);
            restartLoader();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSortArray = new ArrayList<>();
        mCurrentSort = mDefaultSort;
        // Each Sort gets its list position as index: 0 date, 1 rating_asc, 2 rating_desc.
        // mCurrentSort is used directly as a list index, so the default 2 selects rating_desc.
        int i = 0;
        mSortArray.add(new Sort(getString(R.string.sort_date), "date", false, i++));
        mSortArray.add(new Sort(getString(R.string.sort_rating_asc), "rating_asc", false, i++));
        mSortArray.add(new Sort(getString(R.string.sort_rating_desc), "rating_desc", false, i++));

        // A sort restored from saved state replaces the default before that entry is marked as
        // checked.
        if (savedInstanceState != null) {
            mCurrentSort = savedInstanceState.getInt(SAVEINSTANCE_CURRENT_SORT);
        }
        mSortArray.get(mCurrentSort).setChecked(true);

        mLoaderId = Constants.LOADER_PRODUCTS_COMMENTS;
        // The cache is keyed only by loader id, not by product, so it is emptied before this
        // product's comments load.
        CacheData.getInstance().get(mLoaderId).clear();
        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.setShowOnlyFooterStyle(true);
        if (getArguments() != null) {
            mProductId = getArguments().getInt("productId");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments_product, container, false);
        mScrollView = (ObservableListView) v.findViewById(R.id.scroll);

        mAdapter = new ProductCommentAdapter(getActivity());
        mHeaderView = createHeader();
        // The header is added as not selectable and is only a blank spacer view.
        mScrollView.addHeaderView(mHeaderView, null, false);
        mHeaderSort = inflater.inflate(R.layout.header_sort, null);
        // The sort row starts hidden. updateSortView reads mHeaderSort, so it can only run after
        // the inflation above.
        mHeaderSort.setVisibility(View.GONE);
        updateSortView();
        mScrollView.addHeaderView(mHeaderSort, null, false);

        mHeaderSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortDialogFragment sortDialogFragment = new SortDialogFragment();

                Bundle args = new Bundle();
                args.putSerializable("array_value", mSortArray);
                args.putInt("cur_sort", mCurrentSort);
                sortDialogFragment.setArguments(args);

                // Targeting this fragment with REQUEST_SORT_ID routes the dialog's result into
                // onActivityResult.
                sortDialogFragment.setTargetFragment(CommentsProductFragment.this, REQUEST_SORT_ID);
                sortDialogFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog_sort");
            }
        });


        // The progress, empty and error views sit inside the footer, so they appear below the
        // spacer, the sort row and any comments.
        mFooterView = inflater.inflate(R.layout.footer, null);
        mScrollView.addFooterView(mFooterView, null, false);

        mFooterView.setVisibility(View.VISIBLE);
        mProgressView = mFooterView.findViewById(R.id.progressView);
        mEmptyView = mFooterView.findViewById(R.id.empty_result);
        mErrorView = mFooterView.findViewById(R.id.error_result);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        mScrollView.setAdapter(mAdapter);

        // Both listeners resize the views on the first layout pass, when the list, header and sort
        // row heights are known.
        setHeaderHeightDynamically();
        setFooterHeightDynamically();
        Fragment parentFragment = getParentFragment();
        // Scroll events are forwarded only when the parent implements the callbacks; otherwise
        // nobody is told about scrolling.
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            mScrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }

        // The controller watches the same cached list that the loader fills.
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
                // Once rows exist, the footer shrinks to 48 dp, e.g. 48 × 2.0 + 0.5 = 96.5, which
                // gives 96 px at density 2.0, so it no longer fills the list.
                if (mAdapter.getCount() > 0) {
                    final float scale = getResources().getDisplayMetrics().density;
                    final int FOOTER_SIZE = (int) (48 * scale + 0.5f);
                    mFooterView.getLayoutParams().height = FOOTER_SIZE;
                }
                restartLoader();
            }
        });

        // After a recreation, the controller is told this is not a first load.
        if (savedInstanceState != null) {
            mLoadmoreController.setFirstLoad(false);
        }

        return v;
    }

    // set sort text
    private void updateSortView() {
        Sort sort = mSortArray.get(mCurrentSort);
        ((TextView) mHeaderSort.findViewById(R.id.sort)).setText("Сортировка: " + sort.getTitle());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is put into its loading state before the loader starts.
        mLoadmoreController.forceLoad();
        Loader<ResultData> loader = getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        if (loader == null) {
            // A new loader is created for this id when none exists yet.
            getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
        } else {
            // An existing loader for this id is restarted, so this instance receives the result
            // in the cleared list.
            getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
        }
    }

    /**
     * Builds the blank spacer with SummaryListOfProductFragment.height; setHeaderHeightDynamically
     * later sets it to SummaryProductFragment.height.
     */
    private View createHeader() {
        View view = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SummaryListOfProductFragment.height);
        view.setLayoutParams(lp);
        return view;
    }

    // set equals heights view to header ListView
    private void setHeaderHeightDynamically() {
        final ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so the height is set only once;
                // removeGlobalOnLayoutListener is the method name before Jelly Bean.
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
        if (outState != null) {
            outState.putInt(SAVEINSTANCE_CURRENT_SORT, mCurrentSort);
        }
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // The loader captures the product id, the selected Sort and the current page when it is
        // created, so a change to any of them takes effect only through restartLoader.
        return new ProductCommentsLoader(getActivity(), mLoaderId, mProductId, mSortArray.get(mCurrentSort), mLoadmoreController.getPage());
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // The controller is told the load has finished before the cached list is read.
        mLoadmoreController.onLoadFinished(true);

        // The rows are read from the shared cache, not from data, which supplies only the error
        // result and the has_next flag.
        List<ProductComment> list = CacheData.getInstance().get(mLoaderId);
        if (list.size() > 0) {
            final float scale = getResources().getDisplayMetrics().density;
            final int FOOTER_SIZE = (int) (48 * scale + 0.5f);

            if (mFooterView != null) {
                mFooterView.getLayoutParams().height = FOOTER_SIZE;
            }
        }

        // If the adapter already holds as many rows as the cache, e.g. 20 before and 20 after, the
        // load added nothing, so paging is stopped.
        if (mAdapter.getCount() == list.size()) {
            mLoadmoreController.setNext(false);
        }

        // On an error or an empty cache the method stops here, and the adapter keeps its previous
        // rows.
        if (mLoadmoreController.isError(data.getErrorResult()) || mLoadmoreController.isEmpty(list)) {
            return;
        }
        // A result without an error is cast to ProductCommentResult, and its has_next flag decides
        // whether another page can be requested.
        mLoadmoreController.setNext(((ProductCommentResult) data.getResult()).isHas_next());

        mAdapter.setData(list);
        // With no further page, the footer is hidden and its height cut to 1 px, so no blank space
        // stays under the last comment.
        if (!mLoadmoreController.isNext()) {
            mLoadmoreController.hideFooterView();
            mFooterView.getLayoutParams().height = 1;
        }
        mAdapter.notifyDataSetChanged();
        mScrollView.requestLayout();
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // Clearing both the adapter and the controller leaves no rows that belong to a discarded
        // loader result.
        mAdapter.clear();
        mLoadmoreController.onLoaderReset();
    }

    /**
     * Puts the controller into its loading state and replaces the loader, so onCreateLoader builds
     * a new one with the current sort and page.
     */
    public void restartLoader() {
        mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }

    private void setFooterHeightDynamically() {
        final ViewTreeObserver vto = mFooterView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mFooterView.setMinimumHeight(SummaryProductFragment.height);
                Log.d("footer", "footer lv = " + mScrollView.getHeight());
                // The footer takes what is left of the list height after the summary panel and the
                // sort row, e.g. 1200 − 400 − 100 = 700 px, so spacer, sort row and footer
                // together fill the list.
                mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryProductFragment.height - mHeaderSort.getHeight();

            }
        });
    }

    /**
     * Empties the shared cache and the adapter, and returns the controller to its first-load state
     * with the progress view shown. Callers reload afterwards, as onActivityResult does.
     */
    public void reset() {
        List<ProductComment> list = CacheData.getInstance().get(mLoaderId);
        list.clear();

        mAdapter.clear();
        mLoadmoreController.setFirstLoad(true);
        mLoadmoreController.showProgressView();
        mAdapter.notifyDataSetChanged();
    }

}
