/*
 * Builds query-string URLs for the market backend and runs them as Volley JSON requests, mostly
 * blocking the calling thread on a RequestFuture until the answer or error arrives. Nearly every
 * method follows one path: format a URL constant (each carries APIKEY, whose trailing '&' lets
 * parameters follow), append optional parameters guarded by sentinels such as -1, an empty shop
 * login or a coordinate of 200, hand the request to HttpQueue, then either wrap the raw JSONObject
 * in a Response or let Gson map it onto a typed Response. Product list and count calls read the
 * applied filters from shared singletons (FilterHelper, or the Filter in db.model.filter) and send
 * them as a JSON body, so those filters must be set before the call. productLikeRequest is the one
 * asynchronous call and reports through the Volley listeners it is given. Network and server
 * failures surface as ExecutionException from the blocking get.
 */
package ru.taltalio.altair.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.ShopComment;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.db.model.filters.Value;
import ru.taltalio.altair.net.gson.CountResult;
import ru.taltalio.altair.net.gson.ProductInfoSearchResult;
import ru.taltalio.altair.net.gson.ShopCommentResult;
import ru.taltalio.altair.net.gson.ValueDeserializer;
import ru.taltalio.altair.ui.helpers.FilterHelper;
import ru.taltalio.altair.ui.views.productItems.ProductCommentItem;

/**
 * Has only static members, so every call is independent apart from state read at call time:
 * MainApplication's GCM id, TaltalioUser.loadCurrentUser, CityMy's current city and the two filter
 * singletons.
 */
public class HttpHelper {
    public enum SERVER {
        TALTALIO, MY_SERVER, LOCAL
    }

    public static SERVER mTypeServer = SERVER.TALTALIO;

    /**
     * Initial timeout in milliseconds passed to DefaultRetryPolicy. Every use pairs it with a
     * retry count of 0 and a multiplier of 1.0, so such a request gets one 10-second attempt and
     * is not retried.
     */
    public static final int TIMEOUT = 10000;

    public static final String BASE_URL = "http://market-backend.example/api/";
    /**
     * Ends with '&' so that each constant below can add its first parameter directly after it, as
     * in "...?" + APIKEY + "city=%d". Appended parameters therefore always start with their own
     * '&'.
     */
    public static final String APIKEY = "key=YOUR_API_KEY&";

    /**
     * The placeholders are filled by String.format: %d needs an integral argument and throws
     * IllegalFormatConversionException otherwise, while %s inserts the shop login exactly as
     * given, with no URL encoding.
     */
    public static final String URL_GET_CATEGORIES = "http://market-backend.example/api/shops_categories/?" + APIKEY + "city=%d";
    public static final String URL_GET_CURRENTSHOP = "http://market-backend.example/api/getshop/?" + APIKEY + "shop_login=%s";
    /**
     * The REG variants add userId and are chosen by getCurrentShop and getAllShops when a real
     * user id (anything but -1) is passed.
     */
    public static final String URL_GET_CURRENTSHOPREG = "http://market-backend.example/api/getshop/?" + APIKEY + "shop_login=%s&userId=%d";
    public static final String URL_GET_SUBSCRIBETOSHOP = "http://market-backend.example/api/shop/subscribe/?" + APIKEY + "shop_login=%s&userId=%d";
    public static final String URL_GET_UNSUBSCRIBEFROMSHOP = "http://market-backend.example/api/shop/unsubscribe/?" + APIKEY + "shop_login=%s&userId=%d";
    /**
     * The four getallshops constants cover every combination of optional userId and categoryId;
     * getAllShops picks one so that no -1 value is ever sent as a parameter.
     */
    public static final String URL_GET_ALLSHOPS = "http://market-backend.example/api/getallshops/?" + APIKEY + "city=%d";
    public static final String URL_GET_ALLSHOPSCATEGORY = "http://market-backend.example/api/getallshops/?" + APIKEY + "city=%d&categoryId=%d";
    public static final String URL_GET_ALLSHOPSREG = "http://market-backend.example/api/getallshops/?" + APIKEY + "city=%d&userId=%d";
    public static final String URL_GET_ALLSHOPSREGCATEGORY = "http://market-backend.example/api/getallshops/?" + APIKEY + "city=%d&userId=%d&categoryId=%d";
    /**
     * Has no placeholder, so the String.format call in getCityShops returns it unchanged.
     */
    public static final String URL_GET_ALLCITIES = "http://market-backend.example/api/getcities/?" + APIKEY;
    /**
     * Shared by addCityURL, both of its overloads and registerPushRegId; the regId is inserted
     * with %s and is not encoded.
     */
    public static final String URL_PUSH_REG_ID = "http://market-backend.example/api/add_device/?" + APIKEY + "regId=%s";
    public static final String URL_GET_CATEGORY_BY_ID = "http://market-backend.example/api/category/?" + APIKEY + "id=%d&city=%d";
    /**
     * Stops right after APIKEY; getCategoryTabShop appends id and shop_login by hand instead of
     * formatting.
     */
    public static final String URL_GET_CATEGORY_BY_ID_TAB_SHOP = "http://market-backend.example/api/category/?" + APIKEY;
    public static final String URL_GET_FILTER_BY_CATEGORY_ID = "http://market-backend.example/api/filters/?" + APIKEY + "category=%d";
    public static final String URL_GET_SHOP_CATEGORY_FILTER = "http://market-backend.example/api/filters/?" + APIKEY + "category=%d&shop_login=%s";
    public static final String URL_GET_EVENT_ID = "http://market-backend.example/api/getnews/?" + APIKEY + "news_id=%d";
    public static final String URL_GET_SHOPINFO_BY_LOGIN = "http://market-backend.example/api/getshop/?" + APIKEY + "shop_login=%s";
    /**
     * The page placeholder receives the caller's offset argument, so the value is whatever paging
     * unit the caller counts in.
     */
    public static final String URL_GET_PRODUCT_INFO = "http://market-backend.example/api/productinfo/?" + APIKEY + "category=%d&city=%d&page=%d";
    public static final String URL_GET_CATEGORY_PRODUCT_INFO = "http://market-backend.example/api/productinfo/?" + APIKEY + "category=%d&page=%d&shop_login=%s";
    public static final String URL_GET_SHOP_ALL_PRODUCT_INFO = "http://market-backend.example/api/productinfo/?" + APIKEY + "page=%d&shop_login=%s";
    public static final String URL_SEARCH_PRODUCT_INFO = "http://market-backend.example/api/products/search/?" + APIKEY + "keyword=%s&city=%d&page=%d";
    public static final String URL_GET_PRODUCT_INFO_COUNT = "http://market-backend.example/api/productinfo/?" + APIKEY + "category=%d&city=%d";
    /**
     * Count and filter_apply flags are already part of the constant here, whereas
     * getCountProductsInfo appends them to URL_GET_PRODUCT_INFO_COUNT at run time.
     */
    public static final String URL_GET_PRODUCTS_COUNT_FILTER = "http://market-backend.example/api/productinfo/?" + APIKEY + "category=%d&count=true&filter_apply=true&shop_login=%s";


