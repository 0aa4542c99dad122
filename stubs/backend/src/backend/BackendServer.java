// Working replacement for the app's unavailable backend http://market-backend.example/api/, for the
// tests and the start command. The app reaches it through the JVM proxy setting (installProxy), so
// requests arrive with absolute URIs; every answer is computed from data.json and the request, and
// the state changes (users, devices, comments, reviews, likes, favourites, subscriptions, raffle
// bids) last for the server's life. Images are served from /img/. A plain socket server is used
// instead of com.sun.net.httpserver because the app sends some values raw (spaces, UTF-8 bytes),
// which that server cuts or rejects.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import backend.Data.*;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PRODUCTS_PAGE = 20, REVIEWS_PAGE = 10, GRID_PAGE = 12;

    private final Data data = Data.load();
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private int lastProductId;

    private BackendServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend can't listen on port " + port, e);
        }
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** Routes the JVM's plain-http traffic (Volley, Retrofit, image loaders) to this server. */
    public void installProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Starts the server on the given port (none or 0 = a free one), prints the port and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isBlank()) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            byte[] body = readBody(in, headers);
            // request line: METHOD SP target SP HTTP/x.y; the target may hold raw spaces
            int sp = line.indexOf(' '), ver = line.lastIndexOf(" HTTP/");
            String target = sp < 0 ? "/" : (ver > sp ? line.substring(sp + 1, ver) : line.substring(sp + 1)).trim();
            byte[] out;
            String type = "application/json; charset=utf-8";
            int status = 200;
            Request rq = new Request(target, body);
            if (rq.route.startsWith("img/")) {
                try (InputStream img = BackendServer.class.getResourceAsStream("/backend/img/" + rq.route.substring(4).replace("/", ""))) {
                    out = img == null ? null : img.readAllBytes();
                }
                if (out == null) {
                    status = 404;
                    out = GSON.toJson(error(404, "Нет такого изображения", null)).getBytes(StandardCharsets.UTF_8);
                } else type = "image/png";
            } else {
                Object answer;
                try {
                    synchronized (data) {
                        answer = handle(rq);
                    }
                } catch (RuntimeException e) {  // a fault here: logged, and the app still gets its JSON object
                    e.printStackTrace();
                    answer = error(500, "Внутренняя ошибка сервера", null);
                }
                if (answer == null) {
                    status = 404;
                    answer = error(404, "Неизвестный метод: " + rq.route, null);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + out.length + "\r\nCache-Control: no-store, no-cache, max-age=0\r\nPragma: no-cache"
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!line.startsWith("HEAD ")) os.write(out);
            os.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP: nothing to answer
        }
    }

    /** One line as ISO-8859-1 (one char per byte, so raw UTF-8 survives until decoding). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String size; (size = readLine(in)) != null; ) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                b.write(in.readNBytes(n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
    }

    /** %XX and '+' decoding that keeps whatever is not a valid escape; the bytes are UTF-8. */
    static String decode(String raw) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < raw.length() && hex(raw.charAt(i + 1)) >= 0 && hex(raw.charAt(i + 2)) >= 0) {
                b.write(hex(raw.charAt(i + 1)) * 16 + hex(raw.charAt(i + 2)));
                i += 2;
            } else if (c < 256) b.write(c);
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }

    /** Parsed request: route (path without /api/ and slashes), query parameters, JSON body. */
    static final class Request {
        final String route;
        final Map<String, String> q = new LinkedHashMap<>();
        final JsonObject body;

        Request(String target, byte[] bodyBytes) {
            int scheme = target.indexOf("://");
            if (scheme >= 0 && scheme < 8) {
                int slash = target.indexOf('/', scheme + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int qm = target.indexOf('?');
            String path = decode(qm < 0 ? target : target.substring(0, qm).replace("+", "%2B"));
            if (qm >= 0) {
                for (String pair : target.substring(qm + 1).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)).trim(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            path = path.replaceAll("^/+|/+$", "");
            if (path.equals("api") || path.startsWith("api/")) path = path.substring(3).replaceAll("^/+", "");
            route = path;
            JsonObject b = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(bodyBytes, StandardCharsets.UTF_8));
                if (e.isJsonObject()) b = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // no or broken body: no filter
            }
            body = b;
        }

        String s(String k) { return q.get(k); }
        boolean has(String k) { return q.containsKey(k); }
        int i(String k, int def) { return parseInt(q.get(k), def); }
        Double d(String k, double limit) {
            try {
                double v = Double.parseDouble(q.get(k).trim());
                return Math.abs(v) <= limit ? v : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        boolean flag(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
    }

    // ------------------------------------------------------------------ answers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object result) { return m("result", result); }

    static Map<String, Object> error(int code, String msg, Object result) {
        return m("result", result, "error", m("code", code, "msg", msg));
    }

    /** A refused action: result.success false, the message under errors[] and error. */
    static Map<String, Object> refuse(int code, String msg) {
        Map<String, Object> r = error(code, msg, m("success", false, "msg", msg));
        r.put("errors", List.of(m("msg", msg)));
        return r;
    }

    static Map<String, Object> done(String msg, Object... more) {
        Map<String, Object> r = m("success", true, "msg", msg);
        r.putAll(m(more));
        return ok(r);
    }

    private Object handle(Request rq) {
        switch (rq.route) {
            case "": return controller(rq);
            case "getcities":
            case "cities": return ok(m("cities", data.cities.stream().map(c -> m("cityId", c.cityId, "title", c.title, "url", c.url)).collect(Collectors.toList())));
            case "add_device": return addDevice(rq);
            case "registration": return registration(rq);
            case "login": return login(rq);
            case "shops_categories": return rubrics(rq);
            case "getallshops": return allShops(rq);
            case "getshop": return getShop(rq);
            case "shop/subscribe": return subscribe(rq, true);
            case "shop/unsubscribe": return subscribe(rq, false);
            case "shop/reviews": return shopReviews(rq);
            case "shop/add_review": return addReview(rq);
            case "category": return categories(rq);
            case "filters": return filters(rq);
            case "productinfo": return productInfo(rq);
            case "products/search": return search(rq);
            case "productdetails": return rq.has("like") ? like(rq) : details(rq.i("product_id", -1), rq);
            case "product/comments": return comments(rq);
            case "product/add_comment": return addComment(rq);
            case "user/add_raffle_bid": return bid(rq, true);
            case "user/del_raffle_bid": return bid(rq, false);
            case "tc": return ok(m("tc", data.tcs.stream().filter(t -> t.cityId == city(rq)).map(t -> m("id", t.id, "title", t.title,
                    "address", t.address, "lat", t.lat, "lon", t.lon, "city_id", t.cityId)).collect(Collectors.toList())));
            case "getnews": return news(rq);
            case "main_page": return mainPage(rq);
            case "last_products": return lastProducts(rq);
            case "products_today": return productsToday(rq);
            case "favorite": return favorites(rq);
            case "delete_from_favorites": return deleteFavorite(rq);
            case "sysinfo": return sysinfo(rq);
            default: return null;
        }
    }

    /** Legacy ?controller=&action= calls at the api root. */
    private Object controller(Request rq) {
        String c = rq.s("controller") + "/" + rq.s("action");
        switch (c) {
            case "product/fetch": return details(rq.i("productId", rq.i("product_id", -1)), rq);
            case "productshop/fetch": return productShops(rq);
            case "shop/fetchComment": return shopComments(rq);
            default: return rq.has("controller") ? error(404, "Неизвестный метод: " + c, null) : ok(m("name", "market-backend", "version", "2.0"));
        }
    }

    private int city(Request rq) {
        int id = rq.i("city", -1);
        return data.city(id) != null ? id : data.defaultCity;
    }

    private User user(Request rq) { return data.user(rq.i("userId", -1)); }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean hasNext(int total, int page, int size) { return (Math.max(0, page) + 1) * size < total; }

    // ------------------------------------------------------------------ users, devices

    private Object addDevice(Request rq) {
        Device d = device(rq.s("regId") == null ? "" : rq.s("regId"), data.defaultCity);
        if (rq.has("city") && data.city(rq.i("city", -1)) != null) d.cityId = rq.i("city", -1);
        if (given(rq.s("name"))) d.name = rq.s("name").trim();
        if (given(rq.s("email"))) d.email = rq.s("email").trim();
        User u = given(d.email) ? data.userByLoginOrEmail(d.email) : null;
        if (u != null) d.userId = u.id;
        return done("Устройство зарегистрировано", "gcm", m("id", String.valueOf(d.id), "regId", d.regId, "city", d.cityId));
    }

    private static boolean given(String s) { return s != null && !s.isBlank() && !s.trim().equals("null"); }

    private Map<String, Object> userJson(User u) {
        return m("userId", u.id, "login", u.login, "email", u.email, "firstName", u.firstName, "cityId", u.cityId, "image", data.avatar(u));
    }

    /** The device of regId (created when new), or null without regId. */
    private Device device(String regId, int city) {
        if (regId == null) return null;
        Device d = Data.find(data.devices, x -> x.regId.equals(regId.trim()));
        if (d == null) {
            d = new Device();
            d.id = 100 + data.devices.size();
            d.regId = regId.trim();
            d.cityId = city;
            data.devices.add(d);
        }
        return d;
    }

    private void bindDevice(Request rq, User u) {
        Device d = given(rq.s("regId")) ? device(rq.s("regId"), u.cityId) : null;
        if (d != null) d.userId = u.id;
    }

    private Object registration(Request rq) {
        String login = rq.s("siteUser[login]"), email = rq.s("siteUser[email]"), name = rq.s("siteUser[firstName]");
        String pass = rq.s("passwords[password]"), confirm = rq.s("passwords[passwordConfirm]");
        List<String> errors = new ArrayList<>();
        if (!given(login)) errors.add("Введите логин");
        else if (data.userByLoginOrEmail(login) != null) errors.add("Пользователь с таким логином уже существует");
        if (!given(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Введите правильный e-mail");
        else if (data.userByLoginOrEmail(email) != null) errors.add("Пользователь с таким e-mail уже зарегистрирован");
        if (pass == null || pass.isEmpty()) errors.add("Введите пароль");
        else if (!pass.equals(confirm)) errors.add("Пароли не совпадают");
        if (!errors.isEmpty()) {
            int code = errors.get(0).contains("уже") ? 409 : 400;
            Map<String, Object> r = error(code, errors.get(0), m("success", false, "msg", errors.get(0)));
            r.put("errors", errors.stream().map(e -> m("msg", e)).collect(Collectors.toList()));
            return r;
        }
        User u = new User();
        u.id = data.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.login = login.trim();
        u.email = email.trim();
        u.password = pass;
        u.firstName = given(name) ? name.trim() : "";
        u.cityId = data.city(rq.i("siteUser[cityId]", -1)) != null ? rq.i("siteUser[cityId]", -1) : data.defaultCity;
        data.users.add(u);
        bindDevice(rq, u);
        Map<String, Object> r = userJson(u);
        r.put("success", true);
        r.put("msg", "Регистрация прошла успешно");
        return ok(r);
    }

    private Object login(Request rq) {
        User u = data.userByLoginOrEmail(rq.s("login"));
        if (!given(rq.s("login"))) return refuse(400, "Введите логин или e-mail");
        if (u == null) return refuse(404, "Пользователь не найден");
        if (!u.password.equals(rq.s("password"))) return refuse(401, "Неверный логин или пароль");
        bindDevice(rq, u);
        Map<String, Object> r = userJson(u);
        r.put("success", true);
        r.put("msg", "Вы вошли как " + u.login);
        return ok(r);
    }

    // ------------------------------------------------------------------ shops

    private List<Shop> cityShops(int city) {
        return data.shops.stream().filter(s -> s.cityId == city).sorted(Comparator.comparingInt((Shop s) -> s.order).thenComparingInt(s -> s.id))
                .collect(Collectors.toList());
    }

    private boolean inRubric(Shop s, Rubric r) { return r.raffles ? data.raffled(s) : s.rubrics.contains(r.id); }

    private Object rubrics(Request rq) {
        List<Shop> shops = cityShops(city(rq));
        return ok(m("categories", data.rubrics.stream().sorted(Comparator.comparingInt(r -> r.order)).map(r -> m("categoryId", r.id, "title", r.title,
                "countShops", (int) shops.stream().filter(s -> inRubric(s, r)).count(), "orderNumber", r.order)).collect(Collectors.toList())));
    }

    private Object allShops(Request rq) {
        User u = user(rq);
        List<Shop> shops = cityShops(city(rq));
        if (rq.has("categoryId") && rq.i("categoryId", -1) != -1) {
            Rubric r = Data.find(data.rubrics, x -> x.id == rq.i("categoryId", -1));
            if (r == null) return error(404, "Рубрика не найдена", m("shops", m("shop", List.of())));
            shops = shops.stream().filter(s -> inRubric(s, r)).collect(Collectors.toList());
        }
        return ok(m("shops", m("shop", shops.stream().map(s -> shopJson(s, u)).collect(Collectors.toList()))));
    }

    private Object getShop(Request rq) {
        Shop s = data.shop(rq.s("shop_login"));
        return s == null ? error(404, "Магазин не найден", m()) : ok(m("shop", shopJson(s, user(rq))));
    }

    /** The shop as getallshops/getshop give it (the app's Shops.parseObject). */
    private Map<String, Object> shopJson(Shop s, User u) {
        List<Product> newest = data.products.stream().filter(p -> p.shopId == s.id).sorted(newer()).collect(Collectors.toList());
        Map<String, Object> r = m("shopId", s.id, "title", s.title, "shop_login", s.login,
                "addresses", s.addresses.stream().map(a -> m("addressId", a.id, "address", a.address, "phones", a.phones,
                        "lat", String.valueOf(a.lat), "lon", String.valueOf(a.lon))).collect(Collectors.toList()),
                "banner", s.banner == null ? false : data.img(s.banner), "subscribed", data.subscribed(u, s), "subscribers", data.subscribers(s),
                "description", s.description == null ? "" : s.description, "logo", data.img(s.logo),
                "feedbackCount", m("good", data.reviewCount(s, "good"), "neutral", data.reviewCount(s, "neutral"), "bad", data.reviewCount(s, "bad")),
                "lastProductPhotos", newest.stream().limit(3).map(data::icon).collect(Collectors.toList()),
                "orderNumber", s.order);
        if (data.raffled(s)) r.put("raffle", raffleJson(s.raffle, u, null));
        return r;
    }

    /** Raffle counters; with a product the bids are those on the product. */
    private Map<String, Object> raffleJson(Raffle r, User u, Product p) {
        List<Link> bids = data.bids(r);
        Predicate<Link> mine = b -> u != null && b.userId == u.id;
        Predicate<Link> onProduct = b -> p == null || b.productId == p.id;
        return m("raffleId", r.id, "description", r.description, "forAll", r.forAll, "forSubscribers", r.forSubscribers,
                "endTime", Math.max(0, r.endTs - Data.now()), "countProductBids", (int) bids.stream().filter(onProduct).count(),
                "countRaffleBids", data.participants(r), "isMyBid", bids.stream().anyMatch(mine.and(onProduct)),
                "maxWinners", r.maxWinners, "maxPrice", r.maxPrice, "hasUserRaffleBids", data.bidsLeft(r, u));
    }

    private Object subscribe(Request rq, boolean on) {
        User u = user(rq);
        Shop s = data.shop(rq.s("shop_login"));
        if (u == null) return refuse(404, "Пользователь не найден");
        if (s == null) return refuse(404, "Магазин не найден");
        boolean was = data.subscribed(u, s);
        if (on && !was) {
            Link l = new Link();
            l.userId = u.id;
            l.shopId = s.id;
            data.subscriptions.add(l);
        }
        if (!on) data.subscriptions.removeIf(l -> l.userId == u.id && l.shopId == s.id);
        String msg = on == was ? (on ? "Вы уже подписаны на магазин" : "Вы не подписаны на магазин")
                : on ? "Вы подписались на магазин" : "Вы отписались от магазина";
        return done(msg, "subscribed", on, "subscribers", data.subscribers(s));
    }

    private Object shopReviews(Request rq) {
        Shop s = data.shop(rq.i("shopId", -1));
        int page = Math.max(0, rq.i("page", 0));
        if (s == null) return error(404, "Магазин не найден", m("page", page, "has_next", false, "count", 0, "reviews", List.of()));
        List<Review> all = data.reviews(s).stream().sorted(Comparator.comparingLong((Review r) -> -r.time).thenComparingInt(r -> -r.id))
                .collect(Collectors.toList());
        return ok(m("page", page, "has_next", hasNext(all.size(), page, REVIEWS_PAGE), "count", all.size(),
                "reviews", page(all, page, REVIEWS_PAGE).stream().map(r -> {
                    User a = data.user(r.userId);
                    return m("id", r.id, "content", r.content, "author", a == null ? "Гость" : data.name(a), "time", r.time,
                            "image", a == null ? data.img(data.defaultAvatar) : data.avatar(a), "rating", r.rating);
                }).collect(Collectors.toList())));
    }

    private Object addReview(Request rq) {
        User u = user(rq);
        Shop s = data.shop(rq.i("shopId", -1));
        String text = rq.s("review"), rating = rq.has("rating") ? rq.s("rating").trim() : "neutral";
        if (u == null) return refuse(404, "Пользователь не найден");
        if (s == null) return refuse(404, "Магазин не найден");
        if (!given(text)) return refuse(400, "Напишите текст отзыва");
        if (!Set.of("good", "neutral", "bad").contains(rating)) return refuse(400, "Неизвестная оценка: " + rating);
        Review r = new Review();
        r.id = data.reviews.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        r.shopId = s.id;
        r.userId = u.id;
        r.content = text.trim();
        r.rating = rating;
        r.time = Data.now();
        data.reviews.add(r);
        return done("Спасибо, ваш отзыв добавлен", "id", r.id);
    }

    /** Legacy shop comments: the reviews in another shape; offset is a page index. */
    private Object shopComments(Request rq) {
        Shop s = data.shop(rq.i("shopId", -1));
        int limit = Math.max(1, rq.i("limit", 5)), page = Math.max(0, rq.i("offset", 0));
        if (s == null) return error(404, "Магазин не найден", m("has_next", false, "count", 0, "shop_comments", List.of()));
        Map<String, Integer> rate = Map.of("good", 5, "neutral", 3, "bad", 1);
        Comparator<Review> order = "rating_asc".equals(rq.s("sort")) ? Comparator.comparingInt(r -> rate.get(r.rating))
                : "rating_desc".equals(rq.s("sort")) ? Comparator.comparingInt(r -> -rate.get(r.rating)) : Comparator.comparingLong(r -> -r.time);
        List<Review> all = data.reviews(s).stream().sorted(order.thenComparingLong(r -> -r.time)).collect(Collectors.toList());
        return ok(m("page", page, "has_next", hasNext(all.size(), page, limit), "count", all.size(),
                "shop_comments", page(all, page, limit).stream().map(r -> {
                    User a = data.user(r.userId);
                    String name = a == null ? "Гость" : data.name(a);
                    return m("id", r.id, "authorName", name, "author_name", name, "comment", r.content, "date", r.time, "rate", rate.get(r.rating));
                }).collect(Collectors.toList())));
    }

    // ------------------------------------------------------------------ catalogue

    /** Shops whose products a catalogue request covers: one shop, a shopping centre, or a city. */
    private Predicate<Shop> shopScope(Request rq) {
        if (rq.has("shop_login") && given(rq.s("shop_login"))) {
            Shop one = data.shop(rq.s("shop_login"));
            return s -> s == one;
        }
        if (rq.i("tc", -1) > 0) return s -> s.tcId == rq.i("tc", -1);
        int city = city(rq);
        return s -> s.cityId == city;
    }

    private Object categories(Request rq) {
        int id = rq.i("id", 0);
        if (id != 0 && data.category(id) == null) return error(404, "Категория не найдена", m("categories", List.of()));
        if (rq.has("shop_login") && given(rq.s("shop_login")) && data.shop(rq.s("shop_login")) == null)
            return error(404, "Магазин не найден", m("categories", List.of()));
        Predicate<Shop> scope = shopScope(rq);
        Set<Integer> filled = new HashSet<>();
        data.products.stream().filter(p -> scope.test(data.shopOf(p))).forEach(p -> filled.addAll(data.ancestors(p.categoryId)));
        return ok(m("categories", data.categories.stream().filter(c -> c.parentId == id && filled.contains(c.id)).map(c -> {
            boolean leaf = data.leaf(c);
            return m("id", c.id, "title", c.title, "is_root", leaf, "isRoot", leaf, "root", leaf);
        }).collect(Collectors.toList())));
    }

    /** Products of the request's shops in the category (with its sub-categories; 0 = all). */
    private List<Product> scoped(Request rq, String categoryKey) {
        Predicate<Shop> scope = shopScope(rq);
        int cat = rq.i(categoryKey, 0);
        Set<Integer> cats = cat > 0 ? data.subtree(cat) : null;
        return data.products.stream().filter(p -> scope.test(data.shopOf(p)) && (cats == null || cats.contains(p.categoryId)))
                .collect(Collectors.toList());
    }

    /** A reason to refuse a product-list request, or null. */
    private String badScope(Request rq, String categoryKey) {
        if (rq.has("shop_login") && given(rq.s("shop_login")) && data.shop(rq.s("shop_login")) == null) return "Магазин не найден";
        int cat = rq.i(categoryKey, 0);
        return cat > 0 && data.category(cat) == null ? "Категория не найдена" : null;
    }

    private Object filters(Request rq) {
        String bad = badScope(rq, "category");
        if (bad != null) return error(404, bad, m("filters", List.of()));
        List<Product> ps = scoped(rq, "category");
        Map<String, Object> brand = param("brand", "Производитель", "Выберите производителей", ps.stream().map(p -> p.manufacturer).distinct().sorted()
                .map(data::manufacturer).filter(x -> x != null).map(x -> checkbox(String.valueOf(x.id), x.title, x.value, "")).collect(Collectors.toList()));
        Map<String, Object> color = param("color", "Цвет", "", ps.stream().flatMap(p -> p.colors.stream()).distinct().sorted()
                .map(data::color).filter(x -> x != null).map(x -> checkbox(String.valueOf(x.id), x.title, x.value, x.colorcode)).collect(Collectors.toList()));
        Map<String, Object> size = param("size", "Размер", "", ps.stream().flatMap(p -> p.sizes.stream()).distinct().sorted(sizeOrder())
                .map(x -> checkbox(x, x, x, "")).collect(Collectors.toList()));
        List<Map<String, Object>> params = new ArrayList<>();
        for (Map<String, Object> p : List.of(color, size)) if (!((List<?>) p.get("values")).isEmpty()) params.add(p);
        if (!ps.isEmpty()) {
            Map<String, Object> price = param("price", "Цена", "Укажите диапазон", List.of(m("id", "price", "unit", "руб.", "input_type", "integer",
                    "from", ps.stream().mapToInt(p -> p.price).min().getAsInt(), "to", ps.stream().mapToInt(p -> p.price).max().getAsInt(), "type", "interval")));
            price.put("type", "interval");
            params.add(price);
        }
        boolean hasBrands = !((List<?>) brand.get("values")).isEmpty();
        if (rq.has("city")) {  // the product-list screen: a group per kind
            List<Object> groups = new ArrayList<>();
            if (hasBrands) groups.add(m("type", "manufacturer", "parameters", List.of(brand)));
            groups.add(m("type", "parameters", "parameters", params));
            return ok(m("filters", groups));
        }
        if (hasBrands) params.add(0, brand);  // the shop's filter screen reads filters[0] only
        return ok(m("filters", List.of(m("type", "parameters", "parameters", params))));
    }

    private static Map<String, Object> param(String id, String title, String tips, List<?> values) {
        return m("id", id, "title", title, "tips", tips, "type", "checkbox", "values", values);
    }

    private static Map<String, Object> checkbox(String id, String title, String value, String colorcode) {
        return m("id", id, "title", title, "value", value, "colorcode", colorcode, "type", "checkbox");
    }

    private static Comparator<String> sizeOrder() {
        List<String> letters = List.of("XS", "S", "M", "L", "XL", "XXL");
        return Comparator.comparingInt((String s) -> letters.contains(s) ? letters.indexOf(s) : 100 + (s.matches("\\d+") ? Integer.parseInt(s) : 0))
                .thenComparing(s -> s);
    }

    /** Does the product pass the filter body ({"filters":[{type, parameters:[{id, type, values}]}]})? */
    private boolean passes(Product p, JsonObject body) {
        for (JsonElement g : array(body, "filters")) {
            if (!g.isJsonObject()) continue;
            String group = str(g.getAsJsonObject(), "type");
            for (JsonElement pe : array(g.getAsJsonObject(), "parameters")) {
                if (!pe.isJsonObject()) continue;
                JsonObject par = pe.getAsJsonObject();
                String id = str(par, "id"), type = str(par, "type");
                JsonArray values = array(par, "values");
                if (values.size() == 0) continue;
                if ("interval".equals(type) || "price".equals(id)) {
                    JsonObject v = values.get(0).isJsonObject() ? values.get(0).getAsJsonObject() : new JsonObject();
                    double from = num(v, "from"), to = num(v, "to");
                    if (from == 0 && to == 0) continue;
                    if (p.price < from || (to > 0 && p.price > to)) return false;
                    continue;
                }
                Set<String> wanted = new HashSet<>();
                for (JsonElement v : values) {
                    if (!v.isJsonObject()) continue;
                    if (str(v.getAsJsonObject(), "id") != null) wanted.add(str(v.getAsJsonObject(), "id").toLowerCase(Locale.ROOT));
                    if (str(v.getAsJsonObject(), "value") != null) wanted.add(str(v.getAsJsonObject(), "value").toLowerCase(Locale.ROOT));
                }
                Set<String> have = new HashSet<>();
                if ("tc".equals(group) || "tc".equals(type)) {
                    wanted.remove("tc");
                    have.add(String.valueOf(data.shopOf(p).tcId));
                } else if ("brand".equals(id) || "manufacturer".equals(id) || "manufacturer".equals(group)) {
                    Named m = data.manufacturer(p.manufacturer);
                    have.add(String.valueOf(p.manufacturer));
                    if (m != null) have.add(m.value);
                } else if ("color".equals(id) || "colors".equals(id)) {
                    for (int c : p.colors) {
                        have.add(String.valueOf(c));
                        if (data.color(c) != null) have.add(data.color(c).value);
                    }
                } else if ("size".equals(id) || "sizes".equals(id)) {
                    p.sizes.forEach(s -> have.add(s.toLowerCase(Locale.ROOT)));
                } else continue;  // unknown parameter: no constraint
                if (wanted.isEmpty()) continue;
                have.retainAll(wanted);
                if (have.isEmpty()) return false;
            }
        }
        return true;
    }

    private static JsonArray array(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        try {
            return o.get(k).getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Comparator<Product> newer() {
        return Comparator.comparingLong((Product p) -> -p.created).thenComparingInt(p -> -p.id);
    }

    private Comparator<Product> sort(String sort, Double lat, Double lon) {
        switch (sort == null ? "" : sort) {
            case "price_asc": return Comparator.comparingInt((Product p) -> p.price).thenComparing(newer());
            case "price_desc": return Comparator.comparingInt((Product p) -> -p.price).thenComparing(newer());
            case "popular": return Comparator.comparingInt((Product p) -> -(data.likes(p) + p.views)).thenComparing(newer());
            case "by_distance":
                return lat == null || lon == null ? newer()
                        : Comparator.comparingInt((Product p) -> data.distance(data.shopOf(p), lat, lon)).thenComparing(newer());
            default: return newer();
        }
    }

    private List<Map<String, Object>> sizes(Product p) {
        return p.sizes.stream().map(s -> m("id", s, "title", s, "value", s, "type", 1)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> colors(Product p) {
        return p.colors.stream().map(data::color).filter(c -> c != null).map(c -> m("id", String.valueOf(c.id), "title", c.title, "colorcode", c.colorcode))
                .collect(Collectors.toList());
    }

    /** A product-list item (Gson ProductInfo and org.json ProductInfo1 both read it). */
    private Map<String, Object> item(Product p, Double lat, Double lon) {
        Shop s = data.shopOf(p);
        return m("id", p.id, "product_id", p.id, "title", p.title, "price", p.price, "count_offers", Math.max(1, s.addresses.size()),
                "count_reviews", data.comments(p).size(), "rating", data.rating(p), "icon", data.icon(p), "distance", data.distance(s, lat, lon),
                "size", sizes(p), "titleShop", s.title, "likes", data.likes(p), "raffled", data.raffled(s));
    }

    private Object productList(List<Product> all, int page, Double lat, Double lon, String error) {
        List<Map<String, Object>> items = page(all, page, PRODUCTS_PAGE).stream().map(p -> item(p, lat, lon)).collect(Collectors.toList());
        Map<String, Object> r = m("page", page, "has_next", hasNext(all.size(), page, PRODUCTS_PAGE), "count", all.size(),
                "product_info", items, "productInfo", items);
        return error == null ? ok(r) : error(404, error, r);
    }

    private Object productInfo(Request rq) {
        String bad = badScope(rq, "category");
        Double lat = rq.d("lat", 90), lon = rq.d("lon", 180);
        List<Product> all = bad != null ? List.of() : scoped(rq, "category").stream().filter(p -> passes(p, rq.body))
                .sorted(sort(rq.s("sort"), lat, lon)).collect(Collectors.toList());
        if (rq.flag("count")) return bad == null ? ok(m("count", all.size())) : error(404, bad, m("count", 0));
        return productList(all, Math.max(0, rq.i("page", 0)), lat, lon, bad);
    }

    private Object search(Request rq) {
        String keyword = rq.s("keyword") == null ? "" : rq.s("keyword").trim().toLowerCase(Locale.ROOT);
        int city = city(rq);
        List<String> words = keyword.isEmpty() ? List.of() : List.of(keyword.split("\\s+"));
        List<Product> all = words.isEmpty() ? List.of() : data.products.stream().filter(p -> data.shopOf(p).cityId == city).filter(p -> {
            Named brand = data.manufacturer(p.manufacturer);
            Category c = data.category(p.categoryId);
            String text = (p.title + " " + p.description + " " + data.shopOf(p).title + " " + (brand == null ? "" : brand.title) + " "
                    + (c == null ? "" : c.title)).toLowerCase(Locale.ROOT);
            return words.stream().allMatch(text::contains);
        }).sorted(newer()).collect(Collectors.toList());
        return productList(all, Math.max(0, rq.i("page", 0)), null, null, null);
    }

    /** The product card: product, shop (with its addresses as offers) and the shop's active raffle. */
    private Object details(int id, Request rq) {
        Product p = data.product(id);
        if (p == null) return error(404, "Товар не найден", null);
        lastProductId = p.id;
        User u = user(rq);
        Shop s = data.shopOf(p);
        Double lat = rq.d("lat", 90), lon = rq.d("lon", 180);
        List<String> images = p.images.stream().map(data::img).collect(Collectors.toList());
        if (images.isEmpty()) images.add(data.icon(p));
        StringBuilder ch = new StringBuilder();
        Named brand = data.manufacturer(p.manufacturer);
        if (brand != null) ch.append("<b>Производитель:</b> ").append(brand.title);
        p.params.forEach((k, v) -> ch.append(ch.length() > 0 ? "<br/>" : "").append("<b>").append(k).append(":</b> ").append(v));
        Map<String, Object> product = m("id", p.id, "product_id", p.id, "title", p.title, "description", p.description, "price", p.price,
                "oldPrice", p.oldPrice, "discount", data.discount(p), "icon", data.icon(p), "images", images, "fullImages", images, "full_images", images,
                "colors", colors(p), "size", sizes(p), "characteristic", ch.length() > 0 ? ch.toString() : null,
                "count_reviews", data.comments(p).size(), "count_offers", Math.max(1, s.addresses.size()), "rating", data.rating(p),
                "likes", data.likes(p), "favorite", data.favoriteCount(p));
        List<Map<String, Object>> offers = s.addresses.stream().map(a -> m("id", a.id, "address", a.address, "price", p.price,
                "distance", lat == null || lon == null ? 0 : Data.metres(lat, lon, a.lat, a.lon), "size", sizes(p), "colors", colors(p)))
                .collect(Collectors.toList());
        Map<String, Object> shop = m("id", s.id, "shopId", s.id, "title", s.title, "shop_login", s.login, "logo", data.img(s.logo),
                "phone", s.addresses.stream().flatMap(a -> a.phones.stream()).findFirst().orElse(""), "description", s.description,
                "subscribers", data.subscribers(s), "subscribed", data.subscribed(u, s), "afiliates", offers, "affiliates", offers);
        return ok(m("product", product, "shop", shop, "raffle", data.raffled(s) ? raffleJson(s.raffle, u, p) : null));
    }

    /** like=like|favorite toggles for the user; an anonymous like=like adds one, like= takes one back. */
    private Object like(Request rq) {
        Product p = data.product(rq.i("product_id", -1));
        String type = rq.s("like").trim();
        if (p == null) return error(404, "Товар не найден", m("likes", 0, "favorite", 0));
        User u = user(rq);
        if (rq.has("userId") && u == null) return error(404, "Пользователь не найден", m("likes", data.likes(p), "favorite", data.favoriteCount(p)));
        if (type.equals("favorite")) {
            if (u == null) return error(401, "Войдите, чтобы добавить товар в избранное", m("likes", data.likes(p), "favorite", data.favoriteCount(p)));
            toggle(data.favorites, u, p, true);
        } else if (type.equals("like") || type.isEmpty()) {
            if (u != null) toggle(data.likes, u, p, type.equals("like") || hasLink(data.likes, u, p));
            else p.likes = Math.max(0, p.likes + (type.isEmpty() ? -1 : 1));
        } else return error(400, "Неизвестное действие: " + type, m("likes", data.likes(p), "favorite", data.favoriteCount(p)));
        return ok(m("likes", data.likes(p), "favorite", data.favoriteCount(p)));
    }

    private static boolean hasLink(List<Link> list, User u, Product p) {
        return list.stream().anyMatch(l -> l.userId == u.id && l.productId == p.id);
    }

    /** Removes the user's link to the product if there is one, else (when allowed) adds it. */
    private static void toggle(List<Link> list, User u, Product p, boolean mayAdd) {
        if (!list.removeIf(l -> l.userId == u.id && l.productId == p.id) && mayAdd) {
            Link l = new Link();
            l.userId = u.id;
            l.productId = p.id;
            l.time = Data.now();
            list.add(l);
        }
    }

    /** Legacy offers: the addresses of a product's shop (productId, else the product last opened). */
    private Object productShops(Request rq) {
        Product p = data.product(rq.i("productId", rq.i("product_id", lastProductId)));
        int limit = Math.max(1, rq.i("limit", 5)), page = Math.max(0, rq.i("offset", 0));
        if (p == null) return ok(m("page", page, "has_next", false, "count", 0, "product_shop", List.of()));
        Shop s = data.shopOf(p);
        Double lat = rq.d("lat", 90), lon = rq.d("lon", 180);
        List<Address> all = new ArrayList<>(s.addresses);
        if ("distance".equals(rq.s("sort")) && lat != null && lon != null)
            all.sort(Comparator.comparingInt(a -> Data.metres(lat, lon, a.lat, a.lon)));
        return ok(m("page", page, "has_next", hasNext(all.size(), page, limit), "count", all.size(),
                "product_shop", page(all, page, limit).stream().map(a -> m("product", m("id", p.id, "product_id", p.id, "title", p.title, "price", p.price),
                        "shop", m("id", s.id, "title", s.title + ", " + a.address, "shop_login", s.login),
                        "distance", lat == null || lon == null ? 0 : Data.metres(lat, lon, a.lat, a.lon))).collect(Collectors.toList())));
    }

    // ------------------------------------------------------------------ comments, raffles, news

    private Object comments(Request rq) {
        Product p = data.product(rq.i("productId", -1));
        int page = Math.max(0, rq.i("page", 0)), limit = Math.max(1, rq.i("limit", 20));
        if (p == null) return error(404, "Товар не найден", m("page", page, "has_next", false, "count", 0, "product_comments", List.of()));
        List<Comment> all = data.comments(p).stream().sorted(Comparator.comparingLong((Comment c) -> -c.time).thenComparingInt(c -> -c.id))
                .collect(Collectors.toList());
        return ok(m("page", page, "has_next", hasNext(all.size(), page, limit), "count", all.size(),
                "product_comments", page(all, page, limit).stream().map(c -> {
                    User a = data.user(c.userId);
                    return m("id", c.id, "parentId", c.parentId, "parent_id", c.parentId, "content", c.content,
                            "author", a == null ? "Гость" : data.name(a), "image", a == null ? data.img(data.defaultAvatar) : data.avatar(a),
                            "time", c.time, "rate", c.rate);
                }).collect(Collectors.toList())));
    }

    private Object addComment(Request rq) {
        User u = user(rq);
        Product p = data.product(rq.i("productId", -1));
        String text = rq.s("comment");
        int parent = Math.max(0, rq.i("parentId", 0));
        if (u == null) return refuse(404, "Пользователь не найден");
        if (p == null) return refuse(404, "Товар не найден");
        if (!given(text)) return refuse(400, "Введите текст комментария");
        if (parent > 0 && data.comments(p).stream().noneMatch(c -> c.id == parent)) return refuse(404, "Комментарий, на который вы отвечаете, не найден");
        Comment c = new Comment();
        c.id = data.comments.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        c.productId = p.id;
        c.userId = u.id;
        c.parentId = parent;
        c.content = text.trim();
        c.rate = Math.max(0, Math.min(5, rq.i("rate", 0)));
        c.time = Data.now();
        data.comments.add(c);
        return done(parent > 0 ? "Ответ добавлен" : "Комментарий добавлен", "id", c.id);
    }

    private Object bid(Request rq, boolean add) {
        User u = user(rq);
        Product p = data.product(rq.i("productId", -1));
        Raffle r = data.raffle(rq.i("raffleId", -1));
        if (u == null) return refuse(404, "Пользователь не найден");
        if (p == null) return refuse(404, "Товар не найден");
        if (r == null) return refuse(404, "Розыгрыш не найден");
        Shop s = data.shopOf(r);
        Predicate<Link> same = b -> b.raffleId == r.id && b.userId == u.id && b.productId == p.id;
        if (!add) {
            if (!data.bids.removeIf(same)) return refuse(404, "Вы не участвуете в розыгрыше с этим товаром");
            return done("Вы отписались от участия в розыгрыше", "hasUserRaffleBids", data.bidsLeft(r, u));
        }
        if (!data.active(r)) return refuse(410, "Розыгрыш уже завершён");
        if (p.shopId != s.id) return refuse(400, "Товар не участвует в этом розыгрыше");
        if (data.bids.stream().anyMatch(same)) return refuse(409, "Вы уже участвуете в розыгрыше с этим товаром");
        if (p.price > r.maxPrice) return refuse(400, "Цена товара больше " + r.maxPrice + " руб.");
        if (data.bidsLeft(r, u) <= 0) return refuse(409, "Заявок не осталось");
        if (!data.subscribed(u, s)) {  // joining subscribes to the shop (the app counts it so)
            Link l = new Link();
            l.userId = u.id;
            l.shopId = s.id;
            data.subscriptions.add(l);
        }
        Link b = new Link();
        b.raffleId = r.id;
        b.userId = u.id;
        b.productId = p.id;
        data.bids.add(b);
        return done("Ваша заявка принята", "hasUserRaffleBids", data.bidsLeft(r, u));
    }

    private Object news(Request rq) {
        News n = Data.find(data.news, x -> x.id == rq.i("news_id", -1));
        if (n == null) return error(404, "Новость не найдена", null);
        return ok(m("news", m("id", n.id, "title", n.title, "description", n.description, "time", n.time, "image", data.img(n.image))));
    }

    // ------------------------------------------------------------------ v2 (Retrofit) screens

    private Map<String, Object> banner(int city, String slot) {
        Banner b = Data.find(data.banners, x -> x.slot.equals(slot) && x.cityId == city);
        if (b == null) b = Data.find(data.banners, x -> x.slot.equals(slot) && x.cityId == 0);
        return b == null ? null : m("img", data.img(b.img), "url", b.url == null ? "" : b.url, "type", b.type, "typeId", b.typeId);
    }

    private Map<String, Object> gridItem(Product p) {
        Shop s = data.shopOf(p);
        return m("id", p.id, "icon", data.icon(p), "title", p.title, "price", p.price, "oldPrice", p.oldPrice, "discount", data.discount(p),
                "shop", m("shopId", s.id, "shop_login", s.login, "title", s.title));
    }

    private List<Product> cityProducts(int city) {
        return data.products.stream().filter(p -> data.shopOf(p).cityId == city).sorted(newer()).collect(Collectors.toList());
    }

    /** Products of a main-page tab: all, category, shop, rubric or discount. */
    private List<Product> tab(int city, String type, String typeId) {
        List<Product> all = cityProducts(city);
        int id = parseInt(typeId, -1);
        switch (type == null ? "all" : type) {
            case "category": {
                Set<Integer> cats = data.subtree(id);
                return all.stream().filter(p -> cats.contains(p.categoryId)).collect(Collectors.toList());
            }
            case "shop": return all.stream().filter(p -> data.shopOf(p).login.equals(typeId)).collect(Collectors.toList());
            case "rubric": {
                Rubric r = Data.find(data.rubrics, x -> x.id == id);
                return r == null ? List.of() : all.stream().filter(p -> inRubric(data.shopOf(p), r)).collect(Collectors.toList());
            }
            case "discount": return all.stream().filter(p -> data.discount(p) > 0).collect(Collectors.toList());
            default: return all;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private Object mainPage(Request rq) {
        int city = city(rq);
        List<Product> all = cityProducts(city);
        Set<Integer> roots = new LinkedHashSet<>();
        data.categories.stream().filter(c -> c.parentId == 0).forEach(c -> roots.add(c.id));
        List<Map<String, Object>> tabs = new ArrayList<>();
        tabs.add(m("type", "all", "typeId", "0", "title", "Все"));
        for (int root : roots) {
            Set<Integer> cats = data.subtree(root);
            if (all.stream().anyMatch(p -> cats.contains(p.categoryId))) tabs.add(m("type", "category", "typeId", String.valueOf(root), "title", data.category(root).title));
        }
        if (all.stream().anyMatch(p -> data.discount(p) > 0)) tabs.add(m("type", "discount", "typeId", "0", "title", "Скидки"));
        return ok(m("topBanner", banner(city, "top"), "smallBanner", banner(city, "small"),
                "categories", roots.stream().map(id -> m("id", id, "title", data.category(id).title, "icon", "")).collect(Collectors.toList()),
                "productsToday", today(city).stream().map(this::todayItem).collect(Collectors.toList()),
                "shops", cityShops(city).stream().filter(data::raffled).map(s -> m("shopId", s.id, "shop_login", s.login, "shopLogin", s.login,
                        "title", s.title, "logo", data.img(s.logo), "categories", s.rubrics.stream().map(id -> Data.find(data.rubrics, r -> r.id == id))
                                .filter(r -> r != null).map(r -> m("id", r.id, "categoryId", r.id, "title", r.title, "icon", "")).collect(Collectors.toList()),
                        "raffle", m("raffleId", s.raffle.id, "ruffleId", s.raffle.id, "endTime", Math.max(0, s.raffle.endTs - Data.now()))))
                        .collect(Collectors.toList()),
                "productTabs", tabs,
                "lastProducts", m("totalCount", all.size(), "products", page(all, 0, GRID_PAGE).stream().map(this::gridItem).collect(Collectors.toList()))));
    }

    private List<Product> today(int city) {
        return cityProducts(city).stream().filter(p -> data.discount(p) > 0)
                .sorted(Comparator.comparingInt((Product p) -> -data.discount(p)).thenComparing(newer())).collect(Collectors.toList());
    }

    private Map<String, Object> todayItem(Product p) {
        return m("id", p.id, "icon", data.icon(p), "title", p.title, "price", p.price, "oldPrice", p.oldPrice, "discount", data.discount(p));
    }

    private Object lastProducts(Request rq) {
        List<Product> all = tab(city(rq), rq.s("type"), rq.s("typeId"));
        int page = Math.max(0, rq.i("page", 0));
        return ok(m("lastProducts", m("page", page, "has_next", hasNext(all.size(), page, GRID_PAGE), "totalCount", all.size(),
                "products", page(all, page, GRID_PAGE).stream().map(this::gridItem).collect(Collectors.toList()))));
    }

    private Object productsToday(Request rq) {
        List<Product> all = today(city(rq));
        int page = Math.max(0, rq.i("page", 0)), limit = Math.max(1, rq.i("limit", GRID_PAGE));
        return ok(m("page", page, "has_next", hasNext(all.size(), page, limit), "count", all.size(),
                "products", page(all, page, limit).stream().map(this::todayItem).collect(Collectors.toList())));
    }

    private Map<String, Object> favoritesPage(User u, int page, int limit) {
        List<Link> all = data.favorites.stream().filter(f -> f.userId == u.id && data.product(f.productId) != null).collect(Collectors.toList());
        Collections.reverse(all);  // the later added first among equal times
        all.sort(Comparator.comparingLong((Link f) -> -f.time));
        return m("page", page, "has_next", hasNext(all.size(), page, limit), "count", all.size(),
                "products", page(all, page, limit).stream().map(f -> {
                    Product p = data.product(f.productId);
                    Shop s = data.shopOf(p);
                    return m("id", p.id, "icon", data.icon(p), "title", p.title, "price", p.price, "discount", data.discount(p), "oldPrice", p.oldPrice,
                            "count_reviews", data.comments(p).size(), "shop", m("title", s.title, "shop_login", s.login, "shopId", s.id), "size", sizes(p));
                }).collect(Collectors.toList()));
    }

    private Object favorites(Request rq) {
        User u = user(rq);
        int page = Math.max(0, rq.i("page", 0)), limit = Math.max(1, rq.i("limit", 10));
        if (u == null) return error(404, "Пользователь не найден", m("page", page, "has_next", false, "count", 0, "products", List.of()));
        return ok(favoritesPage(u, page, limit));
    }

    private Object deleteFavorite(Request rq) {
        User u = user(rq);
        Product p = data.product(rq.i("productId", rq.i("product_id", rq.i("id", -1))));
        Map<String, Object> empty = m("success", false, "page", 0, "has_next", false, "count", 0, "products", List.of());
        if (u == null) return error(404, "Пользователь не найден", empty);
        if (p == null) return error(404, "Товар не найден", empty);
        List<Link> list = "like".equals(rq.s("type")) ? data.likes : data.favorites;
        list.removeIf(l -> l.userId == u.id && l.productId == p.id);
        Map<String, Object> r = m("success", true, "msg", "Товар удалён из избранного");
        r.putAll(favoritesPage(u, 0, Math.max(1, rq.i("limit", 10))));
        return ok(r);
    }

    private Object sysinfo(Request rq) {
        List<Map<String, Object>> out = data.sysinfo.stream().map(kv -> m("key", kv.key, "value", kv.value)).collect(Collectors.toList());
        out.add(m("key", "Городов", "value", String.valueOf(data.cities.size())));
        out.add(m("key", "Магазинов", "value", String.valueOf(data.shops.size())));
        out.add(m("key", "Товаров", "value", String.valueOf(data.products.size())));
        out.add(m("key", "Пользователей", "value", String.valueOf(data.users.size())));
        return ok(out);
    }
}
