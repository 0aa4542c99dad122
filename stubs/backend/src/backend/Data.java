// Data and state of the working replacement backend (see BackendServer): the catalogue read from
// data.json plus what the API calls change (users, devices, comments, reviews, likes, favourites,
// subscriptions, raffle bids); kept for the server's life. Not thread-safe: BackendServer serialises calls.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Data {
    static class City { int cityId; String title, url; double lat, lon; }
    static class Tc { int id, cityId; String title, address; double lat, lon; }
    static class Rubric { int id, order; String title; boolean raffles; }
    static class Address { int id; String address; List<String> phones = new ArrayList<>(); double lat, lon; }
    static class Raffle {
        int id, maxWinners, maxPrice, bidsPerUser, participants;
        String description;
        boolean forAll, forSubscribers;
        long endsInHours, endTs;
    }
    static class Shop {
        int id, cityId, tcId, order, subscribers;
        String login, title, description, logo, banner;
        List<Integer> rubrics = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        Raffle raffle;
    }
    static class Category { int id, parentId; String title; }
    static class Named { int id; String title, value, colorcode; }
    static class Product {
        int id, shopId, categoryId, price, oldPrice, manufacturer, views, likes;
        long ageHours, created;
        String title, description;
        List<String> sizes = new ArrayList<>(), images = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
    }
    static class User { int id, cityId; String login, email, password, firstName, image; }
    static class Comment { int id, productId, userId, parentId, rate; long ageHours, time; String content; }
    static class Review { int id, shopId, userId; long ageHours, time; String rating, content; }
    /** A like, favourite, subscription or raffle bid: the ids that apply are set. */
    static class Link { int userId, productId, shopId, raffleId; long ageHours, time; }
    static class Banner { int cityId; String slot, img, url, type, typeId; }
    static class News { int id, cityId; long ageHours, time; String title, description, image; }
    static class KeyValue { String key, value; }
    static class Device { int id, cityId, userId; String regId, name, email; }

    String imgBase, defaultAvatar;
    int defaultCity;
    List<City> cities = new ArrayList<>();
    List<Tc> tcs = new ArrayList<>();
    List<Rubric> rubrics = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Named> manufacturers = new ArrayList<>(), colors = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Review> reviews = new ArrayList<>();
    List<Link> likes = new ArrayList<>(), favorites = new ArrayList<>(), subscriptions = new ArrayList<>(), bids = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<News> news = new ArrayList<>();
    List<KeyValue> sysinfo = new ArrayList<>();
    transient List<Device> devices = new ArrayList<>();

    static Data load() {
        try (InputStream in = Data.class.getResourceAsStream("/backend/data.json")) {
            Reader r = new InputStreamReader(Objects.requireNonNull(in, "backend/data.json not on the class path"), StandardCharsets.UTF_8);
            Data d = new Gson().fromJson(r, Data.class);
            long now = now();
            d.products.forEach(p -> p.created = now - p.ageHours * 3600);
            d.comments.forEach(c -> c.time = now - c.ageHours * 3600);
            d.reviews.forEach(c -> c.time = now - c.ageHours * 3600);
            d.favorites.forEach(c -> c.time = now - c.ageHours * 3600);
            d.news.forEach(c -> c.time = now - c.ageHours * 3600);
            d.shops.stream().filter(s -> s.raffle != null).forEach(s -> s.raffle.endTs = now + s.raffle.endsInHours * 3600);
            return d;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    String img(String name) {
        return name == null || name.isEmpty() ? null : name.startsWith("http") ? name : imgBase + name;
    }

    // ---- look-ups (null when absent)
    static <T> T find(List<T> list, Predicate<T> p) { return list.stream().filter(p).findFirst().orElse(null); }
    City city(int id) { return find(cities, c -> c.cityId == id); }
    Shop shop(int id) { return find(shops, s -> s.id == id); }
    Shop shop(String login) { return login == null ? null : find(shops, s -> s.login.equalsIgnoreCase(login.trim())); }
    Product product(int id) { return find(products, p -> p.id == id); }
    User user(int id) { return find(users, u -> u.id == id); }
    Category category(int id) { return find(categories, c -> c.id == id); }
    Named manufacturer(int id) { return find(manufacturers, m -> m.id == id); }
    Named color(int id) { return find(colors, m -> m.id == id); }
    Shop shopOf(Product p) { return shop(p.shopId); }
    Shop shopOf(Raffle r) { return find(shops, s -> s.raffle == r); }
    Raffle raffle(int id) { return shops.stream().map(s -> s.raffle).filter(r -> r != null && r.id == id).findFirst().orElse(null); }
    User userByLoginOrEmail(String s) {
        return s == null ? null : find(users, u -> u.login.equalsIgnoreCase(s.trim()) || u.email.equalsIgnoreCase(s.trim()));
    }

    // ---- derived values
    String avatar(User u) { return img(u.image != null && !u.image.isEmpty() ? u.image : defaultAvatar); }
    String name(User u) { return u.firstName != null && !u.firstName.isBlank() ? u.firstName : u.login; }
    String icon(Product p) { return img(p.images.isEmpty() ? "p1.png" : p.images.get(0)); }
    int discount(Product p) { return p.oldPrice > p.price ? Math.round(100f * (p.oldPrice - p.price) / p.oldPrice) : 0; }
    int likes(Product p) { return p.likes + (int) likes.stream().filter(l -> l.productId == p.id).count(); }
    int favoriteCount(Product p) { return (int) favorites.stream().filter(l -> l.productId == p.id).count(); }
    List<Comment> comments(Product p) { return comments.stream().filter(c -> c.productId == p.id).collect(Collectors.toList()); }
    int rating(Product p) {
        return (int) Math.round(comments(p).stream().filter(c -> c.rate > 0).mapToInt(c -> c.rate).average().orElse(0));
    }
    boolean active(Raffle r) { return r != null && r.endTs > now(); }
    boolean raffled(Shop s) { return active(s.raffle); }
    int subscribers(Shop s) { return s.subscribers + (int) subscriptions.stream().filter(l -> l.shopId == s.id).count(); }
    boolean subscribed(User u, Shop s) { return u != null && subscriptions.stream().anyMatch(l -> l.shopId == s.id && l.userId == u.id); }
    List<Review> reviews(Shop s) { return reviews.stream().filter(r -> r.shopId == s.id).collect(Collectors.toList()); }
    int reviewCount(Shop s, String rating) { return (int) reviews.stream().filter(r -> r.shopId == s.id && rating.equals(r.rating)).count(); }
    List<Link> bids(Raffle r) { return bids.stream().filter(b -> b.raffleId == r.id).collect(Collectors.toList()); }
    int participants(Raffle r) { return r.participants + (int) bids(r).stream().mapToInt(b -> b.userId).distinct().count(); }
    int bidsLeft(Raffle r, User u) {
        return u == null ? r.bidsPerUser : Math.max(0, r.bidsPerUser - (int) bids(r).stream().filter(b -> b.userId == u.id).count());
    }

    /** The category and all below it. */
    Set<Integer> subtree(int id) {
        Set<Integer> out = new HashSet<>();
        out.add(id);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Category c : categories) if (out.contains(c.parentId) && out.add(c.id)) grew = true;
        }
        return out;
    }

    /** The category and all above it. */
    List<Integer> ancestors(int id) {
        List<Integer> out = new ArrayList<>();
        for (Category c = category(id); c != null && !out.contains(c.id); c = category(c.parentId)) out.add(c.id);
        return out;
    }

    boolean leaf(Category c) { return categories.stream().noneMatch(x -> x.parentId == c.id); }

    /** Metres between two points (haversine). */
    static int metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Metres from the point to the nearest address of the shop, -1 without a point. */
    int distance(Shop s, Double lat, Double lon) {
        if (lat == null || lon == null) return -1;
        return s.addresses.stream().mapToInt(a -> metres(lat, lon, a.lat, a.lon)).min().orElse(-1);
    }
}