    public static final String URL_TC = "http://market-backend.example/api/tc?" + APIKEY + "city=%d";

    public static final String URL_PRODUCT_DETAIL = "http://market-backend.example/api/productdetails/?" + APIKEY + "product_id=%d";
    /**
     * The like placeholder is filled by productLikeRequest with either "like" or an empty string,
     * giving "like=like" or "like=".
     */
    public static final String URL_PRODUCT_LIKED = "http://market-backend.example/api/productdetails/?" + APIKEY + "product_id=%d&like=%s";
    public static final String URL_PRODUCT_REVIEWS = "http://market-backend.example/api/product/comments/?" + APIKEY + "productId=%d&page=%d";
    /**
     * Page and limit are fixed in the query, so getProductComments always fetches page 0 with a
     * limit of 20 whatever it is given.
     */
    public static final String URL_PRODUCT_REVIEWS_STATIC = "http://market-backend.example/api/product/comments/?" + APIKEY + "productId=%d&page=0&limit=20";
    public static final String URL_SHOP_REVIEWS = "http://market-backend.example/api/shop/reviews/?" + APIKEY + "shopId=%d&page=%d";
    /**
     * sendReview URL-encodes the review text before it fills %s, and may append a rating parameter
     * afterwards.
     */
    public static final String URL_SEND_SHOP_REVIEW = "http://market-backend.example/api/shop/add_review/?" + APIKEY + "shopId=%d&userId=%d&review=%s";

    /**
     * Fills the regId and appends city and a 1/0 changeCity flag; city goes in unencoded. Example:
     * ("r1", "msk", true) yields ...add_device/?<APIKEY>regId=r1&city=msk&changeCity=1.
     */
    public static String addCityURL(String regId, String city, boolean isUpCity) {
        String url = URL_PUSH_REG_ID;
        url = String.format(url, regId);
        url += "&city=" + city + "&changeCity=" + (isUpCity ? "1" : "0");
        return url;
    }

    /**
     * Same as the three-argument overload plus name and email, which are encoded through
     * encodeParam, so a name such as "Ann Lee" is sent as "Ann+Lee".
     */
    public static String addCityURL(String regId, String city, boolean isUpCity, String name, String email) {
        String url = URL_PUSH_REG_ID;
        url = String.format(url, regId);
        url += "&city=" + city + "&changeCity=" + (isUpCity ? "1" : "0") + "&name=" + encodeParam(name) + "&email=" + encodeParam(email);
        return url;
    }


