/*
 * Builds the top-level category list in memory, with no network call. The only outside input is
 * HttpHelper.mTypeServer, read once per load, which chooses between generated entries and a fixed
 * set with drawables.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Category;
import ru.taltalio.altair.net.HttpHelper;

/**
 * Extends AsyncTaskLoader directly. Unlike the network loaders in this package, it has no
 * doRequest or handleResponse step, and loadInBackground returns the list as built.
 */
public class TopCategoryLoader extends AsyncTaskLoader<List<Category>> {

    public TopCategoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<Category> loadInBackground() {
        // A fresh list is built on each load, so a caller may change the returned list without
        // affecting later loads.
        List<Category> list = new ArrayList<>();
        // Any server other than TALTALIO gets 16 generated entries with ids 0–15, titles "Category
        // 0" to "Category 15" and no image.
        if (HttpHelper.mTypeServer != HttpHelper.SERVER.TALTALIO) {
            for (int i = 0; i < 16; i++) {
                Category category = new Category();
                category.setId(i);
                category.setTitle("Category " + i);
                category.setRoot(false);
                list.add(category);
            }
        } else {
            // TALTALIO gets four fixed entries in this order, ids 1329 to 1332, each with its own
            // drawable.
            Category category = new Category();
            category.setId(1329);
            category.setTitle("Мужчинам");
            category.setRoot(false);
            category.setImageId(R.drawable.icon_man);
            list.add(category);
            category = new Category();
            category.setId(1330);
            category.setTitle("Женщинам");
            category.setRoot(false);
            category.setImageId(R.drawable.icon_woman);
            list.add(category);
            category = new Category();
            category.setId(1331);
            category.setTitle("Детям");
            category.setRoot(false);
            category.setImageId(R.drawable.icon_children);
            list.add(category);
            category = new Category();
            category.setId(1332);
            category.setTitle("Обувь");
            category.setRoot(false);
            category.setImageId(R.drawable.icon_shoes);
            list.add(category);
        }
        // List order is insertion order, so the on-screen order follows the order of the add calls
        // above.
        return list;
    }
}
