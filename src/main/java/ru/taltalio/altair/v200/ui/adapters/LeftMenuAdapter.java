/*
 * List adapter for the side menu. Each row shows an icon taken from a drawable resource id, a
 * title and a count badge. Badge counts are stored on the LeftMenuItem objects in the list passed
 * to the constructor. updateBudge and clearBudges change those shared objects and then refresh the
 * list, and getView only reads them.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.v200.model.LeftMenuItem;

public class LeftMenuAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<LeftMenuItem> items;

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView count;
    }

    public LeftMenuAdapter(Context context, ArrayList<LeftMenuItem> items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the count on the first item whose id matches and stops there; observers are notified
     * even when no item matched.
     */
    public void updateBudge(int id, int count) {
        for (LeftMenuItem item : this.items) {
            if ( item.id == id ) {
                item.count = count;

                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Setting every count to zero hides all badges on the next redraw, because getView shows a
     * badge only for a count above zero.
     */
    public void clearBudges() {
        for (LeftMenuItem item : this.items) {
            item.count = 0;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if ( view == null ) {
            view = inflater.inflate(R.layout.item_left_menu, null);

            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.count = (TextView) view.findViewById(R.id.badge);

            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag();

        LeftMenuItem item = items.get(position);

        viewHolder.icon.setBackgroundDrawable(context.getResources().getDrawable(item.idDrawable));

        viewHolder.title.setText(item.title);

        // A count of zero or below collapses the badge with GONE, so the row keeps no space for
        // it; a count of 3 shows "3".
        if ( item.count > 0 ) {
            viewHolder.count.setVisibility(View.VISIBLE);
            viewHolder.count.setText(String.valueOf(item.count));
        } else {
            viewHolder.count.setVisibility(View.GONE);
        }

        return view;
    }
}
