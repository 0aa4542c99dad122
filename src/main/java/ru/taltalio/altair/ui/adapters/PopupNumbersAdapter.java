/*
 * Feeds a list of phone number strings to a list view, showing each number as one row of the
 * platform's simple one-line text layout.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of a shop's phone numbers, one number per row.
 */
public class PopupNumbersAdapter extends BaseAdapter {
    private ArrayList<String> phones;
    private Context context;

    public PopupNumbersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets the list the adapter reads; the public constructor leaves phones unset, so rows can be
     * counted and drawn only after this factory has assigned it, and the list is kept by reference
     * rather than copied.
     */
    public static PopupNumbersAdapter createPopupNumbersAdapter(ArrayList<String> phones, Context mContext) {
        PopupNumbersAdapter adapter = new PopupNumbersAdapter(mContext);
        adapter.phones = phones;
        return adapter;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as it is and only its text is replaced, since it still shows
        // the number of the row it last held.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(phones.get(position));
        return rowView;
    }
}
