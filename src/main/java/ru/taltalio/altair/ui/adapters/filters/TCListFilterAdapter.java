/*
 * Rows show a TC title, and the click handler reads the listener field when tapped, so a listener
 * set after binding still receives taps.
 */
package ru.taltalio.altair.ui.adapters.filters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.adapters.GeneralAdapter;

/**
 * Lists TC entries by title. A row tap hands the entry to the selection listener.
 */
public class TCListFilterAdapter extends GeneralAdapter<TC, TCListFilterAdapter.Holder> {
    /**
     * Optional; when null, row taps do nothing.
     */
    private ITCSelectListener itcSelectListener;
    SparseArray<Boolean> mChecked ; 
    private boolean isApplyCount;
    private int filterId;

    public interface ITCSelectListener  {
        public void select(TC tc);
    }

    public TCListFilterAdapter(Context context, boolean isApplyCount, int filterId) {
        super(context);
        this.isApplyCount=isApplyCount;
        this.filterId=filterId;
        mChecked = new SparseArray<Boolean>();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_filter_tc;
    }

    /**
     * Sets the TC selection listener; rows already bound see it on their next tap.
     */
    public void setParameterListener(ITCSelectListener iParameterListener) {
        this.itcSelectListener = iParameterListener;
    }


    @Override
    public void handler(final int pos, final TC item, final Holder holder) {
        holder.title.setText(item.getTitle());
        holder.root_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again by position at tap time, not taken from the bound item,
                // so a tap reports whatever item sits at pos when it happens.
                if(itcSelectListener!=null) itcSelectListener.select(getItem(pos));
            }
        });

        }

    @Override
    public Holder getViewHolder() {
        return new Holder();
    }

    @Override
    public void init(View v, Holder holder) {
        holder.title = (TextView) v.findViewById(R.id.title);
        // Kept as a plain View, so the row root can be any layout type.
        holder.root_item = v.findViewById(R.id.root_item);
    }

    public class Holder extends ViewHolder {
        public TextView title;
        public View root_item;
    }
}
