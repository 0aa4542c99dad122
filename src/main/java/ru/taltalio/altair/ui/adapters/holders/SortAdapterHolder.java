/*
 * Keeps a sort option row's label, check image and root view for an adapter to update.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class SortAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView sort;
    public ImageView iv_check;
    public View root;
}
