/*
 * Binds ProductInfo rows with price, title, icon and sizes, and passes a tap on the front panel to
 * the OnProductInfoListener. Every holder field it writes is null-checked, so layouts that lack a
 * title, price or size view can still be bound. The icon loads through the shared ImageLoader with
 * the options from getOptions(). Sizes are turned into a comma-separated string once per product
 * and cached in the product's tempSize. The sliding helpers and mSwipingViews mirror the full
 * adapter, but this binder wires no like, share or sliding buttons.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.adapters.holders.ProductInfoAdapterHolder;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;

public class ProductInfoAdapter1 extends GeneralAdapter<ProductInfo, ProductInfoAdapterHolder> {

    private OnProductInfoListener mOnProductInfoListener;

    private List<View> mSwipingViews = new ArrayList<>();

    /**
     * -1 means no custom layout was set, and getItemLayout() falls back to
     * R.layout.item_product_info.
     */
    private int itemResource = -1;

    private IShareProductListener mIShareProductListener;

    public ProductInfoAdapter1(Context context) {
        super(context);
    }

    public void setOnProductInfoListener(OnProductInfoListener mOnProductInfoListener) {
        this.mOnProductInfoListener = mOnProductInfoListener;
    }

    public void setItemResource(int res) {
        this.itemResource = res;
    }

    @Override
    protected int getItemLayout() {

        return (itemResource != -1) ? itemResource : R.layout.item_product_info;
    }

    public void setIShareProductListener(IShareProductListener IShareProductListener) {
        this.mIShareProductListener = IShareProductListener;
    }

    @Override
    public void handler(int position, ProductInfo item, final ProductInfoAdapterHolder holder) {

        // The product comes from getItem(position); the icon URL below is read from the item
        // argument.
        final ProductInfo product = getItem(position);

        // Each text view is null-checked because init() leaves a field null when the chosen layout
        // lacks that id.
        if (holder.price_info != null) {
            holder.price_info.setText(product.getPrice() + " руб.");
        }

        if (holder.title != null) {
            holder.title.setText(product.getTitle());
        }

        // No progress indicator or load listener is attached here; the image simply replaces
        // whatever the ImageView held.
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, getOptions());

        final View rootView = holder.root_front;

        Log.d("AAA", "AAA " + mOnProductInfoListener + " " + holder.root_front);
        // Only one handler is attached per bind; with no listener or no front panel, the row stays
        // unclickable.
        if (mOnProductInfoListener != null && holder.root_front != null) {
            holder.root_front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnProductInfoListener.onSelectProductInfo(product);
                }
            });
        }

        // Each size title is followed by ", ", with no prefix, so sizes S and M give "S, M, ". The
        // result is cached in tempSize so later binds reuse it. It is cached even when this row
        // has no size view.
        if (product.getSize() != null && product.getSize().length > 0) {
            if (!TextUtils.isEmpty(product.getTempSize())) {
                if (holder.size != null) {
                    holder.size.setText(product.getTempSize());
                }
            } else {
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < product.getSize().length; i++) {
                    sb.append(product.getSize()[i].getTitle() + ", ");
                }

                if (holder.size != null) {
                    holder.size.setText(sb.toString());
                }

                product.setTempSize(sb.toString());
            }
        } else {
            // A null or empty size array clears the field, so a recycled row does not keep the
            // previous product's sizes.
            if (holder.size != null) {
                holder.size.setText("");
            }
        }
    }

    @Override
    public ProductInfoAdapterHolder getViewHolder() {
        return new ProductInfoAdapterHolder();
    }

    @Override
    public void init(View view, ProductInfoAdapterHolder holder) {

        holder.title = (TextView) view.findViewById(R.id.title);

        holder.icon = (ImageView) view.findViewById(R.id.icon);

        holder.count_offers = (TextView) view.findViewById(R.id.count_offers);
        holder.count_reviews = (TextView) view.findViewById(R.id.count_reviews);
        holder.rating = (TextView) view.findViewById(R.id.rating);
        holder.price_info = (TextView) view.findViewById(R.id.price_info);
        holder.btn_open_sliding = (Button) view.findViewById(R.id.btn_open_sliding);

        holder.root_front = view.findViewById(R.id.root_front);

        holder.btn_share = (Button) view.findViewById(R.id.btn_share);
        holder.btn_like = (Button) view.findViewById(R.id.btn_like);

        holder.distance = (TextView) view.findViewById(R.id.distance);

        holder.size = (TextView) view.findViewById(R.id.size);
        holder.shop = (TextView) view.findViewById(R.id.shop);

        holder.root_back = (LinearLayout) view.findViewById(R.id.root_back);
        holder.txt_like = (TextView) view.findViewById(R.id.txt_like);
        holder.root = view.findViewById(R.id.root);
    }

    /**
     * Slides back in each tracked view that is not visible; visible ones are left alone.
     */
    public void swipe() {
        View view;
        for (int i = 0; i < mSwipingViews.size(); i++) {
            view = mSwipingViews.get(i);

            if (view.getVisibility() != View.VISIBLE) {
                slideInView(view);
            }
        }
    }

    /**
     * Visibility turns GONE only after the fade, so the view is drawn throughout the animation.
     */
    private void fadeOutView(View view) {
        Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        if (fadeOut != null) {
            fadeOut.setAnimationListener(new ViewAnimationListener(view) {
                @Override
                protected void onAnimationStart(View view, Animation animation) {

                }

                @Override
                protected void onAnimationEnd(View view, Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(fadeOut);
        }
    }

    /**
     * VISIBLE is set when the fade starts, so the view is shown while it fades in.
     */
    private void fadeInView(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        if (fadeIn != null) {
            fadeIn.setAnimationListener(new ViewAnimationListener(view) {
                @Override
                protected void onAnimationStart(View view, Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onAnimationEnd(View view, Animation animation) {

                }
            });
            view.startAnimation(fadeIn);
        }
    }

    /**
     * The slide is skipped if loadAnimation returns null, and visibility then stays unchanged.
     */
    private void slideInView(View view) {
        Animation slideInLeft = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_left);
        if (slideInLeft != null) {
            slideInLeft.setAnimationListener(new ViewAnimationListener(view) {
                @Override
                protected void onAnimationStart(View view, Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onAnimationEnd(View view, Animation animation) {

                }
            });
            view.startAnimation(slideInLeft);
        }
    }

    /**
     * The view keeps drawing during the slide and becomes GONE only at the end.
     */
    private void slideOutView(View view) {
        Animation slideOutLeft = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_left);
        if (slideOutLeft != null) {
            slideOutLeft.setAnimationListener(new ViewAnimationListener(view) {
                @Override
                protected void onAnimationStart(View view, Animation animation) {

                }

                @Override
                protected void onAnimationEnd(View view, Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(slideOutLeft);
        }
    }

    public interface OnProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }

    /**
     * Passes its stored view to the abstract start and end callbacks; repeat events do nothing.
     */
    private abstract class ViewAnimationListener implements Animation.AnimationListener {

        private final View view;

        protected ViewAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            onAnimationStart(view, animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onAnimationEnd(view, animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        protected abstract void onAnimationEnd(View view, Animation animation);

        protected abstract void onAnimationStart(View view, Animation animation);
    }
}
