/*
 * Holds the city settings and the online GPS flag in one shared instance, and loads or saves them
 * in background tasks. load() reads the current city by its sid, merges every stored city into the
 * list, and reads the flag from the "pref_main" preferences. save() writes back the current city
 * and saveCities() writes back the list. Each task runs its queries off the UI thread and then
 * calls the listener's done() on the UI thread, so callers should wait for done() before using the
 * getters.
 */
package ru.taltalio.altair.ui.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.prefs.SharedPrefUtils;

public class Settings {

    private boolean isGPSOnlineTrack;
    private CityMy city;
    /**
     * This list only grows: setCityList adds cities whose id is not already present and never
     * removes any.
     */
    private ArrayList<CityMy> cityList;

    public boolean isGPSOnlineTrack() {
        return isGPSOnlineTrack;
    }

    public void setGPSOnlineTrack(boolean isGPSOnlineTrack) {
        this.isGPSOnlineTrack = isGPSOnlineTrack;
    }

    public CityMy getCity() {
        return city;
    }

    public ArrayList<CityMy> getCityList() {
        return cityList;
    }

    public void setCity(CityMy city) {
        this.city = city;
    }

    /**
     * Merges rather than replaces: if the list holds ids 1 and 2, passing ids 2 and 3 leaves ids
     * 1, 2 and 3. The list is created here, so getCityList() returns null until the first call.
     */
    public void setCityList(List<CityMy> cities) {
        if (cityList == null) cityList = new ArrayList<>();

        for (CityMy c : cities) {
            if (!isfindCity(c)) cityList.add(c);
        }
    }

    /**
     * Scans the list in order by cityId, so merging n cities into a list of m takes about n times
     * m comparisons.
     */
    private boolean isfindCity(CityMy city) {
        boolean ret = false;
        for (CityMy c : cityList) {
            if (city.getCityId() == c.getCityId()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private Settings() {
    }

    private static Settings mSettings;

    public interface ISettingLoadListener {
        void done();
    }


    /**
     * Created on the first call and shared by every later caller.
     */
    public static Settings getInstance() {
        if (mSettings == null) {
            mSettings = new Settings();

        }
        return mSettings;

    }

    /**
     * done() runs on the UI thread after the query finishes. Each task reports to the callback
     * passed with it, even when tasks overlap.
     */
    public void load(final Context context, final ISettingLoadListener callback) {
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                int sid = CityMy.getCurrentCityId(context);


                CityMy currentCity = new Select()
                        .from(CityMy.class)
                        .where(" sid = ? ", sid)
                        .executeSingle();

                List<CityMy> cities = new Select()
                        .from(CityMy.class)
                        .execute();

                setCityList(cities);

                Log.d("cityId", "cityId " + currentCity);
                setCity(currentCity);

                SharedPrefUtils spu = new SharedPrefUtils(context, "pref_main");
                boolean isGPSTrack = spu.getBoolean("is_receive_info_online");
                setGPSOnlineTrack(isGPSTrack);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (callback != null) callback.done();
            }
        }.execute();
    }

    /**
     * Needs city to be set, for example by a finished load(). It writes only the current city, not
     * the list.
     */
    public void save(Context context, final ISettingLoadListener callback) {

        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                city.save();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (callback != null) callback.done();
            }
        }.execute();
    }


    /**
     * Needs cityList to exist, and only setCityList() creates it. Each city is saved in turn on
     * the background thread.
     */
    public void saveCities(Context context, final ISettingLoadListener callback) {

        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                for (CityMy c : cityList) {
                    c.save();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (callback != null) callback.done();
            }
        }.execute();
    }

}
