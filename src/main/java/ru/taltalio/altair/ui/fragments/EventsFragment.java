/*
 * Shows events in a ListView, loading them page by page with a loader. Each request is built from
 * the adapter's current item count and the LoadmoreController's limit, and each finished page is
 * appended to the adapter. The controller drives the footer and calls back to repeat or fetch the
 * next page, and both paths restart the loader. The list footer also holds the empty and error
 * views, and its height is adjusted between a filler, a 48 dp strip and 1 px as loading proceeds.
 */
package ru.taltalio.altair.ui.fragments;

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
import android.widget.ListView;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.ui.adapters.EventsAdapter;
import ru.taltalio.altair.ui.fragments.shop.SummaryShopFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.EventsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class EventsFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {

    private EventsAdapter mAdapter;
    private ListView mScrollView;
    private String TAG = EventsFragment.class.getSimpleName();
    /**
     * Set again in onCreate; the same id is used for init, restart and destroy.
     */
    private int mLoaderId = Constants.LOADER_EVENTS;
    private LoadmoreController mLoadmoreController;
    private View mFooterView;
    private View mEmptyView;
    private View mErrorView;


    public static Fragment getInstance(Bundle params) {
        Fragment fragment = new EventsFragment();
        fragment.setArguments(params);
        return fragment;
    }

    public EventsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mLoaderId = Constants.LOADER_EVENTS;
        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.setShowOnlyFooterStyle(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_events, container, false);
        mScrollView = (ListView) v.findViewById(R.id.list);
        mAdapter = new EventsAdapter(getActivity());

        // The footer is added as a non-selectable row before setAdapter; it carries the empty and
        // error views, both hidden at first.
        mFooterView = inflater.inflate(R.layout.footer, null);
        mScrollView.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.VISIBLE);
        mEmptyView = mFooterView.findViewById(R.id.empty_result);
        mErrorView = mFooterView.findViewById(R.id.error_result);
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        mScrollView.setAdapter(mAdapter);

        setFooterHeightDynamically();

        mLoadmoreController.setObserableList(CacheData.getInstance().get(8));
        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mScrollView);
        mLoadmoreController.setOnLoadMoreListener(new LoadmoreController.OnLoadMoreListener() {
            @Override
            public void repeatRequest() {
                restartLoader();
            }

            @Override
            public void loadNext() {
                // The height is 48 dp in pixels, rounded; at density 2.0 that is (int)(96 + 0.5) =
                // 96. It applies only once items exist, shrinking the footer from its filler
                // height to a strip.
                if (mAdapter.getCount() > 0) {
                    final float scale = getResources().getDisplayMetrics().density;
                    int pixels = (int) (48 * scale + 0.5f);
                    mFooterView.getLayoutParams().height = pixels;
                }
                restartLoader();
            }
        });
        // After recreation the controller is told this is not the first load.
        if (savedInstanceState != null) {
            mLoadmoreController.setFirstLoad(false);
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Destroying first means any existing loader for this id is discarded, so initLoader
        // creates a fresh one and forceLoad starts it at once.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
        getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, EventsFragment.this).forceLoad();
    }

    /******************
     * Загрузчик
     * */


    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {


        Log.d(TAG, "onCreateLoader " + mAdapter.getCount() + " " + mLoadmoreController.getLimit());
        // The adapter's size grows as pages are appended, so each restart sends a larger count
        // with the same limit.
        return new EventsLoader(getActivity(), mAdapter.getCount(), mLoadmoreController.getLimit());
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // The controller is notified before the isAdded check, so this runs even when the fragment
        // is no longer attached.
        mLoadmoreController.onLoadFinished(true);

        Log.d(TAG, "onLoadFinished");
        if (isAdded()) {
            List<Event> list = (List<Event>) data.getResult();

            if (list.size() > 0) {
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (48 * scale + 0.5f);

                if (mFooterView != null && mFooterView.getLayoutParams() != null) {
                    mFooterView.getLayoutParams().height = pixels;
                }
            }
            // This branch has no body and has no effect.
            if (mAdapter.getCount() == list.size()) {

            }

            // On an error nothing is appended and the footer keeps its current height.
            if (!mLoadmoreController.isError(data.getErrorResult())) {
                // An empty page ends paging; the footer is then hidden and collapsed to 1 px.
                if (list.size() == 0) {
                    mLoadmoreController.setNext(false);
                }

                for (Event event : list) {
                    mAdapter.add(event);
                }

                if (!mLoadmoreController.isNext()) {
                    mLoadmoreController.hideFooterView();
                    if (mFooterView != null && mFooterView.getLayoutParams() != null) {
                        mFooterView.getLayoutParams().height = 1;
                    }
                }
                mAdapter.notifyDataSetChanged();
                mScrollView.requestLayout();
            }

        }

    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // The adapter is emptied so the next load starts again from a count of zero.
        mAdapter.clear();
        mLoadmoreController.onLoaderReset();
    }

    /*
       Очищаем адаптер
     */
    public void clear() {
        mAdapter.clear();
    }
    /**
     * Called by the controller's repeat and load-next callbacks.
     */
    public void restartLoader() {
        Log.d(TAG, "restartLoader");
        mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }
    private void setFooterHeightDynamically() {
        // Runs once after the first layout, since the listener removes itself, using the pre-16
        // method name on older platforms. The footer fills the list height minus
        // SummaryShopFragment.height; for a 1200 px list and a height of 200, the footer becomes
        // 1000 px with a minimum of 200.
        ViewTreeObserver vto = mFooterView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    mFooterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    mFooterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mFooterView.setMinimumHeight(SummaryShopFragment.height);
                Log.d("footer", "footer lv = "+mScrollView.getHeight());
                mFooterView.getLayoutParams().height = mScrollView.getHeight() - SummaryShopFragment.height;
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // The loader is destroyed with the view so its callbacks no longer reach views that are
        // gone.
        getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
