/*
 * Binds Category items into rows of the item_top_category2 layout through GeneralAdapter's
 * inflate, init and handler cycle. The rootId given to the constructor chooses one of two row
 * styles. When rootId is nonzero, rows show only the title and hide the icon. When it is 0, rows
 * show a centered title, hide the forward arrow and pick an icon by exact title match.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.ui.adapters.holders.CategoryAdapterHolder;

public class CategoryAdapter extends GeneralAdapter<Category, CategoryAdapterHolder> {
    /**
     * Zero selects the root style in handler; the constructor always overwrites this initial
     * value.
     */
    private int rootId=1;
    @Override
    protected int getItemLayout() {
        return R.layout.item_top_category2;
    }

    public CategoryAdapter(Context context, int rootId) {
        super(context);
        this.rootId = rootId;
    }

    /**
     * rootId is fixed for the adapter's life, so every row of one adapter takes the same branch
     * here.
     */
    @Override
    public void handler(int positon,Category category, CategoryAdapterHolder holder) {
        //если это не верхние элементы
        if(rootId!=0){
            //заголовок ставим
            holder.title.setText(category.getTitle());
            //иконку скрываем
            holder.icon.setVisibility(View.GONE);
        }
        else{
            //если это корень
            //записываем заголовок
            holder.title.setText(category.getTitle());
            //ставим иконку
            if(category.getTitle().equals("Мужчинам")){
                // Matching uses String.equals on the exact title, so a title that differs in case
                // or has extra spaces gets no icon from these checks.
                holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_man));
            }
            else if(category.getTitle().equals("Женщинам")){
                holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_woman));
            }
            if(category.getTitle().equals("Детям")){
                holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_children));
            }
            if(category.getTitle().equals("Обувь")){
                holder.icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_shoes));
            }
            //убираем стрелочку
            holder.forw.setVisibility(View.INVISIBLE);
            // The arrow is made INVISIBLE rather than GONE, so it keeps its space in the layout
            // and the title's bounds stay as they were.
            holder.title.setGravity(Gravity.CENTER);
        }

    }

    @Override
    public CategoryAdapterHolder getViewHolder() {
        return new CategoryAdapterHolder();
    }

    /**
     * Called once per newly inflated row by GeneralAdapter.getView; the views found here stay in
     * the holder and are reused when the row is recycled.
     */
    @Override
    public void init(View row, CategoryAdapterHolder holder) {
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.forw = (ImageView) row.findViewById(R.id.forward);
    }
}
