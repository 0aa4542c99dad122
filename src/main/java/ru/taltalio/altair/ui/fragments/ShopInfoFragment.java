/*
 * Shows a shop's header (logo, title, subscriber and feedback counts, subscribe button) above a
 * four-tab host whose child fragments get the shop login from this fragment's arguments. The host
 * activity must implement IShopInfoFragment: onAttach casts to it, and both updateInfo and
 * SubscribeTask report subscription state through it. updateInfo writes into view holders built in
 * onCreateView, so it must run after the view exists. Switching tabs recolours the tab icons,
 * clears the child back stack and uses flag to decide whether the categories tab gets a fresh
 * fragment pushed on top. Subscribe taps run SubscribeTask off the main thread, which then updates
 * the header and the shop's subscriber count.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.ui.utils.DisplayUtils;

public class ShopInfoFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Pixel height of the header view, written by the one-shot layout listener in onCreateView and
     * again by updateInfo. Being static, it is shared by every instance and can be read without a
     * reference to the fragment.
     */
    public static int height=0;
    static int startPositionHeader = 0;
    /**
     * Set to true when the info, all-products or feedback tab is selected, after the child back
     * stack is cleared. It is read and reset when the categories tab is selected. It starts false,
     * so the first selection of categories after creation pushes nothing extra.
     */
    public boolean flag = false;
    /**
     * текущий шоп
     */
    public Shops shop;
    /**
     * ссылка на сам фрагмент
     */
    ShopInfoFragment contextLoader;
    /**
     * вьюхи
     */
    ViewHolderHeader viewHolderHeader;
    /**
     * индикатор загрузки
     */
    ProgressBar progressBar;
    TextView errorDescription;
    Button repeatRequest;
    ViewHolderTabIcons viewHolderTabIcons;
    public FragmentTabHost tabHost;
    LinearLayout errorResult;
    /**
     * идентификатор загрузчика
     */
    private int loaderId;
    /**
     * логин шопа
     */
    String login;
    /**
     * Host activity callback, assigned in onAttach; the cast there guarantees it is non-null once
     * the fragment is attached.
     */
    IShopInfoFragment iShopInfoFragment;
    /**
     * Its height is the furthest the header may be shifted up in onScrollChanged.
     */
    private View mBoxView;
    private View mHeaderView;


    /**
     * метод получения фрагмента
     *
     * @param args bundle
     * @return ShopInfoFragment
     */
    public static ShopInfoFragment getInstance(Bundle args) {
        // args must not be null and should hold a "login" key, because onCreateView reads
        // getArguments().getString("login") for every tab with no null check on the bundle.
        ShopInfoFragment fragment = new ShopInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means every later call through iShopInfoFragment can rely on the
        // interface. The exception is rethrown with a message that names the required interface.
        try {
            iShopInfoFragment = (IShopInfoFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity MainActivity must implement "
                    + IShopInfoFragment.class.getSimpleName() + " interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, login stays null.
        Bundle args = getArguments();
        if (args != null) {
            login = args.getString("login");
        }

        // Kept so the anonymous tab listener can reach this fragment's activity through
        // contextLoader.getActivity().
        contextLoader = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to this fragment's direct child fragments, so the tab fragments
        // can react to results delivered here.
        callOnActivityResultOnChildFragments(this, requestCode, resultCode, data);

    }

    /**
     * Static so it can forward for any parent fragment. It reaches one level only; grandchildren
     * get the result only if a child forwards it in turn.
     */
    public static void callOnActivityResultOnChildFragments(Fragment parentFragment, int requestCode,
                                                            int resultCode, Intent data) {

        FragmentManager fragmentManager = parentFragment.getChildFragmentManager();

        if (fragmentManager != null) {

            // Both the list and its entries may be null, and each case is checked below.
            List<Fragment> childFragments = fragmentManager.getFragments();

            if (childFragments != null) {

                for (Fragment fragment : childFragments) {

                    // Detached fragments and fragments being removed, for example during a tab
                    // switch, are skipped.
                    if (fragment != null && !fragment.isDetached() && !fragment.isRemoving()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_shop_info, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        errorResult = (LinearLayout) rootView.findViewById(R.id.layoutErrorResult);
        errorDescription = (TextView) rootView.findViewById(R.id.error_result_tv);
        repeatRequest = (Button) rootView.findViewById(R.id.btn_repeat_request);

        /**
         * скрываем элементы
         */
        progressBar.setVisibility(View.GONE);
        errorResult.setVisibility(View.GONE);

        /**
         * вешаем обработчик на кнопку повторить загрузку
         */
        repeatRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorResult.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });


        /**
         * инциализация вьюх
         */
        viewHolderHeader = new ViewHolderHeader();
        viewHolderHeader.root = (LinearLayout) rootView.findViewById(R.id.root);
        viewHolderHeader.logo = (ImageView) rootView.findViewById(R.id.logo);
        viewHolderHeader.title = (TextView) rootView.findViewById(R.id.title);
        viewHolderHeader.subscribersCount = (TextView) rootView.findViewById(R.id.subscribersCount);
        viewHolderHeader.feedbackCountGood = (TextView) rootView.findViewById(R.id.feedbackCountGood);
        viewHolderHeader.feedbackCountNeutral = (TextView) rootView.findViewById(R.id.feedbackCountNeutral);
        viewHolderHeader.feedbackCountBad = (TextView) rootView.findViewById(R.id.feedbackCountBad);
        viewHolderHeader.subscribe = (RelativeLayout) rootView.findViewById(R.id.layoutSubscribe);


        viewHolderHeader.subscribeIcon = (ImageView) rootView.findViewById(R.id.subscribeIcon);
        viewHolderHeader.subscribeText = (TextView) rootView.findViewById(R.id.subscribeText);
        mBoxView = rootView.findViewById(R.id.box);
        mHeaderView = rootView.findViewById(R.id.header);
        // Before the first layout pass getHeight() returns 0, so the header height is read from a
        // global layout callback.
        ViewTreeObserver vto = mHeaderView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before reading the height, so it runs only once.
                // removeGlobalOnLayoutListener is the name available below API 16 (Jelly Bean).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                height = mHeaderView.getHeight();

            }
        });


        tabHost = (FragmentTabHost) rootView.findViewById(R.id.tabhost);
        // setup must come before any addTab. Passing the child fragment manager nests the tab
        // fragments under this one, the same manager replaceFragment, popFragment and the tab
        // listener work on.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        viewHolderTabIcons = new ViewHolderTabIcons();

        /**
         * вкладка "Инфо"
         */

        Bundle bundleInfo = new Bundle();

        // Each tab gets its own bundle carrying the same login.
        bundleInfo.putString("login", getArguments().getString("login"));

        // Inflated with a null parent because TabHost attaches the indicator view when the tab
        // spec is added.
        View v0 = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_shop, null);


        // The tab tag strings must match the case labels in onTabChanged, or a switch to that tab
        // leaves the icons and back stack untouched.
        TabHost.TabSpec tabSpec0 = tabHost.newTabSpec("shopInfo");
        viewHolderTabIcons.iconTabInfo = (ImageView) v0.findViewById(R.id.icon);

        // The first tab starts with its white icon and the others with gray ones, the same scheme
        // onTabChanged applies when the selection changes.
        viewHolderTabIcons.iconTabInfo.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(),
                R.drawable.tab_store_white));
        tabSpec0.setIndicator(v0);


        tabHost.addTab(tabSpec0, TabShopInfoFragment.class, bundleInfo);


        /**
         * вкладка "Категории"
         */

        Bundle bundleCategories = new Bundle();
        bundleCategories.putString("login", getArguments().getString("login"));
        bundleCategories.putString("titleParent", "Категории магазина");
        // The same titleParent and categoryId values are repeated in the flag branch of
        // onTabChanged, so a pushed categories fragment starts from the same arguments as the
        // tab's own one.
        bundleCategories.putInt("categoryId", -1);


        View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_shop, null);
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("shopCategories");
        viewHolderTabIcons.iconTabCategories = (ImageView) v1.findViewById(R.id.icon);

        viewHolderTabIcons.iconTabCategories.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(),
                R.drawable.tab_categories_gray));
        tabSpec1.setIndicator(v1);
        tabHost.addTab(tabSpec1, TabShopCategoriesFragment.class, bundleCategories);

        /** вкладка "Все товары" */
        Bundle bundleAllProducts = new Bundle();
        bundleAllProducts.putString("login", getArguments().getString("login"));


        View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_shop, null);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("shopAllProducts");
        viewHolderTabIcons.iconTabAllProducts = (ImageView) v2.findViewById(R.id.icon);

        viewHolderTabIcons.iconTabAllProducts.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(),
                R.drawable.tab_all_products_gray));
        tabSpec2.setIndicator(v2);
        tabHost.addTab(tabSpec2, TabShopAllProductsFragment.class, bundleAllProducts);


        /** вкладка "Отзывы" */
        Bundle bundleAllComments = new Bundle();
        bundleAllComments.putString("login", getArguments().getString("login"));

        View v3 = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_shop, null);
        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("shopFeedback");
        viewHolderTabIcons.iconTabComments = (ImageView) v3.findViewById(R.id.icon);

        viewHolderTabIcons.iconTabComments.setImageDrawable(DisplayUtils.getDrawableFromResource(getActivity(),
                R.drawable.tab_comments_gray));
        tabSpec3.setIndicator(v3);
        tabHost.addTab(tabSpec3, TabShopFeedbackFragment.class, bundleAllComments);


        // Each case shows the selected tab's icon in white and the other three in gray, then
        // manages the child back stack.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "shopInfo":
                        viewHolderTabIcons.iconTabInfo.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_store_white));
                        viewHolderTabIcons.iconTabCategories.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_categories_gray));
                        viewHolderTabIcons.iconTabAllProducts.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_all_products_gray));
                        viewHolderTabIcons.iconTabComments.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_comments_gray));

                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, discarding
                        // fragments pushed by replaceFragment or by the categories branch while on
                        // another tab.
                        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        flag = true;

                        break;
                    case "shopCategories":
                        viewHolderTabIcons.iconTabInfo.setImageDrawable(
                                DisplayUtils.getDrawableFromResource(contextLoader.getActivity(), R.drawable.tab_store_gray));
                        viewHolderTabIcons.iconTabCategories.setImageDrawable(
                                DisplayUtils.getDrawableFromResource(contextLoader.getActivity(), R.drawable.tab_categories_white));
                        viewHolderTabIcons.iconTabAllProducts.setImageDrawable(
                                DisplayUtils.getDrawableFromResource(contextLoader.getActivity(), R.drawable.tab_all_products_gray));
                        viewHolderTabIcons.iconTabComments.setImageDrawable(
                                DisplayUtils.getDrawableFromResource(contextLoader.getActivity(), R.drawable.tab_comments_gray));

                        // Only when coming from another tab: a new categories fragment is added
                        // over tabcontent and put on the back stack. executePendingTransactions
                        // runs it at once, and the flag reset stops a second push until another
                        // tab is chosen. Example: info, then categories, pushes one fragment;
                        // moving back to info pops it again.
                        if (flag) {
                            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                            Bundle args = new Bundle();

                            args.putString("login", getArguments().getString("login"));
                            args.putString("titleParent", "Категории магазина");
                            args.putInt("categoryId", -1);
                            fragmentTransaction.add(android.R.id.tabcontent, TabShopCategoriesFragment.getInstance(args));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                            getChildFragmentManager().executePendingTransactions();

                            flag = false;

                        }
                        break;
                    case "shopAllProducts":
                        viewHolderTabIcons.iconTabInfo.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_store_gray));
                        viewHolderTabIcons.iconTabCategories.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_categories_gray));
                        viewHolderTabIcons.iconTabAllProducts.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_all_products_white));
                        viewHolderTabIcons.iconTabComments.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_comments_gray));

                        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        flag = true;
                        break;
                    case "shopFeedback":
                        viewHolderTabIcons.iconTabInfo.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_store_gray));
                        viewHolderTabIcons.iconTabCategories.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_categories_gray));
                        viewHolderTabIcons.iconTabAllProducts.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_all_products_gray));
                        viewHolderTabIcons.iconTabComments.setImageDrawable(DisplayUtils.getDrawableFromResource(
                                contextLoader.getActivity(), R.drawable.tab_comments_white));


                        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        flag = true;
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Clamps the header offset between minus the box height and 0. With a box height of 200:
        // scrollY 50 gives max(-200,-50) = -50, then min(0,-50) = -50. scrollY 300 gives -200.
        // scrollY -10 gives max(-200,10) = 10, then min(0,10) = 0, so the header never moves down.
        int headerTranslationY = Math.min(0, Math.max(-mBoxView.getHeight(), -scrollY));
        // ViewHelper applies the translation on old API levels as well as new ones.
        ViewHelper.setTranslationY(mHeaderView, headerTranslationY);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Needs the views from onCreateView. It stores the shop so the subscribe listener reads its
     * latest state at click time.
     */
    public void updateInfo(final Shops shops) {
        shop = shops;

        height= mHeaderView.getHeight();
        // Images are cached in memory and on disk. Decoding is reduced by a power-of-two factor,
        // and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. new Handler() binds to
        // the calling thread's looper, so this method is meant for a looper thread such as the
        // main thread.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // loading_image is shown until the logo arrives.
        ImageLoader.getInstance().displayImage(shops.logo, viewHolderHeader.logo, options);

        viewHolderHeader.title.setText(shops.title);

        // The counts are ints turned into text by concatenation. Good feedback gets a "+" prefix
        // and bad a "-", so 12 and 3 show as "+12" and "-3".
        viewHolderHeader.subscribersCount.setText("" + shops.subscribers);
        viewHolderHeader.feedbackCountGood.setText("+" + shops.feedbackCountGood);
        viewHolderHeader.feedbackCountNeutral.setText("" + shops.feedbackCountNeutral);
        viewHolderHeader.feedbackCountBad.setText("-" + shops.feedbackCountBad);

        // With no user, the button always shows the subscribe look and the host is told false,
        // whatever shops.isSubscribed says.
        if (!TaltalioUser.isHaveUser()) {
            viewHolderHeader.subscribeIcon.setImageDrawable(getResources().getDrawable(R.drawable.subscribe));
            viewHolderHeader.subscribe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_follow));
            viewHolderHeader.subscribeText.setText("Подписаться");
            iShopInfoFragment.onUpdateSubscribe(false);

        } else {
            if (shops.isSubscribed) {
                viewHolderHeader.subscribeIcon.setImageDrawable(getResources().getDrawable(R.drawable.unsubscribe));
                viewHolderHeader.subscribe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_unfollow));
                viewHolderHeader.subscribeText.setText("Отписаться");
                iShopInfoFragment.onUpdateSubscribe(true);

            } else {
                viewHolderHeader.subscribeIcon.setImageDrawable(getResources().getDrawable(R.drawable.subscribe));
                viewHolderHeader.subscribe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shop_follow));
                viewHolderHeader.subscribeText.setText("Подписаться");
                iShopInfoFragment.onUpdateSubscribe(false);

            }
        }
        // The listener is replaced on every updateInfo. It reads the shop field when tapped, not
        // the shops parameter.
        viewHolderHeader.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user is loaded at tap time. If there is none, the host is asked to authorize
                // and no request is sent.
                TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();

                if (taltalioUser == null) {
                    iShopInfoFragment.onNeedAutorization();
                    return;
                }

                // The direction comes from the stored flag: a subscribed shop gets an unsubscribe
                // request (false), any other gets a subscribe request (true).
                if (shop.isSubscribed) {
                    SubscribeTask subscribeTask = new SubscribeTask(getActivity(), shop, taltalioUser.getTaltalioId(), false, viewHolderHeader);
                    subscribeTask.execute();
                } else {
                    SubscribeTask subscribeTask = new SubscribeTask(getActivity(), shop, taltalioUser.getTaltalioId(), true, viewHolderHeader);
                    subscribeTask.execute();
                }
            }
        });

    }

    /**
     * Replaces whatever is in tabcontent within the child manager. With addToBackStack true the
     * change can be undone by popFragment or by a tab switch. executePendingTransactions makes the
     * new fragment present by the time the method returns.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.replace(android.R.id.tabcontent, fragment);
        fragmentTransaction.commit();

        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true only if the child back stack had an entry and a pop was requested. The pop
     * itself is asynchronous and may not have happened yet on return.
     */
    public boolean popFragment() {
        boolean isPop = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            getChildFragmentManager().popBackStack();
        }
        return isPop;
    }

    public void showProgress(boolean b) {

    }

    /**
     * интерфейс, который должна реализовать активити
     */
    public interface IShopInfoFragment {

        /**
         * Called with the state the subscribe button now shows, from updateInfo and from a
         * successful SubscribeTask.
         */
        void onUpdateSubscribe(boolean isSubscribe);

        /**
         * Called when the subscribe button is tapped with no current user.
         */
        void onNeedAutorization();
    }

    /**
     * Filled once in onCreateView and handed to SubscribeTask, which updates the same views.
     */
    static class ViewHolderHeader {
        LinearLayout root;
        ImageView logo;
        TextView title;

        TextView subscribersCount;
        TextView feedbackCountGood;
        TextView feedbackCountNeutral;
        TextView feedbackCountBad;
        RelativeLayout subscribe;

        ImageView subscribeIcon;
        TextView subscribeText;
    }

    /**
     * One icon per tab; onTabChanged swaps each between its white and gray drawable.
     */
    static class ViewHolderTabIcons {
        ImageView iconTabInfo;
        ImageView iconTabCategories;
        ImageView iconTabAllProducts;
        ImageView iconTabComments;
    }

    /**
     * Inner, non-static task, so it can use the outer iShopInfoFragment and shop. onPreExecute and
     * onPostExecute run on the main thread, and doInBackground runs the network call off it.
     */
    public class SubscribeTask extends AsyncTask<Void, Void, Void> {

        Context context;
        private Shops currentShop;
        private int userId;
        private boolean isSubscribe;

        private ViewHolderHeader viewHolderHeader;
        /**
         * Written only in the catch blocks of doInBackground and read in onPostExecute; AsyncTask
         * makes the background write visible there.
         */
        private boolean requestFailed;

        SubscribeTask(Context context, Shops currentShop, int userId, boolean isSubscribe, ViewHolderHeader viewHolderHeader) {
            this.context = context;
            this.currentShop = currentShop;
            this.userId = userId;
            this.isSubscribe = isSubscribe;
            this.viewHolderHeader = viewHolderHeader;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (isSubscribe) {
                    // Only an ExecutionException or an InterruptedException from HttpHelper marks
                    // the request as failed. Any other outcome is treated as success in
                    // onPostExecute.
                    HttpHelper.subscribeToShop(context, currentShop.login, userId);
                } else {
                    HttpHelper.unsubscribeFromShop(context, currentShop.login, userId);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                requestFailed = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                requestFailed = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disables the button so repeated taps cannot start overlapping requests before
            // onPostExecute re-enables it.
            viewHolderHeader.subscribe.setClickable(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the button is re-enabled and the header and counts are left as they were,
            // with no message shown.
            if (requestFailed) {
                viewHolderHeader.subscribe.setClickable(true);
                return;
            }
            // On a successful subscribe, the button switches to the unsubscribe look and the host
            // is told true.
            if (isSubscribe) {
                viewHolderHeader.subscribeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.unsubscribe));
                viewHolderHeader.subscribe.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_shop_unfollow));
                viewHolderHeader.subscribeText.setText("Отписаться");
                iShopInfoFragment.onUpdateSubscribe(true);

                // shop.subscribers goes up or down with each finished request, and the header shows it.
                viewHolderHeader.subscribersCount.setText("" + (++shop.subscribers));
                Toast.makeText(context, "Вы подписались на магазин " + currentShop.title, Toast.LENGTH_SHORT).show();
            } else {
                viewHolderHeader.subscribeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.subscribe));
                viewHolderHeader.subscribe.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_shop_follow));
                viewHolderHeader.subscribeText.setText("Подписаться");
                iShopInfoFragment.onUpdateSubscribe(false);

                // Pre-decrement updates the stored count before it is shown; for example, 10
                // becomes 9 and the header shows "9".
                viewHolderHeader.subscribersCount.setText("" + (--shop.subscribers));
                Toast.makeText(context, "Вы вы отписались от магазина " + currentShop.title, Toast.LENGTH_SHORT).show();
            }
            // Re-enables the button after either branch, so the opposite action can be tapped
            // next.
            viewHolderHeader.subscribe.setClickable(true);
        }
    }

}
