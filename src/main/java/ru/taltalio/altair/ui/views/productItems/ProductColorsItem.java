/*
 * Fills a radio group with one colour swatch for each colour of a product, and shows or hides the
 * enclosing section to match. loadData rebuilds the group from scratch on each call, and clearData
 * empties it and hides the section. Each swatch's background is a state list built from the
 * colour's code. Each button carries its Color as its tag and its array index as its id.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Color;
import ru.taltalio.altair.db.model.ProductDetails;

public class ProductColorsItem {

    private RadioGroup rgColors;
    private Context mContext;
    private View parent;


    public ProductColorsItem(Context context, View parent) {
        rgColors = (RadioGroup) parent.findViewById(R.id.rgPiColors);
        this.parent = parent;
        mContext = context;
    }


    public void loadData(ProductDetails p) {
        try {
            // Cleared first so that repeated loads don't stack buttons left over from an earlier
            // product.
            rgColors.removeAllViews();
            if (p.getColors() != null && p.getColors().length > 0) {
                parent.setVisibility(View.VISIBLE);
                for (int i=0;i<p.getColors().length;i++) {
                    RadioButton radioButtonColor = new RadioButton(mContext);
                    // A transparent button drawable hides the radio circle, leaving the background
                    // as the whole swatch.
                    radioButtonColor.setButtonDrawable(android.R.color.transparent);
                    RadioGroup.LayoutParams params = createParam(i);
                    radioButtonColor.setLayoutParams(params);
                    Color c = p.getColors()[i];
                    StateListDrawable states = createState(c);
                    radioButtonColor.setBackgroundDrawable(states);
                    radioButtonColor.setTag(c);
                    // Ids are the array indices 0..n-1, so a checked id maps straight back to
                    // p.getColors()[id].
                    radioButtonColor.setId(i);
                    rgColors.addView(radioButtonColor);
                }
            } else {
                parent.setVisibility(View.GONE);
            }
        } catch(IllegalArgumentException er){
            parent.setVisibility(View.GONE);
        }
    }

    public void clearData() {
        rgColors.removeAllViews();
        parent.setVisibility(View.GONE);
    }

    private RadioGroup.LayoutParams createParam(int index) {
        int SIZE_RADIO = mContext.getResources().getDimensionPixelSize(R.dimen.radioBtSize);
        int MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.radioBtMargin);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(SIZE_RADIO, SIZE_RADIO);

        // The first swatch sits flush left and every later one has margins on both sides, so with
        // an 8 px margin neighbouring swatches end up 16 px apart.
        if (index != 0) {
            params.setMargins(MARGIN, 0, MARGIN, 0);
        } else {
            params.setMargins(0, 0, MARGIN, 0);
        }
        return params;
    }

    private StateListDrawable createState(Color c) {
        int colorCode = android.graphics.Color.parseColor(c.getColorcode());
        Drawable unchecked = new ColorDrawable(colorCode);
        Drawable checked = new LayerDrawable(new Drawable[]{unchecked, mContext.getResources().getDrawable(R.drawable.check)});
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so order matters: pressed-and-checked
        // shows the plain colour, checked alone adds the check overlay, and the empty set matches
        // everything and must come last.
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked}, unchecked);
        states.addState(new int[]{android.R.attr.state_checked}, checked);
        states.addState(new int[]{}, unchecked);
        return states;
    }
}
