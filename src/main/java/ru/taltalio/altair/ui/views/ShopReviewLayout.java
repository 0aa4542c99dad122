/*
 * Review row that inflates the same comment layout as ProductItemComment and exposes its child
 * views, plus top and bottom dividers, as public fields for the caller to fill directly. The
 * constructor casts the context to Activity, so it needs an Activity context. The id field only
 * holds a value for the caller.
 */
package ru.taltalio.altair.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltalio.altair.R;

public class ShopReviewLayout extends LinearLayout {
    public ImageView image;
    public TextView author;
    public TextView date;
    public TextView content;
    public TextView answers;
    public TextView answer;
    public ImageView topDivider;
    public ImageView bottomDivider;
    public int id;

    public ShopReviewLayout(Context context) {
        super(context);
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.pi_shop_comment, this, true);
        initView();
    }

    public void initView() {
        image = (ImageView)findViewById(R.id.imageAuthor);
        author = (TextView)findViewById(R.id.tvCommentAuthor);
        date = (TextView)findViewById(R.id.tvCommentDate);
        content = (TextView)findViewById(R.id.tvCommentText);
        answers = (TextView)findViewById(R.id.tvCommentAnswers);
        answer = (TextView)findViewById(R.id.tvCommentAnswer);
        topDivider = (ImageView)findViewById(R.id.topDivider);
        bottomDivider = (ImageView)findViewById(R.id.bottomDivider);

        // The answer count, answer link and top divider start hidden, so callers must make them
        // visible again to use them; the bottom divider keeps its layout visibility.
        answers.setVisibility(GONE);
        answer.setVisibility(GONE);
        topDivider.setVisibility(GONE);
    }
}
