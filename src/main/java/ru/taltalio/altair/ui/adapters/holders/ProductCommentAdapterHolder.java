/*
 * Keeps a comment row's author name, comment text, date and rating bar as public fields for an
 * adapter.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.widget.RatingBar;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class ProductCommentAdapterHolder extends GeneralAdapter.ViewHolder {
    public TextView name_of_author;
    public TextView comment;
    public TextView date;
    public RatingBar ratingBar;
}
