/*
 * Builds a category with an id, a title and a root flag from one JSON object.
 */
package ru.taltalio.altair.db.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category1 {

    public int id;
    public String title;
    public boolean isRoot;

    public static Category1 createCategoryModel(JSONObject jsonObject) {
        Category1 category1 = new Category1();
        category1.parseObject(jsonObject);
        return category1;
    }

    /**
     * A JSONException stops the parse at the failing key, and later fields keep their defaults; a
     * missing "title" leaves title null and isRoot false while id stays set.
     */
    private void parseObject(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            title = jsonObject.getString("title");
            isRoot = jsonObject.getBoolean("is_root");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
