/*
 * One shop address with a phone list that starts empty and optional lat and lon held as strings.
 */
package ru.taltalio.altair.db.model;

import java.util.ArrayList;

public class ShopAddress {
    public int addressId;
    public String address;
    public ArrayList<String> phones = new ArrayList<String>();
    public String lat;
    public String lon;
}
