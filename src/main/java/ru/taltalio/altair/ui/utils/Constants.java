/*
 * Holds shared string keys and integer ids: sort codes, preference keys, menu positions, parameter
 * and filter type ids, an image size and loader ids. Each group is its own numbering range, so the
 * same number, such as 0, appears in several groups with unrelated meanings.
 */
package ru.taltalio.altair.ui.utils;

public class Constants {

    public static final String PRODUCT_SORT_PRICE_ASC = "price_asc";
    public static final String PRODUCT_SORT_PRICE_DESC = "price_desc";
    public static final String PRODUCT_SORT_NEWER = "newer";
    public static final String PRODUCT_SORT_BY_DISTANCE = "by_distance";
    public static final String PRODUCT_SORT_BY_POPULARITY = "popular";

    /**
     * A compile-time constant, so javac keeps or drops any if (DEBUG) branch according to this
     * value.
     */
    public static final boolean DEBUG = true;

    public static final String PREFS_MAIN = "pref_main";
    public static final String PREFS_CITY_NAME = "current_city_name";
    public static final String PREFS_CITY_ID = "current_city_id";
    public static final String PREFS_IS_FIRST_LAUNCH = "is_first_launch";
    public static final String PREFS_USER_EMAIL = "current_user_email";
    public static final String PREFS_USER_NAME = "current_user_name";
    public static final String PREFS_USER_ID = "current_user_taltalio_id";
    public static final String PREFS_USER_ICON = "current_user_icon";
    public static final String PREFS_IS_RECEIVE_INFO_ONLINE = "is_receive_info_online";

    //Menu related
    public static final int MENU_ITEM_CATEGORY = 0;
    /**
     * Menu ids are not declared in value order: SETTINGS is 3 and EVENTS is 2. Together the nine
     * menu ids cover 0 to 8 once each.
     */
    public static final int MENU_ITEM_SEARCH = 1;
    public static final int MENU_ITEM_SETTINGS = 3;
    public static final int MENU_EVENTS = 2;
    public static final int MENU_ITEM_TC = 4;
    public static final int MENU_SHOPS = 5;
    public static final int MENU_INFO = 6;
    public static final int MENU_CATALOG = 7;
    public static final int MENU_FAVORITES = 8;

    /**
     * Parameter type ids run from 0 to 2. The FILTER_*_ID constants below reuse the same values
     * for a different set of filters.
     */
    public static final int PARAMETERS_INTERVAL_ID = 0;
    public static final int PARAMETERS_CHECKBOX_ID = 1;
    public static final int PARAMETERS_COLOR_ID = 2;

    public static final int REQUEST_FILTER_TC_ID = 3;

    //Loader IDs
    public static final int LOADER_CATEGORY_TOP_ID = 0;
    /**
     * The loader ids declared in this class, here and further down, take each value from 0 to 37
     * exactly once. A new loader should use 38 or above, because a LoaderManager keys loaders by
     * id and initLoader with an existing id returns that loader instead of a new one.
     */
    public static final int LOADER_CATEGORY_ID = 1;
    public static final int LOADER_FILTER_PARAMETERS = 7;
    public static final int LOADER_PRODUCTS = 8;
    public static final int LOADER_LIST_OF_PRODUCTS_PRICE_ASC = 2;
    public static final int LOADER_LIST_OF_PRODUCTS_NEWER = 4;
    public static final int LOADER_LIST_OF_PRODUCTS_REMOTENESS = 3;
    public static final int LOADER_SEARCH = 5;
    public static final int LOADER_FILTER = 6;
    public static final int LOADER_SHOP_COMMENTS = 10;
    public static final int LOADER_PRODUCTS_COMMENTS = 9;
    public static final int LOADER_CITY = 11;
    public static final int LOADER_LIST_OF_PRODUCTS_PRICE_DESC = 13;
    public static final int LOADER_FILTER_DATA = 14;
    public static final int LOADER_PRODUCT_SHOP = 15;
    public static final int LOADER_PRODUCT_DETAILS = 16;
    public static final int LOADER_TC = 12;
    public static final int LOADER_EVENTS = 17;
    public static final int LOADER_SHOPINFO = 18;
    public static final int LOADER_SHOPS = 19;
    public static final int LOADER_CURRENTSHOP = 29;
    public static final int LOADER_CURRENTSHOP_CATEGORIES = 30;
    public static final int LOADER_CURRENTSHOP_PRODUCTS = 31;
    public static final int LOADER_CURRENTSHOP_COMMENTS = 32;
    public static final int LOADER_TABSHOP_REVIEWS = 33;
    public static final int LOADER_TAB_SHOP_ALL_PRODUCTS = 34;
    public static final int LOADER_TAB_SHOP_REVIEWS = 35;
    public static final int LOADER_CATEGORY_PRODUCT = 36;
    public static final int LOADER_LIST_OF_PRODUCTS_POPULARITY = 37;


    /**
     * These five ids, together with 25 to 28 further down, fill the 20 to 28 gap left by the block
     * above. "final static" means the same as "static final".
     */
    public final static int LOADER_MYCITY = 20;
    public final static int LOADER_REGSELLSO=21;
    public final static int LOADER_REG_USER = 22;
    public final static int LOADER_AUTH_USER = 23;
    public final static int LOADER_PRODUCTS_ADD_COMMENT = 24;

    /**
     * The image size is 366 by 484, a height-to-width ratio of about 1.322.
     */
    public final static int IMAGE_WIDTH = 366;
    public final static int IMAGE_HEIGHT = 484;

    public static final int LOADER_RAFFLE = 25;

    public static final int LOADER_PRODUCT_LIKE = 26;

    public static final int LOADER_PRODUCT_FAVORITE = 27;
    public static final int LOADER_CATEGORIES = 28;

    //Filters id
    public static final int FILTER_MANUFACTURER_ID = 0;
    public static final int FILTER_PARAMETERS_ID = 1;
    public static final int FILTER_TC_ID = 2;

}
