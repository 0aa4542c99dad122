/*
 * Shows one product's details for a shop: on first creation it starts a loader for the product id
 * from the arguments and the device's last location, then fills the title, price, image pager,
 * description, characteristics, reviews button, call button and list of shop affiliates from the
 * result. Color and size choices become tappable views whose tags are their array indices. Tapping
 * one records that index and filters the affiliate list down to those carrying the chosen size and
 * color. The loaded result and the pager page survive recreation, so the screen can be redrawn
 * without loading again. The views bound in onCreateView must exist before any loader callback
 * runs.
 */
package ru.taltalio.altair.ui.fragments.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Affiliate;
import ru.taltalio.altair.db.model.Color;
import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.db.model.Size;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.ImagesViewPagerActivity;
import ru.taltalio.altair.ui.adapters.imagegallery.ImagesFragmentAdapter;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.fragments.product.CommentProductActivty;
import ru.taltalio.altair.ui.loaders.ProductDetailsLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

/**
 * Loader callbacks typed on ResultData; onLoadFinished casts the result to ProductDetailsRes, so
 * the loader is expected to deliver that type.
 */
public class ProductShopFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {
    private LinearLayout mBoxCharacteristic;
    private TextView mCharacteristicView;
    private LinearLayout mBoxDesc;
    private LinearLayout mBoxExtraChoice;
    private View mHeaderView;
    private ImagesFragmentAdapter mImagesFragmentAdapter;
    private TextView mTitleOfProduct;
    private TextView mPriceOfProduct;
    private TextView mCountOffers;
    private ViewPager mViewPager;
    private ImageButton mBtnFavorite;
    private CirclePageIndicator mIndicator;
    private TextView mShopDescView;
    private TextView mRating;
    private TextView mCountReviews;
    private ProductInfo mProductInfo;
    /**
     * Set in onCreate and used for every initLoader and getLoader call, so all of them refer to
     * the same loader.
     */
    private int mLoaderId;
    private LinearLayout mProgressBar;
    private LinearLayout mRootBox;

    private LinearLayout mBoxShopList;
    private Button mBtnComments;

    private Button mBtnCall;
    private LinearLayout mBoxRating;

    /**
     * Size buttons in display order; a button's tag is its index here and in the size array of the
     * loaded details.
     */
    List<Button> mSizeView = new ArrayList<>();
    /**
     * Color views in display order; the tag of each view matches its index here and in the loaded
     * color array.
     */
    List<ImageView> mColorView = new ArrayList<>();
    /**
     * Each instance of the fragment holds its own result. onActivityCreated redraws from it, or
     * from the loader kept across recreation, without loading again.
     */
    private ProductDetailsRes mProductDetailsRes;
    /**
     * Pager page to restore, read from the saved state; -1 means nothing is waiting to be
     * restored.
     */
    int pos = -1;

    /**
     * Index of the selected color view, or -1 when no color is chosen; selectSizeColor reads it to
     * pick the color filter.
     */
    int mColorPreviousView = -1;
    /**
     * Index of the selected size button, or -1 when no size is chosen; selectSizeColor reads it to
     * pick the size filter.
     */
    int mSizePreviousView = -1;

