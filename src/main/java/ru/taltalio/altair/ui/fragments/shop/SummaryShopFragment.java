/*
 * Shows one shop's offer for a product. onCreate reads a serialized ProductShop and ProductInfo
 * from the arguments, and onCreateView writes the product title and price into the header and
 * builds a tab host with a single shop comments tab. onScrollChanged slides the header up by at
 * most the box view's height, and selectTab puts header and box back at zero offset. A one-shot
 * layout listener stores the header's measured height in the static height field. The arguments
 * must carry both serialized objects, because onCreateView dereferences them.
 */
package ru.taltalio.altair.ui.fragments.shop;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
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
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.helpers.TabHelper;
import ru.taltalio.altair.ui.loaders.CacheData;

/**
 * Фрагмент справки о магазине
 */
public class SummaryShopFragment extends Fragment  implements ObservableScrollViewCallbacks {
	public static final String TAG = SummaryShopFragment.class.getSimpleName();

	public static final String EXTRA_CATEGORY_ID = "category_id";
	public static final String EXTRA_CATEGORY_TITLE = "category_title";
	/**
	 * Key under which the comments tab receives the shop's id.
	 */
	public static final String EXTRA_SHOP_ID = "shop_id";

	/**
	 * Header translation that counts as fully shown; toolbarIsShown compares against it and
	 * propagateToolbarState scrolls back to it. It is static, so every instance shares it.
	 */
	static int startPositionHeader=0;

    /**
     * Header height in pixels, written once per view by the layout listener in onCreateView. It is
     * static, so it holds the value from the most recently laid-out instance and stays 0 until the
     * first layout.
     */
    public static int height;

	private String titleParentCategory;
	private int categoryId;

	private TextView mTitleView;
	private TextView mPriceView;
	private ProductInfo mProductInfo;
    private ProductShop mProductShop;

	private FragmentTabHost mTabHost;

	@Nullable
	private TabWidget tabWidget;
    private View mHeaderView;
    private View mBoxView;

    public static SummaryShopFragment getInstance(Bundle args) {
        SummaryShopFragment fragment = new SummaryShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Empties the shared CacheData singleton every time this fragment is created, so other
		// screens reading it afterwards find no cached lists.
		CacheData.getInstance().clear();
		if (getArguments() != null) {
            // These keys are literal strings, not the EXTRA_ constants, so callers must put the
            // objects under productShop and productInfo.
            mProductShop = (ProductShop) getArguments().getSerializable("productShop");
            mProductInfo = (ProductInfo) getArguments().getSerializable("productInfo");
			titleParentCategory = getArguments().getString(EXTRA_CATEGORY_TITLE);
			categoryId = getArguments().getInt(EXTRA_CATEGORY_ID);
		}
	}

