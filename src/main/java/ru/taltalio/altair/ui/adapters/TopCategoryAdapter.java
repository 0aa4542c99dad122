/*
 * Shows Category items as tiles with an icon taken from a drawable resource id and a centered
 * title, using the item_top_category2 layout through the GeneralAdapter hooks.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.ui.adapters.holders.TopCategoryAdapterHolder;

public class TopCategoryAdapter extends GeneralAdapter<Category, TopCategoryAdapterHolder> {

    public static final String TAG = TopCategoryAdapter.class.getSimpleName();
    public TopCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_top_category2;
    }

    @Override
    public void handler(int position, Category item, TopCategoryAdapterHolder holder) {
        holder.title.setText(item.getTitle());
        // getImageId must return a valid drawable resource id; otherwise getDrawable throws
        // Resources.NotFoundException.
        holder.icon.setImageDrawable(getContext().getResources().getDrawable(item.getImageId()));
        // Заголовок по центру, стрелка справа скрыта
        holder.title.setGravity(Gravity.CENTER);
        // INVISIBLE rather than GONE keeps the arrow's space reserved in the layout.
        holder.forw.setVisibility(View.INVISIBLE);
    }

    @Override
    public TopCategoryAdapterHolder getViewHolder() {
        return new TopCategoryAdapterHolder();
    }

    @Override
    public void init(View view, TopCategoryAdapterHolder holder) {
        holder.icon = (ImageView)view.findViewById(R.id.icon);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.forw = (ImageView)view.findViewById(R.id.forward);
    }
}
