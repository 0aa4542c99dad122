/*
 * Keeps a search result row's texts, front view, icon and one button as public fields, a smaller
 * set than the product info holder.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class SearchProductInfoAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView title, price_info, rating, count_reviews, count_offers;
    public View root_front;
    public ImageView icon;
    public Button btn_open_sliding;


}
