/*
 * Base activity that sets up the toolbar and navigation drawer for the main screens and hosts
 * their fragments in R.id.container. onCreate inflates the layout, takes the LocationHelper
 * singleton and wires the drawer. Drawer menu items and header rows route into navigationItem or
 * the dialog helpers. The header shows the login state read from TaltalioUser and is rebuilt on
 * resume, on logout and after a successful login. Login and registration dialogs report back as
 * result strings, which this class parses to refresh the header or to open a prefilled login after
 * registration.
 */
package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.fragments.DialogAuthorizationFragment;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.fragments.EventsFragment;
import ru.taltalio.altair.ui.fragments.NavigationDrawerFragment;
import ru.taltalio.altair.ui.fragments.SearchFragment;
import ru.taltalio.altair.ui.fragments.shop.TCFragment;
import ru.taltalio.altair.ui.helpers.LocationHelper;
import ru.taltalio.altair.ui.interfaces.IShareProductListener;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.ShareUtils;

/**
 * Skeleton of main activities with nav. drawer
 */
public class BaseActionBarActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, TCFragment.ITCListener, IShareProductListener, DialogAuthorizationFragment.OnDialogAuthorizationFragmentListener, DialogRegistrationFragment.OnDialogRegistrationFragmentListener, View.OnClickListener {
    //region fields
    private DrawerLayout drawerLayout;
    private Bundle savedInstanceState;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private LocationHelper mLocationHelper;
    private DialogAuthorizationFragment dialog;
    private DialogRegistrationFragment dialogReg;
    /**
     * Id of the last item passed to navigationItem; the first category selection sets it back to
     * -1.
     */
    private int currentId = -1;
    /**
     * Stays true until the first category selection, which only clears it; each later category
     * selection restarts MainActivity.
     */
    private boolean isFirstClick = true;
    //endregion fields

