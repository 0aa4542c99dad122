/*
 * Drives the product screen's toolbar and status bar as the page scrolls. The constructor installs
 * the toolbar as the support action bar and turns on status bar tinting. It also hands the scroll
 * view to the activity, with the activity as its scroll callback. The three update methods blend
 * colors between black and the theme colors by a scroll ratio, and shift the shared image pager by
 * half of each scroll change.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

import com.manuelpeinado.fadingactionbar.view.ObservableScrollView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.activities.ProductItemActivity;

public class ProductToolBar {

    private ProductItemActivity activity;
    private Drawable mActionBarBackgroundDrawable;
    private int mInitialStatusBarColor;
    private int mFinalActionBarColor;
    private int mFinalStatusBarColor;
    public Toolbar mToolbar;
    private SystemBarTintManager mStatusBarManager;
    private int mLastDampedScroll;
    private boolean isRatioOne = false;

    public ProductToolBar(ProductItemActivity activity) {

        this.activity = activity;

        mToolbar = (Toolbar) this.activity.findViewById(R.id.toolbar);
        mActionBarBackgroundDrawable = this.activity.getResources().getDrawable(R.drawable.ab_gradient);
        this.activity.setSupportActionBar(mToolbar);
        mStatusBarManager = new SystemBarTintManager(this.activity);
        mStatusBarManager.setStatusBarTintEnabled(true);
        // Opaque black; both color blends reach this color when the ratio is 1.
        mInitialStatusBarColor = 0xFF000000;
        mFinalStatusBarColor = this.activity.getResources().getColor(R.color.primary_dark);
        mFinalActionBarColor = this.activity.getResources().getColor(R.color.primary);
        this.activity.scrollView = (ObservableScrollView) this.activity.findViewById(R.id.scrollView);
        this.activity.scrollView.setOnScrollChangedCallback(this.activity);
        this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void updateActionBarTransparency(float scrollRatio) {
        // Once a call with a ratio of exactly 1 has drawn the final color, further calls are
        // skipped until the ratio drops below 1.
        if (!isRatioOne) {
            // At ratio 0.5 the alpha is 127 and each channel sits halfway between the two colors.
            // Alpha never goes below 60, so at ratio 0 the bar shows the primary color faintly.
            int newAlpha = (int) (scrollRatio * 255);

            int MIN_ALPHA = 60;
            if (newAlpha < MIN_ALPHA)
                newAlpha = MIN_ALPHA;
            if (scrollRatio == 1) {
                isRatioOne = true;
            }
            int r = interpolate(Color.red(mInitialStatusBarColor), Color.red(mFinalActionBarColor), 1 - scrollRatio);
            int g = interpolate(Color.green(mInitialStatusBarColor), Color.green(mFinalActionBarColor), 1 - scrollRatio);
            int b = interpolate(Color.blue(mInitialStatusBarColor), Color.blue(mFinalActionBarColor), 1 - scrollRatio);

            mToolbar.setBackgroundColor(Color.argb(newAlpha, r, g, b));
        } else {
            if (scrollRatio < 1) {
                isRatioOne = false;
            }
        }

    }

    public void updateStatusBarColor(float scrollRatio) {
        int r = interpolate(Color.red(mInitialStatusBarColor), Color.red(mFinalStatusBarColor), 1 - scrollRatio);
        int g = interpolate(Color.green(mInitialStatusBarColor), Color.green(mFinalStatusBarColor), 1 - scrollRatio);
        int b = interpolate(Color.blue(mInitialStatusBarColor), Color.blue(mFinalStatusBarColor), 1 - scrollRatio);
        mStatusBarManager.setTintColor(Color.rgb(r, g, b));

    }

    public void updateParallaxEffect(int scrollPosition) {
        float damping = 0.5f;
        int dampedScroll = (int) (scrollPosition * damping);
        // Scrolling from 0 to 100 gives a damped value of 50 and an offset of -50, so the pager
        // moves down 50 pixels, half the scroll.
        int offset = mLastDampedScroll - dampedScroll;
        activity.infoView.mViewPager.offsetTopAndBottom(-offset);
        mLastDampedScroll = dampedScroll;

    }

    // proportion is the weight of "from": 1 gives from, 0 gives to
    public int interpolate(int from, int to, float proportion) {
        // With from 0, to 200 and proportion 0.25 this gives 150; the cast truncates rather than
        // rounds.
        return (int) (from * proportion + to * (1 - proportion));
    }

}
