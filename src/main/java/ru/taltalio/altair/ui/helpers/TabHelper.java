/*
 * Builds a tab indicator view from the tabindicator layout, with the given label and an optional
 * icon.
 */
package ru.taltalio.altair.ui.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.R;

public class TabHelper {
    public static View createTabIndicator(Context c, String text, int drawable) {

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.tabindicator, null);

        TextView tv = (TextView) v.findViewById(R.id.text);
        ImageView iv = (ImageView) v.findViewById(R.id.icon);
        tv.setText(text);

        // A resource id of zero or less means no icon, and GONE also frees the icon's space.
        if (drawable > 0)iv.setImageDrawable(c.getResources().getDrawable(drawable));
        else
            iv.setVisibility(View.GONE);

        return v;
    }
}
