/*
 * Lists Category1 items by title. It reuses the item_shops_category row layout and a ViewHolder
 * stored under the R.id.tagViewHolder tag key, so each row inflates and looks up its views once.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category1;

public class ShopCategoriesAdapter extends BaseAdapter{
    private ArrayList<Category1> listCategories;
    private Context context;
    private Category1 category;

    public ShopCategoriesAdapter(Context context) {
        this.context = context;
    }
    /**
     * This is the only place listCategories is set, and getCount and getView read it, so build
     * instances here. The list is held by reference, so later changes to it show once the list is
     * redrawn.
     */
    public static ShopCategoriesAdapter createRubricsListAdapter(ArrayList<Category1> listCategories  ,Context mContext){
        ShopCategoriesAdapter adapter = new ShopCategoriesAdapter(mContext);
        adapter.listCategories = listCategories;
        return adapter;
    }

    @Override
    public int getCount() {
        return listCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    static class ViewHolder {
        public TextView title;
        public TextView count;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        rowView = convertView;
        if(rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the layout root's layout parameters are not applied; the ListView
            // supplies its own for the row.
            rowView = inflater.inflate(R.layout.item_shops_category, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.textViewCategoryTitle);
            viewHolder.count = (TextView) rowView.findViewById(R.id.textViewCategoryShopsCount);
            rowView.setTag(R.id.tagViewHolder, viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag(R.id.tagViewHolder);
        category = listCategories.get(position);
        holder.title.setText(category.title);
        return rowView;
    }

}
