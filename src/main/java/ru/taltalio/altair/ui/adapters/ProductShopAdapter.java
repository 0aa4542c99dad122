/*
 * Shows each ProductShop offer as a row with its price, its shop title and, when known, the
 * distance to that shop. It fills the hooks of GeneralAdapter: the row layout, a new holder, init,
 * which looks up the row's views into the holder, and handler, which writes one item into those
 * views. A tap on a row passes its ProductShop to the fragment's listener, if one was set.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.ui.adapters.holders.ProductShopAdapterHolder;
import ru.taltalio.altair.ui.fragments.PriceProductFragment;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

public class ProductShopAdapter extends GeneralAdapter<ProductShop, ProductShopAdapterHolder> {
    private PriceProductFragment.IProductShopListener productItemListener;

    public ProductShopAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_product_shop;
    }

    /**
     * Only rows bound after this call get the click listener, because handler checks the field at
     * bind time.
     */
    public void setProductItemListener(PriceProductFragment.IProductShopListener productItemListener) {
        this.productItemListener = productItemListener;
    }

    @Override
    public void handler(int position, final ProductShop item, ProductShopAdapterHolder holder) {
        final ProductShop productShop = getItem(position);
        holder.price.setText(productShop.getProduct().getPrice() + " руб.");
        holder.title.setText("" + productShop.getShop().getTitle());
        if (null != productItemListener) {
            holder.root_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productItemListener.onSelectProductShop(productShop);
                }
            });
        }
        // A distance of zero hides the line with GONE, so it takes no space. Any other value is
        // formatted by TextDisplayUtils.distanceToString and shown.
        if (productShop.getDistance() != 0) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText("Расстояние до вас " + TextDisplayUtils.distanceToString(productShop.getDistance()));
        } else {
            holder.distance.setVisibility(View.GONE);
        }
    }

    @Override
    public ProductShopAdapterHolder getViewHolder() {
        return new ProductShopAdapterHolder();
    }

    @Override
    public void init(View view, ProductShopAdapterHolder holder) {
        holder.rating = (TextView) view.findViewById(R.id.rating);
        holder.price = (TextView) view.findViewById(R.id.price_info);
        holder.count_reviews = (TextView) view.findViewById(R.id.count_reviews);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.root_item = view.findViewById(R.id.root_item);
        holder.distance = (TextView) view.findViewById(R.id.distance);
    }

}