    /**
     * Encodes every user-entered value as UTF-8 except cityId, which is inserted as given. The two
     * branches build the same query and differ only in the trailing regId parameter.
     */
    public static String registrationURL(String login, String email, String psw, String pswConfirm, String cityId, String fio) throws UnsupportedEncodingException {
        String url = "";
        // When no GCM registration id is stored (null or empty), the regId parameter is left out
        // entirely rather than sent empty.
        if (TextUtils.isEmpty(MainApplication.getGcmRegisterId()))
            url += "http://market-backend.example/api/registration/?" + APIKEY + "siteUser[login]=" + URLEncoder.encode(login, "UTF-8") + "&siteUser[email]=" + URLEncoder.encode(email, "UTF-8")
                    + "&passwords[password]=" + URLEncoder.encode(psw, "UTF-8") + "&passwords[passwordConfirm]=" + URLEncoder.encode(pswConfirm, "UTF-8")
                    + "&siteUser[cityId]=" + cityId + "&siteUser[firstName]=" + URLEncoder.encode(fio, "UTF-8");
        else
            url += "http://market-backend.example/api/registration/?" + APIKEY + "siteUser[login]=" + URLEncoder.encode(login, "UTF-8") + "&siteUser[email]=" + URLEncoder.encode(email, "UTF-8")
                    + "&passwords[password]=" + URLEncoder.encode(psw, "UTF-8") + "&passwords[passwordConfirm]=" + URLEncoder.encode(pswConfirm, "UTF-8")
                    + "&siteUser[cityId]=" + cityId + "&siteUser[firstName]=" + URLEncoder.encode(fio, "UTF-8")
                    + "&regId=" + MainApplication.getGcmRegisterId();
        return url;
    }

    public static String authorizationURL(String email, String psw) {
        String url = TextUtils.isEmpty(MainApplication.getGcmRegisterId()) ? "http://market-backend.example/api/login/?" + APIKEY + "login=" + encodeParam(email) + "&password=" + encodeParam(psw) :
                "http://market-backend.example/api/login/?" + APIKEY + "login=" + encodeParam(email) + "&password=" + encodeParam(psw) + "&regId=" + MainApplication.getGcmRegisterId();
        return url;
    }

    /**
     * Wraps URLEncoder so callers avoid the checked exception; spaces become '+' and reserved
     * characters become %XX, e.g. "a&b c" turns into "a%26b+c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it converts the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Comment text is concatenated as given, without encoding. parentId names the comment being
     * answered; the three-argument overload leaves it out for a top-level comment.
     */
    public static String addProductCommentURL(int productId, int taltalioId, String comment, int parentId) {
        String url = "http://market-backend.example/api/product/add_comment/?" + APIKEY + "productId=" + productId + "&userId=" + taltalioId
                + "&comment=" + comment + "&parentId=" + parentId;
        return url;
    }

    /**
     * Top-level variant: identical query without parentId.
     */
    public static String addProductCommentURL(int productId, int taltalioId, String comment) {
        String url = "http://market-backend.example/api/product/add_comment/?" + APIKEY + "productId=" + productId + "&userId=" + taltalioId
                + "&comment=" + comment;
        return url;
    }

    /**
     * Adds a like of the given type for a user; type is inserted unencoded, and unlike
     * productLikeRequest this URL carries the userId.
     */
    public static String addLikeURL(int productId, String type, int taltalioId) {
        String url = "http://market-backend.example/api/productdetails/?" + APIKEY + "product_id=" + productId
                + "&like=" + type + "&userId=" + taltalioId;
        return url;
    }

    /**
     * Places a raffle bid; delRaffleOrderURL builds the same query against del_raffle_bid, so both
     * need the same three ids.
     */
    public static String addRaffleOrderURL(int productId, int taltalioId, int raffleId) {
        String url = "http://market-backend.example/api/user/add_raffle_bid/?" + APIKEY + "productId=" + productId
                + "&userId=" + taltalioId + "&raffleId=" + raffleId;
        return url;
    }

    public static String delRaffleOrderURL(int productId, int taltalioId, int raffleId) {
        String url = "http://market-backend.example/api/user/del_raffle_bid/?" + APIKEY + "productId=" + productId
                + "&userId=" + taltalioId + "&raffleId=" + raffleId;
        return url;
    }


    /**
     * Uses the non-caching path so the login response is never stored in the Volley cache and a
     * repeated login always reaches the server.
     */
    public static Response<JSONObject> getAuthorization(@NonNull Context context, @NonNull String email, @NonNull String psw) throws ExecutionException, InterruptedException {
        String url = authorizationURL(email, psw);
        return getJsonObject(context, url, false);
    }

