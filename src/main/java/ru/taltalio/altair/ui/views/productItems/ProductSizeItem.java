/*
 * Builds a row of radio buttons, one per product size, and restyles them so the checked one has
 * white text and the rest black. loadData empties the group, then inflates a button for each Size
 * with its value as text and its array index as id. With no sizes, it shows the empty-sizes label
 * instead. The group's change listener drives the restyling through sizeBlockAction.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.db.model.Size;

public class ProductSizeItem {
    private RadioGroup rgSizes;
    private Context mContext;
    private TextView tvEmptySize;

    public ProductSizeItem(Context context, View inf) {
        mContext = context;
        rgSizes = (RadioGroup) inf.findViewById(R.id.rgPISizes);
        rgSizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sizeBlockAction(checkedId);
            }
        });
        tvEmptySize = (TextView) inf.findViewById(R.id.tvPiSizesEmpty);
    }

    private void sizeBlockAction(int checkedId) {
        int count = rgSizes.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton checkBox = (RadioButton) rgSizes.getChildAt(i);
            // Ids are the array indexes set in loadData, so checkedId 2 matches the third size
            // button.
            if (checkBox.getId() == checkedId) {
                checkBox.setChecked(true);
                checkBox.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                checkBox.setChecked(false);
                checkBox.setTextColor(mContext.getResources().getColor(R.color.black));
            }

        }


    }

    public void loadData(ProductDetails pd) {
        rgSizes.setOrientation(RadioGroup.HORIZONTAL);
        // The index is not advanced because each removal shifts the next child to position 0; the
        // loop ends when the group is empty.
        for (int i = 0; i < rgSizes.getChildCount(); ) {
            rgSizes.removeViewAt(i);
        }

        if (pd.getSize() != null && pd.getSize().length > 0) {
            tvEmptySize.setVisibility(View.GONE);
            for (int i = 0; i < pd.getSize().length; i++) {
                Size ps = pd.getSize()[i];
                String desc = ps.getValue();
                LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating against rgSizes without attaching gives the button the group's layout
                // params before addView adds it.
                RadioButton item = (RadioButton) inf.inflate(R.layout.radio_but_size, rgSizes, false);
                item.setText(desc);
                item.setId(i);
                rgSizes.addView(item);

            }

        } else {
            // This branch shows the empty-sizes label; the other branch hides it.
            tvEmptySize.setVisibility(View.VISIBLE);
        }
    }

    public void clearData() {
        for (int i = 0; i < rgSizes.getChildCount(); ) {
            rgSizes.removeViewAt(i);
        }
    }
}
