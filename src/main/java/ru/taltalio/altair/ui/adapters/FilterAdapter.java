/*
 * Presents the parameters of the Filter singleton as a summary list. Each row shows a parameter's
 * title and either a description of the chosen value or a default label. The count and the row
 * data are read from Filter.getInstance() on every call, so the list follows the shared filter
 * state whenever notifyDataSetChanged is called. Rows are built by hand with a ViewHolder stored
 * in the view tag, not through GeneralAdapter.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filter.CheckboxValue;
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.db.model.filter.IntervalValue;
import ru.taltalio.altair.db.model.filter.Parameter;
import ru.taltalio.altair.db.model.filter.Value;

public class FilterAdapter extends BaseAdapter {
    int filterId;
    Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns a new adapter on each call, not a shared instance.
     */
    public static FilterAdapter getInstance(Context context) {
        FilterAdapter adapter = new FilterAdapter(context);
        return adapter;
    }

    @Override
    public int getCount() {
        return Filter.getInstance().getCount();
    }

    /**
     * getItem and getItemId return placeholders; getView reads each row by position directly from
     * the filter's parameter list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_filter_main, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.valueSetText = (TextView) rowView.findViewById(R.id.valueSetText);
            viewHolder.valueUnset = (TextView) rowView.findViewById(R.id.valueUnset);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Position indexes the filter's parameter list directly, so Filter.getCount must match
        // that list's size.
        Parameter param = Filter.getInstance().getParameters().get(position);
        holder.name.setText(param.title);
        if (param.isSet) {
            holder.valueUnset.setVisibility(View.GONE);
            holder.valueSetText.setVisibility(View.VISIBLE);
            //значение
            Value value = param.getSettedValue();
            if (param.type.equals("checkbox")) {
                holder.valueSetText.setText(((CheckboxValue) value).title);
            } else if (param.type.equals("interval")) {
                //inputType
                String string = "";
                // A zero in a New field is read as not edited, so the original bound is shown
                // instead; for example fromIntNew 0, fromInt 10 and toIntNew 50 give the text 10 -
                // 50.
                if (((IntervalValue) value).inputType.equals("integer")) {
                    int fromValue = ((IntervalValue) value).fromIntNew;
                    if (fromValue == 0) fromValue = ((IntervalValue) value).fromInt;

                    int toValue = ((IntervalValue) value).toIntNew;
                    if (toValue == 0) toValue = ((IntervalValue) value).toInt;
                    string+=fromValue+" - " + toValue;


                }
                else if (((IntervalValue) value).inputType.equals("float")) {
                    float fromValue = ((IntervalValue) value).fromFloatNew;
                    if (fromValue == 0) fromValue = ((IntervalValue) value).fromFloat;

                    float toValue = ((IntervalValue) value).toFloatNew;
                    if (toValue == 0) toValue = ((IntervalValue) value).toFloat;
                    // Float concatenation uses Java's default formatting, so whole numbers keep a
                    // decimal point, for example 5.0 - 12.5.
                    string+=fromValue+" - " + toValue;
                }

                // An inputType other than integer or float leaves the text empty.
                holder.valueSetText.setText(string);

            }
        } else {
            // Unset parameters show a default label instead: All for checkbox types and Does not
            // matter for interval types.
            holder.valueUnset.setVisibility(View.VISIBLE);
            holder.valueSetText.setVisibility(View.GONE);
            if (param.type.equals("checkbox")) {
                holder.valueUnset.setText("Все");
            } else if (param.type.equals("interval")) {
                holder.valueUnset.setText("Не важно");
            }
        }

        return rowView;
    }

    static class ViewHolder {
        TextView name;
        TextView valueUnset;
        TextView valueSetText;
    }
}
