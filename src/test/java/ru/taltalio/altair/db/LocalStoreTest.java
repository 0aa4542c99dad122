package ru.taltalio.altair.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.taltalio.altair.db.model.filters.FilterDB;

/** A category's filters kept on the phone through the app's model and the local database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoreTest {

    @Test
    public void categoryFiltersAreStoredUpdatedAndFoundByCategory() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        FilterDB shoes = new FilterDB();
        shoes.setCategoryId(7);
        shoes.setFilters("[{\"type\":\"size\"}]");
        shoes.save();
        FilterDB bags = new FilterDB();
        bags.setCategoryId(9);
        bags.setFilters("[]");
        bags.save();
        shoes.setFilters("[{\"type\":\"color\"}]");
        shoes.save();

        FilterDB found = new Select().from(FilterDB.class).where("categoryId = ?", 7).executeSingle();
        assertEquals(7, found.getCategoryId());
        assertEquals("[{\"type\":\"color\"}]", found.getFilters());
        assertEquals(2, new Select().from(FilterDB.class).execute().size());
        assertNull(new Select().from(FilterDB.class).where("categoryId = ?", 8).executeSingle());
    }
}
