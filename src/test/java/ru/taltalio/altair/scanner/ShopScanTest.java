/*
 * Covers the QR scan flow from the main screen: the scan menu item starts SimpleScannerActivity
 * for a result, a decoded code is fed straight into handleResult, and the result is handed back to
 * MainActivity, which must start ShopActivity with the shop's login. A bare login and a full shop
 * link must both resolve to a login extra, and the shop page built from that intent must show the
 * shop's title. A code matching no shop must raise a not-found toast and leave the scanner open.
 * scan stores the launch intent in scanIntent so assertShopPage can route the result back through
 * it.
 */
package ru.taltalio.altair.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;

/** The scan action in MainActivity, a decoded code, the shop page of that code. */
@RunWith(RobolectricTestRunner.class)
public class ShopScanTest {

    /**
     * Written by scan and read by assertShopPage, so each result can only be returned after scan
     * has run for it.
     */
    private Intent scanIntent;

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void decodedShopCodesOpenTheirShopPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertShopPage(main, "modnik", "modnik", "Модник");
        // The code is a whole link here, yet the expected login is its last path segment.
        assertShopPage(main, "http://market-backend.example/shop/obuvplus/", "obuvplus", "Обувь+");

        // an unknown code: the scanner says so and stays open for the next code
        SimpleScannerActivity scanner = scan(main);
        // Raw bytes and result points are left null; only the text and the QR format are given.
        scanner.handleResult(new Result("nosuchshop", null, null, BarcodeFormat.QR_CODE));
        Robo.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.scan_shop_not_found), ShadowToast.getTextOfLatestToast());
        // Staying unfinished is what keeps the scanner ready for the next code.
        assertFalse(scanner.isFinishing());
    }

    private SimpleScannerActivity scan(MainActivity main) {
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.action_scan);
        // The launch is checked for its target class and request code 999 before the scanner is
        // built from that same intent.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(999, started.requestCode);
        scanIntent = started.intent;
        // The scanner is created from the intent MainActivity sent, so any extras in it reach the
        // scanner.
        return Robolectric.buildActivity(SimpleScannerActivity.class, started.intent).setup().get();
    }

    private void assertShopPage(MainActivity main, String code, String login, String title) {
        SimpleScannerActivity scanner = scan(main);
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // A recognised code finishes the scanner with RESULT_OK; the wait relies on isFinishing
        // turning true.
        Robo.idleUntil(scanner::isFinishing);
        ShadowActivity s = shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, s.getResultCode());

        // Robolectric does not pass the result back on its own, so receiveResult hands it to
        // MainActivity against the launch intent.
        shadowOf(main).receiveResult(scanIntent, s.getResultCode(), s.getResultIntent());
        Intent shopIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shopIntent.getComponent().getClassName());
        assertEquals(login, shopIntent.getStringExtra("login"));

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup().get();
        Robo.idleUntil(() -> Robo.texts(shop.getWindow().getDecorView()).contains(title));
    }
}
