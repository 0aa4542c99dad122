/*
 * Keeps a row's title text and icon and forw images as public fields for adapter reuse.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class CategoryAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView title;
    public ImageView icon, forw;
}
