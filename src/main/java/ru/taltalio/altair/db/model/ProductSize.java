/*
 * Size option of a product, read from JSON with a numeric type and text value, id and title.
 */
package ru.taltalio.altair.db.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSize {

    public int type;
    public String value;
    public String id;
    public String title;

    /**
     * Reads entries in order and throws on the first object that lacks one of the four keys; an
     * empty array returns an empty list.
     */
    public static ArrayList<ProductSize> parse(JSONArray data) throws JSONException {
        ArrayList<ProductSize> ret = new ArrayList<ProductSize>();

        for( int x = 0; x < data.length(); x++) {
            JSONObject obj = data.getJSONObject(x);
            ProductSize size = new ProductSize();
            size.type = obj.getInt("type");
            size.value = obj.getString("value");
            size.id = obj.getString("id");
            size.title = obj.getString("title");
            ret.add(size);
        }

        return ret;
    }
}
