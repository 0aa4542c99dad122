/*
 * Lists TC items from a TCLoader in a ListView and passes a tapped item to the host activity
 * through ITCListener. onCreateView builds the list, adds an optional header holding the parent
 * category title, and creates a LoadmoreController that watches the CacheData list stored under
 * the loader id. onViewCreated then starts the loader, and onLoadFinished refills the adapter
 * unless the controller reports an error or an empty list. loadNext does nothing, and
 * repeatRequest clears the cached list and restarts the loader.
 */
package ru.taltalio.altair.ui.fragments.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.adapters.TCAdapter;
import ru.taltalio.altair.ui.fragments.BaseFragment;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.TCLoader;
import ru.taltalio.altair.ui.utils.Constants;

/**
 * Фрагмент
 */
public class TCFragment extends BaseFragment implements  LoaderManager.LoaderCallbacks<ResultData>, LoadmoreController.OnLoadMoreListener {

	public static final String EXTRA_CATEGORY_ID = "category_id";
	public static final String EXTRA_CATEGORY_TITLE = "category_title";

	private TCAdapter mAdapter;

	private ListView mListView;
	private View mEmptyView;
	private View mErrorView;

	private ITCListener mITCListener;

	private LoadmoreController mLoadmoreController;

	private int categoryId;
	private String titleParentCategory;

	private int mLoaderId;

	/**
	 * Creates the fragment with null arguments, so the category title and header branches run only
	 * if a caller sets arguments before the view is created.
	 */
	public static TCFragment getInstance() {
		TCFragment fragment = new TCFragment();
		fragment.setArguments(null);
		return fragment;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ITCListener. Otherwise attaching fails with a
			// ClassCastException.
			mITCListener = (ITCListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity MainActivity must implement " + ITCListener.class.getSimpleName() + " interface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This id also keys this fragment's list in CacheData.
		mLoaderId = Constants.LOADER_TC;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_tc));
		if (getArguments() != null) {
			categoryId = getArguments().getInt(EXTRA_CATEGORY_ID);
			titleParentCategory = getArguments().getString(EXTRA_CATEGORY_TITLE);


		}
		if (!TextUtils.isEmpty(titleParentCategory) && getActivity() != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleParentCategory);
		}
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		// The shared fragment_category layout has a filter box that this screen hides.
		v.findViewById(R.id.box_filter).setVisibility(View.GONE);
		mLoadmoreController = new LoadmoreController();
		mLoadmoreController.initCenterView(v);
		mListView = (ListView) v.findViewById(R.id.list_view);
		mEmptyView = v.findViewById(R.id.empty_result);
		mErrorView = v.findViewById(R.id.error_result);
		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TC tc = (TC) mAdapter.getItem(position);
				mITCListener.onSelectTC(tc);
			}
		});
		View headerView = View.inflate(getActivity(), R.layout.header_item_category, null);
		// The header must be added before setAdapter, which comes later; older platform versions
		// throw if it is added after the adapter.
		if (!TextUtils.isEmpty(titleParentCategory)) {
			((TextView) headerView.findViewById(R.id.parent_title)).setText(titleParentCategory);
			mListView.addHeaderView(headerView);
		}

		mAdapter = new TCAdapter(getActivity());

		mListView.setAdapter(mAdapter);
		mLoadmoreController.setListView(mListView);
		mLoadmoreController.setOnLoadMoreListener(this);
		// The controller observes the cached list kept under this loader id, the same list
		// restartLoader clears.
		mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loader belongs to the activity's LoaderManager and is destroyed with this fragment's view.
		// forceLoad starts a fetch even when the loader already exists.
		getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
	}

	@Override
	public void onDestroyView() {
		// The loader is destroyed before super runs, while getActivity() still returns the host.
		getActivity().getSupportLoaderManager().destroyLoader(mLoaderId);
		super.onDestroyView();
	}

	@Override
	public Loader<ResultData> onCreateLoader(int id, Bundle args) {
		// The progress shown here is hidden in onLoadFinished.
		showProgress(null);
		Log.d(TAG, "onCreateLoader");
		return new TCLoader(getActivity(), mLoaderId);
	}

	@Override
	public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
		mLoadmoreController.onLoadFinished(true);
		hideProgress();

		// After clear the adapter count is 0, so the check below is true only for an empty list:
		// size 0 turns the next-page flag off, and size 5 skips it.
		mAdapter.clear();
		// Unchecked cast; the loader's result must be a List of TC.
		List<TC> list = (List<TC>) data.getResult();

		if (mAdapter.getCount() == list.size()) {
			mLoadmoreController.setNext(false);
		}

		// The list reaches the adapter only when the controller reports neither an error nor an
		// empty result; otherwise the adapter stays cleared.
		if (!mLoadmoreController.isError(data.getErrorResult()) && !mLoadmoreController.isEmpty(list)) {
			mLoadmoreController.setNext(false);
			mAdapter.setData(list);
		}
	}

	@Override
	public void onLoaderReset(Loader<ResultData> loader) {
		mLoadmoreController.onLoaderReset();
		mAdapter.clear();
	}

	@Override
	public void repeatRequest() {
		restartLoader();
	}

	@Override
	public void loadNext() {

	}

	/**
	 * Order matters: the controller is put into loading state first, then the cached list is
	 * emptied, then the loader restarts. Restarting calls onCreateLoader again, which shows
	 * progress.
	 */
	public void restartLoader() {
		mLoadmoreController.forceLoad();
		CacheData.getInstance().get(mLoaderId).clear();
		getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
	}


	/**
	 * Receives the TC the user tapped; onAttach requires the host activity to implement it.
	 */
	public interface ITCListener {
		void onSelectTC(TC tc);
	}

}
