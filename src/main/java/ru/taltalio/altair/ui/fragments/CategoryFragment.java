/*
 * Lists the categories that CategoryLoader returns for one category id in a grid, optionally under
 * a shop header, and lets the user narrow the list to one centre. The arguments give the category
 * id and title. onCreateView wires the views and a LoadmoreController that watches the CacheData
 * list keyed by mLoaderId, and onViewCreated starts the loader, whose ResultData reaches
 * onLoadFinished and fills CategoryAdapter. The chosen centre lives in the static TC.tc, which
 * other screens share: the filter dialog sets it through onActivityResult and the disable button
 * clears it. Each change resets the adapter and restarts the loader, so a new loader reads the
 * current TC.tc and login. Tapping a cell hands its Category to the host activity, which must
 * implement ICategoryListener.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.ui.activities.AllAddresActivity;
import ru.taltalio.altair.ui.activities.BaseActionBarActivity;
import ru.taltalio.altair.ui.adapters.CategoryAdapter;
import ru.taltalio.altair.ui.adapters.TopCategoryAdapter;
import ru.taltalio.altair.ui.fragments.filters.CheckListDialogFragment;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.helpers.LoadmoreController;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.CategoryLoader;
import ru.taltalio.altair.ui.utils.Constants;

public class CategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResultData>,
        LoadmoreController.OnLoadMoreListener {

    public static final String TAG = CategoryFragment.class.getSimpleName();

    /**
     * Argument keys read back in onCreateView; the shop header uses further keys (isMagaz,
     * magaz_title, login, addresses) that getInstance does not set.
     */
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";

    /**
     * Host activity, cast in onAttach; receives the Category of a tapped cell.
     */
    private ICategoryListener mICategoryListener;

    private GridView mListView;


    private TopCategoryAdapter mAdapterGrid;
    private CategoryAdapter mAdapter;
    /**
     * True only when the arguments carry isMagaz; then the header shows the shop title and first
     * address, and the shop login is passed to the loader.
     */
    private boolean isMagaz = false;
    private LinearLayout mBoxMagaz;

    private TextView magazinTitle;
    private TextView more;
    private TextView magazinLocation;

    private String magaz_title = "";
    /**
     * Passed to every CategoryLoader; set to an empty string when no shop header is shown.
     */
    private String login;
    /**
     * Raw JSON array text of the shop's addresses, forwarded unchanged to AllAddresActivity under
     * the extra "addr".
     */
    private String addresses;
    /**
     * Number of addresses after the first, set by convertAdress; it keeps its previous value (0 on
     * a new fragment) when the JSON cannot be read.
     */
    private int countMore;

    private int categoryId;

    private LinearLayout mBoxFilterTC;
    private Button mBtnTC;
    private Button mBtnDisabeFilterTC;
    private TextView mTextFilterTC;
    private RelativeLayout mBoxFilterTCApplyed;

    private String titleParentCategory;
    private LoadmoreController mLoadmoreController;

    private int mLoaderId;

    /**
     * Builds the fragment with only the category id and title; the action bar shows the title when
     * it is not empty.
     */
    public static CategoryFragment getInstance(int categoryId, String titleParentCategory) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putString(EXTRA_CATEGORY_TITLE, titleParentCategory);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one openFilterSettings gives the filter dialog via
        // setTargetFragment. Data reloads only when the dialog reports RESULT_OK, with the ticked
        // centre of filter 2 as TC.tc (looked up by tc_id, as MainActivity.handleIntent does).
        if (requestCode == Constants.REQUEST_FILTER_TC_ID && resultCode == Activity.RESULT_OK) {
            // Reads the parameter the dialog reports under "position" (0 if absent) and walks its
            // values; every checked value overwrites TC.tc, so with several ticked the last one in
            // list order wins, and with none ticked TC.tc keeps its previous centre.
            for (Object value : FilterHelper.getInstance().getFilter(2).getParameters().get(data.getIntExtra("position", 0)).getValues()) {
                if (((CheckboxValue) value).isChecked()) {
                    TC.tc = new Select().from(TC.class).where("tc_id = ?", ((CheckboxValue) value).getId()).executeSingle();
                }
            }
            // Reset comes before the restart so the grid empties and the new loader built in
            // onCreateLoader reads the updated TC.tc.
            reloadData();
            updateFilterTCView();
        }
    }

    /**
     * Empties the cache and gives the grid a new adapter, then starts a fresh load.
     */
    private void reloadData() {
        reset();
        restartLoader();
    }

    /**
     * Syncs the filter row with the static TC.tc: with a centre, the applied row shows its title
     * and the choose button hides; without one, the whole filter box (the same box_filter view
     * that onCreateView looks up) is hidden.
     */
    private void updateFilterTCView() {
        if (TC.tc != null) {
            mBoxFilterTCApplyed.setVisibility(View.VISIBLE);
            mBtnTC.setVisibility(View.GONE);
            mTextFilterTC.setText(TC.tc.getTitle());
            mBoxFilterTC.setVisibility(View.VISIBLE);
        } else {
            mBoxFilterTC.setVisibility(View.GONE);
            mBoxFilterTCApplyed.setVisibility(View.VISIBLE);
            mBtnTC.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with a clearer message when the host activity does not implement
        // ICategoryListener.
        try {
            mICategoryListener = ((ICategoryListener) activity);
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity MainActivity must implement " + ICategoryListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + savedInstanceState);
        // The cache key for CacheData and the loader id.
        mLoaderId = Constants.LOADER_CATEGORY_ID;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        Bundle bundle = getArguments();
        // Bundle.getBoolean gives false when the key is missing, as it is for fragments made only
        // through getInstance.
        isMagaz = bundle.getBoolean("isMagaz");

        categoryId = getArguments().getInt(EXTRA_CATEGORY_ID);
        titleParentCategory = getArguments().getString(EXTRA_CATEGORY_TITLE);

        if (!TextUtils.isEmpty(titleParentCategory) && getActivity() != null) {
            (((AppCompatActivity) getActivity())).getSupportActionBar().setTitle(titleParentCategory);
        }


        mListView = ((GridView) v.findViewById(R.id.list_view));

        // The controller observes the same CacheData list that restartLoader and reset clear, and
        // calls back repeatRequest or loadNext on this fragment.
        mLoadmoreController = new LoadmoreController();
        mLoadmoreController.initCenterView(v);
        mLoadmoreController.setListView(mListView);
        mLoadmoreController.setOnLoadMoreListener(this);
        mLoadmoreController.setObserableList(CacheData.getInstance().get(mLoaderId));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the mAdapter field at click time, so after reset replaces the adapter, a
                // click maps to the new one.
                Category category = (Category) mAdapter.getItem(position);
                mICategoryListener.onSelectCategory(category);
            }
        });

        View.inflate(getActivity(), R.layout.header_item_category, null);

        mAdapter = new CategoryAdapter(getActivity(), categoryId);
        mListView.setAdapter(mAdapter);


        mBoxMagaz = ((LinearLayout) v.findViewById(R.id.box_header));
        magazinTitle = ((TextView) v.findViewById(R.id.magazin_title));
        magazinLocation = ((TextView) v.findViewById(R.id.magazin_location));
        more = ((TextView) v.findViewById(R.id.more));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AllAddresActivity.class);
                // Passes the full address JSON so the next screen can list every shop address.
                intent.putExtra("addr", addresses);
                startActivity(intent);

            }
        });

        more.setPaintFlags(more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        mBtnTC = ((Button) v.findViewById(R.id.btn_filter_by_tc));
        mBtnDisabeFilterTC = ((Button) v.findViewById(R.id.btn_disable_filter_by_tc));
        mBoxFilterTC = ((LinearLayout) v.findViewById(R.id.box_filter));
        mBoxFilterTCApplyed = (RelativeLayout) v.findViewById(R.id.box_filter_by_tc_applyed);
        mTextFilterTC = ((TextView) v.findViewById(R.id.text_filter_by_tc));
        View boxFilterTC = v.findViewById(R.id.box_filter);

        if (isMagaz) {
            mBoxMagaz.setVisibility(View.VISIBLE);

            magaz_title = bundle.getString("magaz_title");
            login = bundle.getString("login");
            addresses = bundle.getString("addresses");
            // convertAdress also sets countMore, so it has to run before the link below is set up;
            // three addresses give "1. <first address>" here and countMore 2, shown as "...ещё 2
            // магазинов", while one address gives 0 and the link is hidden.
            String addressText = convertAdress(addresses);
            magazinLocation.setText(addressText);

            magazinTitle.setText(magaz_title);

            if (countMore == 0) {
                more.setVisibility(View.GONE);
            }
            more.setText("...ещё " + countMore + " магазинов");


        } else {
            mBoxMagaz.setVisibility(View.GONE);
            magaz_title = "";
            login = "";
            addresses = "";
        }


        // Sets the filter state when the view is built; onResume then calls updateFilterTCView,
        // which also decides which buttons inside the box are visible.
        if (boxFilterTC != null && TC.tc != null) {
            boxFilterTC.setVisibility(View.VISIBLE);
            mTextFilterTC.setText("" + TC.tc.getTitle());

        } else {
            boxFilterTC.setVisibility(View.GONE);


        }

        mBtnTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter 2 is the centre filter handled by openFilterSettings; the choice comes
                // back through onActivityResult.
                openFilterSettings(2);
            }
        });

        mBtnDisabeFilterTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoxFilterTCApplyed.setVisibility(View.GONE);
                mBtnTC.setVisibility(View.GONE);
                // Clears the shared centre so the reload below builds a loader without it;
                // updateFilterTCView then hides the filter box.
                TC.tc = null;
                reloadData();
                updateFilterTCView();
            }
        });


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load; restartLoader, unlike initLoader, always builds a new
        // CategoryLoader with the current categoryId, TC.tc and login, which onCreateView has
        // already set, and forceLoad starts it at once.
        mLoadmoreController.forceLoad();
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // clear() drops the items already in the menu, so only the category menu shows.
        menu.clear();
        inflater.inflate(R.menu.category, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.action_search:
                if (getActivity() instanceof BaseActionBarActivity) {
                    ((BaseActionBarActivity) getActivity()).startSearch();
                }
                break;

            default:
                break;
        }
        // Every item, including the ones handled above, is also passed to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // TC.tc is static and may change while this fragment is in the background, so the filter
        // row is refreshed on every resume.
        updateFilterTCView();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader");
        // The centre and login are captured when the loader is created; a later change of TC.tc
        // takes effect only after restartLoader.
        return new CategoryLoader(getActivity(), categoryId, TC.tc, login);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        Log.d(TAG, "onLoadFinished " + CacheData.getInstance().get(mLoaderId).size());
        // Tells the controller the request has ended before the result is checked, so this also
        // happens on errors.
        mLoadmoreController.onLoadFinished(true);

        // The list is used only when isError reports no error. When the adapter already holds as
        // many items as arrived, or the list is not empty, next is set to false. A non-empty list
        // replaces the adapter contents, so 12 items arriving replace whatever was shown.
        if (!mLoadmoreController.isError(data.getErrorResult())) {
            List<Category> list = (List<Category>) data.getResult();
            if (mAdapter.getCount() == list.size()) {
                mLoadmoreController.setNext(false);
            }
            if (!mLoadmoreController.isEmpty(list)) {
                mLoadmoreController.setNext(false);
                mAdapter.setData(list);
            }

        }


    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
        // Drops the controller's state and the adapter's items when the loader goes away.
        mLoadmoreController.onLoaderReset();
        mAdapter.clear();
    }

    @Override
    public void repeatRequest() {
        // Both retry and next page restart the whole load with an emptied cache, so the loader
        // returns the full list again.
        restartLoader();
    }

    @Override
    public void loadNext() {
        restartLoader();
    }

    public interface ICategoryListener {
        public void onSelectCategory(Category category);
    }

    // Formats only the first address; the number of remaining ones is stored in countMore
    public String convertAdress(String addressJson) {
        // On a JSON error the text built so far is returned, so a first entry without "phones"
        // still yields "1. <address>" and a line break.
        String res = "";

        try {
            JSONArray arr = new JSONArray(addressJson);
            // Runs only for i = 0; an empty array throws JSONException at arr.get(0), which is
            // caught and leaves countMore unchanged.
            for (int i = 0; i < 1; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                res = res + (i + 1) + ". ";
                res = res + obj.getString("address");
                res = res + "\n";
                String phone = obj.getString("phones");

                // Phones given as the text "null" or as an empty string are skipped; otherwise
                // brackets and double quotes are stripped (String.replace removes every
                // occurrence), so ["111","222"] becomes 111,222.
                if (phone != null && !phone.equals("null") && !phone.equals("")) {
                    String editPhone1;
                    String editPhone2;
                    String editPhone3;
                    if (phone.contains("[")) {
                        editPhone1 = phone.replace("[", "");
                    } else {
                        editPhone1 = phone;
                    }
                    if (phone.contains("]")) {
                        editPhone2 = editPhone1.replace("]", "");
                    } else {
                        editPhone2 = editPhone1;
                    }
                    editPhone3 = editPhone2.replaceAll("\"", "");
                    res = res + "тел. " + editPhone3;
                }
            }
            if (arr.length() >= 1) {
                countMore = arr.length() - 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Needs mListView, so it works only after onCreateView; the fresh adapter stays empty until
     * onLoadFinished fills it.
     */
    public void reset() {
        CacheData.getInstance().get(mLoaderId).clear();
        mAdapter = new CategoryAdapter(getActivity(), categoryId);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();


    }

    public void restartLoader() {
        // The controller is told a load is starting, then the cache is emptied, then a new loader
        // starts whose result arrives in onLoadFinished.
        mLoadmoreController.forceLoad();
        CacheData.getInstance().get(mLoaderId).clear();
        getActivity().getSupportLoaderManager().restartLoader(mLoaderId, null, this).forceLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy ");
    }

    private void openFilterSettings(int filterId) {
        // Only filter 2 is handled: TC.initFilter runs with TC.load() before the first parameter
        // of filter 2 goes into the dialog's arguments. The dialog cannot be cancelled, and
        // setTargetFragment routes its result to onActivityResult under REQUEST_FILTER_TC_ID.
        if (filterId == 2) {
            TC.initFilter(getActivity(), TC.load());
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", FilterHelper.getInstance().getFilter(2).getParameters().get(0));
            bundle.putBoolean("isApplyCount", true);
            bundle.putInt("type_filter", 2);
            bundle.putInt("parameter_pos", 0);

            DialogFragment dialogFragment = CheckListDialogFragment.getInstance(bundle);
            dialogFragment.setCancelable(false);
            dialogFragment.setTargetFragment(this, Constants.REQUEST_FILTER_TC_ID);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "tc");
        }
    }


}
