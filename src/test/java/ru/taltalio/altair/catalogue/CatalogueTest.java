/*
 * Drives the catalogue screens end to end under Robolectric, starting each test from a city chosen
 * in MainActivity and then moving into the category grid, SummaryListOfProductInfoActivity,
 * ProductActivty or CommentProductActivty. Assertions read adapter items, visible texts and
 * started intents. The private helpers at the bottom hold the user's steps: catalogue and
 * productList open screens, tapCategory walks the grid, shownList, shown and items read what the
 * visible tab's adapter holds, and row and tapRow find filter rows by their item titles. Every
 * wait for asynchronous loading goes through Robo.idleUntil before anything is asserted.
 */
package ru.taltalio.altair.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.WrapperListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.SummaryListOfProductInfoActivity;
import ru.taltalio.altair.ui.fragments.product.CommentProductActivty;
import ru.taltalio.altair.ui.fragments.product.ProductActivty;

/**
 * The catalogue, a category's products, their filters, search, the product and its comments
 * opened from search and sharing a product, each from the first run's city choice against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogueTest {

    /**
     * Runs once, before any test of the class, so anything one test writes to the backend, such as
     * a comment, can be seen by the tests that run after it.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    // Root categories -> subcategories -> a leaf opens its product list
    @Test
    public void browseTheCategoryTree() {
        // catalogue() returns only after the root grid has at least one category, so this
        // comparison sees loaded data and not an empty adapter.
        CategoryListActivity cats = catalogue(Robo.startIn("Новосибирск"));
        assertEquals(Arrays.asList("Мужчинам", "Женщинам", "Детям", "Обувь"), categories(cats));
        assertEquals("Категории", cats.getSupportActionBar().getTitle());

        // A non-leaf tap replaces the grid view itself; tapCategory waits for the new grid, so
        // categories() then reads the subcategories, and the action bar title follows the tapped
        // category.
        tapCategory(cats, "Обувь");
        assertEquals(Arrays.asList("Кроссовки", "Ботинки", "Туфли"), categories(cats));
        assertEquals("Обувь", cats.getSupportActionBar().getTitle());

        // A leaf starts the product list instead of showing another level; that intent must carry
        // the leaf's id and title as extras for the list to know what to load.
        tapCategory(cats, "Кроссовки");
        Intent list = shadowOf(cats).getNextStartedActivity();
        assertEquals(SummaryListOfProductInfoActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2030, list.getIntExtra("category_id", -1));
        assertEquals("Кроссовки", list.getStringExtra("category_title"));
    }

    // Newer first, price asc then desc on a second tap, popular, grid, next page on scroll
    @Test
    public void listSortsTogglesAndPagesACategory() {
        // productList taps "Обувь" and then "Ботинки" from the roots, and returns the list
        // activity started by the last tap.
        SummaryListOfProductInfoActivity list = productList(Robo.startIn("Екатеринбург"), "Обувь", "Ботинки");
        // The first page holds 20 rows while the total line reports 21, so the last product can
        // only arrive after a scroll.
        Robo.idleUntil(() -> shown(list).size() == 20);
        assertEquals("Ботинки треккинговые", shown(list).get(0));
        assertTrue(Robo.texts(list.getWindow().getDecorView()).contains("Всего: 21"));

        // Selecting the second-to-last row brings the end of the list into view; the 50 ms idle
        // lets the scroll handling run before the wait for the 21st row.
        AbsListView rows = shownList(list);  // scrolled to its last row, the next page comes
        rows.setSelection(rows.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Robo.idleUntil(() -> shown(list).size() == 21);
        assertEquals("Ботинки кожаные 4", shown(list).get(20));

        // Each tab tap reloads the list from its first page, so every wait checks both the size of
        // 20 and the new first title. Tapping tab 0 a second time changes the order again, and
        // that order starts with the same title as the initial one.
        TabWidget tabs = list.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(0).performClick();
        Robo.idleUntil(() -> shown(list).size() == 20 && shown(list).get(0).equals("Ботинки городские 1"));
        assertEquals("Ботинки кожаные 3", shown(list).get(1));
        tabs.getChildTabViewAt(0).performClick();
        Robo.idleUntil(() -> shown(list).size() == 20 && shown(list).get(0).equals("Ботинки треккинговые"));
        tabs.getChildTabViewAt(2).performClick();
        Robo.idleUntil(() -> shown(list).size() == 20 && shown(list).get(0).equals("Ботинки кожаные 4"));
        assertTrue(tabs.getChildTabViewAt(2).isSelected());

        // The toggle swaps the ListView for a GridView in the same tab; the rows and the popular
        // order chosen above carry over, as the first title and the size of 20 show.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_toggle));
        assertTrue(shownList(list) instanceof GridView);
        assertEquals("Ботинки кожаные 4", shown(list).get(0));
        assertEquals(20, shown(list).size());
    }

    // A like from a row's back panel counts on the product, so the row bound again keeps it
    @Test
    public void likeFromTheListStaysWhenTheRowIsBoundAgain() {
        SummaryListOfProductInfoActivity list = productList(Robo.startIn("Новосибирск"), "Обувь", "Кроссовки");
        Robo.idleUntil(() -> shown(list).size() == 4);
        AbsListView rows = shownList(list);
        // Stripping the header and footer wrappers makes position 0 the first product and not a
        // header view.
        Adapter adapter = unwrapped(rows);
        // Binding position 0 with no convertView builds a fresh row, independent of what the list
        // has laid out on screen.
        View row = adapter.getView(0, null, rows);
        int likes = Integer.parseInt(Robo.text(row, R.id.txt_like));
        // The like is confirmed by the toast with the liked string. The count is then read from
        // the same row view bound again through getView, which shows the higher count only if the
        // like was stored on the product item and not just in the view.
        row.findViewById(R.id.btn_like).performClick();
        Robo.idleUntil(() -> list.getString(R.string.liked).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(likes + 1), Robo.text(adapter.getView(0, row, rows), R.id.txt_like));
    }

    // Manufacturer checklist with the live count on Apply; parameters: the info button, an
    // interval whose "to" field is left empty keeps its upper bound, Apply reloads the list once
    @Test
    public void filterByManufacturerAndByParameters() {
        SummaryListOfProductInfoActivity list = productList(Robo.startIn("Новосибирск"), "Обувь", "Кроссовки");
        // Besides the four rows, the manufacturer button must already be enabled, or the click
        // would not open the dialog looked up next.
        Robo.idleUntil(() -> shown(list).size() == 4 && list.findViewById(R.id.btn_manufacturer).isEnabled());

        list.findViewById(R.id.btn_manufacturer).performClick();
        // The dialog is found by the fragment tag the app uses. Its texts come in view order: the
        // title, one entry per manufacturer, then Cancel and Apply.
        Dialog dialog = Robo.dialog(list, "manufactuter");
        assertEquals(Arrays.asList("Производитель", "Nike", "Adidas", "Отмена", "Применить"), Robo.texts(dialog));
        tapRow(dialog, "Nike");
        Button apply = dialog.findViewById(R.id.btn_apply);
        // Ticking a box recounts the matching products before Apply is pressed, and Apply's label
        // carries that count: one match for the first maker.
        Robo.idleUntil(() -> apply.getText().toString().equals("Найдено (1)"));
        apply.performClick();
        // After Apply the list holds only the matching product and the filter bar names the maker;
        // its cross clears the filter and the four rows come back.
        Robo.idleUntil(() -> shown(list).equals(Arrays.asList("Кроссовки беговые")));
        assertEquals("Nike", Robo.text(list, R.id.text_filter_manufacturer));
        list.findViewById(R.id.btn_disable_filter_manufacturer).performClick();
        Robo.idleUntil(() -> shown(list).size() == 4);

        // The parameter filter opens as a fragment tagged "frag" inside the list activity rather
        // than as a dialog, so its ListView is reached through the activity.
        list.findViewById(R.id.btn_filter_by_parameter).performClick();
        Robo.idleUntil(() -> list.getSupportFragmentManager().findFragmentByTag("frag") != null);
        ListView parameters = list.findViewById(R.id.list_view);
        // row() only searches rows that are laid out, so "Цена" must be visible without scrolling.
        View price = row(parameters, "Цена");
        price.findViewById(R.id.btn_info).performClick();
        // The info dialog is found with an empty tag; its OK is the standard positive button,
        // button1.
        Dialog info = Robo.dialog(list, "");
        assertEquals(Arrays.asList("Цена", "Укажите диапазон", "OK"), Robo.texts(info));
        info.findViewById(android.R.id.button1).performClick();

        // Clicking the price row opens the interval dialog. Only "from" is set to 3000; with "to"
        // left empty the row shows "3000 - 6990", so the upper bound 6990 is kept.
        parameters.performItemClick(price, parameters.getPositionForView(price), 0);
        Dialog interval = Robo.dialog(list, "interval");
        ((EditText) interval.findViewById(R.id.et_from)).setText("3000");
        interval.findViewById(R.id.btn_apply).performClick();
        // The fragment's own Apply shows the live count of products inside the interval, two here,
        // before the list itself is reloaded.
        Robo.idleUntil(() -> "Найдено (2)".equals(Robo.text(list, R.id.btn_apply)));
        assertTrue(Robo.texts(parameters).contains("3000 - 6990"));

        // The total line and the rows are awaited separately, and both must show the two matching
        // products, in this order, with the filter bar naming the applied parameter.
        list.findViewById(R.id.btn_apply).performClick();
        Robo.idleUntil(() -> Robo.texts(list.getWindow().getDecorView()).contains("Всего: 2"));
        Robo.idleUntil(() -> shown(list).size() >= 2);
        assertEquals(Arrays.asList("Кроссовки беговые", "Кроссовки теннисные"), shown(list));
        assertEquals("Цена", Robo.text(list, R.id.text_filter_parameters));
    }

    // Cancel in the manufacturer dialog leaves the list as it was and forgets the ticks
    @Test
    public void cancelledManufacturerChoiceIsForgotten() {
        SummaryListOfProductInfoActivity list = productList(Robo.startIn("Новосибирск"), "Обувь", "Кроссовки");
        Robo.idleUntil(() -> shown(list).size() == 4 && list.findViewById(R.id.btn_manufacturer).isEnabled());
        list.findViewById(R.id.btn_manufacturer).performClick();
        Dialog dialog = Robo.dialog(list, "manufactuter");
        tapRow(dialog, "Adidas");
        // Three matches on Apply's label prove that the tick was registered before Cancel is
        // pressed.
        Robo.idleUntil(() -> "Найдено (3)".equals(((Button) dialog.findViewById(R.id.btn_apply)).getText().toString()));
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Waiting until the fragment tag is gone makes sure the dialog has been dismissed before
        // the list is checked.
        Robo.idleUntil(() -> list.getSupportFragmentManager().findFragmentByTag("manufactuter") == null);

        assertEquals(4, shown(list).size());
        // The applied-filter box staying hidden shows that nothing was applied.
        assertEquals(View.GONE, list.findViewById(R.id.box_filter_manufacturer_applyed).getVisibility());
        list.findViewById(R.id.btn_manufacturer).performClick();
        Dialog again = Robo.dialog(list, "manufactuter");
        // The reopened dialog shows the cancelled maker unticked, so the tick was not kept.
        assertFalse(((android.widget.CheckBox) row(again.findViewById(R.id.list_view), "Adidas").findViewById(R.id.checkbox)).isChecked());
    }

    // The catalogue's shopping-centre button lists the stored centres and counts the choice;
    // the applied centre narrows the roots to its categories, and its cross restores them
    @Test
    public void shoppingCentreFilterListsTheStoredCentres() {
        MainActivity main = Robo.startIn("Новосибирск");
        // The centre dialog lists the stored centres, so the test first waits for TC.load() to
        // return the two of them.
        Robo.idleUntil(() -> TC.load().size() == 2);
        CategoryListActivity cats = catalogue(main);
        Button button = cats.findViewById(R.id.btn_filter_by_tc);
        assertTrue(button.isShown());

        button.performClick();
        Dialog dialog = Robo.dialog(cats, "tc");
        assertEquals(Arrays.asList("Торговый центр", "ТЦ Аура", "ТРЦ Галерея Новосибирск", "Отмена", "Применить"),
                Robo.texts(dialog));
        tapRow(dialog, "ТРЦ Галерея Новосибирск");
        Button apply = dialog.findViewById(R.id.btn_apply);
        // Choosing the second centre gives six matches on Apply's label.
        Robo.idleUntil(() -> apply.getText().toString().equals("Найдено (6)"));
        apply.performClick();
        // Applying must both close the dialog and narrow the roots to the single category that
        // centre carries.
        Robo.idleUntil(() -> cats.getSupportFragmentManager().findFragmentByTag("tc") == null
                && categories(cats).equals(Arrays.asList("Обувь")));
        assertTrue(cats.findViewById(R.id.box_filter_by_tc_applyed).isShown());
        assertEquals("ТРЦ Галерея Новосибирск", Robo.text(cats, R.id.text_filter_by_tc));

        // The cross restores all four roots, and the filter button is still shown.
        cats.findViewById(R.id.btn_disable_filter_by_tc).performClick();
        Robo.idleUntil(() -> categories(cats).size() == 4);
        assertTrue(button.isShown());
    }

    // A word found in several products lists them; a word found nowhere shows the empty list
    @Test
    public void searchProductsByKeyword() {
        MainActivity main = Robo.startIn("Новосибирск");
        // The first word finds nothing, and the empty-list message is awaited among the window's
        // texts.
        search(main, "пальто");
        Robo.idleUntil(() -> Robo.texts(main.getWindow().getDecorView()).contains("Ничего не найдено"));

        // On a second call search() reuses the field that is already open, so the new word
        // replaces the old one and the results are read again from the fragment in the container.
        ListView found = search(main, "футболка");
        Robo.idleUntil(() -> found.isShown() && items(found).size() == 3);
        assertEquals(Arrays.asList("Футболка мужская базовая", "Футболка детская", "Футболка с принтом"), items(found));
        // The empty message must be gone once a search has results.
        assertFalse(Robo.texts(main.getWindow().getDecorView()).contains("Ничего не найдено"));
    }

    // A found product opens with its details and the shop's addresses
    @Test
    public void foundProductOpens() {
        ProductActivty product = openFoundProduct();
        List<String> texts = Robo.texts(product.getWindow().getDecorView());
        // "1." and "2." number the shop's addresses.
        assertTrue(texts.containsAll(Arrays.asList("Футболка мужская базовая", "1990 руб.", "1.", "2.")));
        // other tests add comments to the same product on the shared backend
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\d+ отзыв(а|ов)?")));
        assertTrue(texts.contains("Базовая футболка из плотного хлопка"));

        // turned, the page shows the product again
        ActivityController<ProductActivty> turned = Robolectric.buildActivity(ProductActivty.class, product.getIntent()).setup();
        Robo.idleUntil(() -> turned.get().findViewById(R.id.root_box).getVisibility() == View.VISIBLE);
        turned.recreate();
        Robo.idleUntil(() -> turned.get().findViewById(R.id.root_box).getVisibility() == View.VISIBLE);
        assertTrue(Robo.texts(turned.get().getWindow().getDecorView()).contains("Футболка мужская базовая"));
    }

    // The found product's comments
    @Test
    public void foundProductComments() {
        ProductActivty product = openFoundProduct();
        product.findViewById(R.id.btnComment).performClick();
        // Robo.next returns the CommentProductActivty started by the comment button.
        CommentProductActivty comments = Robo.next(product, CommentProductActivty.class);
        ListView rows = comments.findViewById(R.id.scroll);
        // Only ProductComment items are counted below, so the adapter may hold other rows too; at
        // least three are required because other tests can add comments.
        Robo.idleUntil(() -> rows.getAdapter().getCount() > 3);
        List<String> texts = Robo.texts(rows);
        assertTrue(texts.containsAll(Arrays.asList("Хорошая футболка, не садится после стирки", "Размер немного маломерит",
                "Согласна, ношу уже полгода", "Иван", "Пётр", "Анна")));
        int count = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof ProductComment) count++;
        }
        assertTrue(count >= 3);
    }

    // The row's back side shares the product through a chooser
    @Test
    public void shareAProductFromItsRow() {
        SummaryListOfProductInfoActivity list = productList(Robo.startIn("Новосибирск"), "Обувь", "Кроссовки");
        Robo.idleUntil(() -> shown(list).size() == 4);
        // The second laid-out row is used, and its icon must have a drawable first, since the send
        // intent checked below carries a stream.
        View row = shownList(list).getChildAt(1);
        Robo.idleUntil(() -> ((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
        // The sliding button opens the row's back panel, where the share button is.
        row.findViewById(R.id.btn_open_sliding).performClick();
        row.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text starts with the title, a newline and the price written as a double followed by
        // " руб.".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Кроссовки беговые\n6990.0 руб."));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ------------------------------------------------------------------ the user's steps

    /** The drawer's "catalogue" item. */
    private static CategoryListActivity catalogue(MainActivity main) {
        // Robo.next opens the drawer item and returns the started CategoryListActivity; waiting
        // for a non-empty grid means callers always see loaded roots.
        CategoryListActivity cats = Robo.next(main, R.id.nav_item_catalog, CategoryListActivity.class);
        Robo.idleUntil(() -> categories(cats).size() > 0);
        return cats;
    }

    /**
     * Titles are tapped in order from the roots; the last one must be a leaf, since Robo.next then
     * expects a product list started by cats.
     */
    private static SummaryListOfProductInfoActivity productList(MainActivity main, String... path) {
        CategoryListActivity cats = catalogue(main);
        for (String title : path) tapCategory(cats, title);
        return Robo.next(cats, SummaryListOfProductInfoActivity.class);
    }

    /**
     * Titles are read from the grid's adapter and not from its views, so categories that are not
     * laid out count too; every item is cast to Category.
     */
    private static List<String> categories(Activity cats) {
        List<String> out = new ArrayList<>();
        Adapter adapter = ((GridView) cats.findViewById(R.id.list_view)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) out.add(((Category) adapter.getItem(i)).getTitle());
        return out;
    }

    /** Taps a category; a non-leaf one waits for the next level to show. */
    private static void tapCategory(Activity cats, String title) {
        // The grid is captured before the tap so that the wait can tell a new grid from the old
        // one.
        GridView grid = cats.findViewById(R.id.list_view);
        // The adapter position is also used as the child index, which matches only while the grid
        // shows from its first item.
        int at = categories(cats).indexOf(title);
        grid.performItemClick(grid.getChildAt(at), at, at);
        // The wait ends either when a different grid with items has replaced the old one, for a
        // non-leaf, or when an activity start is pending, for a leaf; peeking leaves that intent
        // for the caller to take.
        Robo.idleUntil(() -> cats.findViewById(R.id.list_view) != grid && categories(cats).size() > 0
                || shadowOf(cats).peekNextStartedActivity() != null);
    }

    /** The product list on top of the visible tab. */
    private static AbsListView shownList(Activity list) {
        // Tab contents are stacked in tabcontent; scanning from the last child finds the visible
        // tab's list first, and searching its subtree for an AbsListView matches both the ListView
        // and the GridView.
        ViewGroup tabContent = list.findViewById(android.R.id.tabcontent);
        for (int i = tabContent.getChildCount() - 1; i >= 0; i--) {
            View child = tabContent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                AbsListView rows = find(child, AbsListView.class);
                if (rows != null) return rows;
            }
        }
        // Null when no visible tab holds a list yet; shown() turns that into an empty list so that
        // waits can poll before anything has loaded.
        return null;
    }

    private static List<String> shown(Activity list) {
        AbsListView rows = shownList(list);
        return rows == null ? new ArrayList<>() : items(rows);
    }

    /** Titles of the products an adapter view holds, in order. */
    private static List<String> items(AdapterView<?> view) {
        // Every item is cast to ProductInfo, so this suits only lists of products; a null adapter
        // gives an empty list.
        Adapter adapter = unwrapped(view);
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(((ProductInfo) adapter.getItem(i)).getTitle());
        return out;
    }

    /** The adapter below the list's header and footer wrapper. */
    private static Adapter unwrapped(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        while (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter;
    }

    /**
     * Depth-first search in child order that returns the first match, v itself included.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list whose item (a checkbox value or a filter parameter) has the title. */
    private static View row(ListView rows, String title) {
        // Only laid-out children are scanned; each child index is offset by the first visible
        // position to reach its adapter item, and any item that is not a CheckboxValue is cast to
        // Parameter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object item = rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
            String t = item instanceof CheckboxValue ? ((CheckboxValue) item).getTitle() : ((Parameter) item).getTitle();
            if (title.equals(t)) return rows.getChildAt(i);
        }
        // A missing title fails the test at once instead of returning null.
        throw new AssertionError("no row " + title);
    }

    private static void tapRow(Dialog dialog, String title) {
        row(dialog.findViewById(R.id.list_view), title).performClick();
        Robo.idleUntil(() -> true);
    }

    /** The main menu's search, a word typed and sent with the keyboard's search key. */
    private static ListView search(MainActivity main, String word) {
        // The search field exists only after the search menu item is clicked; later calls reuse
        // it.
        if (main.findViewById(R.id.et_search) == null) {
            shadowOf(main).clickMenuItem(R.id.action_search);
            Robo.idleUntil(() -> main.findViewById(R.id.et_search) != null);
        }
        EditText field = main.findViewById(R.id.et_search);
        field.setText(word);
        // The search action is sent to the field directly, as the keyboard's search key would send
        // it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results are read from the fragment in the container, so callers must still wait for
        // its items to load.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list_view);
    }

    /** "футболка" found, its first result tapped. */
    private static ProductActivty openFoundProduct() {
        MainActivity main = Robo.startIn("Новосибирск");
        ListView found = search(main, "футболка");
        // The three results must be present before the first row's front side is tapped; the
        // method returns once the product's root_box is visible.
        Robo.idleUntil(() -> items(found).size() == 3);
        found.getChildAt(0).findViewById(R.id.root_front).performClick();
        ProductActivty product = Robo.next(main, ProductActivty.class);
        Robo.idleUntil(() -> product.findViewById(R.id.root_box).getVisibility() == View.VISIBLE);
        return product;
    }
}
