/*
 * Lists CityMy items by title. The main view goes through GeneralAdapter's holder cycle, while
 * each dropdown entry is built fresh, as a Spinner asks for it.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;

public class CityAdapter extends GeneralAdapter<CityMy, CityAdapter.Holder> {

    @Override
    protected int getItemLayout() {
        return R.layout.item_city;
    }

    public CityAdapter(Context context) {
        super(context);
    }

    /**
     * Ignores convertView and inflates item_city anew on each call, so dropdown rows bypass the
     * holder cache; getItem(position) must be non-null or getTitle throws.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.item_city, parent, false);
        TextView make = (TextView) row.findViewById(R.id.title);
        make.setText(getItem(position).getTitle());

        return  row;
    }

    @Override
    public void handler(int position, CityMy city, Holder holder) {
        holder.title.setText(city.getTitle());

    }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View row, Holder holder) {
        holder.title = (TextView) row.findViewById(R.id.title);

    }

    /**
     * Holds the single title view; being static, it keeps no reference to the adapter.
     */
    public static class Holder extends ViewHolder{
        public TextView title;


    }
}
