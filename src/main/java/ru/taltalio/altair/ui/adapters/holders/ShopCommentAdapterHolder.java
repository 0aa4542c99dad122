/*
 * Keeps a shop comment row's author, comment, date and rating as text, plus a rating bar, in
 * public fields.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.widget.RatingBar;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class ShopCommentAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView name_of_author;
    public TextView comment;
    public TextView date;
    public TextView tv_rating;
    public RatingBar ratingBar;
}
