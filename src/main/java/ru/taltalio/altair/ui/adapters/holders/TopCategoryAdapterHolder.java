/*
 * Keeps a row's title text and icon and forw images as public fields for reuse.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class TopCategoryAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView title;
    public ImageView icon, forw;
}
