package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * Shop of a product card (productdetails/ "shop"). subscribed and subscribers are those of the
 * user the card was requested for.
 */
public class Shop implements Serializable {

    private int id;
    private String title;
    private String shop_login;
    private String logo;
    private String phone;
    private int subscribers;
    public boolean subscribed;
    private Affiliate[] afiliates;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShop_login() {
        return shop_login;
    }

    public void setShop_login(String shop_login) {
        this.shop_login = shop_login;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }

    public int getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(int subscribers) {
        this.subscribers = subscribers;
    }

    /**
     * One subscriber more, after the user joined the shop's raffle.
     */
    public void addSubs() {
        subscribers++;
    }

    public Affiliate[] getAfiliates() {
        return afiliates;
    }
}
