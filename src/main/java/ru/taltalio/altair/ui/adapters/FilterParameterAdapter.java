/*
 * Renders the values of one checkbox Parameter as a single-choice list with a leading All row, and
 * applies a choice directly to the parameter. A click on a row's radio button or its name sets or
 * clears the parameter, asks the Filter singleton to recompute its state, redraws this list and
 * then notifies the supplied listener. Build it through getInstance, since the public constructor
 * leaves the parameter and the listener unset.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filter.CheckboxValue;
import ru.taltalio.altair.db.model.filter.Filter;
import ru.taltalio.altair.db.model.filter.Parameter;

public class FilterParameterAdapter extends BaseAdapter {
    Parameter parameter;
    Context context;
    AdapterView.OnItemClickListener onItemClickListener;

    public FilterParameterAdapter(Context context) {
        this.context = context;
    }

    public static FilterParameterAdapter getInstance(Context context, Parameter parameter, AdapterView.OnItemClickListener onItemClickListener) {
        FilterParameterAdapter adapter = new FilterParameterAdapter(context);
        adapter.parameter = parameter;
        adapter.onItemClickListener = onItemClickListener;
        return adapter;
    }

    @Override
    public int getCount() {
        // One row more than there are values, for the All row at position 0; value i sits at row i
        // + 1, so three values give four rows.
        return parameter.values.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_filter_check_value, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.check = (RadioButton) rowView.findViewById(R.id.check);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (position == 0) {
            holder.name.setText("Все");
            // All is checked exactly when the parameter has no value set.
            holder.check.setChecked(!parameter.isSet);
        } else {
            // Values are cast to CheckboxValue; any other Value subclass here throws
            // ClassCastException.
            holder.name.setText(((CheckboxValue) parameter.values.get(position - 1)).title);
            holder.check.setChecked(((CheckboxValue) parameter.values.get(position - 1)).isSet);
        }

        // Listeners are replaced on every bind so a recycled row acts on its current position,
        // which the final position parameter captures.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 clears the parameter; row n selects value n - 1 through
                // Parameter.setValue.
                if (position == 0) parameter.unsetValues();
                else parameter.setValue(position - 1);
                // The filter state is recomputed before redrawing, and notifyDataSetChanged then
                // rebinds the rows so the check mark moves.
                Filter.getInstance().updateFilterState();
                notifyDataSetChanged();
                // The listener receives a null parent and view, the clicked row as position and a
                // fixed id of 1, so it must not rely on the view arguments.
                onItemClickListener.onItemClick(null, null, position, 1);
            }
        });
        // Handled the same way as the radio button, so tapping the label also selects the row.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) parameter.unsetValues();
                else parameter.setValue(position - 1);
                Filter.getInstance().updateFilterState();
                notifyDataSetChanged();
                onItemClickListener.onItemClick(null, null, position, 1);
            }
        });


        return rowView;
    }

    static class ViewHolder {
        TextView name;
        RadioButton check;
    }
}
