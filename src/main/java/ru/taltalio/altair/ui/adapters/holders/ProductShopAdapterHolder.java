/*
 * Keeps a shop row's title, distance, rating, review count and price texts plus its root view.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.view.View;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class ProductShopAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView title, distance, rating, count_reviews, price;
    public View root_item;
}
