/*
 * ActiveAndroid model for a city, stored in table "city", built from a JSON object through
 * createCityMyModel. Static helpers keep the currently chosen city's id and name in the
 * "pref_main" preferences, apart from the table.
 */
package ru.taltalio.altair.db.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltalio.altair.prefs.SharedPrefUtils;

@Table(name = "city") // database table name
public class CityMy extends Model {

    /**
     * Saved in column "name", while cityId below is saved in column "sid".
     */
    @Column(name = "name")
    public String title;
    @Column(name = "sid")
    public int cityId;
    public String url;

    public static CityMy createCityMyModel(JSONObject jsonObject) {
        CityMy cityMy = new CityMy();
        cityMy.parseObject(jsonObject);
        return cityMy;
    }

    /**
     * Keys are read in order, and an exception stops at the failing one; a missing "url" leaves
     * title set but url null and cityId 0.
     */
    public void parseObject(JSONObject jsonObject) {
        try {
            title = jsonObject.getString("title");
            url = jsonObject.getString("url");
            cityId = jsonObject.getInt("cityId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Writes the id and the title as two separate keys, read back by getCurrentCityId and
     * getCurrentCityName.
     */
    public static void saveCurrentCity(Context mContext, CityMy city) {
        SharedPrefUtils prefUtils = new SharedPrefUtils(mContext, "pref_main");
        prefUtils.saveInt("current_city_id", city.getCityId());
        prefUtils.saveString("current_city_name", city.getTitle());
    }

    /**
     * Returns -1 when no city has ever been saved.
     */
    public static int getCurrentCityId(Context mContext) {
        SharedPrefUtils prefUtils = new SharedPrefUtils(mContext, "pref_main");
        int id = prefUtils.getInt("current_city_id", -1);
        return id;
    }

    public static String getCurrentCityName(Context mContext) {
        SharedPrefUtils prefUtils = new SharedPrefUtils(mContext, "pref_main");
        String name = prefUtils.getString("current_city_name");
        return name;
    }
}
