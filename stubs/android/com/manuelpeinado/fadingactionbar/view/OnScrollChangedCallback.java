// Stand-in for FadingActionBar's OnScrollChangedCallback (library can't be had), written from this
// app's callers: told the scroll position of an ObservableScrollView.
package com.manuelpeinado.fadingactionbar.view;

public interface OnScrollChangedCallback {
    /** l, t: the view's new horizontal and vertical scroll offsets in pixels. */
    void onScroll(int l, int t);
}
