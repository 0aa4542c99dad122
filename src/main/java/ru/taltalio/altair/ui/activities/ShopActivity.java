package ru.taltalio.altair.ui.activities;

/**
 * The shop page as the other screens start it, with the extra "login". ShopInfoActivity, which
 * the shop fragments cast their activity to, does all the work.
 */
public class ShopActivity extends ShopInfoActivity {
}
