/*
 * Fills the product header (title, description, price, and an image pager with a page indicator)
 * from a ProductDetails, and sets the pager's height. loadData first applies the height stored in
 * PrefUtils. It then measures the first full image off the main thread and, if that gives a
 * positive height, saves it and applies it again. The pager is held in a static field, so every
 * instance and any caller of the static invalidateViewPager(int) act on the pager bound by the
 * most recent constructor.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.adapters.pi_imageadapter.VievPagerImageAdapter;
import ru.taltalio.altair.ui.utils.PrefUtils;

public class ProductInfoItem {

    private TextView piTitle;
    private TextView piDesc;
    private TextView piPrice;
    /**
     * Static and overwritten by each constructor; both invalidateViewPager methods do nothing
     * while it is null.
     */
    public static ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private ProductItemActivity activity;

    public ProductInfoItem(ProductItemActivity activity, View inf) {
        this.activity = activity;
        mViewPager = (ViewPager) inf.findViewById(R.id.pager_viewer);
        mIndicator = (CirclePageIndicator) inf.findViewById(R.id.indicator);
        mIndicator.setSnap(true);
        piTitle = (TextView) inf.findViewById(R.id.tvPi_Title);
        piDesc = (TextView) inf.findViewById(R.id.tvPi_Desc);
        piPrice = (TextView) inf.findViewById(R.id.tvPi_PriceStandart);

    }

    public void loadData(ProductDetails pDetails) {
        piTitle.setText(pDetails.getTitle());
        piDesc.setText(pDetails.getDescription());
        // A currency suffix is appended to the raw price value.
        piPrice.setText(pDetails.getPrice() + " руб.");
        // Only the first image is measured; with no images the stored height is kept.
        if (pDetails.getFullImages()!=null&&pDetails.getFullImages().size()>0) {
            chechPagerHeight(pDetails.getFullImages().get(0));
        }

        VievPagerImageAdapter adapter = new VievPagerImageAdapter(activity.getSupportFragmentManager(), pDetails.getFullImages(), true);

        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        // Applies the last saved height at once, before the measuring task finishes, so the pager
        // has a size on this first layout.
        invalidateViewPager();



    }

    public void clearData() {
        piTitle.setText("");
        piDesc.setText("");
        piPrice.setText("0 руб.");
    }

    // Measures the first image scaled to screen width and stores its height for the pager
    private void chechPagerHeight(String url) {
        AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // Stays 0 if the image load throws IOException; a 0 is not saved as the
                // pager size.
                int height = 0;
                int screenWidth = MainApplication.getInstance().getResources().getDisplayMetrics().widthPixels;

                try {
                    // resize with a height of 0 scales to screen width and keeps the aspect ratio,
                    // so an 800x600 image on a 1080-pixel screen comes back 1080x810, giving 810.
                    // get() loads synchronously, which is why it runs in doInBackground.
                    Bitmap bb = Picasso.with(MainApplication.getInstance()).load(params[0]).resize(screenWidth, 0).get();
                    height = bb.getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return height;
            }

            @Override
            protected void onPostExecute(Integer o) {
                if (o == null || o <= 0)
                    return;
                // Runs on the main thread, where invalidateViewPager may change the layout.
                PrefUtils.savePagerSize(o);
                invalidateViewPager();

            }
        };
        asyncTask.execute(url);

    }

    private static void invalidateViewPager() {
        if (mViewPager != null)
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PrefUtils.getPagerHeight()));
    }

    public static void invalidateViewPager(int height) {
        if (mViewPager != null)
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }


}
