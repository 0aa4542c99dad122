/*
 * Shows shop reviews with the author, the text, the date and the rating. Each comment starts as a
 * snippet, and a tap toggles it between snippet and full text. The expanded state lives in a
 * SparseArray keyed by list position, which handler and the click listeners it installs share.
 * That state changes only through showFullComments and showSnippetComments.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ShopComment;
import ru.taltalio.altair.ui.adapters.holders.ShopCommentAdapterHolder;

public class ShopCommentAdapter extends GeneralAdapter<ShopComment, ShopCommentAdapterHolder> {
    private static final int MAX_LENGTH_COMMENT = 100;

    /**
     * Maps position to an expanded flag. No entry means the row has not been toggled or shown yet,
     * and it counts as collapsed.
     */
    private SparseArray<Boolean> mIsFullComments = new SparseArray<>();

    public ShopCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_shop_comment;
    }

    @Override
    public void handler(final int pos, final ShopComment item, ShopCommentAdapterHolder holder) {
        final ShopComment comment = getItem(pos);
        holder.name_of_author.setText("" + comment.getAuthorName());
        holder.comment.setText("" + comment.getComment());

        final TextView tv = holder.comment;
        holder.name_of_author.setText("" + comment.getAuthorName());
        // The state is looked up by position on every bind, so a recycled view shows the stored
        // state of the row it now holds, not the state of its old row.
        if (mIsFullComments.get(pos) != null) {
            if (mIsFullComments.get(pos)) {
                showFullComments(pos, tv, comment.getComment());
            } else {
                showSnippetComments(pos, tv, comment.getComment());
            }
        } else {
            showSnippetComments(pos, tv, comment.getComment());
        }

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row with no entry yet expands it, matching the collapsed default
                // above.
                if (mIsFullComments.get(pos) != null) {
                    if (!mIsFullComments.get(pos)) {
                        showFullComments(pos, tv, comment.getComment());
                    } else {
                        showSnippetComments(pos, tv, comment.getComment());

                    }
                } else {
                    showFullComments(pos, tv, comment.getComment());
                }
            }
        });


        // Seconds are multiplied by 1000L so the millisecond product is computed as a long, since
        // an int product would overflow for current-era timestamps. The result is a numeric date
        // with the year, formatted for the device locale.
        String date = DateUtils.formatDateTime(getContext(), comment.getDate() * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE);
        holder.date.setText(date);
        holder.ratingBar.setRating(comment.getRate());
        holder.tv_rating.setText("Оценка: " + comment.getRate());


    }

    @Override
    public ShopCommentAdapterHolder getViewHolder() {
        return new ShopCommentAdapterHolder();
    }

    @Override
    public void init(View view, ShopCommentAdapterHolder holder) {
        holder.name_of_author = (TextView) view.findViewById(R.id.name_of_author);
        holder.comment = (TextView) view.findViewById(R.id.comment);
        holder.date = (TextView) view.findViewById(R.id.date);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.tv_rating = (TextView) view.findViewById(R.id.tv_rating);

    }


    private void showFullComments(int pos, TextView textView, String comment) {

        textView.setText(comment);
        mIsFullComments.put(pos, true);
    }

    /**
     * Records the collapsed state and cuts longer text to its first 100 characters plus "...". A
     * 150-character comment shows as 103 characters, while one of exactly 100 is shown whole.
     */
    private void showSnippetComments(int pos, TextView textView, String comment) {
        mIsFullComments.put(pos, false);
        String com = comment;
        if (comment.length() > MAX_LENGTH_COMMENT) {
            com = comment.substring(0, MAX_LENGTH_COMMENT) + "...";
        }
        textView.setText(com);
    }
}
