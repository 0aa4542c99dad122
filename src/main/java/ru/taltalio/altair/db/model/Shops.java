/*
 * Builds a shop from its JSON object in parseObject. Required keys are read first, then the
 * optional feedbackCount, lastProductPhotos, orderNumber and raffle blocks. The addresses array is
 * kept as raw JSON text in addr, the string form that ShopAddresses.parse takes.
 */
package ru.taltalio.altair.db.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shops {

    public int id;
    public String title;
    public String login;
    public String addr;
    public String banner;
    public String description;
    public String logo;
    public int subscribers;
    public boolean isSubscribed;
    public ArrayList<String> lastProductPhotos = new ArrayList<String>();
    public Raffle raffle;
    public int feedbackCountNeutral;
    public int feedbackCountBad;
    public int feedbackCountGood;
    public int orderNumber;

    public static Shops createShopsModel(JSONObject jsonObject)
    {
        Shops shops = new Shops();
        shops.parseObject(jsonObject);
        return shops;
    }

    public void parseObject(JSONObject jsonObject)
    {
        // Any missing or mistyped required key throws and the exception is only printed, so later
        // fields keep their defaults; if the failure comes before the raffle block, raffle stays
        // null.
        try {
            title = jsonObject.getString("title");
            login = jsonObject.getString("shop_login");
            addr = jsonObject.getJSONArray("addresses").toString();
            id = jsonObject.getInt("shopId");
            banner = jsonObject.getString("banner");
            isSubscribed = jsonObject.getBoolean("subscribed");
            subscribers = jsonObject.getInt("subscribers");
            description = jsonObject.getString("description");
            logo = jsonObject.getString("logo");

            if (jsonObject.has("feedbackCount")) {
                JSONObject jsonFeedback = jsonObject.getJSONObject("feedbackCount");
                feedbackCountBad = jsonFeedback.getInt("bad");
                feedbackCountNeutral = jsonFeedback.getInt("neutral");
                feedbackCountGood = jsonFeedback.getInt("good");
            }

            // Pads or cuts the list to three entries: org.json's isNull is also true past the end
            // of the array, so a missing or null slot becomes an empty string and entries after
            // the third are ignored; e.g. ["a"] gives ["a", "", ""].
            if (jsonObject.has("lastProductPhotos")) {
                JSONArray array = jsonObject.getJSONArray("lastProductPhotos");

                if (!array.isNull(0)) {
                    lastProductPhotos.add(array.getString(0));
                } else {
                    lastProductPhotos.add("");
                }

                if (!array.isNull(1)) {
                    lastProductPhotos.add(array.getString(1));
                } else {
                    lastProductPhotos.add("");
                }

                if (!array.isNull(2)) {
                    lastProductPhotos.add(array.getString(2));
                } else {
                    lastProductPhotos.add("");
                }
            }

            if (jsonObject.has("orderNumber")) {
                orderNumber = jsonObject.getInt("orderNumber");
            } else {
                orderNumber = -1;
            }

            // Without a raffle key the shop gets a placeholder Raffle with raffleId -1 instead of
            // null.
            raffle = new Raffle();
            raffle.setRaffleId(-1);
            if (jsonObject.has("raffle")) {
                JSONObject jRaffle = jsonObject.getJSONObject("raffle");
                raffle = new Raffle(jRaffle);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
