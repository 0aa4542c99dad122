/*
 * Grid adapter that shows one tile per shop with its title, first category, logo and four
 * countdown fields. The countdown fields are not filled here: each bind passes them, with the
 * shop's raffle id, to the shared Raffles instance fetched once in the constructor. The global
 * ImageLoader loads the logo in the background with its default options.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.v200.model.Raffles;
import ru.taltalio.altair.v200.retrofit.model.Shop;

public class ShopsRaffleGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Shop> shops;
    private LayoutInflater layoutInflater;
    private Raffles raffles;

    static class ViewHolder {
        public TextView days;
        public TextView hours;
        public TextView minutes;
        public TextView seconds;
        public TextView title;
        public TextView description;
        public ImageView icon;
    }

    public ShopsRaffleGridAdapter(Context context, ArrayList<Shop> shops) {
        this.context = context;
        this.shops = shops;

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.raffles = Raffles.getInstance();
    }

    @Override
    public int getCount() {
        return this.shops.size();
    }

    @Override
    public Object getItem(int position) {
        return this.shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id, so an id matches the same shop only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if ( view == null ) {
            // Inflating against viewGroup with attachToRoot false gives the tile the parent's
            // layout params without adding it to the parent.
            view = layoutInflater.inflate(R.layout.item_main_page_shop_raffle, viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.days = (TextView) view.findViewById(R.id.days);
            viewHolder.hours = (TextView) view.findViewById(R.id.hours);
            viewHolder.minutes = (TextView) view.findViewById(R.id.minutes);
            viewHolder.seconds = (TextView) view.findViewById(R.id.seconds);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);

            view.setTag(viewHolder);
        }

        Log.d("ru.taltalio.sellsomarket", "getView(); position = " + position);

        viewHolder = (ViewHolder) view.getTag();

        // A recycled tile's TextViews are passed again with the id of the shop it now shows, so
        // what the countdown displays depends on how Raffles handles the same views arriving with
        // a new id. Requires raffle to be non-null for every shop.
        raffles.update(this.shops.get(position).raffle.ruffleId, viewHolder.days, viewHolder.hours, viewHolder.minutes, viewHolder.seconds);

        viewHolder.title.setText(this.shops.get(position).title);
        // Reads the first category, so every shop needs a non-null, non-empty categories list.
        viewHolder.description.setText(this.shops.get(position).categories.get(0).title);

        ImageLoader.getInstance().displayImage(this.shops.get(position).logo, viewHolder.icon);

        return view;
    }
}
