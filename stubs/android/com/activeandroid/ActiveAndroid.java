// Stand-in for the ActiveAndroid library (com.activeandroid), which can't be had: a small working
// ORM on the platform's SQLite, written for this app from its callers. Only the members the app
// calls are here.
package com.activeandroid;

import android.content.Context;

/** Entry point: opens the app's database (see {@link Database}). */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens the database named by the application's meta-data AA_DB_NAME / AA_DB_VERSION. Model
     * tables are created the first time each model class is used.
     */
    public static void initialize(Context context) {
        Database.open(context);
    }
}
