/*
 * Serializable product listing entry that the code fills mainly through convertFromProductInfo1,
 * which copies a parsed ProductInfo1 and changes some types on the way. The price becomes a float,
 * the rating is narrowed from double to float, and the size list becomes a Size array with each
 * numeric type turned into text. toString gives a multi-line dump of all fields for logging.
 * Getters and setters are plain and do no checks.
 */
package ru.taltalio.altair.db.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfo implements Serializable {

    private int id;

    private String title;

    private float price;

    private int count_offers;

    private int count_reviews;

    private float rating;

    private String icon;

    private int product_id;

    private int distance;

    private Size[] size;

    /**
     * The converter never sets this, so it stays null unless setTempSize is called.
     */
    private String tempSize;

    private String titleShop;

    private int likes;

    /**
     * Copies every ProductInfo1 field except raffled, which has no matching field here.
     */
    public static ProductInfo convertFromProductInfo1(ProductInfo1 productInfo1) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.id = productInfo1.id;
        productInfo.title = productInfo1.title;
        // The int price widens to float, so 1500 becomes 1500.0.
        productInfo.price = productInfo1.price;
        productInfo.count_offers = productInfo1.countOffers;
        productInfo.count_reviews = productInfo1.countReviews;
        // The double rating narrows to float, so a value like 4.35 is kept only to float
        // precision.
        productInfo.rating = (float) productInfo1.rating;
        productInfo.icon = productInfo1.icon;
        productInfo.product_id = productInfo1.productId;
        productInfo.distance = productInfo1.distance;
        // A null size list leaves size null, while an empty list gives a zero-length array.
        if( productInfo1.sizes != null) {
            ArrayList<Size> temp = new ArrayList<Size>();
            for (int i = 0; i < productInfo1.sizes.size(); i++) {
                Size size = new Size();
                size.id = productInfo1.sizes.get(i).id;
                size.title = productInfo1.sizes.get(i).title;
                size.value = productInfo1.sizes.get(i).value;
                // Concatenation with "" turns the int type into text, so 3 becomes "3".
                size.type = "" + productInfo1.sizes.get(i).type;
                temp.add(size);
            }
            // The array is made at the exact list length, so toArray fills and returns that same
            // array.
            productInfo.size = new Size[temp.size()];
            productInfo.size = temp.toArray(productInfo.size);
        }
        productInfo.titleShop = productInfo1.titleShop;
        productInfo.likes = productInfo1.likes;
        return productInfo;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("id - ").append(id).append("\n");
        s.append("title - ").append(title).append("\n");
        s.append("price - ").append(price).append("\n");
        s.append("count_offers - ").append(count_offers).append("\n");
        s.append("count_reviews - ").append(count_reviews).append("\n");
        s.append("rating - ").append(rating).append("\n");
        s.append("icon - ").append(icon).append("\n");
        s.append("product_id - ").append(product_id).append("\n");
        s.append("distance - ").append(distance).append("\n");
        s.append("sizes: ");
        // Both a null and an empty array print "not found" in place of the size lines.
        if( size == null || size.length <= 0)
            s.append("not found\n");
        else {
            // Each size adds one tab-indented line with its type, title and value.
            for( int i = 0; i < size.length; i++)
                s.append("\ttype - ").append(size[i].getType())
                    .append(" title - ").append(size[i].getTitle())
                    .append(" value - ").append(size[i].getValue())
                    .append("\n");
        }
        s.append("titleShop - ").append(titleShop).append("\n");
        s.append("tempSize - ").append(tempSize).append("\n");
        s.append("likes - ").append(likes);
        return s.toString();
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getTempSize() {
        return tempSize;
    }

    public void setTempSize(String tempSize) {
        this.tempSize = tempSize;
    }

    public Size[] getSize() {
        return size;
    }

    public void setSize(Size[] size) {
        this.size = size;
    }

    public String getTitleShop() {
        return titleShop;
    }

    public void setTitleShop(String titleShop) {
        this.titleShop = titleShop;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCount_offers() {
        return count_offers;
    }

    public void setCount_offers(int count_offers) {
        this.count_offers = count_offers;
    }

    public int getCount_reviews() {
        return count_reviews;
    }

    public void setCount_reviews(int count_reviews) {
        this.count_reviews = count_reviews;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }
}
