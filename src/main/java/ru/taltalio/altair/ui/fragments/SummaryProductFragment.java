/*
 * Shows one product: a header with the title, price and offer count taken from the ProductInfo
 * argument, and a FragmentTabHost with review, details, price and comments tabs. Once the activity
 * is created, a ProductDetailsLoader runs for the product id. Its result is stored and pushed into
 * the review and details child fragments, while initTabs passes details that are already loaded as
 * tab arguments. Scrolling in a child fragment slides the header up by at most the height of the
 * box view, and selectTab resets both translations to 0. After the first layout, the header height
 * is saved in the static height field.
 */
package ru.taltalio.altair.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.nineoldandroids.view.ViewHelper;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.fragments.product.CommentsProductFragment;
import ru.taltalio.altair.ui.fragments.product.DetailProductFragment;
import ru.taltalio.altair.ui.fragments.product.ReviewProductFragment;
import ru.taltalio.altair.ui.helpers.TabHelper;
import ru.taltalio.altair.ui.loaders.ProductDetailsLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class SummaryProductFragment extends Fragment implements ObservableScrollViewCallbacks, LoaderManager.LoaderCallbacks<ResultData> {


    public static final String TAG = SummaryProductFragment.class.getSimpleName();
    private FragmentTabHost mTabHost;
    private int mCategoryId;
    private View mBoxView;
    private TextView mTitleOfProduct;
    private TextView mPricesInfo;
    private TextView mCountOffers;
    private ProductInfo mProductInfo;
    /**
     * Header translation and scroll position that count as "toolbar shown". It is shared by every
     * instance and is never changed here, so it stays 0.
     */
    static int startPositionHeader = 0;
    private TabWidget tabWidget;
    private View mHeaderView;
    /**
     * Header height in pixels, written after the first layout. It is static, so the last laid-out
     * instance wins.
     */
    public static int height;
    private int mLoaderId;
    private ProductDetailsRes mProductDetailsRes;
    private String mTitleParentCategory;

    public static SummaryProductFragment getInstance(Bundle args) {
        SummaryProductFragment fragment = new SummaryProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("category_id");
            mTitleParentCategory = getArguments().getString("category_title");
            // mProductInfo must be supplied, because onCreateView and onCreateLoader read it
            // without a null check.
            mProductInfo = (ProductInfo) getArguments().getSerializable("productInfo");
       }
        mLoaderId = Constants.LOADER_PRODUCT_DETAILS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_summary_product, container, false);

        mHeaderView = v.findViewById(R.id.header);
        mTitleOfProduct = (TextView) v.findViewById(R.id.title_of_product);
        mPricesInfo = (TextView) v.findViewById(R.id.price_info);
        mCountOffers = (TextView) v.findViewById(R.id.count_offers);

        mTitleOfProduct.setText(mProductInfo.getTitle());
        // Built by concatenation, so a price of 1500 shows " 1500 руб. ".
        mPricesInfo.setText(" " + mProductInfo.getPrice() + " руб. ");
        mCountOffers.setText(mProductInfo.getCount_offers() + " предложений");

        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // Runs once: the listener removes itself on its first callback, using the pre-Jelly Bean
        // method name on older APIs.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                height = mHeaderView.getHeight();
                // Only on a fresh start, selecting tab 1 and then tab 0 runs selectTab twice. This
                // leaves tab 0 current, with the header and box translations reset.
                if (savedInstanceState == null) {
                    selectTab(1);
                    selectTab(0);
                }
            }
        });
        mBoxView = v.findViewById(R.id.box);
        mTabHost = (FragmentTabHost) v.findViewById(R.id.tabhost);
        // setup must come before initTabs, because FragmentTabHost needs its fragment manager and
        // content container before tabs can be added.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        tabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
        tabWidget.setDividerDrawable(getResources().getDrawable(R.drawable.tab_divider));

        initTabs();
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader loader = getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        // The loader lives in the activity's LoaderManager, so it can outlive this fragment. An
        // existing loader is restarted, otherwise a new one is created. forceLoad makes both paths
        // fetch at once.
        if (loader == null) {
        getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
    } else  {
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
        }
    }

    public void initTabs() {
        Bundle args = new Bundle();
        args.putSerializable("productInfo", mProductInfo);
        // Details exist here only if a load finished before the views were built again. Otherwise
        // the review tab gets just the product info.
        if (mProductDetailsRes!=null) {
            args.putSerializable("productDetails", mProductDetailsRes);
        }
        mTabHost.addTab(mTabHost.newTabSpec("review").
                setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.review), -1)),
                ReviewProductFragment.class, args);

        // The details tab gets no arguments until details have loaded, and the price tab never
        // gets any.
        args = null;
        if (mProductDetailsRes != null) {
            args = new Bundle();
            args.putSerializable("productDetails", mProductDetailsRes);
        }
        mTabHost.addTab(mTabHost.newTabSpec("details").
                setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.details), -1)),
                DetailProductFragment.class, args);

        mTabHost.addTab(mTabHost.newTabSpec("price_product").
                        setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.price_product), -1)),
                PriceProductFragment.class, null);

        // The comments tab gets productId from the product the screen was opened with, so it has
        // it before details are loaded.
        args = new Bundle();
        args.putSerializable("productId", mProductInfo.getProduct_id());
        mTabHost.addTab(mTabHost.newTabSpec("comments_product").
                        setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.comments_product), -1)),
                CommentsProductFragment.class, args);
        // Child indexes 0 to 3 follow the order in which tabs were added. Each indicator's own
        // click is replaced by selectTab, so a tap also resets the header.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        // Applies the current header state to the child scroll views. Only child fragments whose
        // views already exist are affected.
        propagateToolbarState(toolbarIsShown());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first means the menu holds only this screen's items.
        menu.clear();
        inflater.inflate(R.menu.summary_product, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_search:
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity) getActivity()).startSearch();
                }
                break;
            // The share action casts the host to BaseActionBarActivity without the check that
            // search uses.
            case R.id.action_share:
                ((BaseActionBarActivity)getActivity()).shareProduct(mProductInfo);
                break;
        }
        // Every branch still falls through to super, so the handled items are also passed on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the toolbar is shown and the child is scrolled past startPositionHeader, it scrolls back
     * up to it. If the toolbar is hidden and scrollY is below toolbarHeight, it scrolls down to
     * it. For example, with toolbarHeight 120 and scrollY 40 while hidden, the view moves to 120.
     * A child without an R.id.scroll view is left alone.
     */
    private void propagateToolbarState(boolean isShown, View view, int toolbarHeight) {
        Scrollable scrollView = (Scrollable) view.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }
        if (isShown) {
            // Scroll up
            if (startPositionHeader < scrollView.getCurrentScrollY()) {
                scrollView.scrollVerticallyTo(startPositionHeader);

            }
        } else {
            if (scrollView.getCurrentScrollY() < toolbarHeight) {
                scrollView.scrollVerticallyTo(toolbarHeight);

            }
        }
    }

    private void propagateToolbarState(boolean isShown) {
        int toolbarHeight = mBoxView.getHeight();

        // Set scrollY for the fragments which are already created
        String[] tags = {"review", "details", "price_product", "comments_product"};
        for (int i = 0; i < tags.length; i++) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tags[i]);
            View view = fragment == null ? null : fragment.getView();
            if (view != null) {
                propagateToolbarState(isShown, view, toolbarHeight);
            }
        }
    }

    private boolean toolbarIsShown() {
        // The toolbar counts as shown only when the header sits at exactly startPositionHeader.
        return ViewHelper.getTranslationY(mHeaderView) == startPositionHeader;
    }

    /**
     * Switches the tab and puts the header and box back at translation 0, whatever the previous
     * tab had scrolled to.
     */
    public void selectTab(int index) {
        tabWidget.setCurrentTab(index);
        mTabHost.setCurrentTab(index);
        mTabHost.getTabWidget().setCurrentTab(index);
        ViewHelper.setTranslationY(mHeaderView, 0);
        ViewHelper.setTranslationY(mBoxView, 0);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        Log.d("scrollY", "Product scrollY " + scrollY +  " mHeaderView " + mHeaderView.getHeight());
        int toolbarHeight = mBoxView.getHeight();
        // The header translation is clamped between -toolbarHeight and 0. With toolbarHeight 120:
        // scrollY 50 gives -50, scrollY 300 gives -120, and an overscroll of -10 gives 0.
        int headerTranslationY = Math.min(0, Math.max(-toolbarHeight, -scrollY));
        Log.d("test_bug", "test bug " + headerTranslationY + " " + Math.max(-toolbarHeight, -scrollY));
        ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // The loader is built from the product id in the arguments; the id parameter is not used.
        return new ProductDetailsLoader(getActivity(), mProductInfo.getProduct_id(), 200.0, 200.0);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // The result is cast to ProductDetailsRes and kept in a field, so initTabs can pass it as
        // an argument if the views are rebuilt.
        mProductDetailsRes = (ProductDetailsRes) data.getResult();
        Log.d(TAG, "Rotate onLoadFinished " + mProductDetailsRes + isVisible() + " " + isAdded());
        // Child fragments are looked up through getChildFragmentManager, so the update runs only
        // while this fragment is added.
        if(isAdded()) {
            updateProductDetailsInFragments(mProductDetailsRes);
        }
    }

    /**
     * Only the review and details fragments take the details. Either one that has not been created
     * yet is skipped.
     */
    private void updateProductDetailsInFragments(ProductDetailsRes productDetailsRes) {
        ReviewProductFragment reviewProductFragment = (ReviewProductFragment) getChildFragmentManager().
                findFragmentByTag("review");
        DetailProductFragment detailProductFragment = (DetailProductFragment) getChildFragmentManager().
                findFragmentByTag("details");
        if (reviewProductFragment != null) {
            reviewProductFragment.setProductDetailsRes(productDetailsRes);
        }
        if(detailProductFragment != null) {
            detailProductFragment.setProductDetailsRes(productDetailsRes);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title becomes the parent category title only when that title is non-empty
        // and the host has a support action bar.
        if(!TextUtils.isEmpty(mTitleParentCategory) && getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitleParentCategory);
        }
    }
}
