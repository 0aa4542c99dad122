/*
 * Backs a list of favourite products. The adapter keeps its own copy of the product list and
 * inflates or recycles rows through a view holder. Each row is filled with text and an icon that
 * loads in the background. Removing by product id or clearing changes that copy and redraws the
 * list. The delete button in each row only passes the product id to the registered
 * IFavoritesAdapter callback and leaves the removal to whoever handles that call.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import ru.taltalio.altair.v200.interfaces.IFavoritesAdapter;
import ru.taltalio.altair.v200.retrofit.model.ProductFavorite;

public class FavoritesAdapter extends BaseAdapter {

    /**
     * Receives delete requests from the row buttons; it may stay null, and then taps do nothing.
     */
    private IFavoritesAdapter iFavoritesAdapter;

    /**
     * List owned by the adapter and created in the constructor; add copies elements in one by one,
     * so later changes to a caller's list do not reach the adapter.
     */
    private ArrayList<ProductFavorite> items;
    private Context context;
    private LayoutInflater inflater;

    static class ViewHolder {
        FrameLayout layoutIcon;
        ImageView icon;
        ProgressBar progressIcon;
        TextView title;
        TextView shop;
        TextView price;
        TextView sizes;
        TextView comments;
        ImageView action;
    }

    public void setIFavotiteAdapter(IFavoritesAdapter iFavotiteAdapter) {
        this.iFavoritesAdapter = iFavotiteAdapter;
    }

    public FavoritesAdapter(Context context, ArrayList<ProductFavorite> items) {
        this.context = context;

        this.items = new ArrayList<>();

        // Goes through add, which skips a null argument, so passing null gives an empty adapter.
        add(items);

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        this.items.clear();

        notifyDataSetChanged();
    }

    /**
     * Removes only the first element whose id equals productId and notifies observers only when
     * one was found; later duplicates stay, and an unknown id leaves both the list and the views
     * untouched.
     */
    public void remove(int productId) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).id == productId) {
                this.items.remove(i);

                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Appends in order but does not call notifyDataSetChanged, unlike clear and remove; after
     * adding to an adapter already on screen, the caller has to notify before the list redraws.
     */
    public void add(ArrayList<ProductFavorite> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ViewHolder viewHolder;

        // A null convertView means there is no recycled row: inflate one, look up its children
        // once and keep them in a holder stored as the row's tag, so later binds skip
        // findViewById.
        if ( view == null ) {
            view = inflater.inflate(R.layout.item_product_favorite, null);

            viewHolder = new ViewHolder();

            viewHolder.layoutIcon = (FrameLayout) view.findViewById(R.id.layoutIcon);
            viewHolder.icon = (ImageView)view.findViewById(R.id.icon);
            viewHolder.progressIcon = (ProgressBar) view.findViewById(R.id.progressIcon);
            viewHolder.title = (TextView)view.findViewById(R.id.title);
            viewHolder.shop = (TextView)view.findViewById(R.id.shop);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.sizes = (TextView) view.findViewById(R.id.sizes);
            viewHolder.comments = (TextView)view.findViewById(R.id.comments);
            viewHolder.action = (ImageView)view.findViewById(R.id.action);

            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag();

        final ProductFavorite product = items.get(position);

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

        // The spinner is shown before each load and stored as the icon's tag; the loader hands the
        // icon view to every callback, which reads the tag back to hide the spinner on success,
        // failure or cancel. The options above clear a recycled icon before loading and post
        // callbacks through a Handler made on the thread running getView.
        viewHolder.progressIcon.setVisibility(View.VISIBLE);
        viewHolder.icon.setTag(viewHolder.progressIcon);

        ImageLoader.getInstance().displayImage(product.icon, viewHolder.icon, options, new ImageLoadingListener() {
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


        viewHolder.title.setText(product.title);

        // Requires product.shop to be non-null for every product shown.
        viewHolder.shop.setText(product.shop.title);
        viewHolder.price.setText(product.price+" руб.");

        // Joins size titles with a comma between them and none after the last, so titles S and M
        // give the prefix followed by "S, M"; a null or empty size list shows the fixed
        // placeholder text instead.
        if ( product.size != null && product.size.size() > 0 ) {
            StringBuilder stringBuffer = new StringBuilder();
            stringBuffer.append("Размеры: ");

            for ( int i = 0; i < product.size.size(); i++ ) {
                stringBuffer.append(product.size.get(i).title);

                if ( i < product.size.size() - 1 ) {
                    stringBuffer.append(", ");
                }
            }

            viewHolder.sizes.setText(stringBuffer.toString());
        } else {
            viewHolder.sizes.setText("Размеры не указаны");
        }

        viewHolder.comments.setText("Комментариев: " + product.countReviews);

        // A new listener is set on every bind and captures this position's product, so a recycled
        // row deletes the product it shows now rather than the one it was created for; the adapter
        // forwards only the id and does not drop the row itself.
        viewHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( iFavoritesAdapter != null ) {
                    iFavoritesAdapter.deleteFromFavorites(product.id);
                }
            }
        });

        return view;
    }
}
