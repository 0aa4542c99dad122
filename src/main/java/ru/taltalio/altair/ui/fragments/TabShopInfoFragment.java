/*
 * Fragment that shows one shop's details in a scrollable tab: its description, up to two addresses
 * with a control to reveal the rest, a phone popup that dials a chosen number, and a button that
 * opens the addresses on a map. The host activity must implement ITabShopInfoFragment; the
 * fragment reports creation, load results, progress and scroll updates through it. In
 * onActivityCreated the fragment starts a ShopLoader keyed by the login argument, and
 * onLoadFinished parses the JSON into shop. updateInfo then builds the views from shop, so shop
 * must be set before updateInfo runs. The view holder, filled in onCreateView, is shared by every
 * method that touches the UI.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.ShopAddresses;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.activities.MapActivity;
import ru.taltalio.altair.ui.activities.ShopInfoActivity;
import ru.taltalio.altair.ui.loaders.ShopLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.DisplayUtils;
import ru.taltalio.altair.ui.views.popupWindow.ActionItem;
import ru.taltalio.altair.ui.views.popupWindow.QuickAction;

public class TabShopInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResultData> {

    /**
     * Filled in onCreateView; each method that changes the UI reads views from it, so none of them
     * may run before the view exists.
     */
    ViewHolderTabShopInfo viewHolderTabShopInfo;
    RelativeLayout content;

    /**
     * Passed to restartLoader by reloadData; onActivityCreated sets it before the first reload.
     */
    int loaderId;

    /**
     * Sent to ShopLoader as its only query value; empty when the fragment has no arguments.
     */
    String login;

    /**
     * Null until onLoadFinished parses a successful response; updateInfo and the map click
     * listener dereference it.
     */
    Shops shop;

    /**
     * Rebuilt from shop.addr on each updateInfo; the expand and map click listeners read this
     * field when clicked, not when they were created.
     */
    ShopAddresses shopAddresses;

    /**
     * The host activity, cast in onAttach; onCreate and later callbacks rely on onAttach having
     * run first.
     */
    ITabShopInfoFragment iTabShopInfoFragment;

    /**
     * Set at the end of onActivityCreated and used by the click listeners to get an inflater and
     * to build the map Intent.
     */
    Context contextActivity;

    /**
     * Root of the inflated layout, kept so setScrollableCallback can attach scroll callbacks after
     * the view exists.
     */
    ObservableScrollView scrollView;

    public static TabShopInfoFragment getInstance(Bundle args) {
        TabShopInfoFragment fragment = new TabShopInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // ClassCastException instead of a later failure on first use.
            iTabShopInfoFragment = (ITabShopInfoFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement " + ITabShopInfoFragment.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the login becomes an empty string, which is still passed to
        // ShopLoader.
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString("login");
        } else {
            login = "";
        }

        // Safe only because onAttach runs before onCreate and has already stored the host.
        iTabShopInfoFragment.onFragmentCreated(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is itself the ObservableScrollView; every child view below is looked
        // up through it.
        scrollView = (ObservableScrollView) inflater.inflate(R.layout.fragment_tab_shop_info, container, false);

        viewHolderTabShopInfo = new ViewHolderTabShopInfo();
        viewHolderTabShopInfo.root = (LinearLayout) scrollView.findViewById(R.id.root);
        viewHolderTabShopInfo.layoutState = (LinearLayout) scrollView.findViewById(R.id.layoutState);
        viewHolderTabShopInfo.progress = (ProgressBar) scrollView.findViewById(R.id.progress);
        viewHolderTabShopInfo.state = (TextView) scrollView.findViewById(R.id.result);
        viewHolderTabShopInfo.layoutContent = (LinearLayout) scrollView.findViewById(R.id.layoutContent);
        viewHolderTabShopInfo.dummyHeader = (LinearLayout) scrollView.findViewById(R.id.layoutDummyHeader);
        viewHolderTabShopInfo.descriptionTitle = (TextView) scrollView.findViewById(R.id.textViewShopDescriptionTitle);
        viewHolderTabShopInfo.description = (TextView) scrollView.findViewById(R.id.textViewShopDescription);
        viewHolderTabShopInfo.addresses = (LinearLayout) scrollView.findViewById(R.id.layoutAddresses);
        viewHolderTabShopInfo.addressesTopDivider = (ImageView) scrollView.findViewById(R.id.imageViewAddressesTopDivider);
        viewHolderTabShopInfo.addressesBottomDivider = (ImageView) scrollView.findViewById(R.id.imageViewAddressesBottomDivider);
        viewHolderTabShopInfo.addressesExpand = (TextView) scrollView.findViewById(R.id.textViewAddressesExpand);
        viewHolderTabShopInfo.callToShop = (RelativeLayout) scrollView.findViewById(R.id.relativeLayoutCallToShop);
        viewHolderTabShopInfo.callToShopIcon = (ImageView) scrollView.findViewById(R.id.imageViewCallToShop);
        viewHolderTabShopInfo.callToShopTextTop = (TextView) scrollView.findViewById(R.id.textViewCallToShopTop);
        viewHolderTabShopInfo.callToShopTextBottom = (TextView) scrollView.findViewById(R.id.textViewCallToShopBottom);
        viewHolderTabShopInfo.showAtMap = (RelativeLayout) scrollView.findViewById(R.id.relativeLayoutShowAtMap);

        return scrollView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done here rather than in onCreateView so scrollView is already assigned when it is used.
        setScrollableCallback();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks the host to refresh scrolling before any data exists; updateInfo asks again once
        // content is laid out.
        iTabShopInfoFragment.updateScroll();

        // Must be set before reloadData, which passes it to restartLoader. onCreateLoader and
        // onLoadFinished match Constants.LOADER_CURRENTSHOP, so all three must agree.
        loaderId = Constants.LOADER_CURRENTSHOP;

        reloadData();

        // Assigned after reloadData, so a load result must not need it; only the later click
        // listeners use it.
        contextActivity = getActivity();
    }

    public void setScrollableCallback() {
        // Assumes the host is a ShopInfoActivity, or the cast throws. Scroll events go to the
        // fragment tagged "ShopInfoFragment" only when it implements
        // ObservableScrollViewCallbacks; otherwise the scroll view gets no callbacks.
        Fragment fragment = ((ShopInfoActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        if (fragment instanceof ObservableScrollViewCallbacks) {
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) fragment);
        }
    }

    public void reloadData() {
        // Switches to the loading state: content hidden, state area shown with its message text
        // hidden, and host progress on.
        viewHolderTabShopInfo.layoutContent.setVisibility(View.GONE);
        viewHolderTabShopInfo.layoutState.setVisibility(View.VISIBLE);
        viewHolderTabShopInfo.state.setVisibility(View.GONE);
        iTabShopInfoFragment.showProgress(true);

        // restartLoader drops any earlier loader with this id and makes a new one through
        // onCreateLoader; forceLoad then starts a load on it.
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this).forceLoad();
    }

    /**
     * Sizes the blank header to ShopInfoFragment.height, so the tab's content starts below a
     * region of that height.
     */
    public void updateDummyHeaderHeight() {
        ViewGroup.LayoutParams lp = viewHolderTabShopInfo.dummyHeader.getLayoutParams();
        lp.height = ShopInfoFragment.height;
        viewHolderTabShopInfo.dummyHeader.setLayoutParams(lp);
    }

    public void updateInfo() {

        viewHolderTabShopInfo.layoutState.setVisibility(View.GONE);
        viewHolderTabShopInfo.layoutContent.setVisibility(View.VISIBLE);

        // Both an empty description and the literal text "null" hide the title and the text.
        if (shop.description.equals("") || shop.description.equals("null")) {
            viewHolderTabShopInfo.descriptionTitle.setVisibility(View.GONE);
            viewHolderTabShopInfo.description.setVisibility(View.GONE);
        } else {
            viewHolderTabShopInfo.descriptionTitle.setVisibility(View.VISIBLE);
            viewHolderTabShopInfo.description.setVisibility(View.VISIBLE);
            viewHolderTabShopInfo.description.setText(shop.description);
        }

        shopAddresses = ShopAddresses.createModel(shop.addr);

        // Addresses
        boolean isExpanded;
        int size = shopAddresses.addresses.size();

        // Two or fewer addresses all fit in the preview, so the list counts as expanded and no
        // expand control is shown.
        if (size > 2) {
            isExpanded = false;
        } else {
            isExpanded = true;
        }

        // Удаление дочерних View у Layout с Id addresses
        while (viewHolderTabShopInfo.addresses.getChildCount() > 3) {
            viewHolderTabShopInfo.addresses.removeViewAt(1);
        }

        // Показываем не более двух первых адресов
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Adds at most two addresses: the break follows the insert when k is 1. With zero
        // addresses nothing is added; with one, only index 1 is filled.
        for (int k = 0; k < size; k++) {
            View addressView = inflater.inflate(R.layout.item_shop_address, null);
            TextView textViewShopAddress = (TextView) addressView.findViewById(R.id.textViewShopAddress);
            textViewShopAddress.setText(shopAddresses.addresses.get(k).address);
            // Inserts at k + 1, so the addresses stay in order after the first fixed child and
            // before the two trailing ones.
            viewHolderTabShopInfo.addresses.addView(addressView, k + 1);

            if (k >= 1) {
                break;
            }
        }

        // Chooses the Russian plural for the hidden count size - 2. Counts 10 to 20 always take
        // "адресов". Otherwise the last digit decides: 1 takes "адрес", 2 to 4 take "адреса", and
        // the rest take "адресов". For example, 3 extra gives "адреса", 11 gives "адресов" here,
        // and 21 gives "адрес".
        if (size - 2 >= 10 && size - 2 <= 20) {
            if (isExpanded) {
                viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE );
                viewHolderTabShopInfo.addressesExpand.setVisibility(View.GONE);
            } else {
                viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.VISIBLE);
                viewHolderTabShopInfo.addressesExpand.setVisibility(View.VISIBLE);
                viewHolderTabShopInfo.addressesExpand.setText("И еще " + (size - 2) + " адресов");
                viewHolderTabShopInfo.addressesExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inserts the remaining addresses from the third one, each at i + 1, so
                        // they follow the two preview rows in order. It then hides the divider and
                        // the expand control, so the click cannot repeat.
                        LayoutInflater inflater = (LayoutInflater) contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int i = 2; i < shopAddresses.addresses.size(); i++) {
                            View addressView = inflater.inflate(R.layout.item_shop_address, null);
                            TextView textViewShopAddress = (TextView) addressView.findViewById(R.id.textViewShopAddress);
                            textViewShopAddress.setText(shopAddresses.addresses.get(i).address);
                            viewHolderTabShopInfo.addresses.addView(addressView, i + 1);
                        }
                        viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Also reached when size is 2 or less, because size - 2 is then 0 or negative. Every
            // branch hides the control in that case.
            int x = (size - 2) % 10;
            if (x == 1) {
                if (isExpanded) {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.GONE);
                } else {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setText("И еще " + (size - 2) + " адрес");
                    viewHolderTabShopInfo.addressesExpand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 2; i < shopAddresses.addresses.size(); i++) {
                                View addressView = inflater.inflate(R.layout.item_shop_address, null);
                                TextView textViewShopAddress = (TextView) addressView.findViewById(R.id.textViewShopAddress);
                                textViewShopAddress.setText(shopAddresses.addresses.get(i).address);
                                viewHolderTabShopInfo.addresses.addView(addressView, i + 1);
                            }
                            viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            } else if (x >= 2 && x <= 4) {
                if (isExpanded) {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.GONE);
                } else {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setText("И еще " + (size - 2) + " адреса");
                    viewHolderTabShopInfo.addressesExpand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 2; i < shopAddresses.addresses.size(); i++) {
                                View addressView = inflater.inflate(R.layout.item_shop_address, null);
                                TextView textViewShopAddress = (TextView) addressView.findViewById(R.id.textViewShopAddress);
                                textViewShopAddress.setText(shopAddresses.addresses.get(i).address);
                                viewHolderTabShopInfo.addresses.addView(addressView, i + 1);
                            }
                            viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                if (isExpanded) {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.GONE);
                } else {
                    viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setVisibility(View.VISIBLE);
                    viewHolderTabShopInfo.addressesExpand.setText("И еще " + (size - 2) + " адресов");
                    viewHolderTabShopInfo.addressesExpand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutInflater inflater = (LayoutInflater) contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            for (int i = 2; i < shopAddresses.addresses.size(); i++) {
                                View addressView = inflater.inflate(R.layout.item_shop_address, null);
                                TextView textViewShopAddress = (TextView) addressView.findViewById(R.id.textViewShopAddress);
                                textViewShopAddress.setText(shopAddresses.addresses.get(i).address);
                                viewHolderTabShopInfo.addresses.addView(addressView, i + 1);
                            }
                            viewHolderTabShopInfo.addressesBottomDivider.setVisibility(View.GONE);
                            v.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        // Номера магазинов с интентом или показом всплывающего окна
        ArrayList<String> phones = shopAddresses.getNumbers();
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        for (int i = 0; i < phones.size(); i++) {
            ActionItem actionItem = new ActionItem(0, phones.get(i), DisplayUtils.getDrawableFromResource(getActivity(), R.drawable.handset_green));
            actionItem.setSticky(true);
            actionItems.add(actionItem);
        }

        // A new popup is built on each updateInfo, and the click listener below is replaced so it
        // uses this newest popup.
        final QuickAction quickAction = new QuickAction(getActivity());

        for (int i = 0; i < actionItems.size(); i++) {
            quickAction.addActionItem(actionItems.get(i));
            // Puts a divider between neighbouring items, never after the last one.
            if (i < actionItems.size() - 1) {
                quickAction.addDivider();
            }
        }

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickAction.getActionItem(pos);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The item title is the number without a country code; "+7" is added in front.
                // ACTION_CALL dials directly and needs the CALL_PHONE permission.
                callIntent.setData(Uri.parse("tel:+7" + actionItem.getTitle()));
                startActivity(callIntent);
            }
        });

        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDismiss() {
                // Returns the call button to its inactive look: green icon, black text and
                // inactive background. This undoes the onClick styling below.
                viewHolderTabShopInfo.callToShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.handset_green));
                viewHolderTabShopInfo.callToShopTextTop.setTextColor(getResources().getColor(R.color.black));
                viewHolderTabShopInfo.callToShopTextBottom.setTextColor(getResources().getColor(R.color.black));
                viewHolderTabShopInfo.callToShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_call_inactive));
            }
        });

        viewHolderTabShopInfo.callToShop.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Shows the popup anchored to the button and sets the active look: white icon,
                // white text and active background. Dismissing the popup resets it.
                quickAction.show(v);
                viewHolderTabShopInfo.callToShopIcon.setImageDrawable(getResources().getDrawable(R.drawable.handset_white));
                viewHolderTabShopInfo.callToShopTextTop.setTextColor(getResources().getColor(R.color.white));
                viewHolderTabShopInfo.callToShopTextBottom.setTextColor(getResources().getColor(R.color.white));
                viewHolderTabShopInfo.callToShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_call));
            }
        });

        // Локация магазина на карте
        viewHolderTabShopInfo.showAtMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MapActivity gets the coordinate strings, address strings and shop title under
                // the keys "shopsCoords", "shopsAddresses" and "title".
                Intent intent = new Intent(contextActivity, MapActivity.class);
                intent.putStringArrayListExtra("shopsCoords", shopAddresses.getMapCoords());
                intent.putStringArrayListExtra("shopsAddresses", shopAddresses.getAddressesString());
                intent.putExtra("title", shop.title);
                startActivity(intent);
            }
        });

        // Runs after the content is built, so the host's scroll update sees the final layout and
        // header height.
        updateDummyHeaderHeight();

        iTabShopInfoFragment.updateScroll();
    }

    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle bundle) {
        // Only LOADER_CURRENTSHOP creates a loader; any other id returns null.
        Loader<ResultData> loader = null;
        switch (id) {
            case Constants.LOADER_CURRENTSHOP:
                loader = new ShopLoader(getActivity(), login);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData resultData) {
        // Results from other loader ids are ignored.
        if (loader.getId() == Constants.LOADER_CURRENTSHOP) {
            if (resultData.errorResult != null) {
                // On a loader error the host gets the ErrorResult. Nothing in this fragment
                // changes, so the loading state stays until the host acts.
                iTabShopInfoFragment.onInfoLoadFinished(resultData.getErrorResult());
            } else {
                JSONObject json = (JSONObject) resultData.getResult();
                try {
                    // Expects the response shape {"result": {"shop": {...}}}. The parsed shop is
                    // stored before the host is told, so an updateInfo triggered by the host can
                    // read it.
                    shop = Shops.createShopsModel(json.getJSONObject("result").getJSONObject("shop"));
                    iTabShopInfoFragment.onInfoLoadFinished(shop);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The host gets no callback on a parse failure, so the fragment stops progress
                    // itself and shows the exception message in the state text.
                    iTabShopInfoFragment.showProgress(false);
                    viewHolderTabShopInfo.state.setText(e.getMessage());
                    viewHolderTabShopInfo.state.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
    }

    /**
     * Callbacks the host activity must provide: registration on create, success or error after
     * loading, scroll refresh and progress toggling.
     */
    public interface ITabShopInfoFragment {
        void onFragmentCreated(TabShopInfoFragment fragment);
        void onInfoLoadFinished(Shops shops);
        void onInfoLoadFinished(ErrorResult errorResult);
        void updateScroll();
        void showProgress(boolean show);
    }

    /**
     * Cache of the views found once in onCreateView. The state group holds progress and a message,
     * while the content group holds the shop details.
     */
    static class ViewHolderTabShopInfo {

        LinearLayout root;
        LinearLayout layoutState;
        ProgressBar progress;
        TextView state;

        LinearLayout layoutContent;
        LinearLayout dummyHeader;
        TextView descriptionTitle;
        TextView description;
        LinearLayout addresses;
        ImageView addressesTopDivider;
        ImageView addressesBottomDivider;
        TextView addressesExpand;
        RelativeLayout callToShop;
        ImageView callToShopIcon;
        TextView callToShopTextTop;
        TextView callToShopTextBottom;
        RelativeLayout showAtMap;
    }
}
