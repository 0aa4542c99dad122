/*
 * Exercises the shop screens at a fixed screen size, each test building activities with
 * Robolectric, waiting through Robo.idleUntil for asynchronous loads, and then asserting on
 * visible text gathered by Robo.texts. Screens are reached the way a user reaches them: from the
 * drawer's rubrics, from the shop list, by tapping rows, tabs and buttons, and by turning each
 * started intent into a new activity through Robo.next or buildActivity. A login outlives the
 * activity it was made in, so openShop logs out first and tests that need a user log in partway
 * through. The helpers at the end deal with the shop page's nested tabs: tabContent looks up the
 * current tab's fragment through ShopInfoFragment's child manager, while tab and openCategory wait
 * for that fragment to change.
 */
package ru.taltalio.altair.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.ui.activities.AllAddresActivity;
import ru.taltalio.altair.ui.activities.AllShopsActivity;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.FilterActivity;
import ru.taltalio.altair.ui.activities.MapActivity;
import ru.taltalio.altair.ui.activities.RubricsActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;

/**
 * Shops: rubrics, the shop list with subscribing, the shop page with its four tabs,
 * calling, the map, reviews, the category filter and the list of all addresses, each driven the
 * way a user reaches it, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopsTest {

    /**
     * Runs once for the class, so every test talks to the same backend replacement; server state
     * one test changes is seen by later ones, which is why counts are read or restored rather than
     * assumed.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void rubricsFromTheDrawerListTheirShopCounts() {
        RubricsActivity rubrics = openRubrics();
        ListView list = rubrics.findViewById(R.id.rubrics_list);
        List<String> texts = new ArrayList<>();
        // Each row is bound fresh with a null convertView rather than read from the ListView's
        // children, so rows off the screen count too and the order follows the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Robo.texts(list.getAdapter().getView(i, null, list)));
        }
        // Each rubric row gives its title and then its shop count, so names and numbers alternate.
        assertEquals(List.of("Действуют розыгрыши ", "2", "Одежда", "1", "Обувь", "1", "Детские товары", "1",
                "Аксессуары", "1"), texts);

        // performItemClick goes through the list's item click listener, and the start it causes is
        // read from the rubrics activity's shadow.
        shadowOf(list).performItemClick(2);
        Intent shops = shadowOf(rubrics).getNextStartedActivity();
        assertEquals(AllShopsActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals(2, shops.getIntExtra("rubricId", -1));
    }

    @Test
    public void rubricShopsShowRafflesLastProductsAndAddresses() {
        RubricsActivity rubrics = openRubrics();
        shadowOf((ListView) rubrics.findViewById(R.id.rubrics_list)).performItemClick(0);
        // The AllShopsActivity is built from the intent the rubric click started, so it gets that
        // rubric's extras.
        ListView list = shops(Robo.next(rubrics, AllShopsActivity.class));

        // The first rubric is expected to hold exactly two shops, the two rows checked below.
        assertEquals(2, list.getAdapter().getCount());
        View modnik = list.getAdapter().getView(0, null, list);
        View obuv = list.getAdapter().getView(1, null, list);
        List<String> texts = Robo.texts(modnik);
        assertTrue(texts.toString(), texts.containsAll(List.of("Модник", "До конца розыгрыша:",
                "Мужская и женская одежда на каждый день", "ул. Военная, 5, ТЦ Аура, 2 этаж", "Красный проспект, 29")));
        for (int id : new int[]{R.id.imageViewLastProduct0, R.id.imageViewLastProduct1, R.id.imageViewLastProduct2}) {
            assertEquals(View.VISIBLE, modnik.findViewById(id).getVisibility());
        }

        assertTrue(Robo.texts(obuv).containsAll(List.of("Обувь+", "До конца розыгрыша:", "И еще 1 адрес")));
        // Before expanding, the third address is absent and only the count of hidden addresses
        // shows; clicking the expand view brings it into the same row.
        assertTrue(!Robo.texts(obuv).contains("ул. Богдана Хмельницкого, 2"));
        obuv.findViewById(R.id.textViewAddressesExpand).performClick();
        assertTrue(Robo.texts(obuv).contains("ул. Богдана Хмельницкого, 2"));
    }

    // A row bound again for a shop without a raffle stops the first shop's countdown; leaving
    // the list stops the countdowns.
    @Test
    public void shopRowsBoundAgainAndLeftKeepTheirCountdownsToThemselves() {
        Robo.startIn("Москва");
        ActivityController<AllShopsActivity> screen = Robolectric.buildActivity(AllShopsActivity.class).setup();
        ListView list = shops(screen.get());
        // Waits for real child views so the test takes a row the list itself laid out, not a
        // detached one from getView.
        Robo.idleUntil(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        // The go-to-shop view carries the bound Shops as its tag, which is how the test reaches
        // the object the countdown changes.
        Shops stolitsa = (Shops) row.findViewById(R.id.relativeLayoutGotoShop).getTag();
        assertEquals("Столица моды", stolitsa.title);

        // Binds the same row view to position 1, as recycling would, which must stop the first
        // shop's countdown.
        list.getAdapter().getView(1, row, list);   // "Шаги" holds no raffle
        long left = stolitsa.raffle.endTime;
        // Three seconds of main looper time would change raffle.endTime if the old countdown still
        // ran, so equality shows it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, stolitsa.raffle.endTime);

        list.getAdapter().getView(0, row, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Binding the row back to position 0 restarts the countdown, which lowers the value within
        // three seconds.
        assertTrue(stolitsa.raffle.endTime < left);
        // After the activity is destroyed, one second is run first so a tick already queued has
        // settled before the value is taken.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long leftOnLeaving = stolitsa.raffle.endTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(leftOnLeaving, stolitsa.raffle.endTime);
    }

    @Test
    public void subscribingAsksToLogInThenSubscribesAndUnsubscribes() {
        Robo.startIn("Новосибирск");
        AllShopsActivity activity = Robolectric.buildActivity(AllShopsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllShopsActivity.class)).setup().get();
        ListView list = shops(activity);

        // Logged out: the button asks to log in first; "Да" opens the app's login dialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.relativeLayoutSubscribe).performClick();
        // The latest dialog is the login prompt; its positive button leads to the login dialog
        // that Robo.logIn fills in.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Robo.texts(ask).contains("Ошибка авторизации"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter object is kept so the wait below can tell when a new one replaces it.
        Object loggedOutAdapter = list.getAdapter();
        Robo.logIn(activity, "anna", "anna123");
        // After logging in, the list is loaded again for the user.
        Robo.idleUntil(() -> list.getAdapter() != loggedOutAdapter);

        // Row 1 is bound from the new adapter, so its tag reflects the logged-in user's
        // subscription.
        View row = list.getAdapter().getView(1, null, list);
        Shops shop = (Shops) row.findViewById(R.id.relativeLayoutGotoShop).getTag();
        boolean subscribed = shop.isSubscribed;
        int subscribers = shop.subscribers;
        // The expected count moves one step in the toggle's direction: subscribed with 5
        // subscribers expects 4, not subscribed with 5 expects 6.
        int changed = subscribers + (subscribed ? -1 : 1);
        // The label passed is the one the button shows after the click, which names the opposite
        // action.
        toggle(row, subscribed ? "Подписаться" : "Отписаться", changed);
        // The server holds the new state: a fresh list shows it.
        Shops fresh = (Shops) shopRow(shops(Robolectric.buildActivity(AllShopsActivity.class).setup().get()), 1).getTag();
        assertEquals(!subscribed, fresh.isSubscribed);
        assertEquals(changed, fresh.subscribers);
        // Toggling back on the same row restores the server state and the original count, so later
        // tests see the shop unchanged.
        toggle(row, subscribed ? "Отписаться" : "Подписаться", subscribers);
    }

    @Test
    public void shopPageShowsItsFourTabs() {
        Robo.startIn("Новосибирск");
        ListView list = shops(Robolectric.buildActivity(AllShopsActivity.class).setup().get());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.relativeLayoutGotoShop).performClick();
        // The row's tap starts ShopActivity from the list's own activity, reached through the
        // list's context.
        ShopActivity shop = Robo.next((Activity) list.getContext(), ShopActivity.class);
        assertEquals("modnik", shop.getIntent().getStringExtra("login"));

        waitForInfo(shop);
        List<String> info = Robo.texts(shop.getWindow().getDecorView());
        assertTrue(info.toString(), info.containsAll(List.of("Модник", "Мужская и женская одежда на каждый день",
                "ул. Военная, 5, ТЦ Аура, 2 этаж", "Красный проспект, 29", "+7", "-2")));

        tab(shop, 1);
        ListView categories = (ListView) tabContent(shop).getView();
        Robo.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        assertTrue(Robo.texts(categories).containsAll(List.of("Категории магазина", "Мужчинам", "Женщинам")));

        tab(shop, 2);
        Robo.idleUntil(() -> Robo.texts(tabContent(shop).getView()).contains("Футболка мужская базовая"));
        assertTrue(Robo.texts(tabContent(shop).getView()).containsAll(List.of("Все товары", "Платье летнее", "3990.0 руб.")));
        // back on the categories and off again, no categories stay over the products
        ((FragmentTabHost) shop.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        tab(shop, 2);
        Robo.idleUntil(() -> Robo.texts(tabContent(shop).getView()).contains("Футболка мужская базовая"));
        // The whole tab content area is searched, not just the current fragment, so leftover
        // category views would be caught.
        assertFalse(Robo.texts(shop.findViewById(android.R.id.tabcontent)).contains("Категории магазина"));

        tab(shop, 3);
        Robo.idleUntil(() -> Robo.text(shop, R.id.reviewsCount).equals("Отзывы о магазине 11"));
        // withoutDates removes the date texts, leaving author and text for each review in order.
        assertEquals(List.of("Иван", "Рекомендую", "Анна", "Удобно, что есть два магазина", "Пётр", "Хорошие скидки"),
                withoutDates(Robo.texts(shop.findViewById(R.id.layoutReviews))));
        assertEquals("+7", Robo.text(shop, R.id.countGood));
    }

    @Test
    public void callButtonListsThePhonesAndCallsTheChosenOne() {
        ShopActivity shop = openShop("modnik");
        shop.findViewById(R.id.relativeLayoutCallToShop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view holds the phone numbers as its only texts, in the shop's order.
        assertEquals(List.of("3832000001", "3832000002", "9130000002"), Robo.texts(popup.getContentView()));

        // Items and dividers alternate: child 2 is the second number.
        ((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The chosen ten-digit number is dialled with +7 in front: 3832000002 becomes
        // tel:+73832000002.
        assertEquals("tel:+73832000002", call.getDataString());
    }

    @Test
    public void mapShowsAMarkerForEachAddress() {
        ShopActivity shop = openShop("obuvplus");
        shop.findViewById(R.id.relativeLayoutShowAtMap).performClick();
        MapActivity map = Robo.next(shop, MapActivity.class);
        List<Marker> markers = new ArrayList<>();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> markers.addAll(googleMap.getMarkers()));
        Robo.idleUntil(() -> markers.size() == 3);

        List<String> snippets = new ArrayList<>();
        for (Marker m : markers) {
            assertEquals("Обувь+", m.getTitle());
            snippets.add(m.getSnippet());
        }
        assertEquals(List.of("ул. Гоголя, 13, ТРЦ Галерея, 1 этаж", "ул. Ватутина, 107", "ул. Богдана Хмельницкого, 2"), snippets);
        // Markers follow the address order, so marker 1 is the second address; latitude is
        // compared within 1e-6.
        assertEquals(54.9646, markers.get(1).getPosition().latitude, 1e-6);
    }

    @Test
    public void writtenReviewShowsWithItsRatingCounted() {
        ShopActivity shop = openShop("obuvplus");
        tab(shop, 3);
        // The totals are read from the page first, so the checks hold whatever reviews earlier
        // tests left on the server.
        Robo.idleUntil(() -> Robo.text(shop, R.id.reviewsCount).matches("Отзывы о магазине \\d+"));
        // replaceAll drops every non-digit: a heading ending in 11 gives 11, and a bad count shown
        // as -2 gives 2, losing its sign.
        int total = Integer.parseInt(Robo.text(shop, R.id.reviewsCount).replaceAll("\\D", ""));
        int bad = Integer.parseInt(Robo.text(shop, R.id.countBad).replaceAll("\\D", ""));

        // Logged out, "Оставить отзыв" asks to log in.
        shop.findViewById(R.id.layoutSendReview).performClick();
        Robo.logIn(shop, "petr", "petr123");

        // After login, the first tap opens the review form; the second, after a rating and text
        // are chosen, sends it.
        shop.findViewById(R.id.layoutSendReview).performClick();
        shop.findViewById(R.id.radioBad).performClick();
        ((EditText) shop.findViewById(R.id.reviewContent)).setText("Долго ждал продавца");
        shop.findViewById(R.id.layoutSendReview).performClick();
        // Both the total and the bad count must rise by one, the bad count shown with a leading
        // minus.
        Robo.idleUntil(() -> Robo.text(shop, R.id.reviewsCount).equals("Отзывы о магазине " + (total + 1))
                && Robo.text(shop, R.id.countBad).equals("-" + (bad + 1)));
        assertEquals("Спасибо, ваш отзыв добавлен", ShadowToast.getTextOfLatestToast());
        assertEquals("-" + (bad + 1), Robo.text(shop, R.id.feedbackCountBad));

        shop.findViewById(R.id.layoutBad).performClick();
        // Showing bad reviews only should put the new review first; the first three texts are
        // author, date and text, and dropping the date leaves two.
        assertEquals(List.of("Пётр", "Долго ждал продавца"), withoutDates(Robo.texts(shop.findViewById(R.id.layoutReviews)).subList(0, 3)));
    }

    @Test
    public void filterNarrowsTheCategoryProducts() {
        ShopActivity shop = openShop("modnik");
        tab(shop, 1);
        openCategory(shop, "Мужчинам");
        openCategory(shop, "Футболки");
        // The grid is taken once from the products fragment; the later waits read it again, so
        // filtering must update this same view.
        AbsListView grid = (AbsListView) tabContent(shop).getView();
        Robo.idleUntil(() -> Robo.texts(grid).containsAll(List.of("Футболка мужская базовая", "Футболка с принтом")));

        shop.findViewById(R.id.layoutFilter).performClick();
        // The filter is opened for a result, and the same intent is reused below to route that
        // result back to the shop page.
        Intent toFilter = shadowOf(shop).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        ListView params = filter.findViewById(R.id.list);
        Robo.idleUntil(() -> params.getAdapter() != null && params.getAdapter().getCount() > 0);
        // Each parameter row shows its name and current choice; all start unset.
        assertEquals(List.of("Производитель", "Все", "Цвет", "Все", "Размер", "Все", "Цена", "Не важно"), Robo.texts(params));

        // Tapping the first parameter swaps in a new list of its values, so the wait checks that
        // the list view object has changed.
        shadowOf(params).performItemClick(0);
        Robo.idleUntil(() -> filter.findViewById(R.id.list) != params && ((ListView) filter.findViewById(R.id.list)).getChildCount() > 0);
        ListView values = filter.findViewById(R.id.list);
        assertEquals(List.of("Все", "Nike", "Adidas"), Robo.texts(values));
        values.getChildAt(1).findViewById(R.id.name).performClick();
        // Choosing one maker recounts the matching products, and one is expected.
        Robo.idleUntil(() -> Robo.text(filter, R.id.textShow).equals("Показать 1"));
        assertTrue(Robo.texts(filter.findViewById(R.id.list)).contains("Nike"));

        filter.findViewById(R.id.layoutShow).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result is passed back by hand, as with the scanner, so the shop page can
        // apply it.
        shadowOf(shop).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        Robo.idleUntil(() -> Robo.texts(grid).containsAll(List.of("Фильтр применён", "Футболка мужская базовая")));
        assertTrue(!Robo.texts(grid).contains("Футболка с принтом"));

        // Closing "Фильтр применён" clears the filter and shows all again.
        shop.findViewById(R.id.filterClose).performClick();
        Robo.idleUntil(() -> Robo.texts(grid).contains("Футболка с принтом"));
        assertTrue(!Robo.texts(grid).contains("Фильтр применён"));
    }

    @Test
    public void allAddressesOfAShopFromItsCatalogueHeader() {
        Robo.startIn("Новосибирск");
        ListView list = shops(Robolectric.buildActivity(AllShopsActivity.class).setup().get());
        // The shop is taken from the list's row 1 tag, so its title, address and login are as the
        // server sent them.
        Shops obuv = (Shops) shopRow(list, 1).getTag();
        RubricsActivity rubrics = Robolectric.buildActivity(RubricsActivity.class).setup().get();
        // Passing the shop's title, address and login to stringEdit is expected to start
        // CategoryListActivity for that shop.
        rubrics.stringEdit(obuv.title, obuv.addr, obuv.login);
        CategoryListActivity catalogue = Robo.next(rubrics, CategoryListActivity.class);
        Robo.idleUntil(() -> Robo.text(catalogue, R.id.magazin_title).equals("Обувь+"));
        assertEquals("...ещё 2 магазинов", Robo.text(catalogue, R.id.more));

        catalogue.findViewById(R.id.more).performClick();
        AllAddresActivity all = Robo.next(catalogue, AllAddresActivity.class);
        String shown = Robo.text(all, R.id.adddrrfkdgnbf);
        // Only the beginning is compared: numbered addresses, each followed by an indented phone
        // line.
        assertTrue(shown, shown.startsWith("1. ул. Ватутина, 107\n  тел. 3832000004\n2. ул. Богдана Хмельницкого, 2\n"));
    }

    @Test
    public void shopPageAsksToLogInToSubscribeAndRefusesAnEmptyReview() {
        // Subscribing logged out opens the login dialog instead of sending anything.
        ShopActivity shop = openShop("modnik");
        shop.findViewById(R.id.layoutSubscribe).performClick();
        // The login dialog is recognised by its fragment tag rather than by text.
        Robo.idleUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("dialog_auth") != null);
        Robo.logIn(shop, "ivan", "ivan123");

        // Logged in, on a page loaded for the user, the header button toggles the subscription
        // and back: the count reads as loaded again.
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class, shopIntent("modnik")).setup().get();
        waitForInfo(page);
        String label = Robo.text(page, R.id.subscribeText);
        String loaded = Robo.text(page, R.id.subscribersCount);
        page.findViewById(R.id.layoutSubscribe).performClick();
        // A changed label shows the server answered the first tap; the second tap reverses it.
        Robo.idleUntil(() -> !Robo.text(page, R.id.subscribeText).equals(label));
        page.findViewById(R.id.layoutSubscribe).performClick();
        Robo.idleUntil(() -> Robo.text(page, R.id.subscribeText).equals(label));
        // The count matches the loaded one only after both toggles have been answered.
        assertEquals(loaded, Robo.text(page, R.id.subscribersCount));

        // An empty review is refused on the spot.
        tab(shop, 3);
        Robo.idleUntil(() -> Robo.text(shop, R.id.reviewsCount).matches("Отзывы о магазине \\d+"));
        String count = Robo.text(shop, R.id.reviewsCount);
        // The first tap opens the form and the second sends it with no text, which must set an
        // error on the field instead.
        shop.findViewById(R.id.layoutSendReview).performClick();
        shop.findViewById(R.id.layoutSendReview).performClick();
        assertEquals("Отзыв не должен быть пустым", ((EditText) shop.findViewById(R.id.reviewContent)).getError().toString());
        // A condition that already holds lets queued work run before the count is compared, so a
        // sent review would have shown by now.
        Robo.idleUntil(() -> true);
        assertEquals(count, Robo.text(shop, R.id.reviewsCount));
    }

    // ------------------------------------------------------------------ helpers

    private static RubricsActivity openRubrics() {
        // Starts in the city, picks the shops item in the drawer and waits until the rubrics have
        // loaded.
        RubricsActivity rubrics = Robo.next(Robo.startIn("Новосибирск"), R.id.nav_item_shops, RubricsActivity.class);
        ListView list = rubrics.findViewById(R.id.rubrics_list);
        Robo.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return rubrics;
    }

    /** The loaded shop list of an AllShopsActivity. */
    private static ListView shops(AllShopsActivity activity) {
        ListView list = activity.findViewById(R.id.shops_list);
        Robo.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The "go to shop" button of a freshly bound row; its tag is the row's shop. */
    private static View shopRow(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.relativeLayoutGotoShop);
    }

    /**
     * Clicks subscribe on the row, waits for the top label to become nextLabel, then checks the
     * count the row shows.
     */
    private static void toggle(View row, String nextLabel, int subscribers) {
        row.findViewById(R.id.relativeLayoutSubscribe).performClick();
        Robo.idleUntil(() -> Robo.text(row, R.id.textViewSubscribeTop).equals(nextLabel));
        assertEquals(String.valueOf(subscribers), Robo.text(row, R.id.subscribersCount));
    }

    /** The intent MainFragment's shop banner and ShopsRaffleFragment send. */
    private static Intent shopIntent(String login) {
        return new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("login", login);
    }

    private static ShopActivity openShop(String login) {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent(login)).setup().get();
        waitForInfo(shop);
        // Logging out after the page loaded lets each test decide for itself whether a user is
        // logged in.
        Robo.logOut(shop);   // a user logged in before stays in the app's cached preferences
        return shop;
    }

    private static void waitForInfo(ShopActivity shop) {
        // layoutContent may not exist before the info loads, so it is null-checked before its
        // visibility.
        Robo.idleUntil(() -> shop.findViewById(R.id.layoutContent) != null
                && shop.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
    }

    /** Taps a tab of the shop page's tab bar and waits for its fragment (tagged by the tab). */
    private static void tab(ShopActivity shop, int index) {
        FragmentTabHost tabHost = shop.findViewById(R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        // The current tag is read right after the click, so it names the tab just chosen; the wait
        // then needs a fragment with that tag and a created view.
        String tag = tabHost.getCurrentTabTag();
        Robo.idleUntil(() -> tabContent(shop) != null && tag.equals(tabContent(shop).getTag()) && tabContent(shop).getView() != null);
    }

    /** The fragment the shop page shows in its tab content now. */
    private static Fragment tabContent(ShopActivity shop) {
        // The tabs live in ShopInfoFragment's child fragment manager, not the activity's, so the
        // lookup goes through that fragment and expects it to be present.
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag("ShopInfoFragment");
        return page.getChildFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** Taps the category row with this title in the categories tab. */
    private static void openCategory(ShopActivity shop, String title) {
        Fragment before = tabContent(shop);
        ListView list = (ListView) before.getView();
        Robo.idleUntil(() -> list.getAdapter() != null && Robo.texts(list).contains(title));
        // Header rows are skipped, so only category rows are matched; each index is a list
        // position passed straight to performItemClick.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (Robo.texts(list.getAdapter().getView(i, null, list)).contains(title)) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        // Opening a category replaces the tab's fragment, so the wait is for a different instance.
        Robo.idleUntil(() -> tabContent(shop) != before);
    }

    private static List<String> withoutDates(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) {
            // Drops any text made of three digit groups split by slashes; all other texts keep
            // their order.
            if (!t.matches("\\d+/\\d+/\\d+")) {
                out.add(t);
            }
        }
        return out;
    }
}
