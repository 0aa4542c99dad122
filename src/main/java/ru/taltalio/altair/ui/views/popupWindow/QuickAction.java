/*
 * Builds a popup menu from ActionItems: each added item becomes a tappable text row with its icon
 * on the left in a vertical track, and each divider is a plain one-pixel row in the same track.
 * Rows appear in the order they are added, so items and dividers go in before show is called. A
 * tap passes the popup, the item's index and its id to the click listener, then closes the popup
 * unless the item is sticky. Every close of the window, from a tap or otherwise, reaches the
 * dismiss listener through onDismiss.
 */
package ru.taltalio.altair.ui.views.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window below an anchor view listing ActionItems one under another, optionally separated
 * by dividers. A tap reports the item's position among the items (dividers not counted) and its
 * id; a non-sticky item also closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private Context context;
    private PopupWindow window;
    private LinearLayout track;
    /**
     * Holds only action items, so the index given to getActionItem matches the pos reported on
     * click; dividers live only in track.
     */
    private List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener onActionItemClickListener;
    private OnDismissListener onDismissListener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        // The window is focusable, so it takes key events and the back key closes it.
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public void addActionItem(final ActionItem action) {
        // The index is taken before the add, so the first item reports 0 and the third reports 2,
        // whatever dividers lie between them.
        final int pos = actionItems.size();
        actionItems.add(action);

        // Twelve density-independent pixels turned into pixels: at density 2.0 this gives 24 px on
        // every side and between icon and text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView item = new TextView(context);
        item.setText(action.getTitle());
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(padding, padding, padding, padding);
        item.setCompoundDrawablePadding(padding);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dismissal below, so for a non-sticky item it still
                // sees the popup showing.
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                if (!action.isSticky()) {
                    window.dismiss();
                }
            }
        });
        track.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addDivider() {
        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        // The height is one raw pixel, not scaled by density, so the line stays hairline-thin on
        // every screen.
        track.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        onActionItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
