// Stand-in for ActiveAndroid's com.activeandroid.Model (library can't be had), written from this
// app's callers: base class of the app's stored models, one row per object.
package com.activeandroid;

/**
 * A row of the table named by the subclass's {@link com.activeandroid.annotation.Table}; its
 * {@link com.activeandroid.annotation.Column} fields are the columns, plus the row id "Id".
 */
public abstract class Model {

    /** Row id; null until the object is first saved or when it was not read from the table. */
    Long mId;

    public Model() {
    }

    /** Row id, null until saved. */
    public final Long getId() {
        return mId;
    }

    /** Inserts the row (first save) or updates it (later saves); returns the row id. */
    public final Long save() {
        return Database.save(this);
    }
}
