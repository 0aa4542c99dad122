// Stand-in for ActiveAndroid's com.activeandroid.query.Select (library can't be had), written from
// this app's callers: new Select().from(ModelClass) starts a query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<T>(table);
    }
}
