/*
 * Shows the products of one category in three tabs, sorted by price, by newness and by popularity,
 * under a header that holds an optional store block, the manufacturer and parameter filter rows
 * and an offer count. When the activity is created, a FilterLoader fetches the category's filters
 * and files them by type in the FilterHelper singleton: slot 0 for manufacturer, 1 for parameters
 * and 2 for tc. The filter buttons are enabled once their filter is there. Filter screens are
 * opened with this fragment as target, using request codes that onActivityResult handles. That
 * handler marks the filter applied, updates its row and makes the visible tab's
 * ListOfProductsInfoFragment reset and reload. Scroll callbacks slide the header up by at most the
 * box view's height, and selecting a tab slides it back.
 */
package ru.taltalio.altair.ui.fragments.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.ui.activities.AllAddresActivity;
import ru.taltalio.altair.ui.activities.SummaryListOfProductInfoActivity;
import ru.taltalio.altair.ui.fragments.filters.CheckListDialogFragment;
import ru.taltalio.altair.ui.fragments.filters.ParametersFilterFragment;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.helpers.TabHelper;
import ru.taltalio.altair.ui.interfaces.IToFragmentListener;
import ru.taltalio.altair.ui.loaders.CacheData;
import ru.taltalio.altair.ui.loaders.FilterLoader;
import ru.taltalio.altair.ui.utils.Constants;

/**
 * Implements the scroll callbacks to move the header, and the tab-change listener only to log.
 * onAttach checks that the hosting activity implements IToFragmentListener, and
 * openFilterSettings(1) also casts it to SummaryListOfProductInfoActivity.
 */
public class SummaryListOfProductFragment extends Fragment implements ObservableScrollViewCallbacks, TabHost.OnTabChangeListener {

    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_CATEGORY_TITLE = "category_title";
    private static final String STATE_IS_LISTVIEW = "is_listview";
    /**
     * Prefix of the tab specs: the tab at index n is the child fragment tagged "list" + n.
     * reloadData and the filter loader use this to find the visible list.
     */
    private static final String FRAGMENT_LIST_TAG = "list";


    public static final String TAG = SummaryListOfProductFragment.class.getSimpleName();
    /**
     * Target request codes given to the manufacturer and parameter filter screens and matched in
     * onActivityResult; the tc filter uses Constants.REQUEST_FILTER_TC_ID instead.
     */
    public static final int REQUEST_FILTER_MANUFACTURER_ID = 1;
    public static final int REQUEST_FILTER_PARAMETER_ID = 2;

    private View mBtnFilterByManufacturer;
    private Button mBtnFilterByParameters;
    private RelativeLayout mBoxFilterManufacturerApplyed;
    private RelativeLayout mBoxFilterParametersApplyed;
    private TextView mTextFilterByParameters;
    private TextView mTextFilterManufacturer;
    private View mHeaderView;
    private View mBoxView;
    /**
     * Header translation at which the toolbar counts as shown, and the scroll position a list is
     * put back to. It is static, so every instance shares it, and nothing in this class changes it
     * from 0.
     */
    static int startPositionHeader = 0;
    /**
     * Header height in pixels, measured after the first layout and again after the filters load.
     * It is public and static, so it is shared by all instances and readable from other classes.
     */
    public static int height;
    private IToFragmentListener mIToFragmentListener;

    private int categoryId;
    private FragmentTabHost mTabHost;
    /**
     * Static, so shared by all instances; onCreateView restores it from saved state or sets it to
     * true for a fresh view.
     */
    public static boolean isListView = false;
    private Button mBtnManufacturer;
    private Button mBtnDisabeFilterManufacturer;
    private Button mBtnDisableFilterByParameters;
    private String titleParentCategory;

    private TextView magazinTitle, magazinLocation, mCountOffersView, more;
    private String addresses;
    private LinearLayout mBoxMagaz, mBoxFilterParameters;
    /**
     * Whether the store header block is shown; onCreateView reads it from the "isMagaz" argument.
     */
    private boolean isMagaz = false;
    private String magaz_title = "";
    private String magaz_title2 = "";
    private String login = "";
    /**
     * Number of addresses after the first one. convertAdress sets it, and the "more stores" label
     * uses it.
     */
    private int countMore;

