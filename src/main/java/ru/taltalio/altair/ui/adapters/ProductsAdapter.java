/*
 * Feeds a GridView of ProductInfo1 items. It picks a compact or a detailed cell layout from the
 * column count and sizes each image to the grid's column width. The list given to the constructor
 * is held by reference, so addData and clear change that same list. getView inflates a cell once
 * and keeps its views in a ViewHolder tag. On every call it starts an asynchronous Universal Image
 * Loader request, whose listener hides the progress bar and shows a rescaled bitmap. With three
 * columns only the image and the raffle icon are bound; otherwise the title, the joined sizes and
 * the price are bound too.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import ru.taltalio.altair.db.model.ProductInfo1;
import ru.taltalio.altair.ui.utils.DisplayUtils;

public class ProductsAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ProductInfo1> data;
    private String sizes;
    private int columnsCount;
    private int imageHeight;
    private int imageWidth;

    public ProductsAdapter(Context context, ArrayList<ProductInfo1> data, int imageWidth, int imageHeight) {
        this.context = context;
        this.data = data;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
    }
    /**
     * Appends each item in order but, unlike clear, does not call notifyDataSetChanged.
     */
    public void addData(ArrayList<ProductInfo1> data){
        for (ProductInfo1 productInfo : data) {
            this.data.add(productInfo);
        }
    }
    public void clear(){
        if(data!=null){
            data.clear();
        }
        notifyDataSetChanged();
    }
    public ArrayList<ProductInfo1> getData(){
        return data;
    }
    /**
     * Sets which cell layout getView inflates: 3 gives item_product_simple, while 1 or 2 give
     * item_product_extends.
     */
    public void setColumnsCount(int columnsCount) {
        this.columnsCount = columnsCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    static class ViewHolder {
        public TextView sizes;
        public TextView title;
        public TextView coast;
        public ImageView image;
        public ProgressBar progressImage;
        public ImageView raffleIcon;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        view = convertView;
        int cellWidth = DisplayUtils.getGridViewColumnWidth((GridView)parent);
        // Keeps the source aspect ratio given to the constructor. With a 300 px column, imageWidth
        // 400 and imageHeight 600, the cell is 300 / 400 * 600 = 450 px high. The 1.0d makes the
        // division floating point; in integer division 300 / 400 would be 0.
        int cellHeight = (int)(cellWidth * 1.0d/imageWidth*imageHeight);
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(columnsCount ==3) {
                view = inflater.inflate(R.layout.item_product_simple, null);
            } else if(columnsCount ==2 ) {
                view = inflater.inflate(R.layout.item_product_extends, null);
            } else if(columnsCount == 1){
                view = inflater.inflate(R.layout.item_product_extends, null);
            }
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.progressImage = (ProgressBar) view.findViewById(R.id.progressImage);
            viewHolder.image.getLayoutParams().width = cellWidth;
            viewHolder.image.getLayoutParams().height = cellHeight;

            viewHolder.raffleIcon = (ImageView) view.findViewById(R.id.iconRaffle);

            // The compact three-column layout has no title, sizes or price views. Those views are
            // looked up only for other column counts and are bound below under the same condition.
            if(columnsCount!=3) {
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.sizes = (TextView) view.findViewById(R.id.sizes);
                viewHolder.coast = (TextView) view.findViewById(R.id.coast);
            }
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // resetViewBeforeLoading clears a recycled cell's old image before the new one arrives.
        // RGB_565 and power-of-two sampling reduce bitmap memory. The Handler is made on the
        // thread that calls getView.
        DisplayImageOptions retailerDisplayImageOption=new DisplayImageOptions.Builder()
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
        holder.progressImage.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.INVISIBLE);
        // The progress bar is stored as the image's tag so the loading callbacks, which only
        // receive the image view, can find and hide it.
        holder.image.setTag(holder.progressImage);
        ImageLoader.getInstance().displayImage(
                data.get(position).icon,
                holder.image,
                retailerDisplayImageOption,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ProgressBar)view.getTag()).setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((ProgressBar)view.getTag()).setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                        // Rescales the bitmap to the view's current width, keeping its ratio: a
                        // 200 x 100 bitmap in a 300 px wide view becomes 300 x 150. If the view is
                        // not yet measured, its width is 0 and no rescaled copy is set.
                        int viewWidth = view.getWidth();
                        int loadedImageHeight = loadedImage.getHeight();
                        int loadedImageWidth = loadedImage.getWidth();
                        int viewHeight = (int) (viewWidth*1.0d/loadedImageWidth*loadedImageHeight);
                        if(viewWidth > 0 && viewHeight >0){
                            ((ImageView)view).setImageBitmap(Bitmap.createScaledBitmap(loadedImage, viewWidth, viewHeight, false));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ((ProgressBar)view.getTag()).setVisibility(View.GONE);
                    }
                });
        if(data.get(position).raffled){
            holder.raffleIcon.setVisibility(View.VISIBLE);
        } else {
            holder.raffleIcon.setVisibility(View.GONE);
        }
        if(columnsCount!=3) {
            holder.title.setText(data.get(position).title);
            // sizes is a field reused as scratch text and reset on every bind. The titles are
            // joined with commas, so S, M and L give "S, M, L". A null or empty list gets a
            // placeholder text instead.
            sizes = "";
            if (data.get(position).sizes != null) {
                for (int i = 0; i < data.get(position).sizes.size(); i++) {
                    sizes += data.get(position).sizes.get(i).title;
                    if (i < data.get(position).sizes.size() - 1) {
                        sizes = sizes + ", ";
                    }
                }
            }
            if (sizes.equals("")) {
                sizes = "Размеры не указаны";
            }
            holder.sizes.setText(sizes);
            holder.coast.setText(data.get(position).price + " руб.");
        }
        return view;
    }
}
