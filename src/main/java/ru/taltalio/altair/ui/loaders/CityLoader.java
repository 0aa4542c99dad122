/*
 * Builds the city list for a chooser. On the first launch it seeds the local ActiveAndroid table
 * with two cities, then it reads all stored cities and puts an unsaved placeholder entry at the
 * front.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.query.Select;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.prefs.SharedPrefUtils;

public class CityLoader extends AsyncTaskLoader<List<CityMy>> {


    public CityLoader( Context context ) {
        super(context);
    }

    @Override
    public List<CityMy> loadInBackground() {
        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(getContext(), "pref_main");
        boolean isFirstLaunch = sharedPrefUtils.getBoolean("is_first_launch", true);
        if (isFirstLaunch) {
            // The flag is cleared only after init returns, so if seeding throws, the next load
            // tries again.
            init();
            sharedPrefUtils.saveBoolean("is_first_launch", false);
        }
        List<CityMy> result = new Select().from(CityMy.class).execute();
        // This placeholder with id -1 sits at index 0 and keeps the list non-empty even when the
        // table is empty.
        CityMy city = new CityMy();
        city.setTitle(getContext().getString(R.string.choose_city));
        city.setCityId(-1);
        result.add(0, city);
        return result;
    }

    private void init() {
        CityMy city1 = new CityMy();
        city1.setTitle(getContext().getString(R.string.city_novosibirsk));
        city1.setCityId(1425);
        city1.save();
        CityMy city2 = new CityMy();
        city2.setTitle(getContext().getString(R.string.city_moscow));
        city2.setCityId(2);
        city2.save();
    }
}