    /**
     * Price sort direction of the first tab. It is saved in onSaveInstanceState and picks the
     * price loader and arrow icon when onCreateView rebuilds the tabs.
     */
    private boolean isPriceSortAsc = true;
    /**
     * Cleared by every onActivityResult. While false, onActivityCreated skips the filter loader
     * and enables the buttons from the filters FilterHelper already holds.
     */
    private boolean isNeedFilterLoad = true;
    /**
     * Direction the price arrow shows. It flips on each click on the already selected price tab
     * and, unlike isPriceSortAsc, is not saved.
     */
    boolean isTabPriceAsc = true;


    /**
     * Only the category id and title go into the arguments. The store fields onCreateView reads
     * therefore come back false or null, and the store header stays hidden with its strings
     * blanked.
     */
    public static SummaryListOfProductFragment getInstance(int categoryId, String titleCategory) {
        SummaryListOfProductFragment fragment = new SummaryListOfProductFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CATEGORY_ID, categoryId);
        args.putString(EXTRA_CATEGORY_TITLE, titleCategory);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");

        Log.d("filter", "onActivityResult ");
        // Set before any request code is checked, so any returned result makes the next
        // onActivityCreated reuse FilterHelper's filters instead of starting the loader again.
        isNeedFilterLoad = false;
        if (requestCode == REQUEST_FILTER_MANUFACTURER_ID && !TextUtils.isEmpty(FilterHelper.getInstance().getFilter(0).getParameters().get(0).getText())) {
            FilterHelper.getInstance().getFilter(0).setApply(true);
            updateFilterMatufacturerView();
            reloadData();
        }

