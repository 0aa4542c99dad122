package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.ui.adapters.holders.ProductCommentAdapterHolder;

/**
 * Comments with tap-to-toggle text. The expanded state is stored per position and survives row
 * reuse while scrolling.
 */
public class ProductCommentAdapter extends GeneralAdapter<ProductComment, ProductCommentAdapterHolder> {

    public ProductCommentAdapter(Context context) {
        super(context);
    }

    /**
     * Snippet length in characters. Longer text is cut to 100 characters plus "...", so a
     * 150-character comment shows 103 characters.
     */
    private static final int MAX_LENGTH_COMMENT = 100;

    /**
     * Whether the comment at each position is currently shown in full.
     */
    private SparseArray<Boolean> mIsFullComments = new SparseArray<>();


    @Override
    protected int getItemLayout() {
        return R.layout.item_product_comment;
    }

    @Override
    public void handler(final int position, ProductComment item, final ProductCommentAdapterHolder holder) {
        // Re-read by position; this is the same object passed in as item.
        final ProductComment comment = getItem(position);

        final int pos = position;
        final TextView tv = holder.comment;
        holder.name_of_author.setText(""+comment.getAuthor());
        // Flags are keyed by position, not by comment. After setData they apply to whichever
        // comment ends up at that position.
        if (mIsFullComments.get(pos) != null) {
            //the view has been clicked once already
            if (mIsFullComments.get(pos)) {
                //so display the full by changing the text and update the SparseArray
                showFullComments(pos, tv, comment.getContent());
            } else {
                //so display the "short" by changing the text and update the SparseArray
                showSnippetComments(pos, tv, comment.getContent());
            }
        } else {
            //not clicked yet, so show the shortened text
            showSnippetComments(pos, tv, comment.getContent());
        }
        //before the first click mIsFullComments.get(pos) returns null so when we click, the above logic will work for first case

        holder.comment.setOnClickListener(new View.OnClickListener() {
            // Replaced on every bind. It captures this row's TextView and position, so a reused
            // row toggles its current comment.
            @Override
            public void onClick(View view) {
                //the view has been clicked once already
                if (mIsFullComments.get(pos) != null) {
                    //but is it a full text or a "shortened" one
                    if (!mIsFullComments.get(pos)) {
                        //so display the full text by changing the text and update the SparseArray
                        showFullComments(pos, tv, comment.getContent());
                    } else {
                        //so display the short text by changing the text and update the SparseArray
                        showSnippetComments(pos, tv, comment.getContent());
                    }
                } else {
                    //so it is the first time we're clicking it so show the full text and update the SparseArray - that we clicked it - accordingly
                    showFullComments(pos, tv, comment.getContent());
                }
            }
        });
        // Seconds converted to milliseconds for formatDateTime, as in the events list.
        long unixTime = comment.getTime();

        String time= DateUtils.formatDateTime(getContext(), unixTime*1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        holder.date.setText(time);
        holder.ratingBar.setRating(comment.getRate());

    }

    /**
     * The state is stored together with the text so a later rebind shows the same form.
     */
    private void showFullComments(int position, TextView textView, String text) {
        textView.setText(text);
        mIsFullComments.put(position, true);
    }

    /**
     * The flag is stored before the text is set. text must be non-null. A comment of exactly 100
     * characters is shown whole, without "...".
     */
    private void showSnippetComments(int position, TextView textView, String text) {
        mIsFullComments.put(position, false);//don't show the full text
        String temp = text;
        if (text.length() > MAX_LENGTH_COMMENT) {

            temp = text.substring(0, MAX_LENGTH_COMMENT) + "...";

        }
        textView.setText(temp);
    }


    @Override
    public ProductCommentAdapterHolder getViewHolder() {
        return new ProductCommentAdapterHolder();
    }

    @Override
    public void init(View row, ProductCommentAdapterHolder holder) {
        holder.name_of_author = (TextView)row.findViewById(R.id.name_of_author);
        holder.comment = (TextView)row.findViewById(R.id.comment);
        holder.date = (TextView) row.findViewById(R.id.date);
        holder.ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
    }

}
