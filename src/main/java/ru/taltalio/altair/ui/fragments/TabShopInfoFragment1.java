/*
 * Shows one shop's details (description, addresses with distances from the device's last known
 * location, phone numbers and a map link) and runs the loader that fetches that shop. The host
 * activity must implement the nested callback interface: the fragment reports progress, content
 * and load completion through it and hands it the parsed shop. onCreateView binds the views once
 * into the info holder, and updateUI later fills them from a Shops model. It rebuilds the address
 * rows and refills the distances list, which updateLocation then reads. updateLocation expects
 * that list to follow the same address order as the shop it receives.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.ShopAddresses;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.activities.MapActivity;
import ru.taltalio.altair.ui.adapters.PopupNumbersAdapter;
import ru.taltalio.altair.ui.helpers.LocationHelper;
import ru.taltalio.altair.ui.loaders.ShopLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.views.popupWindow.ActionItem;
import ru.taltalio.altair.ui.views.popupWindow.QuickAction;

/**
 * Loads its data through LoaderManager callbacks that produce a ResultData, and it is not a
 * ListFragment, so every view is looked up by hand in onCreateView.
 */
public class TabShopInfoFragment1 extends Fragment implements LoaderManager.LoaderCallbacks<ResultData> {


    /**
     * Set from the activity in onAttach; every method that calls it assumes the fragment is
     * attached.
     */
    private ITabShopInfoFragment1 iTabShopInfoFragment1;
    /**
     * The loader id that reloadData restarts, matched by the switches in onCreateLoader and
     * onLoadFinished.
     */
    private int loaderId = Constants.LOADER_CURRENTSHOP;
    private RelativeLayout root;
    private ObservableScrollView scrollView;

    private String login;

    /**
     * True while the inline phone list under the call button is visible; each click on the call
     * button flips it.
     */
    private boolean isShowingPopup = false;
    /**
     * Filled in onCreateView, so updateUI and its click handlers must not run before the view
     * exists.
     */
    private HolderInfo holderInfo = new HolderInfo();
    private HolderState holderState = new HolderState();
    /**
     * Distance labels in the same order as the shop's addresses: index i shows address i. The list
     * holds the two first rows after updateUI and grows when the rest are expanded.
     */
    private ArrayList<TextView> distances = new ArrayList<>();


    /**
     * Cache of the info views, found once per view creation instead of on every update.
     */
    static class HolderInfo{
        LinearLayout info;
        TextView addressesTitle;
        TextView description;
        TextView descriptionTitle;
        ImageView arrowDown;
        ImageView descriptionDivider;
        ImageView topDivider;
        TextView titleCallToShopTop;
        TextView titleCallToShopBottom;
        ImageView bottomDivider;
        ImageView iconCallToShop;
        RelativeLayout callToShop;
        RelativeLayout showAtMap;
        ListView listPhones;
        LinearLayout addresses;
        TextView addressesExpand;
        RelativeLayout rootCall;
    }

    /**
     * Cache of views for a loading or error state.
     */
    static class HolderState{
        RelativeLayout state;
        TextView result;
        Button repeat;
        ProgressBar progress;
    }

    /**
     * Callbacks the host activity must provide; onAttach rejects any activity that does not
     * implement them.
     */
    public interface ITabShopInfoFragment1{
        void loadShopInfo(boolean needRefresh);
        void setHeaderToZero();
        void setTitleCurrentShop();
        void updateShop(Shops shop);
        void showProgress();
        void showContent();
        void loadFinished(Fragment fragment);
    }


