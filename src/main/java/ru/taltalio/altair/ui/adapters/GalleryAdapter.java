/*
 * Shows a list of image URL strings, one per item_product_info row, each loaded into its icon by
 * ImageLoader.displayImage with GeneralAdapter's shared options.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.taltalio.altair.R;

public class GalleryAdapter extends GeneralAdapter<String, GalleryAdapter.Holder> {

    public GalleryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_product_info;
    }

    @Override
    public void handler(int position, final String image, final Holder holder) {
        // displayImage binds the load to the ImageView, so the library itself handles rows that
        // are recycled mid-load, with no tag check here.
        ImageLoader.getInstance().displayImage(image,holder.icon,getOptions());
    }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View row, Holder holder) {
        holder.icon = (ImageView) row.findViewById(R.id.icon);

    }
    public class Holder extends GeneralAdapter.ViewHolder {

        public ImageView icon;

    }
}