    /**
     * Handles a tap on a color view: removes the check mark from the earlier choice, marks the
     * tapped view and filters the shop list again. Only one color is selected at a time, and
     * tapping the same color again keeps it selected.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mColorPreviousView != -1) {
                mColorView.get(mColorPreviousView).setImageDrawable(null);
            }
            // The tag is the Integer index set when the view was built, so it serves both as the
            // new selection and as an index into mColorView.
            mColorPreviousView = ((Integer) v.getTag()).intValue();
            mColorView.get(((Integer) v.getTag()).intValue()).setImageDrawable(getResources().getDrawable(R.drawable.ic_action_done));
            selectSizeColor();
        }
    };

    /**
     * Builds the titled "Цвета" block with one color swatch per entry and appends it to
     * mBoxExtraChoice. An empty array adds nothing, so the block only shows when there are colors
     * to choose; the array itself must not be null.
     */
    private void createColorsView(Color[] colors) {
        if (colors.length == 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.box_checkbox, null);
        TextView title = (TextView) ll.findViewById(R.id.title);
        title.setText("Цвета");
        FlowLayout box = (FlowLayout) ll.findViewById(R.id.box_checkbox);
        // The list is refilled so list indices line up with the tags set below and with the colors
        // array that selectSizeColor indexes later.
        mColorView.clear();
        for (int i = 0; i < colors.length; i++) {
            Color color = colors[i];
            FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.extra_color, null);
            ImageView imColor = (ImageView) fl.findViewById(R.id.iv_color);
            imColor.setTag(Integer.valueOf(i));
            box.addView(fl);
            imColor.setOnClickListener(mOnClickListener);
            // set color
            if (color.getColorcode().equalsIgnoreCase("multicolor")) {
                // The code "multicolor", compared without case, gets a drawable, because
                // parseColor accepts only color strings such as "#rrggbb" or named colors.
                imColor.setBackground(getResources().getDrawable(R.drawable.multicolor));
            } else {

                try {
                    // A swatch with no background gets a plain color. Otherwise the background is
                    // treated as a GradientDrawable and recolored, which keeps its shape.
                    if (imColor.getBackground() == null) {
                        imColor.setBackgroundColor(android.graphics.Color.parseColor(color.getColorcode()));
                    } else {
                        ((GradientDrawable) imColor.getBackground()).setColor(android.graphics.Color.parseColor(color.getColorcode()));
                    }
                } catch (Exception e) {
                    // An unparsable code throws from parseColor; it is caught here, so that swatch
                    // keeps its default background and the loop goes on with the next color.
                    e.printStackTrace();
                }
            }
            mColorView.add(imColor);
        }
        mBoxExtraChoice.addView(ll);
    }

    /**
     * Builds the titled "Размер" block with one button per size, labeled with the size value, and
     * appends it to mBoxExtraChoice. An empty array adds no block.
     */
    private void createSizeView(Size[] sizes) {
        if (sizes.length == 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.box_checkbox, null);
        TextView title = (TextView) ll.findViewById(R.id.title);
        title.setText("Размер");
        FlowLayout box = (FlowLayout) ll.findViewById(R.id.box_checkbox);
        mSizeView.clear();
        for (int i = 0; i < sizes.length; i++) {
            Size size = sizes[i];
            FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.extra_size, null);
            Button btnSize = (Button) fl.findViewById(R.id.btn_size);
            btnSize.setTag(Integer.valueOf(i));
            btnSize.setOnClickListener(mOnSizeClickListener);
            // Each button's background is assumed to be a GradientDrawable and is filled white as
            // its unselected look.
            GradientDrawable gD = (GradientDrawable) btnSize.getBackground();
            gD.setColor(android.graphics.Color.parseColor("#ffffffff"));
            box.addView(fl);
            btnSize.setText(size.getValue());
            mSizeView.add(btnSize);
        }
        mBoxExtraChoice.addView(ll);
    }

    private void fillExtraChoice() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.box_checkbox, null);
        TextView title = (TextView) ll.findViewById(R.id.title);
        title.setText("Цвет");
        FlowLayout box = (FlowLayout) ll.findViewById(R.id.box_checkbox);
        ArrayList arrayList = new ArrayList();
        arrayList.add("#666666");
        arrayList.add("#3333ff");
        arrayList.add("#000000");
        arrayList.add("#ff0000");
        arrayList.add("#fbd75c");
        arrayList.add("#d16d14");
        arrayList.add("#ff00d8");
        mColorView.clear();
        for (int i = 0; i < 6; i++) {
            FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.extra_color, null);
            ImageView imColor = (ImageView) fl.findViewById(R.id.iv_color);
            imColor.setTag(Integer.valueOf(i));
            box.addView(fl);
            imColor.setOnClickListener(mOnClickListener);
            GradientDrawable gD = (GradientDrawable) imColor.getBackground();
            gD.setColor(android.graphics.Color.parseColor((String) arrayList.get(i)));
            mColorView.add(imColor);
        }
        mBoxExtraChoice.addView(ll);
        // размер
        ll = (LinearLayout) inflater.inflate(R.layout.box_checkbox, null);
        title = (TextView) ll.findViewById(R.id.title);
        title.setText("Размер");
        box = (FlowLayout) ll.findViewById(R.id.box_checkbox);
        mSizeView.clear();
        for (int i = 0; i < 8; i++) {
            FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.extra_size, null);
            Button btnSize = (Button) fl.findViewById(R.id.btn_size);
            btnSize.setTag(Integer.valueOf(i));
            btnSize.setOnClickListener(mOnSizeClickListener);
            GradientDrawable gD = (GradientDrawable) btnSize.getBackground();
            gD.setColor(android.graphics.Color.parseColor("#ff1ac2ff"));
            box.addView(fl);
            btnSize.setText("" + (i + 8));
            mSizeView.add(btnSize);
        }
        mBoxExtraChoice.addView(ll);
    }

    /**
     * Handles a tap on a size button: resets the previous button to the R.drawable.color
     * background, gives the tapped one R.drawable.size_clicked and filters the shop list again.
     */
    View.OnClickListener mOnSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSizePreviousView != -1) {
                mSizeView.get(mSizePreviousView).setBackgroundResource(R.drawable.color);
            }
            mSizePreviousView = ((Integer) v.getTag()).intValue();
            mSizeView.get(((Integer) v.getTag()).intValue()).setBackgroundResource(R.drawable.size_clicked);
            selectSizeColor();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds the product_detail menu to the options menu.
        setHasOptionsMenu(true);
        mLoaderId = Constants.LOADER_PRODUCT_DETAILS;
        if (getArguments() != null) {
            // The ProductInfo comes from the "productInfo" argument; onCreateLoader and
            // openImageViewer dereference it, so the fragment needs that argument.
            mProductInfo = (ProductInfo) getArguments().getSerializable("productInfo");
        }
        if (savedInstanceState != null) {
            // Restores the pager page saved by onSaveInstanceState; onActivityCreated or
            // onLoadFinished applies it.
            pos = savedInstanceState.getInt("pos");
        }

        if (mProductInfo != null) {
            // TextUtils.isEmpty is also true for null, so the activity title changes only for a
            // non-empty product title.
            if (mProductInfo.getTitle() != null && !TextUtils.isEmpty(mProductInfo.getTitle())) {
                getActivity().setTitle(mProductInfo.getTitle());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_shop, container, false);
        ObservableScrollView scrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        mBoxExtraChoice = (LinearLayout) v.findViewById(R.id.extra_choice);
        mHeaderView = v.findViewById(R.id.list_view_header);
        mViewPager = (ViewPager) v.findViewById(R.id.pager_viewer);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mTitleOfProduct = (TextView) v.findViewById(R.id.title_of_product);
        mPriceOfProduct = (TextView) v.findViewById(R.id.price_info);
        mCountOffers = (TextView) v.findViewById(R.id.count_offers);
        mBtnFavorite = (ImageButton) v.findViewById(R.id.btn_add_favorite);
        mBoxDesc = (LinearLayout) v.findViewById(R.id.box_desc);
        mBoxCharacteristic = (LinearLayout) v.findViewById(R.id.box_characteristic);
        mShopDescView = (TextView) v.findViewById(R.id.shop_desc);
        mCharacteristicView = (TextView) v.findViewById(R.id.characteristic);
        mBoxShopList = (LinearLayout) v.findViewById(R.id.shop_list);
        mBoxRating = (LinearLayout) v.findViewById(R.id.box_rating);
        mRating = (TextView) v.findViewById(R.id.rating);
        mCountReviews = (TextView) v.findViewById(R.id.count_reviews);
        mBtnComments = (Button) v.findViewById(R.id.btnComment);
        mProgressBar = (LinearLayout) v.findViewById(R.id.progressBar);
        mRootBox = (LinearLayout) v.findViewById(R.id.root_box);
        mBtnCall = (Button)v.findViewById(R.id.btnCall);

        // The content stays hidden until a result is shown; the offers count is INVISIBLE, so it
        // still takes up its space.
        mRootBox.setVisibility(View.GONE);
        mCountOffers.setVisibility(View.INVISIBLE);
        mIndicator.setSnap(true);
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        // Runs after the first layout pass, when the header can be resized to
        // SummaryProductFragment.height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the resize happens once. Before Jelly Bean
                // the removal method had the older removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mHeaderView.setMinimumHeight(SummaryProductFragment.height);
                // Both the minimum height and the layout-params height are set. Changing the
                // params after layout takes effect on the next layout pass.
                mHeaderView.getLayoutParams().height = SummaryProductFragment.height;
            }
        });

        Fragment fragment = getParentFragment();
        // Scroll events go to the parent fragment only when it implements the callbacks, so a
        // parent that does not implement them gets none.
        if (fragment instanceof ObservableScrollViewCallbacks) {
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the affiliates of the loaded shop by the selected size, then by the selected color,
     * and redraws the shop list. A spinner is added first; createViewAffiliate then clears the
     * box, and the array it gets here is never null, so the spinner is always replaced.
     * mProductDetailsRes must be loaded; the selection views only exist after it is.
     */
    private void selectSizeColor() {
        mBoxShopList.removeAllViews();
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mBoxShopList.addView(progressBar, params);

        Size[] sizes = mProductDetailsRes.getProductDetails().getSize();
        Color[] colors = mProductDetailsRes.getProductDetails().getColors();
        Size size = null;
        Color color = null;
        // Size and color indices come from the view tags, which match positions in these arrays
        // because both were built from the same ProductDetails.
        if (mSizePreviousView != -1) {
            size = sizes[mSizePreviousView];
        }
        if (mColorPreviousView != -1) {
            color = colors[mColorPreviousView];
        }
        Affiliate[] affiliates = mProductDetailsRes.getShop().getAfiliates();
        List<Affiliate> affiliate = new ArrayList<>();
        List<Affiliate> affiliate2 = new ArrayList<>();
        // With a size chosen, an affiliate stays if any of its sizes has the same id, compared
        // without case. For example, size id "s2" keeps the affiliates whose size list has "S2"
        // and drops the rest.
        if (size != null) {
            for (int i = 0; i < affiliates.length; i++) {
                for (int j = 0; j < affiliates[i].getSize().length; j++) {
                    if (affiliates[i].getSize()[j].getId().equalsIgnoreCase(size.getId())) {
                        affiliate.add(affiliates[i]);
                    }
                }
            }
        } else {// если размер не выбрали
            for (int i = 0; i < affiliates.length; i++) {
                affiliate.add(affiliates[i]);
            }
        }
        // The color pass works only on affiliates left after the size pass, so both filters must
        // match. When no color is chosen, everything left after the size pass is kept.
        if (color != null) {
            for (int i = 0; i < affiliate.size(); i++) {
                for (int j = 0; j < affiliate.get(i).getColors().length; j++) {
                    if (affiliate.get(i).getColors()[j].getId().equalsIgnoreCase(color.getId())) {
                        affiliate2.add(affiliate.get(i));
                    }
                }
            }
        } else {// если цвет не выбрали
            for (int i = 0; i < affiliate.size(); i++) {
                affiliate2.add(affiliate.get(i));
            }
        }


        // The list becomes an array because createViewAffiliate takes an array; the shop title for
        // every row still comes from the loaded shop.
        Affiliate[] array = affiliate2.toArray(new Affiliate[affiliate2.size()]);
        createViewAffiliate(array, mProductDetailsRes.getShop());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state this is a fresh start: initLoader either reuses an existing loader
        // or creates one, and forceLoad makes sure data is fetched now.
        if (savedInstanceState == null) {
            // Prepare the loader.  Either re-connect with an existing one,
            // or start a new one.
            getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();

        } else {
            // On recreation a held result or the kept loader's result is reused instead of loading
            // again. A new load starts only if no loader is left. pos is -1 if no page was saved.
            if (mProductDetailsRes != null) {
                mRootBox.setVisibility(View.VISIBLE);
                updateProductDetailsInFragments(mProductDetailsRes);
            } else if (getActivity().getSupportLoaderManager().getLoader(mLoaderId) != null) {
                // The kept loader is reattached without forceLoad, so any result it already has
                // comes back through onLoadFinished without a new fetch.
                getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this);
            } else {
                getActivity().getSupportLoaderManager().initLoader(mLoaderId, null, this).forceLoad();
            }
            // When the result was reused above, the adapter is already set and the page applies at
            // once. When loading is still under way, onLoadFinished applies pos again once the
            // adapter exists.
            mViewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pager's drawing cache is released when the fragment stops and again when its view is
        // destroyed.
        mViewPager.destroyDrawingCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewPager.destroyDrawingCache();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // The activity must be a BaseActionBarActivity. Without a known location, lat and lon stay
        // 200 and go to the loader unchanged.
        Location lastLocation = ((BaseActionBarActivity) getActivity()).getLastLocation();
        double lat = 200;
        double lon = 200;
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
        }
        // The progress box is shown at the full display height while loading; onLoadFinished and
        // onLoaderReset hide it again.
        mProgressBar.setVisibility(View.VISIBLE);
        Point point = DisplayUtils.getDisplaySize(getActivity());
        mProgressBar.getLayoutParams().height = point.y;
        return new ProductDetailsLoader(getActivity(), mProductInfo.getProduct_id(), lat, lon);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // Hides the progress box, shows the content, keeps the result for later redraws and
        // filtering, and fills the views from it.
        mProgressBar.setVisibility(View.GONE);
        mRootBox.setVisibility(View.VISIBLE);
        mProductDetailsRes = (ProductDetailsRes) data.getResult();
        updateProductDetailsInFragments(mProductDetailsRes);
        // A page saved before recreation is shown once the reloaded pager has its adapter.
        if (pos != -1) {
            mViewPager.setCurrentItem(pos);
            pos = -1;
        }
    }

    /**
     * Fills every view from the result. A null result does nothing; a null ProductDetails skips
     * the product part but still draws the shop part. Each call rebuilds the color and size blocks
     * and replaces the pager adapter.
     */
    private void updateProductDetailsInFragments(ProductDetailsRes productDetailsRes) {
        if (productDetailsRes != null) {
            ProductDetails productDetails = productDetailsRes.getProductDetails();
            if (productDetails != null) {

                mTitleOfProduct.setText(productDetails.getTitle());
                // The price is followed by the ruble label; the affiliate rows use the same
                // format.
                mPriceOfProduct.setText(productDetails.getPrice() + " руб.");

                // create color and size views
                createColorsView(productDetails.getColors());
                createSizeView(productDetails.getSize());


                // The adapter uses the child fragment manager, so the image fragments are nested
                // in this fragment. The indicator is bound after the adapter is set.
                mImagesFragmentAdapter = new ImagesFragmentAdapter(getChildFragmentManager(), productDetails.getImages(), false);
                mViewPager.setAdapter(mImagesFragmentAdapter);
                mIndicator.setViewPager(mViewPager);

                if (!TextUtils.isEmpty(productDetails.getDescription())) {
                    mShopDescView.setText(productDetails.getDescription());
                    mBoxDesc.setVisibility(View.VISIBLE);
                    mShopDescView.setVisibility(View.VISIBLE);
                } else {
                    mBoxDesc.setVisibility(View.GONE);
                    mShopDescView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(productDetails.getCharacteristic())) {
                    // The characteristic text is rendered from HTML. The section and its text view
                    // are shown or hidden together, the same as the description.
                    mCharacteristicView.setText(Html.fromHtml(productDetails.getCharacteristic()));
                    mBoxCharacteristic.setVisibility(View.VISIBLE);
                    mCharacteristicView.setVisibility(View.VISIBLE);
                } else {
                    mBoxCharacteristic.setVisibility(View.GONE);
                    mCharacteristicView.setVisibility(View.GONE);
                }

                final int productId = productDetails.getProduct_id();
                // The comments button only appears when the count is above zero. It opens
                // CommentProductActivty with the product id under the "productId" extra.
                if (productDetails.getCount_reviews() > 0) {
                    mBtnComments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CommentProductActivty.class);
                            intent.putExtra("productId", productId);
                            startActivity(intent);
                        }
                    });
                    mBtnComments.setVisibility(View.VISIBLE);
                } else {
                    mBtnComments.setVisibility(View.GONE);
                }
                // The plural resource is chosen from the review count, and the same count fills
                // the format. For example, 3 picks the matching plural form with 3 in its
                // placeholder.
                mCountReviews.setText(String.format(getResources().getQuantityString(R.plurals.count_reviews, productDetails.getCount_reviews()), productDetails.getCount_reviews()));
                mRating.setVisibility(View.INVISIBLE);

            }
            final Shop shop = productDetailsRes.getShop();
            if (shop != null) {
                Affiliate[] affiliates = shop.getAfiliates();
                // The first drawing lists every affiliate; selectSizeColor later replaces the list
                // with a filtered one.
                createViewAffiliate(affiliates, shop);
                if (!TextUtils.isEmpty(shop.getPhone())) {
                    mBtnCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call. "+7" goes in front of the stored phone, so the shop
                            // phone is expected without a country code.
                            intent.setData(Uri.parse("tel:+7" + shop.getPhone()));
                            startActivity(intent);
                        }
                    });
                } else {
                    // Without a phone the call button is hidden; it keeps its layout visibility
                    // when a phone exists.
                    mBtnCall.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces the shop list with one numbered row per affiliate, each followed by a one-pixel
     * separator. For example, 3 affiliates give 6 children: row "1.", separator, row "2.",
     * separator, row "3.", separator. A null array leaves the current contents, including any
     * spinner, in place.
     */
    private void createViewAffiliate(Affiliate[] affiliates, Shop shop) {
        if (affiliates != null) {
            mBoxShopList.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < affiliates.length; i++) {
                Affiliate affiliate = affiliates[i];
                RelativeLayout item_product_shop = (RelativeLayout) inflater.inflate(R.layout.item_product_shop, null);
                View separator = inflater.inflate(R.layout.separator, null);
                TextView priceTV = (TextView) item_product_shop.findViewById(R.id.price_info);
                TextView title = (TextView) item_product_shop.findViewById(R.id.title);
                TextView address = (TextView) item_product_shop.findViewById(R.id.address);
                TextView distance = (TextView) item_product_shop.findViewById(R.id.distance);
                TextView count = (TextView) item_product_shop.findViewById(R.id.count);
                priceTV.setText(affiliate.getPrice() + " руб.");
                title.setText(shop.getTitle());
                address.setText(affiliate.getAddress());
                // The distance comes from the affiliate and is turned into text by
                // TextDisplayUtils.distanceToString after the "Расстояние до вас" label.
                distance.setText("Расстояние до вас " + TextDisplayUtils.distanceToString(affiliate.getDistance()));
                count.setText((i + 1) + ".");
                mBoxShopList.addView(item_product_shop);
                mBoxShopList.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The current pager page is saved so onCreate can restore it into pos on recreation.
            outState.putInt("pos", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // On reset the spinner is hidden and the content is shown; the fields keep the last
        // result.
        mProgressBar.setVisibility(View.GONE);
        mRootBox.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the full-screen image viewer with the full image list under "images" and the product
     * title under "title". It needs a loaded result, and the list from getFullImages must be an
     * ArrayList for the cast to succeed.
     */
    public void openImageViewer() {
        Intent intent = new Intent(getActivity(), ImagesViewPagerActivity.class);
        intent.putStringArrayListExtra("images", (ArrayList<String>) mProductDetailsRes.getProductDetails().getFullImages());
        intent.putExtra("title", mProductInfo.getTitle());
        startActivity(intent);
    }
}
