/*
 * Lists Rubrics rows with a title and a shop count. It inflates item_shops_category once per row
 * and keeps the row's two TextViews in a ViewHolder stored under the R.id.tagViewHolder tag key.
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
import ru.taltalio.altair.db.model.Rubrics;

public class RubricsAdapter extends BaseAdapter{
    private ArrayList<Rubrics> rubricsList;
    private Context context;
    private Rubrics rubric;

    public RubricsAdapter(Context context) {
        this.context = context;
    }
    /**
     * This factory is the only place rubricsList is set, and getCount and getView both read it, so
     * instances need to come from here rather than from the bare constructor. The list is kept by
     * reference, not copied.
     */
    public static RubricsAdapter createRubricsListAdapter(ArrayList<Rubrics> rubricsList  ,Context mContext){
        RubricsAdapter adapter = new RubricsAdapter(mContext);
        adapter.rubricsList = rubricsList;
        return adapter;
    }

    @Override
    public int getCount() {
        return rubricsList.size();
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
            // Inflating with a null parent means the ListView assigns its own layout parameters to
            // the row instead of those of the layout root.
            rowView = inflater.inflate(R.layout.item_shops_category, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.textViewCategoryTitle);
            viewHolder.count = (TextView) rowView.findViewById(R.id.textViewCategoryShopsCount);
            rowView.setTag(R.id.tagViewHolder, viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag(R.id.tagViewHolder);
        rubric = rubricsList.get(position);
        holder.title.setText(rubric.title);
        // The count is made into a String first because TextView.setText(int) would read an int as
        // a string resource id.
        holder.count.setText(""+rubric.countShops);
        return rowView;
    }
}
