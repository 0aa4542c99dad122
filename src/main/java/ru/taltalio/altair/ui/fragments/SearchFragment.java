/*
 * Runs a product search typed into a field in the action bar and shows the results as a paged
 * list. onCreateView installs a custom action-bar view, and onViewCreated finds that view's text
 * field and clear button through the activity and wires them up. The keyboard's search action
 * clears earlier results, resets to page 0 and restarts a SearchProductsInfoLoader with the word
 * and the chosen city. Results are read from the CacheData list under mLoaderId, which
 * LoadmoreController also watches for paging. The instance is retained across configuration
 * changes, and destroying its view closes search mode in the host activity.
 */
package ru.taltalio.altair.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.net.gson.ProductInfoSearchResult;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.adapters.SearchProductInfoAdapter;
import ru.taltalio.altair.ui.fragments.product.ProductActivty;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.SearchProductsInfoLoader;
import ru.taltalio.altair.ui.utils.Constants;

/**
 * Экран поиска с полем ввода в action bar и кнопкой очистки
 */
public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData>,
        SearchProductInfoAdapter.OnProductInfoListener, LoadmoreController.OnLoadMoreListener {

    public static final String TAG = SearchFragment.class.getSimpleName();
    private ListView mListView; // список результатов
    private EditText mEtSearch;
    private Button mBtnClear;
    private int mLoaderId; // идентификатор загрузчика
    private LoadmoreController mLoadmoreController; // контроллер загрузки данных
    private View mFooterView;
    private SearchProductInfoAdapter mAdapter;
    private String mSearchWord;

    /**
     * Creates the fragment with the given arguments attached.
     */
    public static Fragment getInstance(Bundle args){
        Fragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes; onCreateView passes the shown results on to
        // an adapter for the current activity.
        setRetainInstance(true);
        // Joining the options menu is what lets onPrepareOptionsMenu clear it.
        setHasOptionsMenu(true);
        mLoaderId = Constants.LOADER_SEARCH;
        // onCreateView replaces this adapter and uses it only for its count. Because a retained
        // instance runs onCreate once, a rebuilt view still finds the previous count here.
        mAdapter =  new SearchProductInfoAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        // The custom view takes over the action bar; its widgets are looked up in onViewCreated.
        final ActionBar abar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        abar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        abar.setCustomView(R.layout.search_view);//add the custom view

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mListView = (ListView) v.findViewById(R.id.list_view);


        mLoadmoreController = new LoadmoreController();
        // The controller also uses a center view from the fragment layout.
        mLoadmoreController.initCenterView(v);

        mFooterView = inflater.inflate(R.layout.footer, null);
        mListView.addFooterView(mFooterView, null, false);

        // The adapter is built with the current activity; results already shown are carried over.
        int shownCount = mAdapter.getCount();
        mAdapter = new SearchProductInfoAdapter(getActivity());
        // On first creation the count is 0 and nothing is copied. After a rebuild, the new adapter
        // is refilled from the cached list.
        if (shownCount > 0)
            mAdapter.setData(CacheData.getInstance().get(mLoaderId));

        mListView.setAdapter(mAdapter);

        mLoadmoreController.initFooterView(mFooterView);
        mLoadmoreController.setListView(mListView);
        mLoadmoreController.setOnLoadMoreListener(this);
        // On recreation the view is rebuilt over existing data, so the controller is told this is
        // not the first load.
        if(savedInstanceState!=null)
            mLoadmoreController.setFirstLoad(false);

        // Resets the page to 0 each time the view is built and binds the controller to the cached
        // list.
        setupLoadmore();
        mAdapter.setOnProductInfoListener(this);

        Log.d("savedInstanceState", "savedInstanceState2 " + savedInstanceState);

        return v;
    }

    @Override
    public void loadNext() {
        Log.d("savedInstanceState", "savedInstanceState2 " +"loadNext");
        restartLoader();
    }

    /**
     * первоначальная настройка кэша для загрузки page
     */
    public void setupLoadmore() {
        mLoadmoreController.setPage(0);
        mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // Both widgets belong to the action-bar custom view, not the fragment layout, so they are
         // found through the activity after onCreateView has set that view.
         mBtnClear = (Button) getActivity().findViewById(R.id.btn_delete);
         mEtSearch = (EditText) getActivity().findViewById(R.id.et_search);

        mBtnClear.setVisibility(View.INVISIBLE);

        // запрос фокуса
        mEtSearch.requestFocus();
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s != null) {
                    if (s.length() > 0) {
                        mBtnClear.setVisibility(View.VISIBLE);
                    } else {
                        mBtnClear.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; any other editor action is left to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field hides the button through the watcher, but the shown results
                // stay.
                mEtSearch.setText("");
            }
        });
    }

    /**
     * The order matters: the page is reset to 0 and the word is read before restartLoader, because
     * onCreateLoader reads both.
     */
    private void performSearch(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        clearPrevioslyResult();
        setupLoadmore();
        mSearchWord = mEtSearch.getEditableText().toString();
        CacheData.getInstance().get(mLoaderId).clear();
       restartLoader();
    }

    public void clearPrevioslyResult(){
        CacheData.getInstance().get(mLoaderId).clear();
        mAdapter.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes all menu items while this fragment is shown.
        menu.clear();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // When no city is chosen, a CityMy with id 1 is used.
        CityMy city = null;
        /**
         * если город не выбран, используется город с sid 1
         */
        if(MainApplication.getSettings().getCity() == null){
            city = new CityMy();
            city.setCityId(1);
            Log.d("cityId", "cityId2 " + city);
        }else{
            city = MainApplication.getSettings().getCity();
            Log.d("cityId", "cityId3 " + city);

        }

        // The word comes from the mSearchWord field, not from the "msg" entry of args.
        return new SearchProductsInfoLoader(getActivity(), mLoaderId, mLoadmoreController.getPage(),
                mSearchWord, city.getCityId());
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // Logs how many rows the cached list holds.
        Log.d(TAG, "onLoadFinished " + CacheData.getInstance().get(mLoaderId).size());

        mLoadmoreController.onLoadFinished(true);
        List<ProductInfo> productInfoList = CacheData.getInstance().get(mLoaderId);
        /**
         * если новых записей не пришло, подгрузка прекращается
         */
        if (mAdapter.getCount() == productInfoList.size()) {
            // As in the price list, 20 shown and 20 cached means nothing new arrived. This false
            // is overwritten by has_next whenever there is no error and the list is not empty.
            mLoadmoreController.setNext(false);
        }

        // Only an error-free, non-empty result updates paging and the adapter.
        if(!mLoadmoreController.isError(data.getErrorResult()) && !mLoadmoreController.isEmpty(productInfoList)) {

            // установка требуется ли подгрузка следующего списка
            mLoadmoreController.setNext(((ProductInfoSearchResult) data.getResult()).isHas_next());

            // Once the server reports no next page, the footer is hidden.
            if (!mLoadmoreController.isNext())
                mLoadmoreController.hideFooterView();

            mAdapter.setData(productInfoList);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        mLoadmoreController.onLoaderReset();
        mAdapter.clear();

    }

    /**
     * перегрузка загрузчика
     */
    public void restartLoader() {

        Bundle bundle = new Bundle();
        // The word is also put into the loader args under "msg", although onCreateLoader reads the
        // field.
        bundle.putString("msg", mSearchWord);

        mLoadmoreController.forceLoad();

        // The first search creates the loader; later searches restart it, so a loader with the new
        // word and page is built.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(mLoaderId);
        if (loader == null) {
            loader = getActivity().getSupportLoaderManager().initLoader(mLoaderId, bundle, this);
            loader.forceLoad();
        }else {
            getActivity().getSupportLoaderManager().restartLoader(mLoaderId, bundle, this).forceLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // MainActivity is checked before BaseActionBarActivity, so it gets its own closeSearchMode
        // call.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).closeSearchMode();
        }else if(getActivity() instanceof BaseActionBarActivity){
            ((BaseActionBarActivity)getActivity()).closeSearchMode();
        }
    }

    @Override
    public void onSelectProductInfo(ProductInfo productInfo) {
        // Opens the product screen. Concatenating with "" turns the title into a String and gives
        // "null" when the title is null.
        Intent intent = new Intent(getActivity(), ProductActivty.class);
        intent.putExtra("productInfo", productInfo);
        intent.putExtra("category_title", ""+productInfo.getTitle());
        startActivity(intent);
    }

    @Override
    public void repeatRequest() {
        // Retrying repeats the same request through restartLoader.
        restartLoader();
    }
}