   @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_sum_shop, container, false);

		mTitleView = (TextView) v.findViewById(R.id.title_of_product);
		mPriceView = (TextView) v.findViewById(R.id.price_info);

        // Both model objects must already be set by onCreate; if the arguments lacked them, these
        // lines throw NullPointerException.
        mTitleView.setText(mProductInfo.getTitle());
        mPriceView.setText(mProductShop.getProduct().getPrice()+" руб.");

        mTabHost = (FragmentTabHost) v.findViewById(R.id.tabhost);
        // Must run before addTab. Tab fragments go into the android.R.id.tabcontent container
        // through the child fragment manager, so they are owned by this fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("productShop", mProductShop);

		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("productShop", mProductShop);
		// The comments tab gets both the whole ProductShop and the shop id under EXTRA_SHOP_ID.
		bundle2.putInt(EXTRA_SHOP_ID, mProductShop.getShop().getId());
		mTabHost.addTab(mTabHost.newTabSpec("tab_comments_shop").setIndicator(
				TabHelper.createTabIndicator(getActivity(), getString(R.string.comment_shop), -1)),
				CommentsShopFragment.class, bundle2);

		tabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
		tabWidget.setDividerDrawable(getResources().getDrawable(R.drawable.tab_divider));

        // Replaces the first indicator's default click handling so that a tap also resets the
        // header and box offsets through selectTab.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

		mHeaderView = v.findViewById(R.id.header);
		mBoxView = v.findViewById(R.id.box);

        // Runs before layout. The header's translation is still 0, which equals
        // startPositionHeader, so isShown is true, and any scroll view found above 0 is moved back
        // to 0.
        propagateToolbarState(toolbarIsShown());
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // Removes itself on the first global layout and then records the header height. Below
        // Jelly Bean only the older removeGlobalOnLayoutListener name exists, hence the version
        // check.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                 height=mHeaderView.getHeight();
            }
        });

        return v;
    }




	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);



	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the activity or other fragments, so only the summary_shop items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.summary_shop, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_search:
                // Search runs only when the host is a BaseActionBarActivity, while share below
                // casts without that check and so assumes such a host.
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity) getActivity()).startSearch();
                }
                break;
            case R.id.action_share: {
                ProductInfo productInfo = mProductInfo;

                ((BaseActionBarActivity) getActivity()).shareProduct(productInfo);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }



	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "SummaryListOfProductFragment onResume ");

        // The title shown is the shop's title, but it is set only when a parent category title
        // came in the arguments.
        if (!TextUtils.isEmpty(titleParentCategory)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mProductShop.getShop().getTitle());

        }
	}

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "SummaryListOfProductFragment onPause ");
    }

    private boolean toolbarIsShown() {
        // Exact float comparison with 0: only a header with no translation at all counts as shown.
        return ViewHelper.getTranslationY(mHeaderView) == SummaryShopFragment.startPositionHeader;
    }

    private void propagateToolbarState(boolean isShown) {
        // The box height is how far the header can slide, so it becomes the scroll target when the
        // header is hidden.
        int toolbarHeight = mBoxView.getHeight();
        // Only direct children of the tab host are visited; each one is searched for a view with
        // id scroll.
        for (int i = 0; i < mTabHost.getChildCount(); i++) {
			View view=mTabHost.getChildAt(i);
			if(view!=null) {
				propagateToolbarState(isShown, view, toolbarHeight);
			}
        }
    }

    private void propagateToolbarState(boolean isShown,View view,int toolbarHeight) {
        // A view with this id must implement Scrollable, or the cast throws.
        Scrollable scrollView = (Scrollable) view.findViewById(R.id.scroll);
        if (scrollView == null) {
            return;
        }
        // With a box height of 120: shown and scrollY 50 scrolls to 0; hidden and scrollY 50
        // scrolls to 120; hidden and scrollY 200 is left alone.
        if (isShown) {
            // Scroll up
            if (startPositionHeader < scrollView.getCurrentScrollY()) {
                scrollView.scrollVerticallyTo(startPositionHeader);
            }
        } else {
            // Scroll down (to hide padding)
            if (scrollView.getCurrentScrollY() < toolbarHeight) {
                scrollView.scrollVerticallyTo(toolbarHeight);
            }
        }
    }


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tab host is rebuilt by the next onCreateView; the other view references are kept.
		mTabHost = null;
	}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        Log.d(TAG,"onScrollChanged mHeaderView="+ mHeaderView.getHeight()+", mBoxView="+ mBoxView.getHeight() +" scrollY = "+ scrollY+" mHeaderView pos   "+  mHeaderView.getTranslationY());

        // Clamps the header offset to the range from minus the box height to 0, following the
        // scroll. With a box height of 120, scrollY 50 gives -50, scrollY 300 gives -120, and a
        // negative scrollY gives 0.
        int headerTranslationY=Math.min(0,Math.max(-mBoxView.getHeight(), -scrollY));
        ViewHelper.setTranslationY(mHeaderView,headerTranslationY);

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Sets the current tab on the widget and the host, then restores header and box to zero
     * translation, which toolbarIsShown treats as shown.
     */
    public void selectTab(int numberTab){
        tabWidget.setCurrentTab(numberTab);
        mTabHost.setCurrentTab(numberTab);

        mTabHost.getTabWidget().setCurrentTab(numberTab);
        ViewHelper.setTranslationY(mHeaderView,0);
        ViewHelper.setTranslationY(mBoxView,0);
    }

    /**
     * Only writes log lines: the child fragment manager, and what the child and activity managers
     * find under the tab_product_shop tag.
     */
    public void openImageViewer(){
        Log.d("ShopFragment", "ShopFragment " +  getChildFragmentManager());
        Log.d("ShopFragment", "ShopFragment " +  getChildFragmentManager().findFragmentByTag("tab_product_shop"));
        Log.d("ShopFragment", "ShopFragment " +  getActivity().getSupportFragmentManager().findFragmentByTag("tab_product_shop"));

    }
}
