package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.v200.retrofit.model.ProductTab;

/**
 * Tab strip adapter for a TwoWayView. The tab whose position equals currentId gets a visible
 * bottom border.
 */
public class FiltersAdapter3 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ProductTab> items;
    private int currentId;

    static class ViewHolder {
        public TextView title;
        public LinearLayout borderBottom;
    }

    public FiltersAdapter3(Context context, ArrayList<ProductTab> items, int currentId) {
        this.context = context;
        this.items = items;
        this.currentId = currentId;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_main_page_filter, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.borderBottom = (LinearLayout) view.findViewById(R.id.borderBottom);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.title.setText(items.get(position).title);

        // INVISIBLE keeps the border's space, so selected and unselected tabs have the same height.
        if (position == currentId) {
            viewHolder.borderBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderBottom.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Position of the selected tab.
     */
    public int getCurrentId() {
        return currentId;
    }

    /**
     * Redraws every tab so the old one loses its border and the new one gains it.
     */
    public void setCurrentId(int currentId) {
        this.currentId = currentId;

        notifyDataSetChanged();
    }
}
