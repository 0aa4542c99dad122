/*
 * Shows Event items as rows with a title, an HTML-stripped description, a numeric date and an
 * optional remote image. Images are fetched asynchronously through the shared ImageLoader with
 * GeneralAdapter's display options. The image view's tag records which URL the row currently
 * wants, so a late result for a recycled row is dropped.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Event;

public class EventsAdapter extends GeneralAdapter<Event, EventsAdapter.Holder> {

    public EventsAdapter(Context context) {
        super(context);
    }

    private static final int MAX_LENGTH_COMMENT = 100;

    private SparseArray<Boolean> mIsFullComments = new SparseArray<>();


    @Override
    protected int getItemLayout() {
        return R.layout.item_events;
    }

    @Override
    public void handler(final int position,final Event event, final Holder holder) {
        // Concatenating with an empty string turns a null title into the text null instead of
        // throwing.
        holder.title.setText(""+event.getTitle());
        // Html.fromHtml removes markup and decodes entities, and toString drops the spans so only
        // plain text is shown.
        holder.desc.setText(""+ Html.fromHtml(event.getDescription()).toString());
        // getTime is treated as Unix seconds, hence the multiplication by 1000 to get the
        // milliseconds formatDateTime expects; for example 1500 seconds becomes 1500000 ms.
        long unixTime = event.getTime();

        String time= DateUtils.formatDateTime(getContext(), unixTime*1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        holder.date.setText(time);
        if(!TextUtils.isEmpty(event.getImage())){
            // The tag is set before the load starts so onLoadingComplete can check that the row
            // still belongs to this event; if the row was rebound to another URL, the tags differ
            // and the bitmap is discarded.
            holder.image.setTag(event.getImage());
            // loadImage, unlike displayImage, is not bound to a view, so the listener below sets
            // the bitmap by hand.
            ImageLoader.getInstance().loadImage(event.getImage(), getOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri != null && imageUri.equals(holder.image.getTag())) {
                        holder.image.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            holder.image.setVisibility(View.VISIBLE);

        }else {
            // A null or empty image string hides the view so the row collapses to its text.
            holder.image.setVisibility(View.GONE);
        }




    }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View row, Holder holder) {
        holder.title = (TextView)row.findViewById(R.id.title);
        holder.desc = (TextView)row.findViewById(R.id.desc);
        holder.date = (TextView) row.findViewById(R.id.date);
        holder.image = (ImageView) row.findViewById(R.id.image);
    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to its adapter.
     */
    public class Holder extends GeneralAdapter.ViewHolder {

        public TextView title,desc,date;
        public ImageView image;

    }


}
