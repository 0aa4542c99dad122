/*
 * Shows a product's rating, review count and an image pager with a circle indicator inside an
 * ObservableScrollView. Scroll events go to the parent fragment when it implements
 * ObservableScrollViewCallbacks. Product info and details come from the arguments, and details may
 * also arrive later through setProductDetailsRes, which either rebuilds the pager or shows the
 * progress box. The pager's current page is saved as "pos", reapplied when the adapter is next
 * built, and then reset to -1. Header and info-box heights are fixed after the first layout pass
 * from SummaryProductFragment.height and the display size.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.viewpagerindicator.CirclePageIndicator;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.adapters.imagegallery.ImagesFragmentAdapter;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.utils.DisplayUtils;

public class ReviewProductFragment extends Fragment {
    private ProductInfo mProductInfo;
    private TextView mRatingView;
    private ObservableScrollView mScrollView;
    private TextView mReviewsView;
    private ProductDetailsRes mProductDetailsRes;
    private ImagesFragmentAdapter mImagesFragmentAdapter;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private View mProgressBar;
    private View mEmptyResult;
    private View mErrorResult;
    private View mHeaderView;
    private View mContent;
    private View mInfoBox;
    /**
     * Page to restore on the next adapter build; -1 means none. It is set from saved state in
     * onCreate and cleared after a rebuild in onActivityCreated and updateView.
     */
    private int pos=-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "productInfo" argument must be present, because onCreateView reads its rating
            // and review count without a null check; "productDetails" may be absent and supplied
            // later.
            mProductInfo = (ProductInfo) getArguments().getSerializable("productInfo");
            mProductDetailsRes = (ProductDetailsRes) getArguments().getSerializable("productDetails");
        }
        if (savedInstanceState != null) {
            // Applied by updateProductDetailsInFragments once the pager adapter is recreated.
            pos = savedInstanceState.getInt("pos");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review_product, container, false);
        mScrollView = ((ObservableScrollView) v.findViewById(R.id.scroll));
        mHeaderView = v.findViewById(R.id.list_view_header);
        mViewPager = (ViewPager) v.findViewById(R.id.pager_viewer);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mRatingView = (TextView) v.findViewById(R.id.rating);
        mReviewsView = (TextView) v.findViewById(R.id.count_reviews);
        mInfoBox = v.findViewById(R.id.box_info);
        mProgressBar = v.findViewById(R.id.progressBar);
        mEmptyResult = v.findViewById(R.id.empty_result);
        mErrorResult = v.findViewById(R.id.error_result);
        mContent = v.findViewById(R.id.content);
        mIndicator.setSnap(true);
        // String concatenation turns the rating into text whatever its numeric type.
        mRatingView.setText(""+mProductInfo.getRating());
        mReviewsView.setText(mProductInfo.getCount_reviews()+" отзывов");
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // The listener removes itself on its first call, so the sizing runs once per view. The
        // pre-Jelly Bean branch uses the older method name because removeOnGlobalLayoutListener
        // only exists from API 16.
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
                // Visibility is switched on only here, after the header height is in place.
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
        // The parent fragment, not the activity, receives scroll events; without the interface, no
        // callbacks are set.
        Fragment fragment = getParentFragment();
        if (fragment instanceof ObservableScrollViewCallbacks) {
            mScrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
        }
        ViewTreeObserver vto2 = mInfoBox.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mInfoBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mInfoBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Box height is the display height plus the status bar height minus the summary
                // header height. For example, 1776 + 75 − 600 = 1251 px.
                mInfoBox.setMinimumHeight(DisplayUtils.getDisplaySize(getActivity()).y + DisplayUtils.getStatusBarHeight(getActivity()) - SummaryProductFragment.height);
                mInfoBox.getLayoutParams().height = DisplayUtils.getDisplaySize(getActivity()).y + DisplayUtils.getStatusBarHeight(getActivity())- SummaryProductFragment.height;
            }
        });
        // Builds the pager right away when details came with the arguments; with null details the
        // call does nothing.
        updateProductDetailsInFragments(mProductDetailsRes);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the pager is built a second time with the restored pos still set, so
        // the saved page is applied. pos is then cleared so that later rebuilds start from the
        // default page.
        if(savedInstanceState!=null && mProductDetailsRes!=null) {
            updateProductDetailsInFragments(mProductDetailsRes);
            pos = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState!=null) {
            // Read back as "pos" in onCreate.
            outState.putInt("pos", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mViewPager.destroyDrawingCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewPager.destroyDrawingCache();
    }

    /**
     * Entry point for details that are loaded after creation. The value is stored even when the
     * fragment is not added, so a later onCreateView still builds the pager from it; updateView
     * acts only when isAdded() is true.
     */
    public void setProductDetailsRes(ProductDetailsRes productDetailsRes) {
        mProductDetailsRes = productDetailsRes;
        updateView();
    }

    public ProductDetailsRes getProductDetailsRes() {
        return mProductDetailsRes;
    }

    private void updateView() {
        if (isAdded()) {
            Log.d("update", "update updateView " + mProductDetailsRes);
            if (mProductDetailsRes != null) {
                // With details, the info box (progress, empty and error views) is hidden and the
                // content is shown. Without details, the info box appears with only its progress
                // bar visible.
                mInfoBox.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                updateProductDetailsInFragments(mProductDetailsRes);
                pos = -1;
            } else {
                mInfoBox.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mErrorResult.setVisibility(View.GONE);
                mEmptyResult.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);
            }
        }
    }

    private void updateProductDetailsInFragments(ProductDetailsRes productDetailsRes) {
        Log.d("updateProductDetailsInFragments ", "updateProductDetailsInFragments " + productDetailsRes);
        // Every caller in this class passes mProductDetailsRes, and the body reads that field
        // directly for the image list.
        if (productDetailsRes != null && productDetailsRes.getProductDetails() != null) {
            FragmentManager fm = getChildFragmentManager();
            // Removes image fragments the child manager still holds from an earlier adapter. The
            // tag format is the one FragmentPagerAdapter uses for its pages, so leftover fragments
            // would otherwise be found and reused by tag. Only positions below the current image
            // count are checked.
            for (int i = 0; i < mProductDetailsRes.getProductDetails().getImages().size(); i++) {
                Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager_viewer + ":" + i);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                }
            }
            mImagesFragmentAdapter = new ImagesFragmentAdapter(getChildFragmentManager(), mProductDetailsRes.getProductDetails().getImages(), false);
            mViewPager.setAdapter(mImagesFragmentAdapter);
            mIndicator.setViewPager(mViewPager);
            // With -1 the pager keeps the new adapter's default first page.
            if(pos!=-1) {
                mViewPager.setCurrentItem(pos);
            }
        }
    }

}
