/*
 * Binds each ProductInfo row: price, title, distance and the icon, which loads asynchronously with
 * a progress bar shown until the load ends. A tap on the front panel goes to the
 * OnProductInfoListener. When the default item layout is in use, the row also gets share and like
 * buttons, counts, shop, sizes, and a button that slides the front panel away to show the back
 * panel. Likes go to the server through Like.like and are then recorded in the local Like table,
 * which is also what decides the like icon. mSwipingViews collects front panels that have been
 * opened, so swipe() can slide hidden ones back in before another panel moves.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Like;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.gson.LikeResult;
import ru.taltalio.altair.ui.adapters.holders.ProductInfoAdapterHolder;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;
import ru.taltalio.altair.ui.utils.NetworkUtils;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

public class ProductInfoAdapter extends GeneralAdapter<ProductInfo, ProductInfoAdapterHolder> {

    /**
     * Receives the product of a tapped front panel; if it is null when a row is bound, that row
     * gets no click handler.
     */
    private OnProductInfoListener mOnProductInfoListener;

    /**
     * Front panels whose button was pressed; swipe() walks this list and slides back in any that
     * are not visible.
     */
    private List<View> mSwipingViews = new ArrayList<>();

    /**
     * -1 means no custom layout was set, so getItemLayout() falls back to
     * R.layout.item_product_info.
     */
    private int itemResource = -1;

    private IShareProductListener mIShareProductListener;

    public ProductInfoAdapter(Context context) {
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

        // Most of handler() compares this result with R.layout.item_product_info, so a custom
        // resource turns off the share, like, sliding and detail binding.
        return (itemResource != -1) ? itemResource : R.layout.item_product_info;
    }

    public void setIShareProductListener(IShareProductListener IShareProductListener) {
        this.mIShareProductListener = IShareProductListener;
    }

    @Override
    public void handler(int position, ProductInfo item, final ProductInfoAdapterHolder holder) {

        // The product is read with getItem(position) rather than taken from the item argument; the
        // icon URL below uses item.
        final ProductInfo product = getItem(position);

        holder.title.setText("POS " + position + " " + product.getTitle());

        holder.price_info.setText(product.getPrice() + " руб.");

        holder.title.setText(product.getTitle());

        // A new options object is built on each bind. resetViewBeforeLoading clears a recycled
        // row's old bitmap before the new one arrives. IN_SAMPLE_POWER_OF_2 decodes at a
        // power-of-two downscale. RGB_565 stores 2 bytes per pixel instead of 4. The Handler binds
        // callbacks to the looper of the thread that runs handler().
        final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // The listener callbacks read the holder back from the view they are given, so the
        // progress bar they hide belongs to the holder tied to that ImageView.
        holder.icon.setTag(holder);
        holder.progressIcon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // Failure, completion and cancellation all hide the progress bar, so it does not spin
            // forever when a load ends without a bitmap.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ProductInfoAdapterHolder holder = (ProductInfoAdapterHolder) view.getTag();
                holder.progressIcon.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ProductInfoAdapterHolder holder = (ProductInfoAdapterHolder) view.getTag();
                holder.progressIcon.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                ProductInfoAdapterHolder holder = (ProductInfoAdapterHolder) view.getTag();
                holder.progressIcon.setVisibility(View.GONE);
            }
        });

        // Kept as a final local so the sliding button's click handler can animate this row's front
        // panel.
        final View rootView = holder.root_front;

        Log.d("AAA", "AAA " + mOnProductInfoListener + " " + holder.root_front);
        if (mOnProductInfoListener != null && holder.root_front != null) {
            holder.root_front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnProductInfoListener.onSelectProductInfo(product);
                }
            });
        }

        // A distance of -1 means none is known, and the field is hidden; any other value is
        // formatted by TextDisplayUtils.
        if (product.getDistance() != -1) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText("Расстояние " + TextDisplayUtils.distanceToString(product.getDistance()));
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // Only the default layout is assumed to contain the share, like, sliding, count, shop,
        // size and back-panel views used below.
        if (getItemLayout() == R.layout.item_product_info) {
            holder.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share listener is checked at click time, so it may be set after the rows
                    // are bound.
                    if (mIShareProductListener != null)
                        mIShareProductListener.shareProduct(product);
                }
            });

            holder.btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection only a toast is shown, and neither the local table nor
                    // the server is touched.
                    if (!NetworkUtils.isInternetConnection(getContext())) {
                        Toast.makeText(getContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // A local Like row for this product means it was already liked, and the
                        // tap only shows a toast.
                        Like like = new Select().from(Like.class).where("productId = ?", product.getProduct_id()).executeSingle();
                        if (like == null) {
                            // The true argument asks for a like; the result comes back through the
                            // ILikeListener, either as a Response or as a VolleyError.
                            Like.like(getContext(), product.getProduct_id(), true, new Like.ILikeListener() {
                                @Override
                                public void done(Response<LikeResult> response) {
                                    // Success needs a non-null response with no error and a
                                    // non-null result; any other outcome, including a Volley
                                    // error, shows the error toast and saves nothing.
                                    if (response != null) {
                                        if (response.getError() == null && response.getResult() != null) {
                                            // +1 like on the product, and the rows are bound
                                            // again, so the count stays on a rebind and lands
                                            // on the row that shows this product now.
                                            product.setLikes(product.getLikes() + 1);
                                            notifyDataSetChanged();

                                            // View.setBackground exists from API 16; older devices
                                            // use the deprecated setBackgroundDrawable.
                                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                                holder.btn_like.setBackground(getContext().getResources().getDrawable(R.drawable.ic_action_favorite));
                                            } else {
                                                holder.btn_like.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_action_favorite));
                                            }
                                            Like.showSuccessToast(getContext());

                                            // Saving the Like only after the server accepts it
                                            // makes the next tap take the "already liked" branch,
                                            // and makes the sliding button show the filled icon.
                                            Like like = new Like();
                                            like.setProductId(product.getProduct_id());
                                            like.setLike(true);
                                            like.save();

                                        } else {
                                            Like.showErrorToast(getContext());
                                        }
                                    } else {
                                        Like.showErrorToast(getContext());
                                    }
                                }

                                @Override
                                public void error(VolleyError error) {
                                    Like.showErrorToast(getContext());
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), "You already liked", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Each press first slides back any hidden panels from earlier presses, then records
            // this row's front panel. A visible front slides out. A hidden one is faded back in.
            holder.btn_open_sliding.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    swipe();
                    mSwipingViews.add(rootView);
                    if (rootView.getVisibility() == View.VISIBLE) {
                        slideOutView(rootView);

                        // The like icon is refreshed from the local table each time the panel
                        // opens: outline when no Like row exists, filled when one does.
                        Like like = new Select().from(Like.class).where("productId = ?", product.getProduct_id()).executeSingle();

                        if (like == null) {
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                holder.btn_like.setBackground(getContext().getResources().getDrawable(R.drawable.ic_action_favorite_outline));
                            } else {
                                holder.btn_like.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_action_favorite_outline));
                            }
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                holder.btn_like.setBackground(getContext().getResources().getDrawable(R.drawable.ic_action_favorite));
                            } else {
                                holder.btn_like.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_action_favorite));
                            }
                        }
                    } else {
                        fadeInView(rootView);
                    }
                }
            });

            holder.count_offers.setText(product.getCount_offers() + " предложений");

            holder.count_reviews.setText("" + product.getCount_reviews());

            holder.rating.setText("Рейтинг: " + product.getRating());
            holder.shop.setText(product.getTitleShop());

            // Size titles are joined after a "Размеры: " prefix, each followed by a space: sizes S
            // and M give "Размеры: S M ". The string is cached in tempSize so later binds of the
            // same product skip the loop. A null or empty size array shows that no sizes are
            // given.
            if (product.getSize() != null && product.getSize().length > 0) {
                if (!TextUtils.isEmpty(product.getTempSize())) {
                    holder.size.setText(product.getTempSize());
                } else {
                    StringBuilder sb = new StringBuilder("Размеры: ");
                    for (int i = 0; i < product.getSize().length; i++) {
                        sb.append(product.getSize()[i].getTitle() + " ");
                    }
                    holder.size.setText(sb.toString());

                    product.setTempSize(sb.toString());
                }
            } else {
                holder.size.setText("Размеры не указаны");
            }

            // The back panel is sized to match the front panel, but the front's height is only
            // known after layout, so the work waits for a global layout pass.
            final View root = holder.root_front;
            final View back = holder.root_back;
            holder.root_front.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Once the front panel is measured, its height becomes the back
                            // panel's layout height, so both panels cover the same area.
                            int height = root.getHeight();

                            back.getLayoutParams().height = height;

                            // The listener removes itself after its first call, so each bind
                            // adjusts the height once; removeGlobalOnLayoutListener is the name
                            // used before JELLY_BEAN.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
            );

            // Shows the like count; after a successful like the increment and notifyDataSetChanged
            // bring the new value here.
            holder.txt_like.setText("" + product.getLikes());
        }
    }

    @Override
    public ProductInfoAdapterHolder getViewHolder() {
        return new ProductInfoAdapterHolder();
    }

    @Override
    public void init(View view, ProductInfoAdapterHolder holder) {

        holder.title = (TextView) view.findViewById(R.id.title);

        holder.layoutIcon = (FrameLayout) view.findViewById(R.id.layoutIcon);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.progressIcon = (ProgressBar) view.findViewById(R.id.progressIcon);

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
     * Views already visible are skipped, so only panels that were slid away are animated back.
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
     * The view stays visible while the animation runs and becomes GONE only when it ends.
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
     * The view is made VISIBLE when the animation starts, so the fade is drawn on a shown view.
     */
    private void fadeInView(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        // loadAnimation is checked for null; if it returns null, nothing animates and the
        // visibility stays as it was.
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
     * Like fadeInView, visibility is set at animation start so the slide is seen as it happens.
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
     * GONE is set only at animation end, so the panel stays drawn while it slides out.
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

    /**
     * Implemented by the screen that opens a product when its front panel is tapped.
     */
    public interface OnProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }

    /**
     * Keeps the animated view so subclasses receive it in their start and end callbacks without
     * capturing it themselves; repeats are ignored.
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
