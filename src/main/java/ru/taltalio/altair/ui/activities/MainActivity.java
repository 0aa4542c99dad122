/*
 * Hosts the app's main screen: a navigation drawer, a fragment container, and header widgets that
 * show the login state and the current city. Drawer taps, intent extras and fragment callbacks all
 * pass a screen id to navigationItem, which either swaps the container fragment or starts another
 * activity; mIds tracks the screen ids so back presses and recreation can restore the current
 * screen. navigationItem sets, and setFragment clears, the shared isNavigationItem flag that
 * onResume reads to decide whether to show the main screen. At start the activity registers for
 * Google Cloud Messaging through RegisterApp; on success, loader 21 reports the device to the
 * server. The authorization and registration dialogs report back through string results that drive
 * the next dialog and refresh the header.
 */
package ru.taltalio.altair.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.net.GCMResult;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.prefs.SharedPrefUtils;
import ru.taltalio.altair.ui.adapters.imagegallery.ImageFragment;
import ru.taltalio.altair.ui.fragments.CategoryFragment;
import ru.taltalio.altair.ui.fragments.DialogAuthorizationFragment;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.fragments.EventsFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.SearchFragment;
import ru.taltalio.altair.ui.fragments.SettingsFragment;
import ru.taltalio.altair.ui.fragments.SummaryProductFragment;
import ru.taltalio.altair.ui.fragments.product.ListOfProductsInfoFragment;
import ru.taltalio.altair.ui.fragments.shop.TCFragment;
import ru.taltalio.altair.ui.helpers.LocationHelper;
import ru.taltalio.altair.ui.interfaces.IToFragmentListener;
import ru.taltalio.altair.ui.loaders.UpdateCityLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.PrefUtils;
import ru.taltalio.altair.v200.ui.activities.FavoritesActivity;
import ru.taltalio.altair.v200.ui.activities.InfoActivity;
import ru.taltalio.altair.v200.ui.fragments.MainFragment;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        CategoryFragment.ICategoryListener, ListOfProductsInfoFragment.IProductInfoListener, IToFragmentListener, TCFragment.ITCListener, ImageFragment.IImageListener,
        LoaderManager.LoaderCallbacks<ResultData>, DialogAuthorizationFragment.OnDialogAuthorizationFragmentListener,
        DialogRegistrationFragment.OnDialogRegistrationFragmentListener, View.OnClickListener, SettingsFragment.OnSettingsResultListener,
        MainFragment.IMainFragment {

    /**
     * Log tag for the activity; RegisterApp declares its own TAG, which hides this one inside that
     * class.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The authorization dialog that is showing, if any; startDialogAuthorization(email, password)
     * refills it and onAuthorizationResult dismisses it.
     */
    private DialogAuthorizationFragment dialog;
    /**
     * The registration dialog that is showing; onRegistrationResult dismisses it before opening
     * authorization.
     */
    private DialogRegistrationFragment dialogReg;
    /**
     * Kept from onCreate so eventPush, which runs at the end of onCreate, can read the saved
     * screen id.
     */
    private Bundle savedInstanceState = null;

    /**
     * Request code for the barcode scanner; onActivityResult acts only on results carrying this
     * code.
     */
    final int REQUEST_CODE_SCAN = 999;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Id most recently accepted by navigationItem, including ids that start other activities;
     * eventPush compares it with MENU_EVENTS, and handleIntent may already have set it during
     * onCreate.
     */
    private int currentId = -1;
    /**
     * Screen ids with the current one on top: navigationItem pushes, onBackPressed and the
     * activity-launching cases pop, and the main screen clears it, so an empty stack means the
     * main screen.
     */
    private Stack<Integer> mIds = new Stack<>();

    /**
     * Set by handleIntent for a shopping-centre intent; while true, the main-screen id shows
     * CategoryFragment instead of MainFragment. Nothing shown here clears it again.
     */
    public boolean showTopFragment;

    List<Location> testLocationList = new ArrayList<>();
    int pos = 0;
    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Bundle key under which onSaveInstanceState stores the top screen id and eventPush reads it
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Reads the shopping-centre and event extras of an intent. For a centre it looks up the TC row
     * whose tc_id matches (-1 when the extra is absent), publishes it through the static TC.tc for
     * other screens, and flags the category screen. ActiveAndroid's executeSingle yields null when
     * no row matches, so TC.tc can become null.
     */
    public void handleIntent(Intent intent) {
        boolean isFromTC = intent.getBooleanExtra("tc_tracker", false);
        int tcId = intent.getIntExtra("tc_id", -1);

        if (isFromTC) {
            Log.d("TrackTC", "tc filter = " + tcId);
            TC tc = new Select()
                    .from(TC.class)
                    .where("tc_id = ?", tcId)
                    .executeSingle();
            Log.d("TrackTC", "tc filter applyed = " + tc);
            TC.tc = tc;
            showTopFragment = true;
        }

        if (intent.getBooleanExtra("showEvent", false)) {
            // Runs before the drawer exists when called from onCreate; navigationItem only queues
            // fragment transactions, so the container is filled later.
            navigationItem(Constants.MENU_EVENTS);
        }
    }

    /**
     * Handles an intent delivered to an already running instance. The events screen is requested
     * twice, here and again in handleIntent; the second call stops at navigationItem's duplicate
     * check, because MENU_EVENTS is then on top of mIds.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if (intent.getBooleanExtra("showEvent", false)) {
                navigationItem(Constants.MENU_EVENTS);
            }
            Log.d("EventPush", "EventPush MainActivity onNewIntent = " + intent.getBooleanExtra("showEvent", false));
            if (intent.getExtras() != null) {
                Log.d("EventPush", "EventPush MainActivity onNewIntent = " + intent.getExtras().getBoolean("showEvent", false));
            }
        }

        Toast.makeText(this, "isFromTC onNewIntent", Toast.LENGTH_LONG).show();
        handleIntent(intent);
        // A shopping-centre intent shows its categories unless a screen was just chosen.
        if (intent.getBooleanExtra("tc_tracker", false) && !isNavigationItem) navigationItem(Constants.MENU_ITEM_CATEGORY);
    }

    /**
     * Order matters: handleIntent runs first so TC.tc and showTopFragment are set before a screen
     * is chosen; savedInstanceState is stored before eventPush reads it; and the drawer is built
     * before eventPush and onResume touch the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        mLocationHelper = LocationHelper.getInstance(this);
        MainApplication.getInstance().loadSettings();
        mLocationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        this.savedInstanceState = savedInstanceState;
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        setContentView(R.layout.activity_main);
        initNavigationView();
        registerGSM();

        eventPush();
    }

    /**
     * The header is rebuilt on every resume so a login or logout done in another activity shows up
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        initNavHeaderData();
        // isNavigationItem is set by navigationItem and cleared by setFragment. Whenever it is
        // false and the container is empty, the main screen (0) is shown here.
        if (!isNavigationItem && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            navigationItem(Constants.MENU_ITEM_CATEGORY);
        }
    }

    /**
     * Makes the toolbar the action bar, routes the header's login, registration, logout and city
     * views to onClick, and maps each drawer menu item to a navigationItem id. An item without a
     * mapping only shows a snackbar.
     */
    private void initNavigationView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_main);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.getHeaderView(0).findViewById(R.id.tvNavAuth).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.tvNavRegistration).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.tvNavUserLogout).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderCity).setOnClickListener(this);
        initNavHeaderData();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // drawerLayout is assigned only further down, but this listener runs on a later
                // tap, by which time the field is set.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_item_main:
                        navigationItem(Constants.MENU_ITEM_CATEGORY);
                        break;
                    case R.id.nav_item_catalog:
                        navigationItem(Constants.MENU_CATALOG);
                        break;
                    case R.id.nav_item_shops:
                        navigationItem(Constants.MENU_SHOPS);
                        break;
                    case R.id.nav_item_favorites:
                        navigationItem(Constants.MENU_FAVORITES);
                        break;
                    case R.id.nav_item_notification:
                        navigationItem(Constants.MENU_EVENTS);
                        break;
                    case R.id.nav_item_info:
                        navigationItem(Constants.MENU_INFO);
                        break;
                    default:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle listens to the drawer to animate the toolbar icon, and syncState makes that
        // icon match whether the drawer is currently open.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Shows the login and registration block when there is no stored user, or the name and avatar
     * block when isHaveUser is true; if a user is stored but isHaveUser is false, neither block is
     * toggled and the header keeps its previous state. Picasso loads the avatar over the network
     * and shows site_user both while loading and on failure.
     */
    private void initNavHeaderData() {
        ImageView userIcon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivNavHeaderUser);
        if (TaltalioUser.loadCurrentUser() == null) {
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderAuth).setVisibility(View.VISIBLE);
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderUser).setVisibility(View.GONE);

            userIcon.setImageResource(R.drawable.site_user);
        } else if (TaltalioUser.isHaveUser()) {
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderAuth).setVisibility(View.GONE);
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderUser).setVisibility(View.VISIBLE);

            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvNavUserName)).setText(TaltalioUser.loadCurrentUser().getName());

            // network request for user icon, use Picasso
            Picasso.with(this).load(TaltalioUser.loadCurrentUser().getIcon()).placeholder(R.drawable.site_user)
                    .error(R.drawable.site_user).into(userIcon);
        }

        // The city line is refreshed in every case, whatever the login state.
        invalidateHeaderCity();
    }

    /**
     * Writes the current city name into the header; called after settings change and on every
     * header rebuild.
     */
    public void invalidateHeaderCity() {
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvNavHeaderCity)).setText(CityMy.getCurrentCityName(this));
    }

    @Override
    public void onSettingsResult() {
        invalidateHeaderCity();
    }

    /**
     * Chooses the first screen in onCreate. A launch intent with showEvent opens, or reloads, the
     * events screen; otherwise the screen id saved before recreation is restored, and with no
     * saved state the main screen is shown. Example: a saved MENU_EVENTS is pushed onto mIds, so
     * navigationItem(MENU_EVENTS) stops at its duplicate check and the fragment restored by the
     * fragment manager stays.
     */
    private void eventPush() {
        if (getIntent() != null) {
            Log.e("EventPush", "EventPush MainActivity showEvent = " + getIntent().getBooleanExtra("showEvent", false));
            if (getIntent().getBooleanExtra("showEvent", false)) {
                // When events is already the current screen, the existing fragment is cleared and
                // reloaded instead of a second copy being added.
                if (currentId == Constants.MENU_EVENTS) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null && fragment instanceof EventsFragment) {
                        ((EventsFragment) fragment).clear();
                        ((EventsFragment) fragment).restartLoader();
                    }
                } else {
                    navigationItem(Constants.MENU_EVENTS);
                }
                // The events screen was chosen by the intent: onResume must not replace it with
                // the main screen (setFragment cleared the flag).
                isNavigationItem = true;
            } else {
                if (savedInstanceState != null) {
                    // Restore the previously serialized current dropdown position.
                    mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
                    Log.d("rotate", "rotate id= " + mCurrentSelectedPosition + " savedInstanceState " + savedInstanceState);
                    // The fragment manager has restored that screen, so navigationItem stops at
                    // its duplicate check instead of pushing it again.
                    if (mCurrentSelectedPosition != Constants.MENU_ITEM_CATEGORY) mIds.push(mCurrentSelectedPosition);
                }
                // With no saved state mCurrentSelectedPosition keeps its default
                // MENU_ITEM_CATEGORY, so this shows the main screen.
                navigationItem(mCurrentSelectedPosition);
            }
        } else {
            // Same restore path as above, for an activity without an intent.
            if (savedInstanceState != null) {
                // Restore the previously serialized current dropdown position.
                mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
                Log.d("rotate", "rotate id= " + mCurrentSelectedPosition + " savedInstanceState " + savedInstanceState);
                // The fragment manager has restored that screen, so navigationItem stops at its
                // duplicate check instead of pushing it again.
                if (mCurrentSelectedPosition != Constants.MENU_ITEM_CATEGORY) mIds.push(mCurrentSelectedPosition);
            }
            navigationItem(mCurrentSelectedPosition);
        }
    }

    /**
     * Cloud Messaging client and registration id, filled by registerGSM.
     */
    GoogleCloudMessaging gcm;
    String regid;

    /**
     * Reuses a stored registration id when it is still valid for this app version; otherwise
     * RegisterApp registers in the background. Nothing is registered when Play Services is
     * unavailable.
     */
    private void registerGSM() {
        if (checkPlayServices()) {
            // If this check succeeds, proceed with normal processing.
            // Otherwise, prompt user to get valid Play Services APK.
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            regid = getRegistrationId(getApplicationContext());

            // getRegistrationId returns an empty string both for a missing id and for one stored
            // under another app version.
            if (regid.isEmpty()) {
                new RegisterApp(getApplicationContext(), gcm, getAppVersion(getApplicationContext())).execute();
            } else {
                MainApplication.setGcmRegisterId(regid);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context) {
        // Reads the id and the version it was saved under from the "pref_main" preferences.
        // Example: an id saved at versionCode 12 and read at versionCode 13 yields "", which makes
        // registerGSM register again. The default Integer.MIN_VALUE means an id saved without a
        // version is treated as stale.
        SharedPrefUtils prefUtils = new SharedPrefUtils(context, "pref_main");

        String registrationId = prefUtils.getString(PROPERTY_REG_ID);

        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        Log.i(TAG, "Register ID => " + registrationId);
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefUtils.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(getApplicationContext());
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // The app's own package is always installed, so the lookup is not expected to fail; if it
        // does, the checked exception becomes a RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Preference keys used by getRegistrationId and storeRegistrationId; they must stay in step,
     * or stored ids will not be found.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code given to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows Google's
     * fix-up dialog; an unrecoverable one closes the activity. In both failure cases registration
     * is skipped.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Used to save the currently selected nav drawer position
     * so that it can be recreated when rotate
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty mIds stands for the main screen, because choosing it clears the stack, so
        // MENU_ITEM_CATEGORY is saved in that case.
        outState.putInt(STATE_SELECTED_POSITION, mIds.isEmpty() ? Constants.MENU_ITEM_CATEGORY : mIds.peek());
    }


    /**
     * NavigationDrawerFragment callback; the id is routed like a drawer menu tap.
     */
    @Override
    public void onNavigationDrawerItemSelected(int id) {

        navigationItem(id);
    }

    /**
     * True from the moment navigationItem is called until setFragment commits a fragment; onResume
     * shows the main screen only while it is false and the container is empty.
     */
    private boolean isNavigationItem;

    /**
     * Routes a screen id. Fragment screens are pushed onto mIds and shown through setFragment with
     * a back-stack entry. Activity screens pop their id at once, so mIds keeps describing the
     * container. The main screen clears both stacks and replaces the container without a
     * back-stack entry. An id matching no case is still pushed but changes nothing on screen.
     */
    private void navigationItem(int id) {

        // Set before the duplicate check, so even a call that changes nothing keeps onResume from
        // replacing the screen.
        isNavigationItem = true;

        // Comparing the boxed Integer with the int unboxes it, so this compares values. Example:
        // mIds [SEARCH] and id SEARCH returns here.
        if (mIds.size() > 0 && mIds.get(mIds.size() - 1) == id) return;

        mIds.push(id);
        Fragment fragment = null;
        currentId = id;
        switch (id) {
            case Constants.MENU_ITEM_CATEGORY:
                // Also empties mIds, including the id just pushed, which is why the main screen is
                // represented by an empty stack.
                cleanBackStack();
                fragment = MainFragment.newInstance();

                // A shopping-centre launch shows the category list (id 0, app-name title) on the
                // back stack instead of the main fragment; the same fragment then also reaches the
                // common replace below.
                if (showTopFragment) {
                    fragment = CategoryFragment.getInstance(0, getString(R.string.app_name));
                    setFragment(fragment, true);
                }

                Log.d("menu", "menu select MainActivity Constants.MENU_ITEM_CATEGORY");
                break;

            case Constants.MENU_ITEM_SEARCH:
                fragment = SearchFragment.getInstance(null);
                setFragment(fragment, true);

                // Returning here skips the common replace, which is used only for the main screen.
                return;

            case Constants.MENU_EVENTS:
                fragment = EventsFragment.getInstance(null);
                setFragment(fragment, true);

                return;

            case Constants.MENU_ITEM_SETTINGS:
                fragment = SettingsFragment.getInstance(null);
                setFragment(fragment, true);

                return;

            case Constants.MENU_CATALOG:

                // The catalog opens as its own activity, so the id just pushed is popped again.
                // Example: [EVENTS] becomes [EVENTS, CATALOG], then [EVENTS].
                if (mIds.size() > 0) {
                    mIds.pop();
                }

                Intent intent = new Intent(this, CategoryListActivity.class);
                // The same extras onSelectCategory sends, with category id 0 and an empty shop
                // title.
                intent.putExtra("category_id", (int) 0);
                intent.putExtra("category_title", getString(R.string.title_categories));
                intent.putExtra("magaz_title", "");
                intent.putExtra("isMagaz", false);
                startActivity(intent);

                return;

            case Constants.MENU_INFO:

                if (mIds.size() > 0) {
                    mIds.pop();
                }
                intent = new Intent(this, InfoActivity.class);
                startActivity(intent);

                return;

            case Constants.MENU_FAVORITES:

                if (mIds.size() > 0) {
                    mIds.pop();
                }

                // Favorites require a logged-in user; otherwise the user is offered the
                // authorization dialog.
                if (TaltalioUser.isHaveUser()) {
                    intent = new Intent(this, FavoritesActivity.class);
                    startActivity(intent);
                } else {
                    showCheckAuthDialog();
                }

                return;

            case Constants.MENU_SHOPS:

                if (mIds.size() > 0) {
                    mIds.pop();
                }
                intent = new Intent(this, RubricsActivity.class);
                startActivity(intent);

                return;
        }

        // update the container content
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only the main-screen case reaches this point with a fragment. Plain commit() is used
        // here, unlike setFragment.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Empties mIds and queues one popBackStack per back-stack entry; these pops run ahead of the
     * main-screen replace that navigationItem commits afterwards.
     */
    private void cleanBackStack() {

        mIds.clear();

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Removes the action bar's custom view and shows the Up arrow again.
     */
    public void closeSearchMode() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setCustomView(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Puts the action bar back to a plain title showing mTitle, the title last passed to
     * setTitle(String).
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search opens in place; scanning starts SimpleScannerActivity and continues in
     * onActivityResult. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isApplied = true;

        int id = item.getItemId();
        if (id == R.id.action_search) {
            startSearch();
        } else if (id == R.id.action_scan) {
            Intent intent = new Intent(this, SimpleScannerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            isApplied = super.onOptionsItemSelected(item);
        }

        return isApplied;
    }

    LocationManager mLocationManager;

    /**
     * Bypasses navigationItem, so mIds is not changed, and setFragment clears isNavigationItem.
     */
    private void startSearch() {

        Fragment fragment = SearchFragment.getInstance(null);
        setFragment(fragment, true);
    }

    /**
     * Acts only on a successful scan. It copies the shop fields the scanner returned into a
     * ShopActivity launch; a missing count defaults to 0 and a missing subscription flag defaults
     * to false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (resultCode == RESULT_OK) {
            Intent intent = null;

            switch (requestCode) {
                case REQUEST_CODE_SCAN:

                    String title = data.getStringExtra("title");
                    String addresses = data.getStringExtra("addresses");
                    final String login = data.getStringExtra("login");

                    String titleShop = data.getStringExtra("title");
                    String logo = data.getStringExtra("logo");
                    int subscribers = data.getIntExtra("subscribers", 0);
                    int feedbackCountGood = data.getIntExtra("reviewsGood", 0);
                    int feedbackCountNeutral = data.getIntExtra("reviewsNeutral", 0);
                    int feedbackCountBad = data.getIntExtra("reviewsBad", 0);
                    boolean isSubscribed = data.getBooleanExtra("isSubscribed", false);

                    intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("login", login);
                    intent.putExtra("title", titleShop);
                    intent.putExtra("logo", logo);
                    intent.putExtra("subscribers", subscribers);
                    intent.putExtra("reviewsGood", feedbackCountGood);
                    intent.putExtra("reviewsNeutral", feedbackCountNeutral);
                    intent.putExtra("reviewsBad", feedbackCountBad);
                    intent.putExtra("isSubscribed", isSubscribed);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Opens ShopActivity for a shop login; only the login is passed on.
     */
    public void stringEdit(String title, String addresses, String login) {

        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("login", login);
        startActivity(intent);
    }

    /**
     * CategoryFragment callback: opens the selected category's list in CategoryListActivity, not
     * as a shop listing.
     */
    @Override
    public void onSelectCategory(Category category) {

        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra("category_id", category.getId());
        intent.putExtra("category_title", category.getTitle());
        intent.putExtra("magaz_title", "");
        intent.putExtra("isMagaz", false);
        startActivity(intent);

    }


    /**
     * Replaces the container and, on request, adds an unnamed back-stack entry so Back returns to
     * the previous fragment. commitAllowingStateLoss lets callbacks run after onSaveInstanceState
     * without an IllegalStateException, at the cost that such a change may be lost on recreation.
     * mIds is not touched here.
     */
    public void setFragment(Fragment fragment, boolean isBackStack) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment);
        if (isBackStack) {
            ft.addToBackStack("");
        }
        ft.commitAllowingStateLoss();

        // Clearing the flag lets the next onResume show the main screen when the container is
        // empty (see onResume).
        isNavigationItem = false;
    }


    @Override
    public void onSelectProductInfo(ProductInfo productinfo) {

        // Opens the summary screen on the back stack outside navigationItem, so mIds does not
        // change.
        Fragment fragment = SummaryProductFragment.getInstance(null);
        setFragment(fragment, true);
    }

    LocationHelper mLocationHelper;

    /**
     * Required by IToFragmentListener; the activity does nothing with the data.
     */
    @Override
    public void passDataToFragment(Intent intent, String keyFragment) {

    }

    /**
     * Publishes the chosen shopping centre through the static TC.tc and rebuilds the main screen.
     * The main screen keeps mIds empty, so the duplicate check does not block this call.
     */
    @Override
    public void onSelectTC(TC tc) {

        List<TC> list = new ArrayList<>();
        list.add(tc);

        TC.tc = tc;
        navigationItem(Constants.MENU_ITEM_CATEGORY);
    }

    /**
     * The default handling pops the fragment back stack or finishes the activity; the matching id
     * is then dropped. Example: [SEARCH, EVENTS] becomes [SEARCH].
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mIds.size() > 0) {
            mIds.pop();
        }
    }

    @Override
    public void onImageSelect() {
    }

    AtomicInteger msgId = new AtomicInteger();

    /**
     * Background push registration: registers with Cloud Messaging, reports the id to the server,
     * and stores it only when the server's reply carries a gcm id. As an inner class it can start
     * the activity's loader in onPostExecute.
     */
    public class RegisterApp extends AsyncTask<Void, Void, String> {

        private static final String TAG = "GCMRelated";

        String SENDER_ID = "YOUR_GCM_SENDER_ID";
        Context ctx;
        GoogleCloudMessaging gcm;
        String regid = null;
        private int appVersion;

        public RegisterApp(Context context, GoogleCloudMessaging gcm, int appVersion) {
            this.ctx = context;
            this.gcm = gcm;
            this.appVersion = appVersion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Stays empty on success; onPostExecute treats any message containing "Error" as a
            // failure.
            String msg = "";
            Log.e("PushTag", "registration started");
            try {

                // Covers a task created without a client.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(ctx);
                }
                regid = gcm.register(SENDER_ID);

                Log.e("PushTag", "registrationID=" + regid);

                TaltalioUser user = TaltalioUser.loadCurrentUser();
                Response<GCMResult> response = null;

                // With no stored user, the id is sent with an empty email and name.
                if (user == null) {
                    response = HttpHelper.registerPushRegId(ctx, regid, "", "");
                } else {
                    response = HttpHelper.registerPushRegId(ctx, regid, user.getEmail(), user.getName());
                }

                // A missing response, a missing gcm object, or an empty id each become an error,
                // so nothing is stored and the next start tries to register again.
                if (response == null || response.getResult() == null) {
                    msg = "Error :empty response";
                } else {
                    if (response.getResult().getGcm() == null || response.getResult().getGcm().getId() == null
                            || TextUtils.isEmpty(response.getResult().getGcm().getId())) {
                        msg = "Error :empty regid";
                    } else {
                        storeRegistrationId(ctx, regid);
                    }
                }

            } catch (Exception ex) {
                // Any failure, including a network error, ends as a message and is never rethrown.
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        /**
         * Stores the registration ID and the app versionCode in the application's
         * {@code SharedPreferences}.
         *
         * @param regid registration ID
         */
        private void storeRegistrationId(Context context, String regid) {

            // Saves the id together with the app version so getRegistrationId can drop it after an
            // update, and publishes it to MainApplication for the loader.
            SharedPrefUtils prefUtils = new SharedPrefUtils(context, "pref_main");
            prefUtils.saveString(PROPERTY_REG_ID, regid);
            prefUtils.saveInt(PROPERTY_APP_VERSION, appVersion);
            Log.e(TAG, "Saving regId on app version " + appVersion);

            MainApplication.setGcmRegisterId(regid);
        }

        /**
         * Runs on the UI thread. After a successful registration, the loader reports the device
         * only when a city is chosen (-1 means none) and the server registration flag is not yet
         * set; forceLoad starts it at once.
         */
        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Log.e(TAG, msg);
            if (!msg.contains("Error") && CityMy.getCurrentCityId(MainActivity.this) != -1 && !PrefUtils.isRegistredOnTaltalio()) {
                getSupportLoaderManager().restartLoader(21, null, MainActivity.this).forceLoad();
            }
        }
    }

    /**
     * Clears the stored user on the first run that finds the "version113" flag unset, then sets
     * the flag, so later calls change nothing.
     */
    private void updateTo113() {

        if (!PrefUtils.getBoolean("version113", false)) {
            TaltalioUser.clearCurrentUser();
        }
        PrefUtils.saveBoolean("version113", true);
    }

    /**
     * Screen to show at start; eventPush overwrites it with the saved id after recreation.
     */
    private int mCurrentSelectedPosition = Constants.MENU_ITEM_CATEGORY;


    /**
     * Ignores the loader id and builds an UpdateCityLoader from the stored push id and the city id
     * as text. Example: city 5 becomes "5".
     */
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        return new UpdateCityLoader(this,
                MainApplication.getGcmRegisterId(), "" + CityMy.getCurrentCityId(this), true);
    }

    /**
     * A reply without "error" must hold result.gcm; its id (0 if missing) is saved with the
     * registered flag that RegisterApp checks. A missing object or a non-JSON result is caught and
     * only printed, so the flag stays unset and the report is attempted again after a later
     * registration.
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {

        Log.d("onLoadFinished = ", data.getResult().toString());
        try {
            JSONObject response = (JSONObject) data.getResult();
            JSONObject errorObj = response.optJSONObject("error");
            if (errorObj == null) {
                JSONObject resultObj = response.optJSONObject("result");
                JSONObject gcm_object = resultObj.optJSONObject("gcm");
                int id = gcm_object.optInt("id");
                PrefUtils.setRegistrToTaltalio(true, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader's result is not held anywhere, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<ResultData> loader) {

    }

    /**
     * Shows the login prompt with the default not-authorized message.
     */
    public void showCheckAuthDialog() {
        showCheckAuthDialog("Вы не авторизованы в этом приложении.");
    }

    /**
     * "Yes" opens the authorization dialog; "No" only closes the prompt.
     */
    public void showCheckAuthDialog(String errorValue) {
        String title = "Ошибка авторизации";
        String message = errorValue + "\nПройти авторизацию?";
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                startDialogAuthorization();
                dialog.dismiss();
            }
        });
        ad.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        ad.setTitle(title);
        ad.setMessage(message);
        ad.create().show();
    }

    /**
     * Always shows a new instance and replaces the field, so later callbacks act on this one.
     */
    private void startDialogAuthorization() {
        dialog = new DialogAuthorizationFragment();
        dialog.show(getSupportFragmentManager(), "dialog_auth");
    }

    private void startDialogAuthorization(String email, String password) {
        // A new dialog is shown when none is showing (none yet, or the last one was dismissed).
        // Otherwise the shown instance, including one opened by the no-argument overload, is
        // refilled and redrawn without being shown again.
        if (dialog == null || !dialog.isAdded()) {
            dialog = new DialogAuthorizationFragment();
            dialog.setEmailParam(email);
            dialog.setPasswordParam(password);
            dialog.invalidate();
            dialog.show(getSupportFragmentManager(), "dialog_auth");
        } else {
            dialog.setEmailParam(email);
            dialog.setPasswordParam(password);
            dialog.invalidate();
        }
    }

    /**
     * Always shows a new registration dialog and keeps it in dialogReg for onRegistrationResult.
     */
    private void startDialogRegistartion() {
        dialogReg = new DialogRegistrationFragment();
        dialogReg.show(getSupportFragmentManager(), "dialog_registartion");
    }

    /**
     * The result is matched by substring: "Registration" opens the registration dialog, and
     * "Success" refreshes the header, confirms with a toast, and dismisses the dialog. Both can
     * hold for one result. The dismiss goes through a Handler bound to the calling thread's
     * looper, so it runs after this callback returns.
     */
    @Override
    public void onAuthorizationResult(String result) {
        if (result.contains("Registration")) {
            startDialogRegistartion();
        }

        if (result.contains("Success")) {
            initNavHeaderData();
            Toast.makeText(this, "Авторизация пройдена", Toast.LENGTH_LONG).show();
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onRegistrationResult(String result) {
        if (result.contains("Success")) {
            String paramsLP = result.substring(result.indexOf("[") + 1, result.lastIndexOf("]"));
            Toast.makeText(this, "Вы зарегистрированы", Toast.LENGTH_LONG).show();
            final String[] paramsLPforThread = paramsLP.split(",", 2);
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            dialogReg.dismiss();
                            break;
                    }
                    // Runs for any message, after the switch, so authorization always follows the
                    // dismiss.
                    startDialogAuthorization(paramsLPforThread[0], paramsLPforThread[1]);
                }
            };
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Handles the drawer header views. Logout clears the stored user and redraws the header; the
     * city row opens settings, whose result updates the city through onSettingsResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNavAuth:
                startDialogAuthorization();
                break;
            case R.id.tvNavRegistration:
                startDialogRegistartion();
                break;
            case R.id.tvNavUserLogout:
                TaltalioUser.clearCurrentUser();
                initNavHeaderData();
                break;
            case R.id.rlNavHeaderCity:
                drawerLayout.closeDrawers();
                navigationItem(Constants.MENU_ITEM_SETTINGS);
                break;
        }
    }

    /**
     * Keeps the title so restoreActionBar can show it again later.
     */
    @Override
    public void setTitle(String title) {
        mTitle = title;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void updateLeftMenuItemBadge(int menuId, int count) {
        // not using here
    }
}
