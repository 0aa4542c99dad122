/*
 * Lists TC items by title only, with a nested Holder that extends GeneralAdapter.ViewHolder. init
 * finds the title view once per row, and handler writes the item's title into it.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.TC;

public class TCAdapter extends GeneralAdapter<TC, TCAdapter.Holder> {

    public TCAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_tc;
    }

    @Override
    public void handler(int position, TC item, Holder holder) {
        holder.title.setText(item.getTitle());
    }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View view, Holder holder) {
        holder.title = (TextView) view.findViewById(R.id.title);
    }

    /**
     * Public and static so it can serve as the holder type argument of GeneralAdapter.
     */
    public static class Holder extends GeneralAdapter.ViewHolder {
        public TextView title;
    }

}
