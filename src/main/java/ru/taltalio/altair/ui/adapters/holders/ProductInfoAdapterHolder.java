/*
 * Keeps a product row's views as public fields for an adapter: back and front roots, several
 * texts, an icon with its frame and progress bar, and three buttons.
 */
package ru.taltalio.altair.ui.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.taltalio.altair.ui.adapters.GeneralAdapter;

public class ProductInfoAdapterHolder extends GeneralAdapter.ViewHolder {
    public LinearLayout root_back;
    public TextView title, shop, price_info, rating, count_reviews, distance, size, count_offers;
    public View root_front;
    public ImageView icon;
    public FrameLayout layoutIcon;
    public ProgressBar progressIcon;
    public Button btn_open_sliding, btn_like, btn_share;
    public View root;
    public TextView txt_like;

    /**
     * Explicit no-argument constructor; it sets no fields.
     */
    public ProductInfoAdapterHolder() {
    }
}
