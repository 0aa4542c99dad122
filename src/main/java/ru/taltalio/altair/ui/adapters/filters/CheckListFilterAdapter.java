/*
 * Binds checkbox values to rows and remembers each row's checked state by position, so recycled
 * rows show the right state. A toggle, from the box or from a tap anywhere on the row, always sets
 * the item's flag. It is also compared with the recorded state, and only a real change updates the
 * FilterHelper filter chosen by filterId and the optional listener. handler detaches the old
 * change listener before restoring the state, so binding itself never reports a change.
 */
package ru.taltalio.altair.ui.adapters.filters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.ui.adapters.GeneralAdapter;
import ru.taltalio.altair.ui.fragments.filters.IParameterListener;
import ru.taltalio.altair.ui.helpers.FilterHelper;

public class CheckListFilterAdapter extends GeneralAdapter<CheckboxValue, CheckListFilterAdapter.Holder> {
    private IParameterListener iParameterListener;
    /**
     * Checked state by adapter position, written only after a real toggle; a missing key falls
     * back to the item's own isChecked().
     */
    SparseArray<Boolean> mChecked ; 
    private boolean isApplyCount;
    /**
     * Id of the FilterHelper filter whose values change when a box is toggled.
     */
    private int filterId;

    public CheckListFilterAdapter(Context context, boolean isApplyCount, int filterId) {
        super(context);
        this.isApplyCount=isApplyCount;
        this.filterId=filterId;
        mChecked = new SparseArray<Boolean>();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_filter_checkbox;
    }

    public void setParameterListener(IParameterListener iParameterListener) {
        this.iParameterListener = iParameterListener;
    }


    @Override
    public void handler(final int pos, final CheckboxValue item, final Holder holder) {
        final CheckboxValue checkboxValue = getItem(pos);
        holder.title.setText(checkboxValue.getTitle());
        // The position goes on the box so the change listener can key mChecked by the box's tag.
        holder.checkbox.setTag(pos);
        // Detach the previous listener first; otherwise setChecked below would fire it with a
        // recycled view's old position and item.
        holder.checkbox.setOnCheckedChangeListener(null);
        if(checkboxValue.getId()==null){
            holder.checkbox.setVisibility(View.GONE);
        }else {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        // Example: position 3 was never toggled and its item's isChecked() is true, so the box
        // shows checked; after the user unchecks it, mChecked holds false and rebinding shows it
        // unchecked.
        holder.checkbox.setChecked(mChecked.get(pos, checkboxValue.isChecked()));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                boolean recorded = mChecked.get(pos, checkboxValue.isChecked());
                checkboxValue.setChecked(b);
                // The filter and listener are told only when the new state differs from the
                // recorded one. An untouched position counts as the item's own isChecked().
                if(recorded!=b) {
                    FilterHelper.getInstance().getFilter(filterId).changeValue(checkboxValue.getId(), b);
                    mChecked.put((Integer) compoundButton.getTag(), b);
                    if(iParameterListener!=null)
                        iParameterListener.parameterChecked(pos, checkboxValue, b);
                }
            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps go through the checkbox's click, so they reach the same change listener
                // and comparison.
                holder.checkbox.performClick();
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
        holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        holder.item = (RelativeLayout) v.findViewById(R.id.root_item);
    }

    public class Holder extends ViewHolder {
        public TextView title;
        public CheckBox checkbox;
        public RelativeLayout item;
    }
}
