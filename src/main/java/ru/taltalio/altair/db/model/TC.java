/*
 * Stores the title, coordinates, tc_id and city_id of each TC in the ActiveAndroid table tcentr
 * and syncs that table with the server. updateFromServer fetches the list for a city on a
 * background thread, update inserts the rows not yet stored, and the listener is then called on
 * the UI thread, after which load reads every row back. initFilter turns such a list into a
 * checkbox filter registered in FilterHelper under key 2. A single TC can also be held in the
 * static tc field through getTc and setTc.
 */
package ru.taltalio.altair.db.model;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.filters.CheckboxValue;
import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.db.model.filters.Parameter;
import ru.taltalio.altair.db.model.filters.Value;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.TCResult;
import ru.taltalio.altair.prefs.SharedPrefUtils;
import ru.taltalio.altair.ui.helpers.FilterHelper;

@Table(name = "tcentr")
public class TC extends Model {

    @Column(name = "lat")
    public double lat;
    @Column(name = "lon")
    public double lon;
    @Column(name = "title")
    public String title;
    @Column(name = "tc_id")
    public int id;
    public String address;
    @Column(name = "city_id")
    public int city_id;

    public LocationGPS location;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTc_id() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LocationGPS getLocation() {
        return location;
    }

    public void setLocation(LocationGPS location) {
        this.location = location;
    }

    public static TC getTc() {
        return tc;
    }

    public static void setTc(TC tc) {
        TC.tc = tc;
    }

    /**
     * One process-wide reference shared through getTc and setTc; it starts null.
     */
    public static TC tc = null;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    /**
     * Inserts each TC whose tc_id is not yet in the table and skips the rest, so changed titles or
     * coordinates of rows already stored are not written.
     */
    public static void update(List<TC> tcList){
        for(TC tmpTc : tcList){
            TC tc = new Select().from(TC.class).where("tc_id = ? ", tmpTc.getTc_id()).executeSingle();
            if(tc == null){
                tmpTc.save();
            }
        }
    }

    public static List<TC> load(){
        return new Select().from(TC.class).execute();
    }

    /**
     * Reads the boolean is_receive_info_online from the pref_main preferences; the result does not
     * depend on any TC.
     */
    public static boolean isEnabledGPStrack(Context context) {
        SharedPrefUtils sharedPreferences = new SharedPrefUtils(context, "pref_main");
        boolean isEnabled = sharedPreferences.getBoolean("is_receive_info_online");

        return isEnabled;
    }

    /**
     * The fetch and insert run in doInBackground. An ExecutionException or InterruptedException is
     * printed and swallowed, after which onPostExecute still calls done(), so the listener is also
     * told done after such a failure. A null listener is allowed.
     */
    public static void updateFromServer(final Context context, final int cityId, final IUpdateTCListener mIUpdateTCListener) {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    Response<TCResult<List<TC>>> list = HttpHelper.getTCByCity(context, cityId);
                    List<TC> tcList = list.getResult().getTc();
                    TC.update(tcList);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);
                if(mIUpdateTCListener != null) {
                    mIUpdateTCListener.done();
                }
            }
        }.execute();
    }

    /**
     * Builds the filter only when key 2 has none: one Parameter of type tc holding a CheckboxValue
     * per TC, with the tc_id as a string id and the title as label. When a filter already exists
     * it calls clean(2) instead, and the given list is not used.
     */
    public static void initFilter(final Context context, final List<TC> load) {
        Filter filterTc = FilterHelper.getInstance().getFilter(2);
        if (filterTc == null) {
            Filter newFilterTc = new Filter();
            newFilterTc.setType("tc");
            Parameter parameter = new Parameter();
            parameter.setType("tc");
            parameter.setTitle(context.getString(R.string.choose_tc));
            List<Value> valueList = new ArrayList<Value>();

            List<Parameter> parameterList = new ArrayList<Parameter>();
            for (TC tc : load) {
                CheckboxValue checkboxValue = new CheckboxValue();
                checkboxValue.setValue("tc");
                checkboxValue.setId(String.valueOf(tc.getTc_id()));
                checkboxValue.setTitle(tc.getTitle());
                valueList.add(checkboxValue);
            }

            parameter.setValues(valueList);
            parameterList.add(parameter);
            newFilterTc.setParameters(parameterList);
            FilterHelper.getInstance().add(2, newFilterTc);
        } else {
            FilterHelper.getInstance().clean(2);
        }
    }

    public interface IUpdateTCListener {
        public void done();
    }
}
