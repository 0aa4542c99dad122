/*
 * Exercises ProductItemActivity, the product card, by starting it with the extras a product list
 * sends. It then checks the card's texts, likes, favourites, comments and replies against counters
 * fetched from the backend, and checks its gallery and its raffle flow through RaffleActivity.
 * card() builds and settles the activity, settle() waits out its loaders and a delayed hide, and
 * logIn() goes through the app's login dialog and waits for the reload. throughRaffle() makes a
 * full round trip to RaffleActivity and back, with the card stopped in between. Intents that cross
 * between activities are passed through parcelled() first.
 */
package ru.taltalio.altair.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.ImagesViewPagerActivity;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.activities.RaffleActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;
import ru.taltalio.altair.ui.views.ProductItemComment;
import ru.taltalio.altair.ui.widgets.TouchImageView;

/**
 * The product card, its gallery, comments and replies and raffle, started as a product list
 * starts the card, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCardTest {

    /**
     * Runs once for the class, so counters and comments written by one test are seen by later
     * ones; tests therefore compare against values read at their start and not against fixed
     * numbers.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    /** PrefUtils keeps one SharedPreferences for the whole JVM: start each test logged out. */
    @Before
    public void loggedOut() {
        TaltalioUser.clearCurrentUser();
    }

    @Test
    public void cardShowsTwoProductsWithShopBlock() {
        // card() returns the controller so that this card's lifecycle can be driven again after a
        // second card has been started.
        ActivityController<ProductItemActivity> first = card(101, "Футболка мужская базовая");
        ProductItemActivity a = first.get();
        List<String> texts = Robo.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Футболка мужская базовая",
                "Базовая футболка из плотного хлопка", "1990 руб.", "Хочу выиграть", "S", "M", "L", "XL", "Модник",
                "ул. Военная, 5, ТЦ Аура, 2 этаж", "Хорошая футболка, не садится после стирки", "Размер немного маломерит")));
        // rgPiColors holds one view per colour, two for this product.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.rgPiColors)).getChildCount());
        assertTrue(Robo.text(a, R.id.tvPiCharastiristic).contains("Состав: хлопок 100%"));

        // The call block starts a dial intent with a tel: number, and the shop block starts
        // ShopActivity with the shop's login as an extra.
        a.findViewById(R.id.ll_pi_shops_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().startsWith("tel:+7"));
        a.findViewById(R.id.ll_pi_shops_goto).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("modnik", shop.getStringExtra("login"));

        ActivityController<ProductItemActivity> second = card(102, "Футболка с принтом");
        ProductItemActivity b = second.get();
        texts = Robo.texts(b.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Футболка с принтом", "1590 руб.", "M", "L", "Модник")));
        assertEquals(2, ((ViewGroup) b.findViewById(R.id.rgPISizes)).getChildCount());

        // Back on the first card, and with it turned, it acts on and shows its own product.
        first.pause().stop().restart().resume();
        a.findViewById(R.id.pager_viewer).findViewById(R.id.image).performClick();
        // images() keeps only the file name after the last slash of each URL.
        assertEquals(Arrays.asList("p1.png", "p2.png"), images(shadowOf(a).getNextStartedActivity()));
        second.pause().stop().restart().resume();
        ProductItemActivity turned = first.recreate().get();
        settle(turned);
        assertTrue(Robo.texts(turned.getWindow().getDecorView()).contains("Базовая футболка из плотного хлопка"));
    }

    @Test
    public void likeAsksToLogInFirstThenTogglesAndFavourites() throws Exception {
        ProductItemActivity a = card(104, "Рубашка льняная").get();
        // Counters are read from the server first, so every check is relative and holds whatever
        // earlier tests left behind.
        int likes = server(104, "likes");
        int favourites = server(104, "favorite");

        // Logged out, the tap leaves the box unchecked and brings up the auth error dialog, whose
        // positive button leads on to the login dialog.
        a.findViewById(R.id.cbPILike).performClick();
        assertFalse(((CheckBox) a.findViewById(R.id.cbPILike)).isChecked());
        dialog("Ошибка авторизации").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        logIn(a, "ivan", "ivan123");
        // Logging in does not cast the pending like by itself: the server count is unchanged.
        assertEquals(likes, server(104, "likes"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pi_inc_colors).getVisibility());   // shown again after the reload

        a.findViewById(R.id.cbPILike).performClick();
        // Each tap toggles the like, so the server count goes up by one and then back; the label
        // is awaited separately so it is not read before the card has the new value.
        Robo.idleUntil(() -> server(104, "likes") == likes + 1);
        Robo.idleUntil(() -> Robo.text(a, R.id.tvPILikeCount).equals(String.valueOf(likes + 1)));
        a.findViewById(R.id.cbPILike).performClick();
        Robo.idleUntil(() -> server(104, "likes") == likes);
        Robo.idleUntil(() -> Robo.text(a, R.id.tvPILikeCount).equals(String.valueOf(likes)));

        // The favourite box counts the same way.
        a.findViewById(R.id.cbPIFavor).performClick();
        Robo.idleUntil(() -> server(104, "favorite") == favourites + 1);
        Robo.idleUntil(() -> Robo.text(a, R.id.tvPIFavorCount).equals(String.valueOf(favourites + 1)));
    }

    @Test
    public void commentAndReplyComeBackInTheReloadedList() {
        // Storing the user directly skips the login dialog.
        TaltalioUser.saveCurrentUser(new TaltalioUser(2, "petr", ""));   // what a successful login stores
        ProductItemActivity a = card(101, "Футболка мужская базовая").get();
        int count = Integer.parseInt(Robo.text(a, R.id.tvPiCommentsCount));
        EditText field = a.findViewById(R.id.etPiCommentsAdd);

        // The first tap on rlCreateComment opens the form, and the second, with text filled in,
        // sends it; the ampersand and percent sign must come back unchanged in the list.
        a.findViewById(R.id.rlCreateComment).performClick();
        field.setText("Цена & качество: 100% годно");
        a.findViewById(R.id.rlCreateComment).performClick();
        Robo.idleUntil(() -> Robo.text(a, R.id.tvPiCommentsCount).equals(String.valueOf(count + 1)));
        // settle() waits for the reloaded comment list before rows are searched in it.
        settle(a);

        // With the form open, tapping a comment row prefixes the field with its author's name and
        // a comma, which makes the next comment a reply.
        tap(row(a, "Хорошая футболка, не садится после стирки"));
        assertEquals("Иван, ", field.getText().toString());
        field.append("согласен, носится долго");
        a.findViewById(R.id.rlCreateComment).performClick();
        Robo.idleUntil(() -> Robo.text(a, R.id.tvPiCommentsCount).equals(String.valueOf(count + 2)));

        // The full list is opened so that both new comments are laid out; a reply row is indented
        // with a left margin of 40 pixels.
        a.findViewById(R.id.llShowAllComment).performClick();
        assertEquals("Пётр", row(a, "Цена & качество: 100% годно").getNameAuthor());
        ProductItemComment reply = row(a, "Иван, согласен, носится долго");
        assertEquals(40, ((ViewGroup.MarginLayoutParams) reply.getLayoutParams()).leftMargin);

        // with the form open, a tapped row becomes the reply's target and nothing is sent
        a.findViewById(R.id.rlCreateComment).performClick();
        tap(row(a, "Цена & качество: 100% годно"));
        assertEquals("Пётр, ", field.getText().toString());
        Robo.idleUntil(() -> true);
        assertEquals(String.valueOf(count + 2), Robo.text(a, R.id.tvPiCommentsCount));
    }

    @Test
    public void imageTapOpensTheGallery() {
        ProductItemActivity a = card(101, "Футболка мужская базовая").get();
        a.findViewById(R.id.pager_viewer).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagesViewPagerActivity.class.getName(), intent.getComponent().getClassName());

        ImagesViewPagerActivity g = Robolectric.buildActivity(ImagesViewPagerActivity.class, intent).setup().get();
        ViewPager pager = g.findViewById(R.id.pager_viewer);
        // There are two pages, one per picture, and the action bar shows the product's title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Футболка мужская базовая", g.getSupportActionBar().getTitle());
        pager.setCurrentItem(1);
        // Each poll advances the clock by 100 ms so that delayed image delivery can run; a page
        // counts as shown only when its image is a TouchImageView with a drawable.
        Robo.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // Picasso delivers in batches
            return pager.getChildCount() == 2 && shown(pager.getChildAt(0)) && shown(pager.getChildAt(1));
        });
    }

    @Test
    public void raffleJoinAndLeaveThroughRaffleActivityShowInTheCard() throws Exception {
        // A new user is created, so this join is that user's first one, whatever earlier tests
        // did.
        String login = Robo.newUser("u").getString("login");
        ActivityController<ProductItemActivity> c = card(102, "Футболка с принтом");
        ProductItemActivity a = c.get();
        // The number of people taking part is the first space-separated word of the label.
        int wanting = Integer.parseInt(Robo.text(a, R.id.tvPiActionCount).split(" ")[0]);

        // Logged out, the win button opens the login dialog directly.
        a.findViewById(R.id.btPiActionWin).performClick();
        logIn(a, login, "secret1");

        // Accepting in RaffleActivity puts the card into the joined state on resume: the leave
        // label, the joined label and a count one higher.
        RaffleActivity r = throughRaffle(c, R.id.btRiAccept);
        assertEquals(View.VISIBLE, r.findViewById(R.id.rlRiSucces).getVisibility());
        assertEquals("Отказаться", Robo.text(a, R.id.btPiActionWin));
        assertEquals("Вы участвуете", Robo.text(a, R.id.btPiActionOrder));
        assertTrue(Robo.text(a, R.id.tvPiActionCount).startsWith((wanting + 1) + " "));

        // Leaving restores the button label and the original count.
        throughRaffle(c, R.id.btRiOut);
        assertEquals("Хочу выиграть", Robo.text(a, R.id.btPiActionWin));
        assertTrue(Robo.text(a, R.id.tvPiActionCount).startsWith(wanting + " "));

        ProductItemActivity again = card(102, "Футболка с принтом").get();   // joining subscribed the user
        again.findViewById(R.id.btPiActionWin).performClick();              // so the bid goes straight from the card
        // The card shows the done dialog itself, without opening RaffleActivity.
        dialog("Действие выполнено");
        assertEquals("Вы участвуете", Robo.text(again, R.id.btPiActionOrder));
    }

    @Test
    public void loggedOutActionsAskToLogInAndAnOverPricedBidIsRefused() throws Exception {
        String login = Robo.newUser("u").getString("login");
        ProductItemActivity a = card(107, "Куртка демисезонная женская").get();
        int favourites = server(107, "favorite");
        // Favourite and comment each raise the auth dialog, and its negative button is pressed
        // each time.
        for (int id : new int[]{R.id.cbPIFavor, R.id.rlCreateComment}) {
            a.findViewById(id).performClick();
            dialog("Ошибка авторизации").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Robo.idleUntil(() -> true);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog_auth"));   // "Нет" only closes
        // The comment field stays hidden and the favourite count is unchanged, so neither action
        // went through.
        assertEquals(View.GONE, a.findViewById(R.id.etPiCommentsAdd).getVisibility());
        assertEquals(favourites, server(107, "favorite"));

        a.findViewById(R.id.imbtPiActionInfo).performClick();   // the terms only: no join or leave panel
        // In this info mode both the join panel and the success panel are hidden.
        RaffleActivity info = Robolectric.buildActivity(RaffleActivity.class,
                parcelled(shadowOf(a).getNextStartedActivityForResult().intent)).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.rlRiAcceptView).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.rlRiSucces).getVisibility());

        a.findViewById(R.id.btPiActionWin).performClick();   // the raffle opens the login dialog at once
        logIn(a, login, "secret1");
        // After login, a second tap starts RaffleActivity for a result.
        a.findViewById(R.id.btPiActionWin).performClick();
        RaffleActivity r = Robolectric.buildActivity(RaffleActivity.class,
                parcelled(shadowOf(a).getNextStartedActivityForResult().intent)).setup().get();
        r.findViewById(R.id.btRiAccept).performClick();
        // The over-priced product's join is refused with a data error naming the 5000 limit; the
        // raffle screen stays open with its accept panel still shown.
        assertTrue(Robo.texts(dialog("Ошибка данных")).contains("Цена товара больше 5000 руб.\n"));
        assertFalse(r.isFinishing());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rlRiAcceptView).getVisibility());
    }

    /** Starts the card as a product list does and waits until details and comments are shown. */
    private static ActivityController<ProductItemActivity> card(int productId, String title) {
        // Only the id and the title are set on the ProductInfo, and category id 2001 is sent as a
        // list would send it; details and comments are then awaited by settle().
        ProductInfo info = new ProductInfo();
        info.setProduct_id(productId);
        info.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductItemActivity.class)
                .putExtra("productInfo", info).putExtra("category_id", 2001);
        ActivityController<ProductItemActivity> c = Robolectric.buildActivity(ProductItemActivity.class, intent).setup();
        settle(c.get());
        return c;
    }

    /** Waits for the card's loaders, then lets the delayed progress-dialog hide run. */
    private static void settle(ProductItemActivity a) {
        // Waits until none of the card's loaders are running; then 1100 ms of looper time covers
        // the hide delay, so no progress dialog is left showing when the test goes on.
        Robo.idleUntil(() -> !a.getSupportLoaderManager().hasRunningLoaders());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Logs in through the shown login dialog and waits for the card to reload. */
    private static void logIn(ProductItemActivity a, String login, String password) {
        // Robo.logIn fills in the login dialog that is already open.
        Robo.logIn(a, login, password);
        settle(a);
    }

    /** "Хочу выиграть"/"Отказаться" in the card, the given button in RaffleActivity, its OK, and back. */
    private static RaffleActivity throughRaffle(ActivityController<ProductItemActivity> c, int button) {
        ProductItemActivity a = c.get();
        a.findViewById(R.id.btPiActionWin).performClick();
        // The started intent must use the raffle request code, the one the card checks for its
        // result.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ProductItemActivity.REQUEST_CODE_RAFFLE, sent.requestCode);
        // The card is paused and stopped while RaffleActivity is in front, as on a device.
        c.pause().stop();
        RaffleActivity r = Robolectric.buildActivity(RaffleActivity.class, parcelled(sent.intent)).setup().get();
        r.findViewById(button).performClick();
        // The neutral button is the dialog's OK.
        dialog("Действие выполнено").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Robo.idleUntil(r::isFinishing);   // OK leaves the screen
        c.restart();
        // The result is cancelled and carries no data, so the state asserted after resume cannot
        // come from the result's extras.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        c.resume();
        return r;
    }

    /** On a device extras cross a Parcel between activities; Robolectric would hand over the same objects. */
    private static Intent parcelled(Intent intent) {
        // Writing the intent and reading it back from position 0 rebuilds it with fresh extra
        // objects; the parcel is recycled afterwards.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private static AlertDialog dialog(String title) {
        // Polls the latest dialog until it is a showing AlertDialog whose texts contain the title,
        // then returns it.
        Robo.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && Robo.texts(d).contains(title);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ProductItemComment row(ProductItemActivity a, String comment) {
        // Every child of the comment body is cast to ProductItemComment, and a row matches only on
        // its exact comment text.
        ViewGroup body = a.findViewById(R.id.llPiCommentsBody);
        for (int i = 0; i < body.getChildCount(); i++) {
            ProductItemComment row = (ProductItemComment) body.getChildAt(i);
            if (row.getCommentText().equals(comment)) {
                return row;
            }
        }
        throw new AssertionError("no comment \"" + comment + "\"");
    }

    private static void tap(View v) {
        // A down and an up at point (5, 5), both stamped with the current uptime, make a tap that
        // goes through the view's touch handling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static boolean shown(View page) {
        ImageView image = page.findViewById(R.id.image);
        // A page counts only if its image view is a TouchImageView and already has a drawable.
        return image instanceof TouchImageView && image.getDrawable() != null;
    }

    /** A product counter as the server now holds it. */
    /** The gallery's picture names. */
    private static List<String> images(Intent gallery) {
        List<String> names = new ArrayList<>();
        // The "images" extra holds the picture URLs in gallery order.
        for (String url : gallery.getStringArrayListExtra("images")) names.add(url.substring(url.lastIndexOf('/') + 1));
        return names;
    }

    private static int server(int productId, String key) throws Exception {
        // Fetches productdetails for the id and reads result.product[key]; callers poll it to see
        // a change reach the server.
        return Robo.get("productdetails/?product_id=" + productId).getJSONObject("result").getJSONObject("product").getInt(key);
    }
}
