/*
 * Shows one product's details in a scroll view below a spacer header sized to the summary panel.
 * The details come either from the productDetails argument in onCreate or later through
 * setProductDetailsRes. Both paths end in updateView, which switches between the content and an
 * info box with a progress bar while no details are present. Scrolling is reported to the parent
 * fragment when it implements the scroll callbacks.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;

public class DetailProductFragment extends Fragment {

    private LinearLayout mBoxDetail;
    private View mHeaderView;
    private ObservableScrollView mScrollView;
    private View mProgressBar;
    private View mEmptyResult;
    private View mErrorResult;
    private View mContent;
    private View mInfoBox;
    private ProductDetailsRes mProductDetailsRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The argument is cast to ProductDetailsRes. Without arguments the field stays null,
            // and updateView then shows the progress box.
            mProductDetailsRes = (ProductDetailsRes) getArguments().getSerializable("productDetails");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_product, container, false);

        mScrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        mHeaderView = v.findViewById(R.id.list_view_header);
        mInfoBox = v.findViewById(R.id.box_info);
        mProgressBar = v.findViewById(R.id.progressBar);
        mEmptyResult = v.findViewById(R.id.empty_result);
        mErrorResult = v.findViewById(R.id.error_result);
        mContent = v.findViewById(R.id.content);
        mBoxDetail = (LinearLayout) v.findViewById(R.id.box_detail);

        // The spacer gets SummaryProductFragment.height on the first layout pass, after which the
        // listener removes itself, so later layouts keep that height.
        final ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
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

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            mScrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }
        // Called here because updateView ignores details set before the views existed.
        updateView();
        return v;
    }

    /**
     * Can be called at any time. The views change only if the fragment is added and its view was
     * built; otherwise the stored value is shown when onCreateView calls updateView.
     */
    public void setProductDetailsRes(ProductDetailsRes productDetailsRes) {
        mProductDetailsRes = productDetailsRes;
        updateView();
    }

    public ProductDetailsRes getProductDetailsRes() {
        return mProductDetailsRes;
    }

    private void updateView() {

        Log.d("isAdded()", "isAdded() " + isAdded());
        // The views are only touched while the fragment is added and once onCreateView has
        // built them.
        if (isAdded() && mInfoBox != null) {
            if (mProductDetailsRes != null) {
                mInfoBox.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mProductDetailsRes.getProductDetails();


            } else {
                // Without details only the info box with its progress bar is visible, and the
                // empty and error views stay hidden.
                mInfoBox.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mErrorResult.setVisibility(View.GONE);
                mEmptyResult.setVisibility(View.GONE);

                mContent.setVisibility(View.GONE);
            }
        }
    }
}
