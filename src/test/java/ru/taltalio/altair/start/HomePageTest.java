/*
 * Drives the main screen's home page in Robolectric against the backend that Robo.backend sets up,
 * and checks what the page shows and which screens its views start. Each test builds its own
 * MainActivity through Robo helpers. It then alternates clicks with Robo.idleUntil conditions. It
 * reads started screens from the activity shadow, where getNextStartedActivity removes the intent
 * it returns and peekNextStartedActivity leaves it queued. One test points the HTTP proxy port at
 * a port with nothing listening to bring up the error panel, then restores the port so the retry
 * reaches the backend. The two helpers look inside the raffle pager and behind the grid's adapter
 * wrapper.
 */
package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.v200.retrofit.model.LastProduct;
import ru.taltalio.altair.v200.retrofit.model.ProductToday;
import ru.taltalio.altair.v200.ui.fragments.ProductsDayFragment;

/** The home page in the main screen, loaded through the Retrofit API from the backend. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * JUnit runs this once, before any test of the class, so all three tests share whatever
     * backend Robo.backend prepares.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void homePageShowsItsBlocksPagesTheGridAndOpensScreens() {
        MainActivity main = Robo.mainScreen(1425, "Новосибирск");
        View root = main.findViewById(R.id.container);
        // The text snapshot is taken only after the raffle heading appears, so the containsAll
        // check below reads a page that has already loaded rather than racing the request.
        Robo.idleUntil(() -> Robo.texts(root).contains("Розыгрыши в магазинах"));
        List<String> texts = Robo.texts(root);
        assertTrue(texts.containsAll(List.of("Мужчинам", "Женщинам", "Детям", "Обувь", "Товары дня", "Модник", "Обувь+", "Все", "Скидки")));

        // The raffle countdown runs.
        TextView seconds = main.findViewById(R.id.secondsShop1);
        // The countdown text is captured first; idleFor then runs the main looper's tasks due
        // within two simulated seconds, so a running timer must have rewritten the text by the
        // comparison.
        String before = seconds.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, seconds.getText().toString());

        // The top banner, a category tile, a product of the day and a raffle shop open their screens.
        main.findViewById(R.id.topBanner).performClick();
        // Reading the intent also removes it from the shadow's queue, so each following click is
        // checked against its own intent and not this one.
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(1329, banner.getIntExtra("category_id", -1));
        main.findViewById(R.id.category2).performClick();
        assertEquals("Женщинам", shadowOf(main).getNextStartedActivity().getStringExtra("category_title"));
        // The products of the day are the root view of the attached ProductsDayFragment; if that
        // fragment is absent, get() throws and the test fails here.
        GridView today = (GridView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProductsDayFragment).findFirst().get().getView();
        // A null view with position 0 still fires the grid's item listener for the first item, so
        // the card must carry the title of the adapter's item 0.
        today.performItemClick(null, 0, 0);
        assertEquals(((ProductToday) today.getAdapter().getItem(0)).title,
                ((ProductInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("productInfo")).getTitle());
        main.findViewById(R.id.shop1).performClick();
        assertEquals("modnik", shadowOf(main).getNextStartedActivity().getStringExtra("login"));
        // "Все" opens the shop list once, with the rubric of the shops that hold raffles.
        main.findViewById(R.id.filterAllShops).performClick();
        // The shop list is started asynchronously, so the wait only peeks until an intent with
        // rubricId 99 is queued; the default 0 keeps an intent without that extra from matching.
        Robo.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getIntExtra("rubricId", 0) == 99);
        shadowOf(main).getNextStartedActivity();
        // After the one intent is consumed, a second read returning null shows the click started
        // the shop list only once.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The grid holds the first 12 of the city's 21 products; scrolling to its end loads the rest.
        GridView grid = main.findViewById(R.id.grid1);
        // products counts the wrapped adapter's items, not the grid's own count.
        assertEquals(12, products(grid));
        // Selecting the last position scrolls the grid to its end; the next page then raises the
        // count from 12 to 21.
        grid.setSelection(grid.getCount() - 1);
        Robo.idleUntil(() -> products(grid) == 21);

        // A tab of the strip pinned over the scrolled grid loads its products in place of the others.
        TwoWayView tabs = main.findViewById(R.id.listFiltersMain);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFiltersMain).getVisibility());
        // Position 1 is the strip's second tab; the wait only requires fewer than 21 products,
        // which holds once the tab's products replace the list rather than being added to it.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        Robo.idleUntil(() -> products(grid) < 21);

        // A grid item opens its card.
        LastProduct first = (LastProduct) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getItem(0);
        grid.performItemClick(null, 3, 0);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductItemActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(first.id, ((ProductInfo) card.getSerializableExtra("productInfo")).getProduct_id());
    }

    @Test
    public void withoutConnectionTheErrorPanelRetries() throws Exception {
        // The original port is kept so the finally block can put it back.
        String port = System.getProperty("http.proxyPort");
        MainActivity main;
        // ServerSocket(0) binds a free port and try-with-resources closes it at once, leaving a
        // port number with nothing listening, so requests sent through that proxy cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // The finally block restores the port even if the wait fails, so the retry below and later
        // tests reach the backend.
        try {
            main = Robo.mainScreen(1425, "Новосибирск");
            // The null check covers the time before the error panel has been inflated.
            Robo.idleUntil(() -> main.findViewById(R.id.actionState) != null
                    && main.findViewById(R.id.actionState).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Отсутствует подключение.", ((TextView) main.findViewById(R.id.titleState)).getText().toString());
        // The port was restored before this click, so the reload succeeds and the grid becomes
        // visible.
        main.findViewById(R.id.actionState).performClick();
        Robo.idleUntil(() -> main.findViewById(R.id.grid1).getVisibility() == View.VISIBLE);
        assertTrue(Robo.texts(main.findViewById(R.id.container)).contains("Товары дня"));
    }

    // The home page built again by the drawer's "Главная", or back from the news page, shows the raffle shops.
    @Test
    public void homePageBuiltAgainShowsItsRaffleShops() {
        MainActivity main = Robo.startIn("Новосибирск");
        // The first fragment is kept for identity checks: after "Главная" the container must hold
        // a different instance, which shows the page was built again.
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Robo.idleUntil(() -> raffleShopShown(main));
        Robo.select(main, R.id.nav_item_main);
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != first && raffleShopShown(main));

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Robo.select(main, R.id.nav_item_notification);
        // Back from the news page must bring back the same home instance, not a new one.
        main.onBackPressed();
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) == home && raffleShopShown(main));
        Robo.select(main, R.id.nav_item_notification);
        Robo.select(main, R.id.nav_item_main);
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != home && raffleShopShown(main));
    }

    /**
     * The pager may be missing, and shop1 may not exist before the shops load; isShown is true
     * only when the view and all of its ancestors are visible and attached.
     */
    private static boolean raffleShopShown(MainActivity main) {
        View pager = main.findViewById(R.id.sliderShopsRaffle);
        View shop = pager == null ? null : pager.findViewById(R.id.shop1);
        return shop != null && shop.isShown();
    }

    /**
     * Before the first load the grid has no adapter, so 0 is returned instead of throwing on the
     * cast.
     */
    private static int products(GridView grid) {
        return grid.getAdapter() == null ? 0 : ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount();
    }
}
