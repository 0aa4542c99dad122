/*
 * Drives paged loading for an AbsListView: a scroll listener asks for the next page once the last
 * row is visible, and the caller reports each result through isError, isEmpty and onLoadFinished.
 * The loading, next-page, error and first-load flags gate that trigger so it fires once per page
 * until the load ends. Progress, empty and error states appear in a central panel or in a list
 * footer, chosen by showOnlyFooterStyle and by whether the observed list is still empty.
 * setObserableList and the matching init view method must run before any state is shown.
 */
package ru.taltalio.altair.ui.helpers;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ErrorResult;

public class LoadmoreController {
	

	public static final String TAG = LoadmoreController.class.getSimpleName();
	private TextView mEmptyView;
	private View mErrorView;
	private TextView mErrorTextView;
	private View mProgressBar;
	private Button mBtnRepeatRequest;
	private AbsListView mListView;
	private int limit = 5;
	private boolean isError;
	/**
	 * Starts true and is replaced by each onLoadFinished call; when false, scrolling to the end
	 * requests nothing.
	 */
	private boolean isNext;
	private boolean isLoading;
	/**
	 * Starts at 0; the single-argument setListView trigger increments it before loadNext, so the
	 * listener reads the page to fetch through getPage.
	 */
	private int page;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Its size picks central or footer display, and showProgress always calls size(), so it must
	 * be set before any load starts.
	 */
	private List obserableList;
	private boolean isFooterView;
	private boolean isCentralView;

	private View mFooterView;
	private TextView mErrorTextViewInFooter;
	private View mErrorViewInFooter;
	private TextView mEmptyViewInFooter;
	private View mProgressBarInFooter;
	private boolean showOnlyFooterStyle;
	
	/**
	 * Blocks scroll-triggered loads until onLoadFinished runs once; an empty list reports 0 + 0 >=
	 * 0 on its first onScroll, which would otherwise fire the trigger before any data arrives.
	 */
	private boolean isFirstLoad;
	private Button mBtnRepeatRequestInFooter;
	private View mProgressView;

	
	public LoadmoreController(){
		Log.d(TAG, "LoadmoreController() ");
		isNext = true;
		isLoading = false;
		isFirstLoad = true;
	}
	
	public void setShowOnlyFooterStyle(boolean showOnlyFooterStyle) {
		this.showOnlyFooterStyle = showOnlyFooterStyle;
	}
	