    /**
     * Stores the login in the arguments Bundle so that it survives fragment re-creation; onCreate
     * reads it back.
     */
    public static TabShopInfoFragment1 newInstance(String login)
    {
        Bundle args = new Bundle();
        args.putString("login", login);
        TabShopInfoFragment1 fragment = new TabShopInfoFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A failed cast is rethrown with a message naming the interface, so a wrong host fails
            // at attach time instead of later on a call.
            iTabShopInfoFragment1 = (ITabShopInfoFragment1) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement " + ITabShopInfoFragment1.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            login = bundle.getString("login");
        }
        else
        {
            // With no arguments the login falls back to an empty string, which ShopLoader then
            // receives as is.
            login = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host header is reset before the layout is inflated, each time the view is created.
        iTabShopInfoFragment1.setHeaderToZero();
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_tab_shop_info2, container, false);
        scrollView = (ObservableScrollView) root.findViewById(R.id.scroll);

        holderInfo.descriptionTitle = (TextView) root.findViewById(R.id.descriptionTitle);
        holderInfo.description = (TextView) root.findViewById(R.id.description);
        holderInfo.descriptionDivider = (ImageView) root.findViewById(R.id.descriptionDivider);
        holderInfo.addressesTitle = (TextView) root.findViewById(R.id.addressesTitle);
        holderInfo.addresses = (LinearLayout) root.findViewById(R.id.layoutAddresses);
        holderInfo.topDivider = (ImageView) root.findViewById(R.id.topDivider);
        holderInfo.bottomDivider = (ImageView) root.findViewById(R.id.bottomDivider);
        holderInfo.addressesExpand = (TextView) root.findViewById(R.id.addressesExpand);
        holderInfo.rootCall = (RelativeLayout) root.findViewById(R.id.rootCall);
        holderInfo.listPhones = (ListView) root.findViewById(R.id.listPhones);
        holderInfo.arrowDown = (ImageView) root.findViewById(R.id.arrowDown);
        holderInfo.callToShop = (RelativeLayout) root.findViewById(R.id.layoutCallToShop);
        holderInfo.iconCallToShop = (ImageView) root.findViewById(R.id.iconCallToShop);
        holderInfo.titleCallToShopTop = (TextView) root.findViewById(R.id.titleCallToShopTop);
        holderInfo.titleCallToShopBottom = (TextView) root.findViewById(R.id.titleCallToShopBottom);
        holderInfo.showAtMap = (RelativeLayout) root.findViewById(R.id.layoutShowAtMap);

