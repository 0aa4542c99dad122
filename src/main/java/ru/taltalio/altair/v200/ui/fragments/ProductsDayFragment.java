/*
 * Shows up to two featured products in a grid and opens a product screen when one of them is
 * tapped. newInstance stores both items in the fragment's argument bundle, and onCreate reads them
 * back into the products list, skipping any that are null. onCreateView binds that list to the
 * inflated GridView through a ProductTodayGridAdapter sized by the shared image constants. A tap
 * turns the tapped item's id and title into a ProductInfo and passes it to ProductItemActivity.
 */
package ru.taltalio.altair.v200.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.v200.retrofit.model.ProductToday;
import ru.taltalio.altair.v200.ui.adapters.ProductTodayGridAdapter;

public class ProductsDayFragment extends Fragment {
    ProductToday fist;
    ProductToday second;
    private GridView root;
    private ArrayList<ProductToday> products = new ArrayList<>();
    private ProductTodayGridAdapter adapter;

    /**
     * The items go into the argument bundle rather than fields because the system recreates
     * fragments with the no-argument constructor and restores only the arguments. The two keys
     * must match the ones read in onCreate.
     */
    public static ProductsDayFragment newInstance(ProductToday first, ProductToday second) {
        Bundle args = new Bundle();
        args.putParcelable("ProductTodayFirst", first);
        args.putParcelable("ProductTodaySecond", second);
        ProductsDayFragment fragment = new ProductsDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for instances built by newInstance. Null items are
        // skipped, so the list holds 0, 1 or 2 entries: for example, newInstance(a, null) produces
        // a grid with one cell.
        ProductToday p1 = getArguments().getParcelable("ProductTodayFirst");
        ProductToday p2 = getArguments().getParcelable("ProductTodaySecond");
        if (p1 != null) products.add(p1);
        if (p2 != null) products.add(p2);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (GridView) inflater.inflate(R.layout.fragment_product_today_item1, container, false);
        // When the view is recreated, for example on return from the back stack, the existing
        // adapter and its products list are reused and only the GridView is inflated again.
        if(adapter == null){
            adapter = new ProductTodayGridAdapter(getActivity(), products, Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT);
        }
        root.setAdapter(adapter);
        root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position follows the order of the products list, so the first item is at 0 and
                // the second at 1, or the second is at 0 if the first was null.
                ProductToday p = (ProductToday) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                ProductInfo productsInfo = new ProductInfo();
                productsInfo.setProduct_id(p.id);
                productsInfo.setTitle(p.title);
                intent.putExtra("productInfo", productsInfo);
                // This screen always sends category id 0 alongside the product.
                intent.putExtra("category_id", 0);
                startActivity(intent);
            }
        });
        return root;
    }
}
