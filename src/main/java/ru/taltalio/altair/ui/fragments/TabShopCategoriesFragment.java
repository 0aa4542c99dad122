/*
 * Shows one level of a shop's category tree in a list with a header. Picking a category that is
 * not root opens another instance of this fragment for it, and picking a root category opens
 * TabShopCategoryProductsInfo. In both cases the host's onReplaceFragment does the replacing. The
 * login, categoryId and titleParent arrive in the arguments, are put into a loader Bundle in
 * onActivityCreated, and onCreateLoader builds CategoryLoaderTabShop from that Bundle. The host
 * activity must implement ICategoryLoader and is also cast to ShopInfoActivity and
 * BaseActionBarActivity, so it has to be all three.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category1;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.adapters.ShopCategoriesAdapter;
import ru.taltalio.altair.ui.loaders.CategoryLoaderTabShop;

public class TabShopCategoriesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData> {

    ListView listCategories;
    ShopCategoriesAdapter adapter;
    TextView title;
    LinearLayout dummyHeader;

    private FrameLayout mCover;
    private RelativeLayout mContent;
    ICategoryLoader iCategoryLoader;

    /**
     * Filled from the arguments in onCreate; without arguments login and titleParent stay null and
     * categoryId stays 0.
     */
    String login;
    int categoryId;
    String titleParent;
    /**
     * Rebuilt on every successful load; the item click listener indexes into it.
     */
    ArrayList<Category1> categories;

    /**
     * Expects a Bundle with "login", "categoryId" and "titleParent", the keys onCreate reads.
     */
    public static TabShopCategoriesFragment getInstance(Bundle args) {
        TabShopCategoriesFragment fragment = new TabShopCategoriesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public interface ICategoryLoader {
        void onCategoryLoaded(Category1 category);
        void onReplaceFragment(Fragment fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement ICategoryLoader throws here, before any click can
            // call onReplaceFragment.
            this.iCategoryLoader = (ICategoryLoader) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + ICategoryLoader.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            login = bundle.getString("login");
            titleParent = bundle.getString("titleParent");
            categoryId = bundle.getInt("categoryId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listCategories = (ListView) inflater.inflate(R.layout.fragment_tab_shop_categories, container, false);

        LinearLayout listHeader = (LinearLayout) inflater.inflate(R.layout.pi_shop_categories, null);
        dummyHeader = (LinearLayout) listHeader.findViewById(R.id.layoutDummyHeader);
        title = (TextView) listHeader.findViewById(R.id.title);

        // Passing false for isSelectable makes the header not clickable; it still takes list
        // position 0.
        listCategories.addHeaderView(listHeader, null, false);

        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header holds position 0, so the list position minus 1 is the index into
                // categories.
                Category1 category = categories.get(position - 1);

                // isRoot decides what opens: a category that is not root opens another list of
                // categories, a root one opens its products; both receive the same three
                // arguments.
                if(!category.isRoot) {
                    Bundle bundle = new Bundle();
                    bundle.putString("login", login);
                    bundle.putInt("categoryId", category.id);
                    bundle.putString("titleParent", category.title);
                    TabShopCategoriesFragment tabShopCategoriesFragment = TabShopCategoriesFragment.getInstance(bundle);
                    iCategoryLoader.onReplaceFragment(tabShopCategoriesFragment);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("login", login);
                    bundle.putInt("categoryId", category.id);
                    bundle.putString("titleParent", category.title);
                    TabShopCategoryProductsInfo tabShopCategoryProductsInfo = TabShopCategoryProductsInfo.getInstance(bundle);
                    iCategoryLoader.onReplaceFragment(tabShopCategoryProductsInfo);
                }
            }
        });

        return listCategories;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setScrollableCallback();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("login", login);
        bundle.putInt("categoryId", categoryId);
        bundle.putString("titleParent", titleParent);
        // restartLoader with the fixed id 1 replaces any loader left by the previous fragment in
        // the chain, so each instance loads its own categoryId; forceLoad starts it at once.
        getActivity().getSupportLoaderManager().restartLoader(1, bundle, this).forceLoad();

        ((BaseActionBarActivity) getActivity()).getSupportActionBar().setTitle(titleParent);
    }

    public void setScrollableCallback() {
        // Scroll events go to the fragment tagged "ShopInfoFragment" when it implements the
        // observable-scroll callbacks; the list itself must be an ObservableListView for the cast
        // to succeed.
        Fragment fragment = ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");

        if(fragment instanceof ObservableScrollViewCallbacks)
            ((ObservableListView) listCategories).setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
    }

    /**
     * This override and the other lifecycle overrides below only call super and keep no state of
     * their own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // Reads categoryId and login from the Bundle passed to restartLoader, not from the fields,
        // so the loader gets whatever onActivityCreated put in.
        return new CategoryLoaderTabShop(getActivity(), args.getInt("categoryId"), args.getString("login"));
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // An error result leaves the list and header unchanged.
        if(data.errorResult == null) {
            JSONObject response = (JSONObject) data.getResult();

            categories = new ArrayList<>();
            try {
                JSONObject result = response.getJSONObject("result");
                JSONArray jsonArray = result.getJSONArray("categories");

                // getJSONArray throws instead of returning null when the key is missing, so a
                // missing "categories" ends up in the catch block.
                if(jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject category = jsonArray.getJSONObject(i);
                        categories.add(Category1.createCategoryModel(category));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The header's spacer is resized to the height held in ShopInfoFragment.height before
            // the adapter is attached.
            ViewGroup.LayoutParams lp = dummyHeader.getLayoutParams();
            lp.height = ShopInfoFragment.height;
            dummyHeader.setLayoutParams(lp);

            adapter = ShopCategoriesAdapter.createRubricsListAdapter(categories, getActivity());
            title.setText(titleParent);
            listCategories.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }
}
