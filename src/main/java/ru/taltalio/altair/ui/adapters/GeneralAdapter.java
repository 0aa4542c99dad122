/*
 * Base for ArrayAdapter lists that reuse row views. For each new row, getView inflates
 * getItemLayout, lets the subclass create a holder with getViewHolder and fill it in init, then
 * stores the holder in the view tag; on every bind it passes the item and holder to handler. It
 * also builds one DisplayImageOptions per adapter for subclasses that load remote images. setData
 * replaces the contents with one redraw at the end.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import ru.taltalio.altair.R;

public abstract class  GeneralAdapter<T,E> extends ArrayAdapter<T> {

    private LayoutInflater mInflater;
    private Context context;

    public GeneralAdapter(Context context) {
        // -1 is passed as the resource id because getView is overridden and never uses
        // ArrayAdapter's own layout.
        super(context, -1);
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One placeholder drawable covers loading, empty and failed URLs; memory and disk caching
        // avoid refetching as rows scroll back, and RGB_565 uses 2 bytes per pixel instead of 4.
        // new Handler() binds to the constructing thread's Looper, so construct on a thread that
        // has one.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_taltalio)
                .showImageForEmptyUri(R.drawable.logo_taltalio)
                .showImageOnFail(R.drawable.logo_taltalio)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }


    /*

        Загрузка изображение из сети

     */
    //options to load images
    private DisplayImageOptions options;

    public DisplayImageOptions getOptions(){
        return options;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        E holder;
        View row = convertView;
        if(row==null){
            row = mInflater.inflate(getItemLayout(), null);
            holder = getViewHolder();
            init(row,holder);
            row.setTag(holder);
        }
        else{
            // The unchecked cast relies on the row having been tagged in the branch above, so
            // convertView must come from this adapter.
            holder = (E) row.getTag();
        }

        T data = getItem(position);

        // handler runs for new and recycled rows alike, so it must set every view it changes for
        // each item.
        handler(position,data,holder);
        return row;
    }

    protected abstract int getItemLayout();


    /**
     * Always clears first, so passing null leaves the adapter empty.
     */
    public void setData(List<T> data) {
        clear();
        if (data != null) {
            // Automatic notification is paused while items are added so the list redraws once at
            // the end rather than once per item.
            setNotifyOnChange(false);
            // ArrayAdapter.addAll exists only from API 11, hence the item-by-item fallback.
            if (Build.VERSION.SDK_INT >= 11) {
                addAll(data);
            } else {
                for (T object : data) {
                    add(object);
                }
            }
            notifyDataSetChanged();
        }
    }

    public abstract void init(View row,E holder);

    public abstract void handler(int positon, T data, E holder);

    public abstract E getViewHolder();

    /**
     * Empty base type for the holders subclasses pass as E.
     */
    public static class ViewHolder{

    }
}
