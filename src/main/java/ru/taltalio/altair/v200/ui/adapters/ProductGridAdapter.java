/*
 * Grid adapter for product tiles, padded to rows of three, with a dummy mode that shows a single
 * placeholder tile. In normal mode getCount rounds the product count up to a multiple of three so
 * the last row is full, and getView hides the padding cells. Each tile's image height comes from
 * the grid's column width and the image aspect ratio given to the constructor. addProducts appends
 * and updateProducts replaces; both change the list handed to the constructor and then refresh the
 * grid.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.v200.retrofit.model.LastProduct;

public class ProductGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LastProduct> lastProducts;
    /**
     * Set only in the constructor; in dummy mode rows are inflated without a ViewHolder tag.
     */
    private boolean isDummy;
    /**
     * Width and height of the source image, used only as an aspect ratio; imageWidth must be
     * non-zero.
     */
    private int imageWidth;
    private int imageHeight;

    static class ViewHolder {
        public LinearLayout layoutPrice;
        public LinearLayout layoutDiscount;
        public ImageView image;
        public TextView discount;
        public TextView price;
        public TextView titleShop;
        public TextView titleProduct;
        public ProgressBar progressImage;
    }

    public ProductGridAdapter(Context context, ArrayList<LastProduct> lastProducts, int imageWidth, int imageHeight, boolean isDummy) {
        this.context = context;
        this.lastProducts = lastProducts;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isDummy = isDummy;

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the end and refreshes, and getCount pads again: adding 2 products to 7 keeps 9
     * cells, while adding 3 makes 10 products and 12 cells.
     */
    public void addProducts(ArrayList<LastProduct> lastProducts) {
        for (LastProduct item: lastProducts) {
            this.lastProducts.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place rather than swapping the reference, so the list the caller
     * gave the constructor is also emptied and refilled.
     */
    public void updateProducts(ArrayList<LastProduct> lastProducts) {
        this.lastProducts.clear();

        for (LastProduct item: lastProducts) {
            this.lastProducts.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Dummy mode reports exactly one cell whatever the list holds. Otherwise the size is
        // rounded up to a multiple of three: 7 products give 9 cells, 9 give 9, and an empty list
        // gives 0.
        int count = 1;

        if ( !isDummy ) {
            count = lastProducts.size();

            // Pad to full rows of three columns
            while ((count % 3) != 0) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below the product count map to a product; padding cells have no element
        // behind them.
        return lastProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // The image height is the column width scaled by the image aspect ratio: with a 300 px
        // column and a 600 by 800 image, 300 / 600 * 800 gives 400. Dividing in double keeps 300 /
        // 600 from truncating to zero, and the cast expects viewGroup to be the GridView.
        int itemWidth = DisplayUtils.getGridViewColumnWidth((GridView)viewGroup);
        int itemHeight = (int) ((double)itemWidth  / (double) imageWidth * (double)imageHeight);

        if ( view == null ) {
            // Placeholder views get no ViewHolder and no tag, which is why all the binding below
            // is skipped in dummy mode.
            if ( isDummy ) {
                view = inflater.inflate(R.layout.dummy_product_grid, null);
            } else {
                view = inflater.inflate(R.layout.item_main_page_product_1, null);

                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) view.findViewById(R.id.imageProduct);
                // The height is set only when the tile is first inflated; recycled tiles keep the
                // height computed at that time.
                viewHolder.image.getLayoutParams().height = itemHeight;

                viewHolder.layoutDiscount = (LinearLayout) view.findViewById(R.id.layoutDiscount);
                viewHolder.layoutPrice = (LinearLayout) view.findViewById(R.id.layoutPrice);

                viewHolder.discount = (TextView) view.findViewById(R.id.discountProduct);
                viewHolder.price = (TextView) view.findViewById(R.id.priceProduct);
                viewHolder.titleShop = (TextView) view.findViewById(R.id.titleShop);
                viewHolder.titleProduct = (TextView) view.findViewById(R.id.titleProduct);

                viewHolder.progressImage = (ProgressBar) view.findViewById(R.id.progressImage);

                view.setTag(viewHolder);
            }
        }

        if ( !isDummy ) {
            viewHolder = (ViewHolder) view.getTag();

            // Padding cells stay in the layout but become INVISIBLE so the row keeps its shape; a
            // product tile reused as padding is hidden, and a hidden tile reused for a product is
            // shown again here.
            if ( position < lastProducts.size() ) {
                view.setVisibility(View.VISIBLE);

                final LastProduct lastProduct = lastProducts.get(position);

                // Product image loading
                DisplayImageOptions options = new DisplayImageOptions.Builder()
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

                viewHolder.progressImage.setVisibility(View.VISIBLE);
                // The spinner is stored as the image view's tag so the listener callbacks, which
                // receive the image view, can hide it whatever the outcome.
                viewHolder.image.setTag(viewHolder.progressImage);

                ImageLoader.getInstance().displayImage(lastProduct.icon, viewHolder.image, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ProgressBar progress = (ProgressBar) view.getTag();
                        if ( progress != null ) {
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ProgressBar progress = (ProgressBar) view.getTag();
                        if ( progress != null ) {
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ProgressBar progress = (ProgressBar) view.getTag();
                        if ( progress != null ) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                });

                // A zero discount hides the discount block; any other value shows as a minus sign,
                // the value and a percent sign, so 15 gives "-15%".
                if (lastProduct.discount == 0) {
                    viewHolder.layoutDiscount.setVisibility(View.GONE);
                } else {
                    viewHolder.layoutDiscount.setVisibility(View.VISIBLE);

                    viewHolder.discount.setText("-" + lastProduct.discount + "%");
                }

                viewHolder.price.setText(lastProduct.price + " РУБ");

                // Requires shop to be non-null for every product shown.
                viewHolder.titleShop.setText(lastProduct.shop.title);
                viewHolder.titleProduct.setText(lastProduct.title);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