        return root;
    }

    /**
     * Loading starts only once the activity exists, because both calls go to the host through the
     * interface.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        iTabShopInfoFragment1.showProgress();
        // The true flag asks the host for fresh data; the fragment itself shows nothing until
        // updateUI runs.
        iTabShopInfoFragment1.loadShopInfo(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Scroll events are forwarded only when the activity implements the observable scroll
        // callbacks; other hosts get no scroll tracking.
        if(getActivity() instanceof ObservableScrollViewCallbacks)
        {
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        }
    }

    /**
     * Only LOADER_CURRENTSHOP is known; for any other id the method returns null.
     */
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args)
    {
        Loader<ResultData> loader = null;

        switch(id)
        {
            case Constants.LOADER_CURRENTSHOP:
                loader = new ShopLoader(getActivity(), login);
                break;
        }

        return loader;
    }

    /**
     * Only a result with no errorResult is handled; on an error neither updateShop nor
     * loadFinished is called, so the host gets no report.
     */
    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data)
    {
        switch(loader.getId())
        {
            case Constants.LOADER_CURRENTSHOP:
                if(data.errorResult == null)
                {
                    JSONObject result = (JSONObject) data.getResult();
                    try
                    {
                        // Expects a response shaped as result.shop. A missing key throws
                        // JSONException, which is only logged, and then the shop is not passed on.
                        Shops shop = Shops.createShopsModel(result.getJSONObject("result").getJSONObject("shop"));
                        iTabShopInfoFragment1.updateShop(shop);
                    } catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Called after a successful load even when parsing failed, so the host always
                    // learns that the request finished.
                    iTabShopInfoFragment1.loadFinished(this);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader)
    {

    }


    /**
     * restartLoader drops any earlier result for this id, and forceLoad makes the loader fetch
     * again at once.
     */
    public void reloadData()
    {
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Does nothing until updateUI has created distance rows. Each shown row gets the raw float
     * result of distanceTo in metres, without the metre or kilometre rounding that updateUI uses.
     */
    public void updateLocation(Location location, Shops shop){
        if(distances.size() > 0){
            ShopAddresses shopAddresses = ShopAddresses.createModel(shop.addr);
            // Uses the row count, not the address count, so addresses that are collapsed and have
            // no row are skipped. Parsing lat or lon throws NumberFormatException if a value is
            // not a number.
            for(int i = 0; i < distances.size(); i++){
                Location shopLocation = new Location("shop");
                shopLocation.setLatitude(Double.parseDouble(shopAddresses.addresses.get(i).lat));
                shopLocation.setLongitude(Double.parseDouble(shopAddresses.addresses.get(i).lon));
                distances.get(i).setText(shopLocation.distanceTo(location) + " м");
            }
        }
    }

    /**
     * Must run on the main thread after onCreateView. It can run again for a new shop, because old
     * address rows are removed before new ones are added.
     */
    public void updateUI(final Shops shop){
        iTabShopInfoFragment1.setTitleCurrentShop();
        // The description block is hidden both for an empty string and for the literal text
        // "null", so a missing description shows no empty section.
        if(shop.description.equals("") || shop.description.equals("null")){
            holderInfo.descriptionTitle.setVisibility(View.GONE);
            holderInfo.description.setVisibility(View.GONE);
            holderInfo.descriptionDivider.setVisibility(View.GONE);
        } else{
            holderInfo.descriptionTitle.setVisibility(View.VISIBLE);
            holderInfo.description.setVisibility(View.VISIBLE);
            holderInfo.descriptionDivider.setVisibility(View.VISIBLE);
            holderInfo.description.setText(shop.description);
        }

        // The same parsed address list is captured by the expand and map click handlers, so they
        // act on the shop of the latest update.
        final ShopAddresses shopAddresses = ShopAddresses.createModel(shop.addr);
        int sizeNeed = 2;
        int postFiveSize = shopAddresses.addresses.size();
        boolean haveAllAddresses;
        // haveAllAddresses is true for at most two addresses. For example, 5 addresses leave it
        // false, so the expand link appears.
        if(postFiveSize > sizeNeed){
            haveAllAddresses = false;
        } else{
            haveAllAddresses = true;
        }
        // Drop address rows left from a previous update, keeping the fixed children
        while(holderInfo.addresses.getChildCount() > 3){
            holderInfo.addresses.removeViewAt(1);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared before the new rows are added so that distance index i still matches address i.
        distances.clear();
        for(int i = 0; i < postFiveSize; i++){
            View rootView = inflater.inflate(R.layout.item_shop_address, null);

            final TextView textViewShopAddress = (TextView) rootView.findViewById(R.id.textViewShopAddress);
            textViewShopAddress.setText(shopAddresses.addresses.get(i).address);

            final TextView distance = (TextView) rootView.findViewById(R.id.distance);
            distance.setText("0.0 м");

            // When no location is known, the row keeps the "0.0 м" placeholder.
            Location lastLocation = LocationHelper.getInstance(getActivity()).getLastLocation();
            if(lastLocation != null){
                Location shopLocation = new Location("shop");
                shopLocation.setLatitude(Double.parseDouble(shopAddresses.addresses.get(i).lat));
                shopLocation.setLongitude(Double.parseDouble(shopAddresses.addresses.get(i).lon));
                float distanceMeters = shopLocation.distanceTo(lastLocation);
                // Under 1 km the distance is shown as whole metres. Above that it is rounded to
                // two decimals: for example 1234.5 becomes 1.2345, then 123.45, then 123, then
                // 1.23, shown as "1.23 км".
                if(distanceMeters < 1000f){
                    distance.setText(((int)distanceMeters) + " м");
                } else{
                    distanceMeters = distanceMeters / 1000;
                    distanceMeters = (float) Math.round(distanceMeters * 100);
                    distanceMeters = distanceMeters / 100;
                    distance.setText(distanceMeters + " км");
                }
            }

            // Inserted at i + 1 so each row comes after the first fixed child and the rows stay in
            // address order.
            holderInfo.addresses.addView(rootView, i + 1);
            distances.add(distance);
            // Stops after index sizeNeed - 1, so at most two rows are added at first. For 5
            // addresses only indexes 0 and 1 get rows.
            if(i >= sizeNeed - 1){
                break;
            }
        }

        // With everything shown there is nothing to expand, so the expand link and the divider
        // above it are hidden.
        if(haveAllAddresses){
            holderInfo.bottomDivider.setVisibility(View.GONE);
            holderInfo.addressesExpand.setVisibility(View.GONE);
        } else{
            holderInfo.bottomDivider.setVisibility(View.VISIBLE);
            holderInfo.addressesExpand.setVisibility(View.VISIBLE);
            // Picks the Russian plural form for the count of hidden addresses. For example 5
            // addresses leave 3 hidden, and 3 % 10 = 3 gives "И еще 3 адреса". A count from 10 to
            // 20 always takes the "адресов" form.
            String message = "И еще " + (shopAddresses.addresses.size() - 2);
            if(shopAddresses.addresses.size() - sizeNeed >= 10 && shopAddresses.addresses.size() - sizeNeed <= 20){
                message += " адресов";
            } else{
                int v = (shopAddresses.addresses.size() - sizeNeed) % 10;
                if(v == 1){
                    message += " адрес";
                } else if(v >= 2 && v <= 4){
                    message += " адреса";
                } else{
                    message += " адресов";
                }
            }
            holderInfo.addressesExpand.setText(message);
            // A single click adds rows for every remaining address and then hides the link, so the
            // rows are not added twice.
            holderInfo.addressesExpand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Starts at index 2, right after the two rows already shown, and inserts each
                    // row at i + 1 so they follow them in order. Each distance label is appended
                    // to distances in the same order.
                    for(int i = 2; i < shopAddresses.addresses.size(); i++){
                        View rootView = inflater.inflate(R.layout.item_shop_address, null);

                        final TextView textViewShopAddress = (TextView) rootView.findViewById(R.id.textViewShopAddress);
                        textViewShopAddress.setText(shopAddresses.addresses.get(i).address);

                        final TextView distance = (TextView) rootView.findViewById(R.id.distance);
                        distance.setText("0.0 м");

                        Location lastLocation = LocationHelper.getInstance(getActivity()).getLastLocation();
                        if(lastLocation != null){
                            Location shopLocation = new Location(lastLocation);
                            shopLocation.setLatitude(Double.parseDouble(shopAddresses.addresses.get(i).lat));
                            shopLocation.setLongitude(Double.parseDouble(shopAddresses.addresses.get(i).lon));
                            float distanceMeters = shopLocation.distanceTo(lastLocation);
                            if(distanceMeters < 1000f){
                                distance.setText(((int)distanceMeters) + " м");
                            } else{
                                distanceMeters = distanceMeters / 1000;
                                distanceMeters = (float) Math.round(distanceMeters * 100);
                                distanceMeters = distanceMeters / 100;
                                distance.setText(distanceMeters + " км");
                            }
                        }

                        holderInfo.addresses.addView(rootView, i + 1);
                        distances.add(distance);
                    }
                    // Once all addresses are listed, the divider and the expand link are no longer
                    // needed.
                    holderInfo.bottomDivider.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            });
        }

        // The same phone list feeds both the popup items and the inline list, so a position in
        // either maps to the same number.
        final ArrayList<String> phones = shopAddresses.getNumbers();

        ArrayList<ActionItem> actionItems = new ArrayList<>();
        for(int i = 0; i < phones.size(); i++){
            ActionItem actionItem = new ActionItem(0, phones.get(i), DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.handset_green));
            actionItem.setSticky(true);
            actionItems.add(actionItem);
        }

        // The divider is added between items only, not after the last one. For three phones the
        // order is item, divider, item, divider, item.
        final QuickAction quickAction = new QuickAction(getActivity());
        for(int i = 0; i < actionItems.size(); i++){
            quickAction.addActionItem(actionItems.get(i));
            if(i < actionItems.size() - 1){
                quickAction.addDivider();
            }
        }

        // Each item's title is used as the number, so the call dials exactly the text shown.
        // ACTION_CALL starts the call directly.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId)
            {
                ActionItem actionItem = quickAction.getActionItem(pos);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + actionItem.getTitle()));
                startActivity(callIntent);
            }
        });

        // On dismiss the call button goes back to its inactive style: green icon, black text and
        // the inactive background.
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                holderInfo.iconCallToShop.setImageDrawable(getResources().getDrawable(R.drawable.handset_green));
                holderInfo.titleCallToShopTop.setTextColor(getResources().getColor(R.color.black));
                holderInfo.titleCallToShopBottom.setTextColor(getResources().getColor(R.color.black));
                holderInfo.callToShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_call_inactive));
            }
        });

        // The click toggles the inline phone list and switches the button between its active and
        // inactive styles.
        holderInfo.callToShop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!isShowingPopup){
                    isShowingPopup = true;

                    // The adapter and item listener are created again on each opening, so the list
                    // always shows the current phones list.
                    PopupNumbersAdapter adapter = PopupNumbersAdapter.createPopupNumbersAdapter(phones, getActivity());
                    holderInfo.listPhones.setAdapter(adapter);
                    holderInfo.listPhones.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            String phone = phones.get(position);
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phone));
                            startActivity(callIntent);
                        }
                    });

                    // Point the popup arrow at the middle of the call button
                    int padding = (int)getResources().getDimension(R.dimen.padding_element);
                    // For example, a 400-pixel wide button with 16 pixels of padding gives a left
                    // padding of 184.
                    holderInfo.arrowDown.setPadding(view.getWidth() / 2 - padding, 0, 0, 0);
                    holderInfo.rootCall.setVisibility(View.VISIBLE);

                    holderInfo.iconCallToShop.setImageDrawable(getResources().getDrawable(R.drawable.handset_white));
                    holderInfo.titleCallToShopTop.setTextColor(getResources().getColor(R.color.white));
                    holderInfo.titleCallToShopBottom.setTextColor(getResources().getColor(R.color.white));
                    holderInfo.callToShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_call));
                } else{
                    // Closing hides the list and restores the same inactive style that the popup's
                    // dismiss listener applies.
                    isShowingPopup = false;
                    holderInfo.rootCall.setVisibility(View.GONE);
                    holderInfo.iconCallToShop.setImageDrawable(getResources().getDrawable(R.drawable.handset_green));
                    holderInfo.titleCallToShopTop.setTextColor(getResources().getColor(R.color.black));
                    holderInfo.titleCallToShopBottom.setTextColor(getResources().getColor(R.color.black));
                    holderInfo.callToShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_call_inactive));
                }
            }
        });


        // Sends the coordinates, the title and the address strings to MapActivity as separate
        // extras.
        holderInfo.showAtMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putStringArrayListExtra("shopsCoords", shopAddresses.getMapCoords());
                intent.putExtra("title", shop.title);
                intent.putStringArrayListExtra("shopsAddresses", shopAddresses.getAddressesString());
                startActivity(intent);
            }
        });


        // Called only at the end, so the host shows the content after every view has been filled
        // and every listener set.
        iTabShopInfoFragment1.showContent();
    }
}
