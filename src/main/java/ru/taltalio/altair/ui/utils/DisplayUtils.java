package ru.taltalio.altair.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.GridView;

/**
 * Screen and view size helpers.
 */
public class DisplayUtils {

    /**
     * Size of the display in pixels.
     */
    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static Drawable getDrawableFromResource(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Width of one column of the grid in pixels, as measured by the grid.
     */
    public static int getGridViewColumnWidth(GridView gridView) {
        return gridView.getColumnWidth();
    }
}