    //region overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_list_category);
        // getLastLocation relies on this helper, so it can only be called after onCreate has run.
        mLocationHelper = LocationHelper.getInstance(this);
        initNavigationView();

    }

    /**
     * Init base for main activities
     */
    private void initNavigationView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_main);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // All four header rows share this activity's onClick, which tells them apart by view id.
        navigationView.getHeaderView(0).findViewById(R.id.tvNavAuth).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.tvNavRegistration).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.tvNavUserLogout).setOnClickListener(this);
        navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderCity).setOnClickListener(this);
        // Fills the user and city rows now; onResume repeats this so the header follows login
        // changes.
        initNavHeaderData();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // drawerLayout is only assigned at the end of this method, but the listener reads
                // it only on a user tap, when it is already set.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_item_main:
                        navigationItem(Constants.MENU_ITEM_CATEGORY);
                        break;
                    case R.id.nav_item_shops:
                        navigationItem(Constants.MENU_SHOPS);
                        break;
                    case R.id.nav_item_notification:
                        navigationItem(Constants.MENU_EVENTS);
                        break;
                    case R.id.nav_item_account:
                        // Menu items with no screen behind them only show a short snackbar on the
                        // root view; the other such branches and the default do the same.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_item_favorite:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_item_rss:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_item_settings:
                        navigationItem(Constants.MENU_ITEM_SETTINGS);
                        break;
                    case R.id.nav_item_help:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                        break;
                    case R.id.nav_item_feefback:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Не найдено подходящего окна", Snackbar.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Init nav header block user info
     */
    private void initNavHeaderData() {
        // user icon view
        ImageView userIcon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivNavHeaderUser);
        // check current user
        if (TaltalioUser.loadCurrentUser() == null) {
            // No stored user: the login/registration block is shown, the user block is hidden and
            // the icon is the default drawable.
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderAuth).setVisibility(View.VISIBLE);
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderUser).setVisibility(View.GONE);
            userIcon.setImageResource(R.drawable.site_user);
        } else {
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderAuth).setVisibility(View.GONE);
            navigationView.getHeaderView(0).findViewById(R.id.rlNavHeaderUser).setVisibility(View.VISIBLE);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvNavUserName)).setText(TaltalioUser.loadCurrentUser().getName());
            // Picasso loads the icon asynchronously; the default user drawable shows while loading
            // and if the load fails.
            Picasso.with(this).load(TaltalioUser.loadCurrentUser().getIcon())
                    .placeholder(R.drawable.site_user)
                    .error(R.drawable.site_user)
                    .into(userIcon);
        }
        // The city row is refreshed in both branches.
        invalidateHeaderCity();
    }

    /**
     * Invalidate city info into nav header block
     */
    public void invalidateHeaderCity() {
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tvNavHeaderCity)).setText(CityMy.getCurrentCityName(this));
    }

    /**
     * Set new fragment into base
     *
     * @param fragment
     * @param isBack
     */
    public void setFragment(Fragment fragment, boolean isBack) {
        Log.d("setFragment", "setFragment " + isBack);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace removes whatever is in the container and tags the new fragment "frag".
        ft.replace(R.id.container, fragment, "frag");
        // With isBack, the transaction joins the back stack, so Back restores the previous
        // fragment instead of leaving the activity.
        if (isBack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Add new fragment into base
     *
     * @param fragment
     */
    public void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Adds on top of any fragment already in the container, with no tag and no back-stack
        // entry.
        ft.add(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Add new fragment into base
     *
     * @param fragment
     * @param tag
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container, fragment, tag);
        ft.commit();
    }

    /**
     * Replace fragment into base
     *
     * @param fragment
     * @param tag
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Like setFragment with isBack false, but the caller chooses the tag.
        ft.replace(R.id.container, fragment, tag);
        ft.commit();
    }

    @Override
    public void onNavigationDrawerItemSelected(int id) {
        // Callbacks from the drawer fragment use the same routing as the NavigationView menu.
        navigationItem(id);
    }

    /**
     * Process click item of nav. drawer
     *
     * @param id
     */
    private void navigationItem(int id) {

        // update the main activities by replacing fragments
        Fragment fragment = null;
        currentId = id;
        boolean isBack = false;

        switch (id) {
            case Constants.MENU_ITEM_CATEGORY:
                Log.d("menu", "menu select Constants.MENU_ITEM_CATEGORY  " + isFirstClick + " " + getIntent());
                // Example: the first category selection only sets currentId to -1 and isFirstClick
                // to false. Any later one starts MainActivity with NEW_TASK and CLEAR_TOP, which
                // clears the activities above an existing MainActivity, and then finishes this
                // activity.
                if (!isFirstClick) {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    this.finish();
                } else {
                    currentId = -1;
                    isFirstClick = false;
                }
                Log.d("menu", "menu select Constants.MENU_ITEM_CATEGORY  " + isFirstClick + " ");
                break;
            case Constants.MENU_ITEM_SEARCH:
                // Search uses break rather than return, so the block after the switch also runs
                // with this fragment.
                fragment = SearchFragment.getInstance(null);
                setFragment(fragment, true);
                break;
            case Constants.MENU_EVENTS:

                fragment = EventsFragment.getInstance(null);
                setFragment(fragment, true);
                // Events, settings and shops return here and skip the block below.
                return;
            case Constants.MENU_ITEM_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                return;
            case Constants.MENU_SHOPS:
                Intent intent = new Intent(this, AllShopsActivity.class);
                startActivity(intent);
                return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only category and search reach this block; for category the fragment is still null, so
        // nothing is committed.
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, fragment);
            if (isBack)
                ft.addToBackStack("");
            ft.commit();
        }
    }

    //region ITCListener
    @Override
    public void onSelectTC(TC item) {
    }
    //endregion

    public void closeSearchMode() {
        // Removes the custom action bar view and shows the up arrow again.
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void startSearch() {
        Fragment fragment = SearchFragment.getInstance(null);
        setFragment(fragment, true);

    }

    /**
     * Share info about product
     *
     * @param product
     */
    @Override
    public void shareProduct(ProductInfo product) {
        // The share text is a title line, a price line with a currency suffix and a line naming
        // the app; the product icon is passed to ShareUtils separately.
        String data = product.getTitle() + "\n";
        data += product.getPrice() + " руб. \n";
        data += "взято из мобильного приложения" + getString(R.string.app_name) + ". \n";


        ShareUtils.shareText(this, product.getIcon(), getString(R.string.app_name), data, getString(R.string.app_name));
    }

    public Location getLastLocation() {
        // Delegates to the helper taken in onCreate.
        return mLocationHelper.getLastLocation();
    }

    /**
     * Наравление на форму авторизации
     */
    private void startDialogAuthorization() {
        // Each call shows a new dialog tagged dialog_auth and keeps it in the field, so later
        // callbacks can refill or dismiss it.
        dialog = new DialogAuthorizationFragment();
        dialog.show(getSupportFragmentManager(), "dialog_auth");
    }

    /**
     * Start dialog authorization window
     * @param login
     * @param password
     */
    private void startDialogAuthorization(String login, String password) {
        // If a login dialog is showing, its fields are refilled and redrawn rather than
        // showing a second one.
        if (dialog == null || !dialog.isAdded()) {
            dialog = new DialogAuthorizationFragment();
            dialog.setEmailParam(login);
            dialog.setPasswordParam(password);
            dialog.invalidate();
            dialog.show(getSupportFragmentManager(), "dialog_auth");
        } else {
            dialog.setEmailParam(login);
            dialog.setPasswordParam(password);
            dialog.invalidate();
        }
    }

    /**
     * Наравление на регистрацию
     */
    private void startDialogRegistartion() {
        // Kept in dialogReg so onRegistrationResult can dismiss it.
        dialogReg = new DialogRegistrationFragment();
        dialogReg.show(getSupportFragmentManager(), "dialog_registartion");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header each time the activity returns to the front, so login or city
        // changes made meanwhile show up.
        initNavHeaderData();
    }

    /**
     * Process nav drawer header clicks
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // авторизоваться
            case R.id.tvNavAuth:
                startDialogAuthorization();
                break;
            // регистрация
            case R.id.tvNavRegistration:
                startDialogRegistartion();
                break;
            // выйти
            case R.id.tvNavUserLogout:
                // Logout clears the stored user; rebuilding the header then switches it to the
                // login/registration block.
                TaltalioUser.clearCurrentUser();
                initNavHeaderData();
                break;
            // выбор города.
            case R.id.rlNavHeaderCity:
                // The city row closes the drawer and opens SettingsActivity through the settings
                // branch.
                drawerLayout.closeDrawers();
                navigationItem(Constants.MENU_ITEM_SETTINGS);
                break;
        }

    }

    //endregion overrides


    //region callback для оконно авторизации и регистрации

    /**
     * Авторизация
     *
     * @param value
     */
    @Override
    public void onAuthorizationResult(String value) {
        // The two checks are independent, so a result that contains both words does both things.
        if (value.contains("Registration")) {
            startDialogRegistartion();
        }
        if (value.contains("Success")) {
            initNavHeaderData();
            Toast.makeText(this, "Авторизация пройдена", Toast.LENGTH_LONG).show();
            // The Handler binds to the calling thread's looper, so the dismiss runs on a later
            // pass of that loop, after this callback has returned.
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        dialog.dismiss();
                    }
                }
            };
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Результат регистрации
     *
     * @param result
     */
    @Override
    public void onRegistrationResult(String result) {
        if (result.contains("Success")) {
            // The credentials sit between the first "[" and the last "]". The split limit of 2
            // keeps any commas after the first one in the second part. Example:
            // Success[user,pa,ss] gives "user" and "pa,ss".
            final String[] paramsLP = result.substring(result.indexOf("[") + 1, result.lastIndexOf("]")).split(",", 2);
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        dialogReg.dismiss();
                    }
                    // Runs for any message and opens or refills the login dialog with the parsed
                    // login and password.
                    startDialogAuthorization(paramsLP[0], paramsLP[1]);
                }
            };
            mHandler.sendEmptyMessage(1);
        }
    }
//endregion

}
