/*
 * RecyclerView adapter for a horizontal strip of filter tabs. Each row shows a tab title, and the
 * row whose position equals currentId shows its bottom border as the selection marker.
 * setCurrentId moves the marker and rebinds the rows. The tab list is kept as the reference passed
 * in.
 */
package ru.taltalio.altair.v200.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.v200.retrofit.model.ProductTab;

public class FiltersAdapter2 extends RecyclerView.Adapter<FiltersAdapter2.ViewHolder> {

    private TwoWayView recyclerView;
    private Context context;
    private ArrayList<ProductTab> items;
    private int currentId;

    public FiltersAdapter2(Context context, TwoWayView recyclerView, ArrayList <ProductTab> items, int currentId) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = items;
        this.currentId = currentId;
    }

    @Override
    public FiltersAdapter2.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_page_filter, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.title.setText(items.get(position).title);

        // currentId is compared with the adapter position, not with a tab field, so it must be a
        // zero-based index into items; INVISIBLE rather than GONE keeps the border's space, so
        // titles do not shift when the selection moves.
        if ( position == currentId ) {
            viewHolder.borderBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Rebinds every row, because both the previously marked row and the newly marked row must
     * change.
     */
    public void setCurrentId(int currentId) {
        this.currentId = currentId;

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout borderBottom;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            borderBottom = (LinearLayout) itemView.findViewById(R.id.borderBottom);
        }
    }
}
