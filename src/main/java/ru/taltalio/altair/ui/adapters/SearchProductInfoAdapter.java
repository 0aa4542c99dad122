/*
 * Shows search results as ProductInfo rows with a title, an icon, offer and review counts, a
 * rating and a starting price, and forwards a tap on a row to an OnProductInfoListener. Through
 * the GeneralAdapter hooks, init looks up the row views into a SearchProductInfoAdapterHolder and
 * handler fills them for one item. The icon is loaded asynchronously by Universal Image Loader
 * with the options returned by the base class's getOptions.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.adapters.holders.SearchProductInfoAdapterHolder;

public class SearchProductInfoAdapter extends GeneralAdapter<ProductInfo, SearchProductInfoAdapterHolder> {


    private int itemResource;


    private OnProductInfoListener mOnProductInfoListener;
    private List<View> mSwipingViews = new ArrayList<>();

    public SearchProductInfoAdapter(Context context){
        super(context);
    }

    public void setOnProductInfoListener(OnProductInfoListener mOnProductInfoListener) {
        this.mOnProductInfoListener = mOnProductInfoListener;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_product_info;
    }

    @Override
    public void handler(int position, final ProductInfo item, SearchProductInfoAdapterHolder holder) {
        final ProductInfo product = getItem(position);
        // The sliding-open button of item_product_info is hidden on every bind, so it never shows
        // in these rows.
        holder.btn_open_sliding.setVisibility(View.GONE);
        holder.title.setText(product.getTitle());
        holder.count_offers.setText(product.getCount_offers() + " предложений");
        holder.count_reviews.setText(product.getCount_reviews() + " отзывы");
        holder.rating.setText("Рейтинг: " + product.getRating());
        holder.price_info.setText("" + "от " + product.getPrice());
        holder.title.setText(product.getTitle());


        ImageLoader.getInstance().displayImage(
                item.getIcon(),
                holder.icon,
                getOptions());
        // The click listener is attached to root_front only if a listener was set before this row
        // was bound. Setting one later does not reach rows that are already bound.
        if(null != mOnProductInfoListener) {
            holder.root_front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnProductInfoListener.onSelectProductInfo(product);
                }
            });

        }
    }

    @Override
    public SearchProductInfoAdapterHolder getViewHolder() {
        return new SearchProductInfoAdapterHolder();
    }

    @Override
    public void init(View view, SearchProductInfoAdapterHolder holder) {
        holder.title = (TextView)view.findViewById(R.id.title);
        holder.icon = (ImageView)view.findViewById(R.id.icon);
        holder.count_offers = (TextView)view.findViewById(R.id.count_offers);
        holder.count_reviews = (TextView)view.findViewById(R.id.count_reviews);
        holder.rating = (TextView)view.findViewById(R.id.rating);
        holder.price_info = (TextView)view.findViewById(R.id.price_info);
        holder.btn_open_sliding = (Button)view.findViewById(R.id.btn_open_sliding);
        holder.root_front = view.findViewById(R.id.root_front);
    }

    /**
     * Callback for a tapped row. It receives the ProductInfo that was at the row's position when
     * the row was bound.
     */
    public interface OnProductInfoListener {
        void onSelectProductInfo(ProductInfo productInfo);
    }
}