	public void setError(boolean isError) {
		this.isError = isError;
	}
	 
	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.mOnLoadMoreListener = mOnLoadMoreListener;
	}

	
	public boolean isNext() {
		return isNext;
	}

	public void setNext(boolean isNext) {
		this.isNext = isNext;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public void setObserableList(List obserableList){
		this.obserableList = obserableList;
	}
	
	public List getObserableList() {
		return obserableList;
	}

	
	/**
	 * Clearing loading and first-load here re-enables the scroll trigger. Both hide calls only
	 * write log lines, so views keep what isEmpty or isError last set.
	 */
	public void onLoadFinished(boolean isNext) {
		Log.d(TAG, "onLoadFinished ");
		
		this.isNext = isNext;
		
		setLoading(false);
		isFirstLoad = false;
		
		hideProgressView();
		hideProgress();
	}
	
	/**
	 * Works before initFooterView, because hideFooterView checks each footer view for null.
	 */
	public void onLoaderReset() {
		Log.d(TAG, "onLoaderReset ");
		setLoading(false);
		hideFooterView();
	}
	
	// OnRepeatRequest
		View.OnClickListener mRepeatRequest  = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shared by both retry buttons; with no listener set, a click does nothing.
				if(mOnLoadMoreListener != null){
					Log.d(TAG, "onClick ");
					mOnLoadMoreListener.repeatRequest();
				}
			}
		};

	public void setProgressView(View view) {
		mProgressView = view;
	}

	
	/**
	 * v must contain empty_result, error_result, error_result_tv, progressBar and
	 * btn_repeat_request; without the button, setOnClickListener throws NullPointerException.
	 */
	public void initCenterView(View v){
		Log.d(TAG, "initCenterView ");
		mEmptyView = (TextView) v.findViewById(R.id.empty_result);
		mErrorView = v.findViewById(R.id.error_result);
		mErrorTextView = (TextView) v.findViewById(R.id.error_result_tv);
		mProgressBar = v.findViewById(R.id.progressBar);
		mBtnRepeatRequest = (Button)v.findViewById(R.id.btn_repeat_request) ;
		
		hideCentralView();
		mBtnRepeatRequest.setOnClickListener(mRepeatRequest);
		
		isCentralView =  true;
	}
	
	
	/**
	 * The footer layout uses progressView rather than progressBar for its spinner. Until this
	 * runs, showError never targets the footer.
	 */
	public void initFooterView(View mFooterView){
		Log.d(TAG, "initFooterView ");
		mEmptyViewInFooter = (TextView) mFooterView.findViewById(R.id.empty_result);
		mErrorViewInFooter = mFooterView.findViewById(R.id.error_result);
		mErrorTextViewInFooter = (TextView) mFooterView.findViewById(R.id.error_result_tv);
		mProgressBarInFooter = mFooterView.findViewById(R.id.progressView);
		mBtnRepeatRequestInFooter = (Button) mFooterView.findViewById(R.id.btn_repeat_request);
		
		this.mFooterView = mFooterView;
		
		hideFooterView();
		
		mBtnRepeatRequestInFooter.setOnClickListener(mRepeatRequest);
		isFooterView = true;
	}
	
	/**
	 * A non-null result shows the error and sets the error flag, which stops the single-argument
	 * setListView trigger until forceLoad clears it.
	 */
	public boolean isError(ErrorResult errorResult){
		Log.d(TAG, "isError ");
		if(errorResult != null){
			showError(errorResult);
			setError(true);
		
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null list counts as empty; a non-empty list makes the list view visible.
	 */
	public boolean isEmpty(List list){
		Log.d(TAG, "isEmpty ");
		if(list != null){
			if(list.size() == 0){
				showEmptyResult();
				
				return true;
			} else {
				showList();
				
				return false;
			}
		} else {
			showEmptyResult();
			
			return true;
		}
	}

	/**
	 * Clears the error flag so scrolling can trigger loads again; the listener is not called from
	 * here.
	 */
	public void forceLoad() {
		showProgress();
		setError(false);
	}
		
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setListView(AbsListView listView) {
		this.mListView = listView;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 plus 5 visible reaches a total of 15, so the end is on
                // screen. Setting loading before loadNext keeps later onScroll events from firing
                // until onLoadFinished, onLoaderReset or setLoading(false).
                if(isNext() && !isError() && (firstVisibleItem + visibleItemCount >= totalItemCount)
                		&& !isFirstLoad && !isLoading() && isNext())
                {
                	showProgress();
                	setLoading(true);
                	
                	page ++;
                	if(mOnLoadMoreListener != null)
                    	mOnLoadMoreListener.loadNext();
                }
            }

           
        });
    }

	private boolean isError() {
		return isError ;
	}

	/**
	 * Unlike the other overload, this one does not store the list view, ignores the error flag and
	 * leaves page unchanged.
	 */
	public void setListView(AbsListView listView, final LoadmoreListener loadmoreListener) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if((firstVisibleItem + visibleItemCount >= totalItemCount) && !isFirstLoad && !isLoading() && isNext())
                {
                	showProgress();
                	setLoading(true);
                	if(loadmoreListener != null)
                		loadmoreListener.loadNext();
                }
            }

           
        });
	}
	
    public void hideProgressView() {
    	Log.d(TAG, "hideProgressView ");
	}
    
    public void showProgressView() {
    	Log.d(TAG, "showProgressView ");
	}
    
	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad ;
	}
	
	/**
	 * loadNext comes from the single-argument setListView trigger, repeatRequest from either retry
	 * button.
	 */
	public interface OnLoadMoreListener{
        public void loadNext();

		public void repeatRequest();
    }
	
	
	/**
	 * Footer-only style uses the footer; otherwise an empty list uses the central panel and a
	 * non-empty one the footer. If the chosen area was never initialized, nothing is shown.
	 */
	private void showError(ErrorResult error) {
		Log.d(TAG, "showError ");
		if(showOnlyFooterStyle){
			if(isFooterView){
				showErrorInFooter(error);
			}
		} else 
			if(obserableList.size() == 0){
				if(isCentralView)
					showErrorInCenter(error);
			} else
				if(isFooterView){
					showErrorInFooter(error);
				}
	}

	
	@SuppressWarnings("unused")
	private void showEmptyViewInFooter() {
		Log.d(TAG, "showEmptyViewInFooter ");
		mFooterView.setVisibility(View.VISIBLE);
		mProgressBarInFooter.setVisibility(View.GONE);
		mEmptyViewInFooter.setVisibility(View.VISIBLE);
		mErrorViewInFooter.setVisibility(View.GONE);
	}
	
	  
	/**
	 * The message is set only when non-empty; otherwise the error text view keeps its earlier
	 * text.
	 */
	private void showErrorInCenter(ErrorResult error) {
		Log.d(TAG, "showErrorInCenter ");
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(error.getMsg()))
			mErrorTextView.setText(error.getMsg());		
	}
	
	private void showProgressInCenter(){
		Log.d(TAG, "showProgressInCenter ");
		mProgressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		
		if(isFooterView)
			hideFooter();
	}
	
	
	private void showProgressInFooter() {
		Log.d(TAG, "showProgressInFooter ");
		mFooterView.setVisibility(View.VISIBLE);
		mProgressBarInFooter.setVisibility(View.VISIBLE);
		mEmptyViewInFooter.setVisibility(View.GONE);
		mErrorViewInFooter.setVisibility(View.GONE);
	}
	
	
	private void showErrorInFooter(ErrorResult error) {
		Log.d(TAG, "showErrorInFooter ");
		mFooterView.setVisibility(View.VISIBLE);
		mProgressBarInFooter.setVisibility(View.GONE);
		mEmptyViewInFooter.setVisibility(View.GONE);
		mErrorViewInFooter.setVisibility(View.VISIBLE);
		
		if(!TextUtils.isEmpty(error.getMsg()))
			mErrorTextViewInFooter.setText(error.getMsg());		
	}	
	

	private void hideFooter() {
		Log.d(TAG, "hideFooter ");
		mFooterView.setVisibility(View.GONE);
	}
	
	/**
	 * A branch that reaches the footer needs initFooterView first, and the central branch needs
	 * initCenterView and setListView, since these views are used without null checks.
	 */
	public void showProgress() {
		Log.d(TAG, "showProgress cout "+obserableList.size());
		if(showOnlyFooterStyle){
			showProgressInFooter();
		} else 
			if(obserableList.size() == 0)
				showProgressInCenter();
			else 
				showProgressInFooter();
		
	}
	
	private void hideProgress() {
		Log.d(TAG, "hideProgress ");
		if(showOnlyFooterStyle){
			hideProgressInFooter();
		} else 
			if(obserableList.size() == 0)
				hideProgressInCenter();
			else 
				hideProgressInFooter();
	}
	
	private void hideProgressInCenter() {
		Log.d(TAG, "hideProgressInCenter ");
	}
	
	private void hideProgressInFooter() {
		Log.d(TAG, "hideProgressInFooter ");
	}
	
	/**
	 * Example: a later page comes back empty while the list holds 20 rows, so only the footer is
	 * hidden and the rows stay on screen.
	 */
	private void showEmptyResult() {
		Log.d(TAG, "showEmptyResult ");
		if(showOnlyFooterStyle){
			mFooterView.setVisibility(View.GONE);
		} else 
			if(obserableList.size() == 0){
				mListView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			} else mFooterView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Central views are skipped in footer-only style, so such setups need no central panel.
	 */
	private void showList() {
		Log.d(TAG, "showList ");
		mListView.setVisibility(View.VISIBLE);
		if(!showOnlyFooterStyle){
			mErrorView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
			
	}

	private void hideCentralView() {
		Log.d(TAG, "hideCentralView ");
		mProgressBar.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Callback for the two-argument setListView overload, which has no retry path.
	 */
	public interface LoadmoreListener{
        public void loadNext();
    }

	public void hideFooterView() {
		Log.d(TAG, "hideFooterView ");
		if(mFooterView != null)
			mFooterView.setVisibility(View.GONE);
		
		if(mProgressBarInFooter != null)
			mProgressBarInFooter.setVisibility(View.GONE);
		
		if(mEmptyViewInFooter != null)
			mEmptyViewInFooter.setVisibility(View.GONE);
				
		if(mErrorViewInFooter != null)
			mErrorViewInFooter.setVisibility(View.GONE);
		
	}

	@SuppressWarnings("unused")
	private void showFooterView() {
		mFooterView.setVisibility(View.VISIBLE);
	}
}
