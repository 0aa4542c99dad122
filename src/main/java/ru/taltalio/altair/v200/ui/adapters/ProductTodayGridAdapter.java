/*
 * Binds a list of products of the day to GridView cells. Each cell is inflated once, and its views
 * are cached in a ViewHolder stored in the view's tag, so a recycled cell is only rebound. The
 * image height is fixed when the cell is created, from the grid's column width and the aspect
 * ratio passed to the constructor. The shared ImageLoader fetches each image.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.v200.retrofit.model.ProductToday;

/**
 * Grid of the products of the day: image, discount, title, price and old price.
 */
public class ProductTodayGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is kept as given, not copied, and getCount and getView read it directly. A null
     * list throws in getCount.
     */
    private ArrayList<ProductToday> products;
    /**
     * Together with imageHeight this is used only as a ratio in getView. The numbers are never
     * used as pixel sizes.
     */
    private int imageWidth;
    private int imageHeight;

    static class ViewHolder {
        public ImageView image;
        public TextView discount;
        public TextView title;
        public TextView price;
        public TextView oldPrice;
    }

    /**
     * imageWidth and imageHeight only set the image's aspect ratio; the real height comes from the
     * column width.
     */
    public ProductTodayGridAdapter(Context context, ArrayList<ProductToday> products, int imageWidth, int imageHeight) {
        this.context = context;
        this.products = products;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_product_today, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.imageProduct);
            // Keeps the image's aspect ratio at the column width.
            int itemWidth = DisplayUtils.getGridViewColumnWidth((GridView) viewGroup);
            // Doubles avoid integer division. A 300 px column with a 400 by 300 image gives 300 /
            // 400 * 300 = 225 px, and the int cast truncates any fraction. The cast of viewGroup
            // requires a GridView parent.
            viewHolder.image.getLayoutParams().height = (int) ((double) itemWidth / (double) imageWidth * (double) imageHeight);

            viewHolder.discount = (TextView) view.findViewById(R.id.discountProduct);
            viewHolder.title = (TextView) view.findViewById(R.id.titleProduct);
            viewHolder.price = (TextView) view.findViewById(R.id.priceProduct);
            viewHolder.oldPrice = (TextView) view.findViewById(R.id.oldPriceProduct);
            // The strike-through flag is set only when the cell is created. Recycled cells keep
            // it, so it is never added twice.
            viewHolder.oldPrice.setPaintFlags(viewHolder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ProductToday product = products.get(position);

        // This runs on every bind, so a recycled cell gets the new product's image instead of the
        // old one.
        ImageLoader.getInstance().displayImage(product.icon, viewHolder.image);

        // A discount of 0 hides the badge and the old price.
        if (product.discount == 0) {
            // Each branch sets both views' visibility, because a recycled cell may still hold the
            // other state from its previous product.
            viewHolder.discount.setVisibility(View.GONE);
            viewHolder.oldPrice.setVisibility(View.GONE);
        } else {
            viewHolder.discount.setVisibility(View.VISIBLE);
            viewHolder.discount.setText("-" + product.discount + "%");
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
            viewHolder.oldPrice.setText(product.oldPrice + " РУБ");
        }

        viewHolder.title.setText(product.title);
        // The price always shows, with the same currency suffix as the old price.
        viewHolder.price.setText(product.price + " РУБ");

        return view;
    }
}