        if (requestCode == REQUEST_FILTER_PARAMETER_ID) {
            // Never true, and so meant: the parameters screen replaces this fragment, whose tab
            // list reloads with the applied filter when its view comes back; a reload here as well
            // would run two loads into one cached list and show every product twice.
            if (requestCode == REQUEST_FILTER_MANUFACTURER_ID && resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(FilterHelper.getInstance().getFilter(1).getText())) {
                    Log.d("FILTER", "FILTER " + TextUtils.isEmpty(FilterHelper.getInstance().getFilter(1).getText()));
                    FilterHelper.getInstance().getFilter(1).setApply(true);
                    updateFilterParametersView();
                    reloadData();
                } else {
                    Log.d("FILTER", "FILTER " + TextUtils.isEmpty(FilterHelper.getInstance().getFilter(1).getText()));
                }

            }
        }

        // Slot 2 holds the filter whose type is "tc"; its view update only logs the applied flag.
        if (requestCode == Constants.REQUEST_FILTER_TC_ID && !TextUtils.isEmpty(FilterHelper.getInstance().getFilter(2).getParameters().get(0).getText())) {
            FilterHelper.getInstance().getFilter(2).setApply(true);
            updateFilterTCView();
            reloadData();
        }

    }

    /**
     * Reads the tc filter from slot 2 and logs whether it is applied; no view is changed, and a
     * missing filter is skipped by the null checks.
     */
    private void updateFilterTCView() {

        Filter filter = FilterHelper.getInstance().getFilter(2);
        if (filter != null)
            Log.d("filter.isApply()", "filter.isApply() " + filter.isApply());
        if (filter != null)
            if (filter.isApply()) {
            }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "---------------------------------------------------------------------------");
        Log.d(TAG, "onAttach");
        try {
            mIToFragmentListener = (IToFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + IToFragmentListener.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate bundle=" + savedInstanceState);

        // Empties the shared CacheData singleton each time the fragment is created, before any
        // tab's list starts loading.
        CacheData.getInstance().clear();
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt(EXTRA_CATEGORY_ID);
            magaz_title2 = args.getString("magaz_title");
            login = args.getString("login");
            titleParentCategory = args.getString(EXTRA_CATEGORY_TITLE);
            Log.d("category", "category.getId() SummaryListOfProductFragment = " + categoryId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView bundle=" + savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_sum_list_of_products, container, false);

        Bundle args = getArguments();
        // getArguments() is used here without a null check, so the fragment must be created with
        // arguments, as getInstance does.
        isMagaz = args.getBoolean("isMagaz");
        magaz_title = args.getString("magaz_title");
        login = args.getString("login");
        addresses = args.getString("addresses");
        categoryId = args.getInt(EXTRA_CATEGORY_ID);
        titleParentCategory = args.getString(EXTRA_CATEGORY_TITLE);

        // A restored value wins; a fresh view starts with isListView true.
        if (savedInstanceState != null) {
            isListView = savedInstanceState.getBoolean(STATE_IS_LISTVIEW);
        } else {
            isListView = true;
        }

        /* Tab */
        mTabHost = (FragmentTabHost) v.findViewById(R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // setup has to run before any addTab. It gives FragmentTabHost the child fragment manager
        // and container id it needs to build each tab's fragment. That makes the lists children of
        // this fragment, which is where reloadData looks for them.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        if (savedInstanceState != null) {
            isPriceSortAsc = savedInstanceState.getBoolean("isPriceSortAsc");
        }

        //tab 1
        Bundle bundle = new Bundle();
        // Each tab gets its own bundle with the same category and store fields plus a loader id
        // that picks the sort order. Only tab 0's loader id depends on the saved price direction.
        bundle.putInt(EXTRA_CATEGORY_ID, categoryId);
        bundle.putString("magaz_title", magaz_title);
        bundle.putString("login", login);
        bundle.putString("addresses", addresses);
        bundle.putBoolean("isMagaz", isMagaz);
        // The arrow icon must match the loader chosen. For example, a restored isPriceSortAsc of
        // false gives LOADER_LIST_OF_PRODUCTS_PRICE_DESC and the descending arrow.
        if (isPriceSortAsc) {
            bundle.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_PRICE_ASC);
            mTabHost.addTab(mTabHost.newTabSpec("list0").setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.price), R.drawable.arrows_order_by_asc)), ListOfProductsInfoFragment.class, bundle);
        } else {
            bundle.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_PRICE_DESC);
            mTabHost.addTab(mTabHost.newTabSpec("list0").setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.price), R.drawable.arrows_order_by_desc)), ListOfProductsInfoFragment.class, bundle);
        }

        //tab 2
        Bundle bundle1 = new Bundle();
        bundle1.putInt(EXTRA_CATEGORY_ID, categoryId);
        bundle1.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_NEWER);
        bundle1.putString("magaz_title", magaz_title);
        bundle1.putString("login", login);
        bundle1.putString("addresses", addresses);
        bundle1.putBoolean("isMagaz", isMagaz);
        mTabHost.addTab(mTabHost.newTabSpec("list1").setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.newer), -1)), ListOfProductsInfoFragment.class, bundle1);


        //tab 3
        Bundle bundle2 = new Bundle();
        bundle2.putInt(EXTRA_CATEGORY_ID, categoryId);
        bundle2.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_POPULARITY);
        bundle2.putString("addresses", addresses);
        bundle2.putString("magaz_title", magaz_title);
        bundle2.putString("login", login);
        bundle2.putBoolean("isMagaz", isMagaz);
        mTabHost.addTab(mTabHost.newTabSpec("list2").setIndicator(TabHelper.createTabIndicator(getActivity(), getString(R.string.popularity), -1)), ListOfProductsInfoFragment.class, bundle2);
        // Kept in a field because selectTab sets the widget's current tab directly as well as the
        // host's.
        tabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
        tabWidget.setDividerDrawable(getResources().getDrawable(R.drawable.tab_divider));
        //filter for manufacturer
        mBtnFilterByManufacturer = v.findViewById(R.id.filter_by_manufacturer);
        mBoxFilterManufacturerApplyed = (RelativeLayout) v.findViewById(R.id.box_filter_manufacturer_applyed);
        mTextFilterManufacturer = (TextView) v.findViewById(R.id.text_filter_manufacturer);
        mBtnManufacturer = (Button) v.findViewById(R.id.btn_manufacturer);
        mBtnDisabeFilterManufacturer = (Button) v.findViewById(R.id.btn_disable_filter_manufacturer);
        mBoxMagaz = (LinearLayout) v.findViewById(R.id.box_header);
        magazinTitle = (TextView) v.findViewById(R.id.magazin_title);
        magazinLocation = (TextView) v.findViewById(R.id.magazin_location);
        more = (TextView) v.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw addresses string, not the single line convertAdress built, so the
                // next screen gets every entry.
                Intent intent = new Intent(getActivity(), AllAddresActivity.class);
                intent.putExtra("addr", addresses);
                startActivity(intent);
            }
        });

        // ORs in the underline flag so the view's existing paint flags are kept.
        more.setPaintFlags(more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // In store mode, convertAdress sets countMore, and it must run before the "more" label is
        // set below. Outside store mode the store fields are blanked, so bundles built later, such
        // as on the price toggle, carry empty strings.
        if (isMagaz) {
            mBoxMagaz.setVisibility(View.VISIBLE);
            // Reads back the values just put into bundle2, so they equal the fields already held.
            magaz_title = bundle2.getString("magaz_title");
            login = bundle2.getString("login");
            addresses = bundle2.getString("addresses");
            String addressText = convertAdress(addresses);
            magazinLocation.setText(addressText);
            magazinTitle.setText(magaz_title);
            // Example: three addresses give countMore 2 and a label for two more stores; one
            // address gives 0, which hides the label even though its text is still set.
            if (countMore == 0)
                more.setVisibility(View.GONE);
            more.setText("...ещё " + countMore + " магазинов");

        } else {
            mBoxMagaz.setVisibility(View.GONE);
            magaz_title = "";
            login = "";
            addresses = "";
        }


        //filter for parameters
        mBoxFilterParametersApplyed = (RelativeLayout) v.findViewById(R.id.box_filter_parameters_applyed);
        mBoxFilterParameters = (LinearLayout) v.findViewById(R.id.box_filter_by_parameters);
        mBtnFilterByParameters = (Button) v.findViewById(R.id.btn_filter_by_parameter);
        mBtnDisableFilterByParameters = (Button) v.findViewById(R.id.btn_disable_filter_parameters);
        mTextFilterByParameters = (TextView) v.findViewById(R.id.text_filter_parameters);
        mCountOffersView = (TextView) v.findViewById(R.id.count_offers);
        // Tapping the applied filter's text reopens that filter: 0 is the manufacturer dialog, 1
        // the parameters screen.
        mTextFilterManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(0);
            }
        });

        mTextFilterByParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(1);
            }
        });

        mBoxFilterParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(1);
            }
        });


        // Marks the parameters filter in slot 1 as not applied, clears it, shows the plain button
        // again and reloads the visible tab.
        mBtnDisableFilterByParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FilterHelper.getInstance().getFilter(1).setApply(false);
                FilterHelper.getInstance().clean(1);
                mBtnFilterByParameters.setVisibility(View.VISIBLE);
                mBoxFilterParametersApplyed.setVisibility(View.GONE);
                reloadData();
            }
        });

        // The manufacturer applied row starts hidden; only updateFilterMatufacturerView shows it,
        // after a manufacturer result.
        mBoxFilterManufacturerApplyed.setVisibility(View.GONE);

        // Reflects a parameters filter already in FilterHelper, for example when the view is
        // rebuilt after returning from the parameters screen.
        if (FilterHelper.getInstance().getFilter(1) != null) {
            updateFilterParametersView();
        }
        // Every filter button starts disabled. onActivityCreated enables each one once its filter
        // is in FilterHelper, because openFilterSettings reads that filter's parameters from
        // there.
        mBtnFilterByParameters.setEnabled(false);
        mBtnFilterByManufacturer.setEnabled(false);
        mBtnManufacturer.setEnabled(false);
        mBtnManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(0);
            }
        });
        mBtnFilterByManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(0);
            }
        });
        mBtnFilterByParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterSettings(1);
            }
        });
        // A click on the price tab while it is already selected flips the sort direction and swaps
        // in a new list fragment. A click from another tab only resets the arrow to ascending
        // before switching.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabHost.getCurrentTab() == 0) {

                    ImageView image = (ImageView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.icon);
                    // Example: starting ascending, the first click loads
                    // LOADER_LIST_OF_PRODUCTS_PRICE_DESC and shows the descending arrow, and the
                    // second goes back to ascending.
                    if (isTabPriceAsc) {
                        image.setImageResource(R.drawable.arrows_order_by_desc);

                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_PRICE_DESC);
                        bundle.putInt("category_id", categoryId);
                        Log.d("magaz_title = ", magaz_title);
                        bundle.putString("magaz_title", magaz_title);
                        bundle.putString("login", login);
                        bundle.putString("addresses", addresses);
                        bundle.putBoolean("isMagaz", isMagaz);

                        ListOfProductsInfoFragment fragment = ListOfProductsInfoFragment.getInstance(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(android.R.id.tabcontent, fragment, "list0")
                                .commit();

                        // isPriceSortAsc follows the new direction so that a recreated view builds
                        // tab 0 the same way.
                        isPriceSortAsc = false;
                    } else {
                        image.setImageResource(R.drawable.arrows_order_by_asc);

                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_LOADER_ID", Constants.LOADER_LIST_OF_PRODUCTS_PRICE_ASC);
                        bundle.putInt("category_id", categoryId);
                        Log.d("magaz_title = ", magaz_title);
                        bundle.putString("magaz_title", magaz_title);
                        bundle.putString("login", login);
                        bundle.putString("addresses", addresses);
                        bundle.putBoolean("isMagaz", isMagaz);

                        ListOfProductsInfoFragment fragment = ListOfProductsInfoFragment.getInstance(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(android.R.id.tabcontent, fragment, "list0")
                                .commit();
                        isPriceSortAsc = true;

                    }
                    isTabPriceAsc = !isTabPriceAsc;
                } else {
                    ImageView image = (ImageView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.icon);
                    image.setImageResource(R.drawable.arrows_order_by_asc);
                }
                Log.d("TAB", "TAB CLICK");
                // Every path ends by selecting tab 0, which also slides the header back to 0.
                selectTab(0);
            }
        });
        // Tabs 1 and 2 only switch; they have no sort toggle.
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });


        mHeaderView = v.findViewById(R.id.header);

        mBoxView = v.findViewById(R.id.box);

        // The header has no height until it is laid out, so a one-shot global layout listener
        // reads it.
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // deprecated name. Removing the listener first keeps it from running again on
                // every later layout pass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                height = mHeaderView.getHeight();
            }
        });

        // Hides the manufacturer applied row, shows the plain button, clears slot 0 and reloads
        // the visible tab.
        mBtnDisabeFilterManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoxFilterManufacturerApplyed.setVisibility(View.GONE);
                mBtnManufacturer.setVisibility(View.VISIBLE);
                FilterHelper.getInstance().clean(0);
                reloadData();
            }
        });

        if (FilterHelper.getInstance().getFilter(1) != null) {
            Log.d(TAG, "Filter FILTER_PARAMETERS_ID isApply" + FilterHelper.getInstance().getFilter(1).isApply());
        } else {
            Log.d(TAG, "Filter FILTER_PARAMETERS_ID null");
        }

        // A fresh view opens on the newer tab; on restore, the tab host keeps the tab it saved.
        if (savedInstanceState == null)
            selectTab(1);

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Log.d(TAG, "onViewCreated bundle=" + savedInstanceState);

    }

    /**
     * Shows the applied-parameters row with the filter's text when slot 1 has non-empty text, and
     * the plain button otherwise. Nothing changes while slot 1 is null.
     */
    private void updateFilterParametersView() {
        if (FilterHelper.getInstance().getFilter(1) != null) {


            Log.d(TAG, "FilterHelper FILTER_PARAMETERS_ID " + FilterHelper.getInstance().getFilter(1).isApply());
            if (!TextUtils.isEmpty(FilterHelper.getInstance().getFilter(1).getText())) {
                mBtnFilterByParameters.setVisibility(View.GONE);
                mBoxFilterParametersApplyed.setVisibility(View.VISIBLE);
                mTextFilterByParameters.setText(FilterHelper.getInstance().getFilter(1).getText());
                Log.d(TAG, "FilterHelper FILTER_PARAMETERS_ID " + FilterHelper.getInstance().getFilter(1).getText());
            } else {
                mBtnFilterByParameters.setVisibility(View.VISIBLE);
                mBoxFilterParametersApplyed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks between the applied row, with its text, and the plain button from the applied flag of
     * the manufacturer filter's first parameter.
     */
    private void updateFilterMatufacturerView() {
        if (FilterHelper.getInstance().getFilter(0) != null)
            if (!FilterHelper.getInstance().getFilter(0).getParameters().get(0).isApplyed()) {
                mBoxFilterManufacturerApplyed.setVisibility(View.GONE);
                mBtnManufacturer.setVisibility(View.VISIBLE);
            } else {
                mBoxFilterManufacturerApplyed.setVisibility(View.VISIBLE);
                mBtnManufacturer.setVisibility(View.GONE);
                mTextFilterManufacturer.setText(FilterHelper.getInstance().getFilter(0).getParameters().get(0).getText());
            }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreateView: one for list mode, one to rebuild the price
        // tab with the same loader and arrow.
        outState.putBoolean(STATE_IS_LISTVIEW, isListView);
        outState.putBoolean("isPriceSortAsc", isPriceSortAsc);
    }

    /**
     * Only the current tab's list reloads, found by a tag built like the tab specs; for example,
     * current tab 2 gives "list2". The fragment is reset before its loader restarts. Nothing
     * happens before the tab host exists or when that child is not a ListOfProductsInfoFragment.
     */
    private void reloadData() {
        if (mTabHost != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_LIST_TAG + mTabHost.getCurrentTab());
            if (fragment instanceof ListOfProductsInfoFragment) {
                ((ListOfProductsInfoFragment) fragment).reset();
                ((ListOfProductsInfoFragment) fragment).restartLoader();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated bundle=" + savedInstanceState);

        Bundle bundle = new Bundle();
        // Stored under "category" rather than EXTRA_CATEGORY_ID; onCreateLoader reads it back
        // under the same key.
        bundle.putInt("category", categoryId);
        bundle.putString("addresses", addresses);
        bundle.putString("magaz_title", magaz_title);
        bundle.putString("login", login);
        Log.d("bundle magaz_title = ", bundle.getString("magaz_title"));
        if (isNeedFilterLoad)
            getActivity().getSupportLoaderManager().restartLoader(Constants.LOADER_FILTER_DATA, bundle, new LoaderManager.LoaderCallbacks<List<Filter>>() {
                @Override
                public Loader<List<Filter>> onCreateLoader(int i, Bundle bundle) {
                    return new FilterLoader(getActivity(), bundle.getInt("category"), bundle.getString("login"));
                }

                @Override
                public void onLoadFinished(Loader<List<Filter>> listLoader, List<Filter> filters) {
                    Log.d("filter", "filter onLoadFinished ");
                    // Each filter goes into a fixed FilterHelper slot by its type string:
                    // manufacturer 0, parameters 1, tc 2. Filters of any other type are ignored.
                    for (Filter filter : filters) {
                        Log.d("filter", "===============================================");
                        Log.d("filter", "filter type" + filter.getType() + " " + filter.getParameters().size());
                        if (filter.getType().equals("manufacturer")) {
                            mBtnFilterByManufacturer.setEnabled(true);
                            mBtnManufacturer.setEnabled(true);
                            FilterHelper.getInstance().add(0, filter);
                        }
                        if (filter.getType().equals("parameters")) {
                            mBtnFilterByParameters.setVisibility(View.VISIBLE);
                            mBtnFilterByParameters.setEnabled(true);
                            FilterHelper.getInstance().add(1, filter);
                        }
                        if (filter.getType().equals("tc")) {
                            FilterHelper.getInstance().add(2, filter);
                        }
                    }
                    // The header may have grown now that filter buttons are visible, so its height
                    // is measured again and the visible list is told to update its header height.
                    height = mHeaderView.getHeight();
                    Log.d(TAG, "new height " + height);

                    Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_LIST_TAG + mTabHost.getCurrentTab());
                    if (fragment instanceof ListOfProductsInfoFragment) {
                        Log.d(TAG, "new height updateHeaderHeight");
                        ((ListOfProductsInfoFragment) fragment).updateHeaderHeight();
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Filter>> listLoader) {

                }
            }).forceLoad();
        else {
            // With loading skipped, the buttons are enabled from whatever FilterHelper still
            // holds; a slot that is empty leaves its button disabled.
            if (FilterHelper.getInstance().getFilter(0) != null) {
                mBtnFilterByManufacturer.setVisibility(View.VISIBLE);
                mBtnFilterByManufacturer.setEnabled(true);
                mBtnManufacturer.setEnabled(true);
            }
            if (FilterHelper.getInstance().getFilter(1) != null) {
                mBtnFilterByParameters.setVisibility(View.VISIBLE);
                mBtnFilterByParameters.setEnabled(true);
            }
            if (FilterHelper.getInstance().getFilter(2) != null) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Sets the action bar title to the parent category only when the title is non-empty and
        // the activity has a support action bar.
        if (!TextUtils.isEmpty(titleParentCategory) && getActivity() != null)
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleParentCategory);
        // Refreshes the filter rows so they match FilterHelper each time the fragment comes back
        // to the front.
        updateFilterTCView();
        updateFilterParametersView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * True when the header's translation equals startPositionHeader, which stays 0 in this class.
     */
    private boolean toolbarIsShown() {
        return ViewHelper.getTranslationY(mHeaderView) == startPositionHeader;
    }

    private void propagateToolbarState(boolean isShown) {
        // The box view's height serves as the toolbar height. The loop runs once per tab host
        // child, and each pass acts on the current tab view.
        int toolbarHeight = mBoxView.getHeight();
        for (int i = 0; i < mTabHost.getChildCount(); i++) {

            View view = mTabHost.getCurrentTabView();

            if (view != null)
                propagateToolbarState(isShown, view, toolbarHeight);
        }
    }

    /**
     * Lines up the list's scroll with the header. When shown, a list scrolled past the start
     * position is put back to it; when hidden, a list scrolled less than the toolbar height moves
     * to exactly that height. Example: toolbarHeight 120 and scrollY 40 with the header hidden
     * scroll to 120. A view with no child of id scroll is left alone.
     */
    private void propagateToolbarState(boolean isShown, View view, int toolbarHeight) {

        Scrollable scrollView = (Scrollable) view.findViewById(R.id.scroll);
        if (scrollView != null) {
            if (isShown) {
                // Scroll up
                if (startPositionHeader < scrollView.getCurrentScrollY()) {
                    Log.d("TEST_SCROLL", "startPositionHeader " + startPositionHeader + " isShown " + isShown);
                    scrollView.scrollVerticallyTo(startPositionHeader);
                }
            } else {
                if (scrollView.getCurrentScrollY() < toolbarHeight) {
                    Log.d("TEST_SCROLL", "scrollView.getCurrentScrollY() " + scrollView.getCurrentScrollY() + " toolbarHeight " + toolbarHeight);
                    scrollView.scrollVerticallyTo(toolbarHeight);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        Log.d(TAG, "---------------------------------------------------------------------------");
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        int toolbarHeight = mBoxView.getHeight();

        ViewHelper.getTranslationY(mHeaderView);

        // Clamps to the range from -toolbarHeight to 0. Example: with toolbarHeight 120, scrollY
        // 50 gives -50, scrollY 300 gives -120, and a negative scrollY such as -10 gives 0.
        int headerTranslationY = Math.min(0, Math.max(-toolbarHeight, -scrollY));
        Log.d(TAG, "mHeaderView=" + mHeaderView.getHeight() + ", toolbarHeight=" + toolbarHeight + " scrollY=" + scrollY);
        Log.d(TAG, "testmHeaderView=" + mHeaderView.getHeight() + ", toolbarHeight=" + toolbarHeight + " scrollY=" + scrollY);
        Log.d(TAG, "headerTranslationY=" + headerTranslationY);
        ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    public String convertAdress(String address) {

        String res = "";
        try {
            JSONArray arr = new JSONArray(address);

            for (int i = 0; i < 1; i++) {

                // An empty array makes get(0) throw JSONException, which the catch below turns
                // into an empty result, leaving countMore unchanged.
                JSONObject obj = (JSONObject) arr.get(i);

                res += (i + 1) + ". ";
                res += "ул. " + obj.getString("address");
                res += "\n";

                String phone = obj.getString("phones");
                // A JSON null comes back from getString as the text "null", so that text counts as
                // no phone.
                if (!phone.equals("null") && phone!=null && !phone.equals("")) {
                    // Strips the brackets and quotes from a JSON array's text form; for example
                    // ["1","2"] becomes 1,2.
                    String editPhone3 = phone.replace("[", "").replace("]", "").replaceAll("\"", "");
                    res += "тел. " + editPhone3;
                }


            }

            if (arr.length() >= 1)
                countMore = arr.length() - 1;


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }


    private TabWidget tabWidget;

    /**
     * Sets the current tab on both the widget and the host, then slides the header and box back to
     * 0 so the newly selected tab starts with the header fully shown. tabWidget is set in
     * onCreateView, so this must not run before it.
     */
    public void selectTab(int id) {
        tabWidget.setCurrentTab(id);

        if (mTabHost != null) {
            mTabHost.setCurrentTab(id);
            mTabHost.getTabWidget().setCurrentTab(id);
        }

        ViewHelper.setTranslationY(mHeaderView, 0);
        ViewHelper.setTranslationY(mBoxView, 0);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * 0 opens the manufacturer checklist dialog on filter 0's first parameter, 1 pushes the
     * parameters screen through the hosting SummaryListOfProductInfoActivity, and 2 opens the tc
     * dialog on filter 2. Other ids do nothing. The dialogs are not cancelable, each screen gets
     * this fragment as target with the code onActivityResult matches, and the chosen filter must
     * already be in FilterHelper.
     */
    private void openFilterSettings(int id) {
        if (id == 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", FilterHelper.getInstance().getFilter(0).getParameters().get(0));
            bundle.putBoolean("isApplyCount", true);
            bundle.putInt("type_filter", 0);
            bundle.putInt("parameter_pos", 0);
            bundle.putInt("category_id", categoryId);
            DialogFragment dialogFragment = CheckListDialogFragment.getInstance(bundle);
            dialogFragment.setCancelable(false);
            dialogFragment.setTargetFragment(SummaryListOfProductFragment.this, REQUEST_FILTER_MANUFACTURER_ID);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "manufactuter");
        } else if (id == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("type_filter", 0);
            bundle.putInt("category_id", categoryId);
            // login goes into the bundle only when non-empty.
            if (!TextUtils.isEmpty(login))
                bundle.putString("login", login);
            Fragment fragment = ParametersFilterFragment.getInstance(bundle);
            fragment.setTargetFragment(SummaryListOfProductFragment.this, REQUEST_FILTER_PARAMETER_ID);
            ((SummaryListOfProductInfoActivity) getActivity()).setFragment(fragment, true);
        } else if (id == 2) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameter", FilterHelper.getInstance().getFilter(2).getParameters().get(0));
            bundle.putBoolean("isApplyCount", true);
            bundle.putInt("type_filter", 2);
            bundle.putInt("parameter_pos", 0);
            bundle.putInt("category_id", categoryId);
            DialogFragment dialogFragment = CheckListDialogFragment.getInstance(bundle);
            dialogFragment.setCancelable(false);
            dialogFragment.setTargetFragment(SummaryListOfProductFragment.this, Constants.REQUEST_FILTER_TC_ID);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "tc");
        }
    }

    public void updateOffers(int count) {
        // Replaces the offer-count label with the given total.
        mCountOffersView.setText("Всего: " + count);
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d(TAG, "onTabChanged:: tabId=" + tabId);
    }
}
