/*
 * Builds a rubric from JSON, taking its id from the categoryId key; all four keys are required.
 */
package ru.taltalio.altair.db.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Rubrics {

    public int id;
    public String title;
    public int countShops;
    public int orderNumber;

    public static Rubrics createRubricsModel(JSONObject jsonObject) {
        Rubrics rubrics = new Rubrics();
        rubrics.parseObject(jsonObject);
        return rubrics;
    }


    private void parseObject(JSONObject jsonObject)
    {
        // A missing or mistyped key is only printed: earlier fields keep their values, later ones
        // stay 0 or null, and createRubricsModel still returns the object.
        try {
            this.id = jsonObject.getInt("categoryId");
            this.title = jsonObject.getString("title");
            this.countShops = jsonObject.getInt("countShops");
            this.orderNumber = jsonObject.getInt("orderNumber");



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
