/*
 * Comment row view that inflates the shared comment layout into itself, binds its author image,
 * name, date, text, answer-count and answer-link views, and fills them through setters or XML
 * attributes. Touch and key events go to one stored listener: any touch that ends inside the row,
 * or a released center or enter key, calls it with the row itself, and normal dispatch then
 * continues. The isAnswer flag decides whether the two answer views are shown. The isExpand flag
 * decides the colour of the answer count. showAnswer writes a reply count with the Russian plural
 * form that fits the number.
 */
package ru.taltalio.altair.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltalio.altair.R;

public class ProductItemComment extends LinearLayout {
    private ImageView imageAuthor;
    private TextView nameAuthor;
    private TextView commentDate;
    private TextView commentText;
    private TextView commentAnswers;
    /**
     * Public so owners can reach the answer link directly; the listener constructor also wires it
     * to the same listener as the row.
     */
    public TextView commentAnswer;
    private boolean isAnswer = false;
    private boolean isExpand = false;
    private View.OnClickListener listener;
    /**
     * Id that the owner sets after construction; a click listener reads it from the view passed to
     * onClick to tell which comment was tapped.
     */
    public int mId;

    public ProductItemComment(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here, and the same holds for the other constructors.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.pi_shop_comment, this, true);
        setUpViews();
    }

    public ProductItemComment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductItemComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.pi_shop_comment, this, true);
        setUpViews();
        setAttrs(attrs);
    }

    public ProductItemComment(Context context, View.OnClickListener listener) {
        super(context);
        LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.pi_shop_comment, this, true);
        // Unlike the one-argument constructor, this path also stores the listener and attaches it
        // to the answer link.
        setUpViews(listener);
    }

    public ImageView getImageAuthor(){
        return imageAuthor;
    }

    public String getNameAuthor() {
        return nameAuthor.getText().toString();
    }

    public String getCommentDate() {
        return commentDate.getText().toString();
    }

    public String getCommentText() {
        return commentText.getText().toString();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fires on every ACTION_UP, not only on short taps, and before children see the event, so
        // the listener runs in addition to any child's own handling; returning super's result
        // keeps children working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(listener != null){
                listener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (listener != null) {
                    listener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private void setUpViews() {
        imageAuthor = (ImageView)findViewById(R.id.imageAuthor);
        nameAuthor = (TextView)findViewById(R.id.tvCommentAuthor);
        commentDate = (TextView)findViewById(R.id.tvCommentDate);
        commentText = (TextView)findViewById(R.id.tvCommentText);
        commentAnswers = (TextView)findViewById(R.id.tvCommentAnswers);
        commentAnswer = (TextView)findViewById(R.id.tvCommentAnswer);
    }

    private void setUpViews(View.OnClickListener listener) {
        this.listener = listener;
        imageAuthor = (ImageView)findViewById(R.id.imageAuthor);
        nameAuthor = (TextView)findViewById(R.id.tvCommentAuthor);
        commentDate = (TextView)findViewById(R.id.tvCommentDate);
        commentText = (TextView)findViewById(R.id.tvCommentText);
        commentAnswers = (TextView)findViewById(R.id.tvCommentAnswers);
        commentAnswer = (TextView)findViewById(R.id.tvCommentAnswer);
        commentAnswer.setOnClickListener(listener);
    }

    private void setAttrs(AttributeSet attrs) {
        if (attrs!=null) {
            // Styleable entries are read by index: 4 image, 0 author, 1 date, 2 text, 3 answer
            // count, 5 answer flag, 6 expand flag; recycle must come after the last read.
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ProductItemComment, 0, 0);
            setImage(a.getDrawable(4));
            setAuthor(a.getString(0));
            setCommentDate(a.getString(1));
            setCommentText(a.getString(2));
            setCommentAnswers(a.getString(3));
            setAnswer(a.getBoolean(5,false));
            setExpand(a.getBoolean(6,false));
            a.recycle();
        }
    }

    public void setImage(Drawable image) {
        imageAuthor.setImageDrawable(image);
    }

    public void setAuthor(String author) {
        nameAuthor.setText(author);
    }

    public void setCommentDate(String commentDate) {
        this.commentDate.setText(commentDate);
    }

    public void setCommentText(String commentText) {
        this.commentText.setText(commentText);
    }

    public void setCommentAnswers(String commentAnswers) {
        this.commentAnswers.setText(commentAnswers);
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
        invalidateAnswer();
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        invalidateExpand();
    }

    /**
     * Expanded answer counts are drawn black, and collapsed ones use pi_blue.
     */
    private void invalidateExpand() {
        if (isExpand) {
            commentAnswers.setTextColor(getResources().getColor(R.color.black));
        }else {
            commentAnswers.setTextColor(getResources().getColor(R.color.pi_blue));
        }
    }

    private void invalidateAnswer() {
        // A reply row hides both the answer link and the answer count, so a reply shows neither.
        if (isAnswer) {
            commentAnswer.setVisibility(GONE);
            commentAnswers.setVisibility(GONE);
        }else {
            commentAnswer.setVisibility(VISIBLE);
            commentAnswers.setVisibility(VISIBLE);
        }
    }

    /**
     * Only sizes above zero change anything. The word follows Russian plurals by range: 1 gives "1
     * ответ", 2 to 4 give, for example, "3 ответа", and 5 or more give, for example, "7 ответов".
     * isAnswer is set directly without invalidateAnswer, so only the count view's visibility
     * changes here and the answer link keeps its state.
     */
    public void showAnswer(int size) {
        if (size > 0) {
            isAnswer = true;
            String answer;
            if (size >= 5) {
                answer = size+" ответов";
            } else if (size == 1){
                answer = size+" ответ";
            } else {
                answer = size +" ответа";
            }
            commentAnswers.setText(answer);
            commentAnswers.setVisibility(View.VISIBLE);
        }
    }
}
