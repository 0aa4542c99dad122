/*
 * Shows one level of a shop's category tree as a list and opens the next level when an item is
 * tapped. onCreate reads the login, parent title and category id that newInstance put into the
 * arguments. onActivityCreated sets the host's title and calls loadData, which shows the host's
 * progress and restarts loader 1. The CategoryLoaderTabShop result arrives in onLoadFinished,
 * where the "result.categories" array is parsed into Category1 models and bound to the list. A tap
 * asks the host to add either a new instance of this fragment for the child category, or a
 * TabShopCategoryProductFragment when the category is flagged isRoot.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import ru.taltalio.altair.ui.adapters.ShopCategoriesAdapter;
import ru.taltalio.altair.ui.loaders.CategoryLoaderTabShop;

public class TabShopCategoriesFragment1 extends Fragment
        implements LoaderManager.LoaderCallbacks<ResultData>
{
    private String login;
    private String titleParent;
    /**
     * Values above zero make the host show titleParent as its title; zero, including the default
     * when no arguments were given, shows the current shop's title instead.
     */
    private int categoryId;
    private ObservableListView list;
    private TextView title;
    private LinearLayout header;
    /**
     * A new list replaces this one on each successful load, and the item click handler indexes
     * into it.
     */
    private ArrayList<Category1> categories;
    private ShopCategoriesAdapter adapter;
    private ProgressBar progress;

    private ITabShopCategoriesFragment1 iTabShopCategoriesFragment1;


    /**
     * The keys must match the ones onCreate reads; the framework keeps the arguments bundle when
     * it recreates the fragment.
     */
    public static TabShopCategoriesFragment1 newInstance(String login, String title, int categoryId)
    {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("titleParent", title);
        args.putInt("categoryId", categoryId);

        TabShopCategoriesFragment1 fragment = new TabShopCategoriesFragment1();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Callbacks the host activity provides; onAttach requires the activity to implement them.
     */
    public interface ITabShopCategoriesFragment1
    {
        public void showProgress();

        public void showContent();

        public void showState(String state);

        public void setTitle(String title);

        public void setTitleCurrentShop();

        public void setHeaderToZero();

        public void addCategory(Fragment fragment);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Casting at attach time fails early, so every later call can use the interface field
            // without a null check.
            iTabShopCategoriesFragment1 = (ITabShopCategoriesFragment1) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity MainActivity must implement " + ITabShopCategoriesFragment1.class.getSimpleName() + " interface");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null strings and category id 0, which
        // takes the shop-title path.
        Bundle b = getArguments();
        if (b != null)
        {
            login = b.getString("login");
            titleParent = b.getString("titleParent");
            categoryId = b.getInt("categoryId");
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        iTabShopCategoriesFragment1.setHeaderToZero();

        // The layout's root view must be an ObservableListView for this cast to succeed.
        list = (ObservableListView) inflater.inflate(R.layout.fragment_tab_shop_categories, container, false);

        header = (LinearLayout) inflater.inflate(R.layout.header_categories, null);
        title = (TextView) header.findViewById(R.id.titleCategory);

        // The header is added as not selectable and takes adapter position 0, so clicks on it
        // produce no category and item positions are shifted by one.
        list.addHeaderView(header, null, false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //позиция 0 занята заголовком
                Category1 category = categories.get(position-1);
                // For example, a tap at position 3 picks categories[2]; a non-root category opens
                // another list one level deeper, and a root category opens its product grid.
                if(!category.isRoot)
                {
                    Fragment fragment = TabShopCategoriesFragment1.newInstance(login, category.title, category.id);
                    iTabShopCategoriesFragment1.addCategory(fragment);
                }
                else
                {
                    Fragment fragment = TabShopCategoryProductFragment.newInstance(login, category.title, category.id);
                    iTabShopCategoriesFragment1.addCategory(fragment);
                }

            }
        });

        return list;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //устанавливаем кастомному отображению интерфейс, не привязываясь к Activity
        if (getActivity() instanceof ObservableScrollViewCallbacks)
        {
            // Scroll callbacks go to the activity only when it implements them, so other hosts
            // still work.
            list.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(categoryId>0)
            iTabShopCategoriesFragment1.setTitle(titleParent);
        else
            iTabShopCategoriesFragment1.setTitleCurrentShop();

        // Loading starts here, after the activity exists, because loadData uses the activity's
        // loader manager.
        loadData();
    }


    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args)
    {
        return new CategoryLoaderTabShop(getActivity(), categoryId, login);
    }


    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data)
    {
        // A loader error is shown through the host as its message followed by its code, and the
        // list is left unchanged.
        if(data.errorResult != null)
        {
            iTabShopCategoriesFragment1.showState(data.errorResult.msg + " Код:"+data.errorResult.code);
        }
        else
        {
            JSONObject response = (JSONObject) data.getResult();
            categories = new ArrayList<Category1>();
            try
            {
                // A missing "result" or "categories" key throws a JSONException, which is caught
                // below and shown as a state message.
                JSONArray jsonArray = response.getJSONObject("result").getJSONArray("categories");
                if(jsonArray!=null)
                {
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        JSONObject category = jsonArray.getJSONObject(i);
                        categories.add(Category1.createCategoryModel(category));
                    }
                    // The adapter is rebuilt from the new list on every load, and the header text
                    // is set to the parent title.
                    adapter = ShopCategoriesAdapter.createRubricsListAdapter(categories, getActivity());
                    title.setText(titleParent);
                    list.setAdapter(adapter);
                    iTabShopCategoriesFragment1.showContent();
                    // For nested categories the title is set again after showContent.
                    if(categoryId>0)
                        iTabShopCategoriesFragment1.setTitle(titleParent);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                iTabShopCategoriesFragment1.showState(e.getMessage());
            }

        }
    }


    @Override
    public void onLoaderReset(Loader<ResultData> loader)
    {

    }


    public void loadData()
    {
        iTabShopCategoriesFragment1.showProgress();
        // restartLoader drops any earlier loader with id 1 and builds a new one through
        // onCreateLoader, so the current categoryId and login are used; forceLoad then starts it.
        getActivity().getSupportLoaderManager().restartLoader(1, null, this).forceLoad();
    }

}