    /**
     * Any UnsupportedEncodingException is only printed, leaving url null before it is passed on;
     * the request also bypasses the Volley cache.
     */
    public static Response<JSONObject> getRegistration(@NonNull Context context, @NonNull String login, @NonNull String email, @NonNull String psw, @NonNull String pswConfirm, @NonNull String cityId, @NonNull String fio) throws ExecutionException, InterruptedException {
        String url = null;
        try {
            url = registrationURL(login, email, psw, pswConfirm, cityId, fio);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getJsonObject(context, url, false);
    }

    /**
     * Logs through ProductCommentItem.LOG_COMMENT before sending, and goes through the caching
     * getJsonObject overload.
     */
    public static Response<JSONObject> addProductComment(@NonNull Context context, int productId, int taltalioId, @NonNull String comment, int parentId) throws ExecutionException, InterruptedException {
        String url = addProductCommentURL(productId, taltalioId, comment, parentId);
        ProductCommentItem.LOG_COMMENT("addProductComment", productId, taltalioId, comment, parentId);
        return getJsonObject(context, url);
    }

    public static Response<JSONObject> addProductComment(@NonNull Context context, int productId, int taltalioId, @NonNull String comment) throws ExecutionException, InterruptedException {
        String url = addProductCommentURL(productId, taltalioId, comment);
        // -1 is passed to the logger to mark a top-level comment, matching the absence of parentId
        // in the URL.
        ProductCommentItem.LOG_COMMENT("addProductComment", productId, taltalioId, comment, -1);
        return getJsonObject(context, url);
    }

    /**
     * Blocking counterpart of productLikeRequest built from addLikeURL; the raw JSON answer is
     * wrapped in a Response.
     */
    public static Response<JSONObject> addLike(@NonNull Context context, int productId, @NonNull String type, int taltalioId) throws ExecutionException, InterruptedException {
        String url = addLikeURL(productId, type, taltalioId);
        return getJsonObject(context, url);
    }

    public static Response<JSONObject> addRaffleOrder(@NonNull Context context, int productId, int taltalioId, int raffleId) throws ExecutionException, InterruptedException {
        String url = addRaffleOrderURL(productId, taltalioId, raffleId);
        return getJsonObject(context, url);
    }

    public static Response<JSONObject> delRaffleOrder(@NonNull Context context, int productId, int taltalioId, int raffleId) throws ExecutionException, InterruptedException {
        String url = delRaffleOrderURL(productId, taltalioId, raffleId);
        return getJsonObject(context, url);
    }


    /**
     * Public entry point that turns Volley caching on; the login and registration calls reach the
     * private overload directly with caching off.
     */
    public static Response<JSONObject> getJsonObject(@NonNull Context context, @NonNull String url) throws ExecutionException, InterruptedException {
        return getJsonObject(context, url, true);
    }

    /**
     * Shared core: issues a GET, blocks until the answer arrives and wraps the JSONObject in a
     * Response without parsing it. The many methods below repeat the same steps inline with their
     * own caching choice.
     */
    private static Response<JSONObject> getJsonObject(@NonNull Context context, @NonNull String url, boolean shouldCache) throws ExecutionException, InterruptedException {
        // passwords in the query are masked before logging
        Log.e("REST", "getJsonObject request " + (url == null ? null : url.replaceAll("(password[^=]*=)[^&]*", "$1***")));
        // The future is passed as both success and error listener; get() returns the JSONObject or
        // throws ExecutionException whose cause is the VolleyError.
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        // With a null body Volley's JsonObjectRequest sends GET; every method here that passes a
        // JSONObject body is sent as POST instead.
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        // One attempt within TIMEOUT ms, no retries; methods that skip this line keep Volley's
        // default retry policy.
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(shouldCache);
        HttpQueue.getInstance(context).execute(req);
        // Blocks the calling thread with no time limit of its own, so it depends on the retry
        // policy to end a stalled request.
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getJsonObject response " + jo);
        return r;
    }

    /**
     * Example: categoryId 5 and login "shop1" give ...category/?<APIKEY>id=5&shop_login=shop1.
     * With -1 no id is added and the query moves from the key straight to the shop login. The
     * response is cached.
     */
    public static Response<JSONObject> getCategoryTabShop(Context context, int categoryId, String shop_login) throws ExecutionException, InterruptedException {
        String url = URL_GET_CATEGORY_BY_ID_TAB_SHOP;
        if (categoryId != -1)
            url += "id=" + categoryId;
        url += "&shop_login=" + shop_login;
        Log.e("REST", "getCategory request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        return r;
    }


    /**
     * shop_login must not be null, since equals is called on it; an empty login means no shop
     * filter. tcId -1 likewise omits the tc parameter. The JSON is mapped by Gson onto the typed
     * Response.
     */
    public static Response<CategoriesResult<List<Category>>> getCategory(Context context, int categoryId, int cityId, int tcId, String shop_login) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_CATEGORY_BY_ID, categoryId, cityId);
        if (tcId != -1)
            url += "&tc=" + tcId;
        if (!shop_login.equals(""))
            url += "&shop_login=" + shop_login;

        Log.e("REST", "getCategory request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getCategory response " + jo);
        // The anonymous TypeToken subclass captures the full generic type, which Gson needs
        // because the type arguments are erased at run time.
        Type t = new TypeToken<Response<CategoriesResult<List<Category>>>>() {
        }.getType();
        Response<CategoriesResult<List<Category>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Sends the login unencoded via %s and keeps the answer in the Volley cache, unlike the
     * similar getCurrentShop.
     */
    public static Response<JSONObject> getShopInfo(Context context, String shopLogin) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_SHOPINFO_BY_LOGIN, shopLogin);
        Log.e("REST", "getShopInfo request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getShopInfo response " + jo);
        return r;
    }

    /**
     * Argument order differs from the format string: categoryId fills category and shop fills
     * shop_login. The response is not cached.
     */
    public static Response<JSONObject> getShopCategoryFilters(Context context, String shop, int categoryId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_SHOP_CATEGORY_FILTER, categoryId, shop);
        Log.e("REST", "getShopInfo request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getShopInfo response " + jo);
        return r;
    }

    /**
     * Pages shop reviews; page is passed straight into the query and the raw JSON is returned.
     */
    public static Response<JSONObject> getShopReviews(Context context, int shopId, int page) throws ExecutionException, InterruptedException {
        String url = String.format(URL_SHOP_REVIEWS, shopId, page);
        Log.e("REST", "getShopReviews request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getShopReviews response " + jo);
        return r;
    }

    /**
     * Review text is URL-encoded; rating is appended only when it is not "neutral", so "positive"
     * gives &rating=positive while "neutral" sends no rating. rating must be non-null.
     */
    public static Response<JSONObject> sendReview(Context context, int shopId, int taltalioId, String comment, String rating) throws ExecutionException, InterruptedException {

        String url = null;
        try {
            url = String.format(URL_SEND_SHOP_REVIEW, shopId, taltalioId, URLEncoder.encode(comment, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!rating.equals("neutral")){
            url += "&rating=" + rating;
        }

        Log.e("REST", "sendReview request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "sendReview response " + jo);
        return r;
    }


    /**
     * Fetches the shop categories of one city, uncached, and returns the raw JSON.
     */
    public static Response<JSONObject> getCategories(Context context, int cityId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_CATEGORIES, cityId);
        Log.e("REST", "getCategories request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getCategories response " + jo);
        return r;
    }

    /**
     * Returns nothing, but still waits for the server's answer so that a failed subscribe surfaces
     * as ExecutionException to the caller.
     */
    public static void subscribeToShop(Context context, String shop_login, int taltalioId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_SUBSCRIBETOSHOP, shop_login, taltalioId);
        Log.e("REST", "shop/subscribe request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "shop/subscribe response " + jo);
    }

    /**
     * Mirror of subscribeToShop against the unsubscribe endpoint, with the same blocking and error
     * behaviour.
     */
    public static void unsubscribeFromShop(Context context, String shop_login, int taltalioId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_UNSUBSCRIBEFROMSHOP, shop_login, taltalioId);
        Log.e("REST", "shop/unsubscribe request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "shop/unsubscribe response " + jo);
    }

    /**
     * taltalioId -1 selects the anonymous URL; any other value adds userId so the server can
     * answer for that user.
     */
    public static Response<JSONObject> getCurrentShop(Context context, String shopLogin, int taltalioId) throws ExecutionException, InterruptedException {
        String url;
        if (taltalioId == -1)
            url = String.format(URL_GET_CURRENTSHOP, shopLogin);
        else url = String.format(URL_GET_CURRENTSHOPREG, shopLogin, taltalioId);
        Log.e("REST", "getAllShops request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getAllShops response " + jo);
        return r;
    }

    /**
     * Picks one of four URLs. Example: cityId 3, taltalioId -1, categoryId 7 uses
     * URL_GET_ALLSHOPSCATEGORY and sends city=3&categoryId=7.
     */
    public static Response<JSONObject> getAllShops(Context context, int cityId, int taltalioId, int categoryId) throws ExecutionException, InterruptedException {
        String url;
        if (taltalioId == -1) {
            if (categoryId == -1)
                url = String.format(URL_GET_ALLSHOPS, cityId);
            else url = String.format(URL_GET_ALLSHOPSCATEGORY, cityId, categoryId);
        } else {
            if (categoryId == -1)
                url = String.format(URL_GET_ALLSHOPSREG, cityId, taltalioId);
            else url = String.format(URL_GET_ALLSHOPSREGCATEGORY, cityId, taltalioId, categoryId);
        }
        Log.e("REST", "getAllShops request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getAllShops response " + jo);
        return r;
    }


    /**
     * Fetches the list of cities; the response may be served from the Volley cache.
     */
    public static Response<JSONObject> getCityShops(Context context) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_ALLCITIES);
        Log.e("REST", "getCityShops request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getCityShops response " + jo);
        return r;
    }

    /**
     * With no stored user the device is registered for the city alone; otherwise the user's name
     * and email travel with it through the five-argument addCityURL.
     */
    public static Response<JSONObject> getUpdateCity(Context context, String deviceToken, String cityShortName, boolean isUpCity) throws ExecutionException, InterruptedException {
        String url;
        TaltalioUser user = TaltalioUser.loadCurrentUser();
        if (user == null)
            url = addCityURL(deviceToken, cityShortName, isUpCity);
        else url = addCityURL(deviceToken, cityShortName, isUpCity, user.getName(), user.getEmail());
        Log.e("REST", "getUpdateCity request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(true);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        Log.e("REST", "getUpdateCity response " + jo);
        return r;
    }


    /**
     * The city comes from CityMy's current selection at call time, not from a parameter;
     * shop_login must be non-null, and empty means no shop. No retry policy is set, so Volley's
     * default applies.
     */
    public static Response<FilterResult<List<Filter>>> getFilter(Context context, int categoryId, String shop_login) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_FILTER_BY_CATEGORY_ID, categoryId);
        url += "&city=" + CityMy.getCurrentCityId(context);
        if (!shop_login.equals(""))
            url += "&shop_login=" + shop_login;
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getFilter response " + jo);
        Log.e("REST", "getFilter url *** " + url);
        Type t = new TypeToken<Response<FilterResult<List<Filter>>>>() {
        }.getType();

        // A Gson with ValueDeserializer registered for Value is needed here because filter values
        // are turned into Value objects by that adapter rather than by default reflection.
        Gson customGson = new GsonBuilder().registerTypeAdapter(Value.class, new ValueDeserializer()).create();
        Response<FilterResult<List<Filter>>> res = customGson.fromJson(jo.toString(), t);
        return res;
    }


    /**
     * Coordinates go into the query only when neither is 200: lat 55.7 with lon 200 sends none.
     * The current user's id is added when one is stored, and Gson maps the answer onto
     * ProductDetailsRes.
     */
    public static Response<ProductDetailsRes> getProductDetails(Context context, int productId, double lat, double lon) throws ExecutionException, InterruptedException {
        String url = String.format(URL_PRODUCT_DETAIL, productId);
        // 200 means the location is unknown
        if (lat != 200 && lon != 200)
            url += "&lat=" + lat + "&lon=" + lon;
        TaltalioUser user = TaltalioUser.loadCurrentUser();
        if (user != null)
            url += "&userId=" + user.getTaltalioId();
        Log.e("REST", "ProductDetailsRes request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "ProductDetailsRes response " + jo);
        Type t = new TypeToken<Response<ProductDetailsRes>>() {
        }.getType();
        Response<ProductDetailsRes> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * offset fills the page parameter. The filter parameter is not read; filters come from
     * FilterHelper instead. shop_login must be non-null.
     */
    public static Response<ProductInfoResult<List<ProductInfo>>> getProductsInfoList(Context context, int categoryId, int cityId, int offset, double lat, double lon, String sort, Filter filter, String shop_login) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_PRODUCT_INFO, categoryId, cityId, offset);

        if (sort != null)
            url += "&sort=" + sort;
        if (lat != 200 && lon != 200)
            url += "&lat=" + lat + "&lon=" + lon;
        if (!shop_login.equals(""))
            url += "&shop_login=" + shop_login;
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        // Starts as an empty JSONObject, so even without filters the request carries a body and
        // Volley sends it as POST.
        JSONObject postData = new JSONObject();
        // When FilterHelper reports applied filters, its JSON becomes the body and
        // filter_apply=true tells the server to use it.
        if (FilterHelper.getInstance().isApplyed()) {
            postData = FilterHelper.getInstance().getApplyedFilters();
            url += "&filter_apply=true";
        }
        Log.e("REST", "request getProductsInfoList body filterData :: " + postData);

        Log.e("REST", "request getProductsInfoList url " + url);
        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getProductsInfoList " + jo);
        Type t = new TypeToken<Response<ProductInfoResult<List<ProductInfo>>>>() {
        }.getType();
        Response<ProductInfoResult<List<ProductInfo>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Shop-category listing that reads the db.model.filter Filter singleton rather than
     * FilterHelper, so the two listing paths keep separate filter state.
     */
    public static Response<ProductInfoResult<List<ProductInfo>>> getCategoryProductsInfoList(Context context, String shopLogin, int categoryId, int offset) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_CATEGORY_PRODUCT_INFO, categoryId, offset, shopLogin);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JSONObject postData = new JSONObject();
        if (ru.taltalio.altair.db.model.filter.Filter.getInstance().isSet()) {
            postData = ru.taltalio.altair.db.model.filter.Filter.getInstance().toJSON();
            url += "&filter_apply=true";
        }
        Log.e("REST", "request getProductsInfoList body filterData :: " + postData);

        Log.e("REST", "request getProductsInfoList url " + url);
        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getProductsInfoList " + jo);
        Type t = new TypeToken<Response<ProductInfoResult<List<ProductInfo>>>>() {
        }.getType();
        Response<ProductInfoResult<List<ProductInfo>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Lists every product of a shop with an empty JSON body (so POST) and returns the raw JSON;
     * getShopAllProducts uses the same URL but parses the result.
     */
    public static Response<JSONObject> getAllProducts(Context context, String shopLogin, int offset) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_SHOP_ALL_PRODUCT_INFO, offset, shopLogin);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JSONObject postData = new JSONObject();
        Log.e("REST", "request getProductsInfoList body filterData :: " + postData);

        Log.e("REST", "request getProductsInfoList url " + url);
        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getProductsInfoList " + jo);
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        return r;
    }


    /**
     * Same request as getCategoryProductsInfoList, including the shop filter body, but returns the
     * raw JSONObject for the caller to parse.
     */
    public static Response<JSONObject> getCategoryProducts(Context context, String shopLogin, int categoryId, int offset) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_CATEGORY_PRODUCT_INFO, categoryId, offset, shopLogin);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JSONObject postData = new JSONObject();
        if (ru.taltalio.altair.db.model.filter.Filter.getInstance().isSet()) {
            postData = ru.taltalio.altair.db.model.filter.Filter.getInstance().toJSON();
            url += "&filter_apply=true";
        }
        Log.e("REST", "request getProductsInfoList body filterData :: " + postData);

        Log.e("REST", "request getProductsInfoList url " + url);
        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getProductsInfoList " + jo);
        Response<JSONObject> r = new Response<>();
        r.setResult(jo);
        return r;
    }

    /**
     * Typed variant of getAllProducts: identical URL and empty POST body, with the result mapped
     * by Gson onto ProductInfoResult.
     */
    public static Response<ProductInfoResult<List<ProductInfo>>> getShopAllProducts(Context context, String shopLogin, int offset) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_SHOP_ALL_PRODUCT_INFO, offset, shopLogin);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JSONObject postData = new JSONObject();
        Log.e("REST", "request getProductsInfoList body filterData :: " + postData);

        Log.e("REST", "request getProductsInfoList url " + url);
        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getProductsInfoList " + jo);
        Type t = new TypeToken<Response<ProductInfoResult<List<ProductInfo>>>>() {
        }.getType();
        Response<ProductInfoResult<List<ProductInfo>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }


    /**
     * Always asks for a count with filter_apply=true and sends FilterHelper's applied filters,
     * without checking isApplyed as getProductsInfoList does. Returns only the count number from
     * the parsed CountResult.
     */
    public static int getCountProductsInfo(Context context, int categoryId, int cityId, Filter filter, String shop_login) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_PRODUCT_INFO_COUNT, categoryId, cityId);
        url += "&count=true&filter_apply=true";
        if (!shop_login.equals(""))
            url += "&shop_login=" + shop_login;
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JSONObject postData = FilterHelper.getInstance().getApplyedFilters();
        Log.e("REST", "request getCountProductsInfo url " + url);
        Log.e("REST", "request getCountProductsInfo body filterData :: " + postData);

        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response getCountProductsInfo" + jo);
        Type t = new TypeToken<Response<CountResult>>() {
        }.getType();
        Response<CountResult> res = new Gson().fromJson(jo.toString(), t);
        int count = res.getResult().getCount();
        return count;
    }

    /**
     * Counting counterpart for shop categories: the count flags are in the URL constant and the
     * body is the db.model.filter Filter's JSON, sent whether or not a filter is set.
     */
    public static int getCountProducts(Context context, int categoryId, String shop_login) throws ExecutionException, InterruptedException {
        Log.e("REST", "--------------------------------------------------------------------");
        String url = String.format(URL_GET_PRODUCTS_COUNT_FILTER, categoryId, shop_login);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JSONObject postData = ru.taltalio.altair.db.model.filter.Filter.getInstance().toJSON();
        Log.e("REST", "request getCountProductsInfo url " + url);
        Log.e("REST", "request getCountProductsInfo body filterData :: " + postData);

        JsonObjectRequest req = new JsonObjectRequest(url, postData, requestFuture, requestFuture);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();

        Type t = new TypeToken<Response<CountResult>>() {
        }.getType();
        Response<CountResult> res = new Gson().fromJson(jo.toString(), t);
        int count = res.getResult().getCount();
        return count;
    }

    /**
     * Uses the controller/action form of the API root instead of a path endpoint, and this URL
     * carries no APIKEY part.
     */
    public static Response<ProductDetailsRes> getProduct(Context context, int productId) throws ExecutionException, InterruptedException {

        String url = "http://market-backend.example/api/?" + "controller=product&action=fetch&productId=" + productId;

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getProduct response " + jo);
        Type t = new TypeToken<Response<ProductDetailsRes>>() {
        }.getType();
        Response<ProductDetailsRes> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Paged by offset and limit in the controller/action form; sort and coordinates are added on
     * the same rules as getProductsInfoList. Only those values reach the URL.
     */
    public static Response<ProductShopResult<List<ProductShop>>> getProductShopList(Context context, int categoryId, int cityId, int offset, int limit, double lat, double lon, String sort, Filter filter) throws ExecutionException, InterruptedException {

        String url = "http://market-backend.example/api/?" + "controller=productshop&action=fetch&offset=" + offset + "&limit=" + limit;

        if (sort != null)
            url += "&sort=" + sort;
        if (lat != 200 && lon != 200)
            url += "&lat=" + lat + "&lon=" + lon;

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getProductShop List response " + jo);
        Type t = new TypeToken<Response<ProductShopResult<List<ProductShop>>>>() {
        }.getType();
        Response<ProductShopResult<List<ProductShop>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }


    /**
     * Built from URL_PRODUCT_REVIEWS_STATIC, so the request is the same first page of up to 20
     * comments for any offset, sort or filter passed in.
     */
    public static Response<ProductCommentResult<List<ProductComment>>> getProductComments(Context context, int productId, int offset, String sort, Filter filter) throws ExecutionException, InterruptedException {

        String url = String.format(URL_PRODUCT_REVIEWS_STATIC, productId);

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();

        Type t = new TypeToken<Response<ProductCommentResult<List<ProductComment>>>>() {
        }.getType();
        Response<ProductCommentResult<List<ProductComment>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Shop comments through the controller/action form; offset and limit are sent as given, and
     * sort is added only when non-null.
     */
    public static Response<ShopCommentResult<List<ShopComment>>> getShopComments(Context context, int shopId, int offset, int limit, String sort) throws ExecutionException, InterruptedException {

        String url = "http://market-backend.example/api/?" + "controller=shop&action=fetchComment&offset=" + offset + "&limit=" + limit + "&shopId=" + shopId;


        if (sort != null)
            url += "&sort=" + sort;

        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getProductCommentsList response " + jo);
        Type t = new TypeToken<Response<ShopCommentResult<List<ShopComment>>>>() {
        }.getType();
        Response<ShopCommentResult<List<ShopComment>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Loads the TC entries for a city and maps them with Gson onto TCResult.
     */
    public static Response<TCResult<List<TC>>> getTCByCity(Context context, int cityId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_TC, cityId);
        Log.e("REST", "getTCByCity request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getTCByCity response " + jo);
        Type t = new TypeToken<Response<TCResult<List<TC>>>>() {
        }.getType();
        Response<TCResult<List<TC>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Keywords are UTF-8 encoded, so "red shoes" is sent as keyword=red+shoes.
     */
    public static Response<ProductInfoSearchResult<List<ProductInfo>>> getSearchProductsInfoList(Context context, String keywords, int cityId, int offset) throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        // A negative offset is clamped to 0 so the server never receives a negative page.
        if (offset < 0)
            offset = 0;

        String url = String.format(URL_SEARCH_PRODUCT_INFO, URLEncoder.encode(keywords, "UTF-8"), cityId, offset);

        Log.e("REST", "request search " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);

        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "response search " + jo);
        Type t = new TypeToken<Response<ProductInfoSearchResult<List<ProductInfo>>>>() {
        }.getType();
        Response<ProductInfoSearchResult<List<ProductInfo>>> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }


    /**
     * The one non-blocking call: it returns right after queueing and the given listeners receive
     * the JSON or VolleyError, so it may be called from any thread.
     */
    public static void productLikeRequest(Context context, int productId, boolean isLiked,
                                          com.android.volley.Response.Listener listener,
                                          com.android.volley.Response.ErrorListener errorListener) {
        // Liking sends like=like; unliking sends an empty value, giving a query ending in like=.
        String like = "";
        if (isLiked) {
            like = "like";
        }
        String url = String.format(URL_PRODUCT_LIKED, productId, like);
        Log.e("REST", "request productLikeRequest " + url);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, listener, errorListener);
        HttpQueue.getInstance(context).execute(jr);
    }

    /**
     * Registers the push id; email and name are encoded and added only when non-empty, so a null
     * email sends nothing for it. The answer is mapped onto GCMResult.
     */
    public static Response<GCMResult> registerPushRegId(Context context, String regId, String email, String fio) throws ExecutionException, InterruptedException {
        String url = String.format(URL_PUSH_REG_ID, regId);
        if (!TextUtils.isEmpty(email))
            url += "&email=" + encodeParam(email);
        if (!TextUtils.isEmpty(fio))
            url += "&name=" + encodeParam(fio);
        Log.e("REST", "registerPushRegId request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "registerPushRegId response " + jo);
        Type t = new TypeToken<Response<GCMResult>>() {
        }.getType();
        Response<GCMResult> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }

    /**
     * Fetches one news item by id, uncached, one attempt within TIMEOUT, and maps it onto
     * EventResult.
     */
    public static Response<EventResult> getEventById(Context context, int eventId) throws ExecutionException, InterruptedException {
        String url = String.format(URL_GET_EVENT_ID, eventId);
        Log.e("REST", "getEventById request " + url);
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        JsonObjectRequest req = new JsonObjectRequest(url, null, requestFuture, requestFuture);
        req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        req.setShouldCache(false);
        HttpQueue.getInstance(context).execute(req);
        JSONObject jo = requestFuture.get();
        Log.e("REST", "getEventById response " + jo);
        Type t = new TypeToken<Response<EventResult>>() {
        }.getType();
        Response<EventResult> res = new Gson().fromJson(jo.toString(), t);
        return res;
    }
}
