// Stand-in for ActiveAndroid's com.activeandroid.query.From (library can't be had), written from
// this app's callers: the query on one model's table, run with execute()/executeSingle().
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> mType;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;
    private Integer mLimit;
    private Integer mOffset;

    From(Class<T> type) {
        mType = type;
    }

    /** SQL condition as given, its "?" bound to args in order; a second call is ANDed. */
    public From<T> where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        mLimit = limit;
        return this;
    }

    public From<T> offset(int offset) {
        mOffset = offset;
        return this;
    }

    /** All matching rows (a modifiable list, empty when none). */
    public List<T> execute() {
        StringBuilder tail = new StringBuilder();
        if (mWhere != null) tail.append(" WHERE ").append(mWhere);
        if (mOrderBy != null) tail.append(" ORDER BY ").append(mOrderBy);
        if (mLimit != null || mOffset != null) tail.append(" LIMIT ").append(mLimit != null ? mLimit : -1);
        if (mOffset != null) tail.append(" OFFSET ").append(mOffset);
        return Database.query(mType, tail.toString(), mArgs.toArray());
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
