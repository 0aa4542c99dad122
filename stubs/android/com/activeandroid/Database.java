// Part of the stand-in for ActiveAndroid (com.activeandroid), which can't be had: the SQLite side
// of the small ORM (opening the database, one table per Model class, rows <-> objects). The app
// never names this class; Model and query.From use it.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Database {

    static final String ID = "Id";
    private static final String DEFAULT_NAME = "Application.db";

    private static SQLiteOpenHelper sHelper;
    /** Tables known to exist in the open database. */
    private static final Set<String> sReady = new HashSet<String>();

    private Database() {
    }

    static synchronized void open(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = DEFAULT_NAME;
        int version = 1;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("AA_DB_NAME") != null) {
                name = String.valueOf(meta.get("AA_DB_NAME"));
            }
            if (meta != null && meta.get("AA_DB_VERSION") != null) {
                version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no meta-data: defaults
        }
        if (sHelper != null) {
            sHelper.close();
        }
        sReady.clear();
        sHelper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when a model class is first used
            }

            // ActiveAndroid runs SQL migration scripts from the app's assets on upgrade. Here
            // nothing runs, and CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a
            // column added to a model is never added to a table built earlier.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // no migrations: missing tables are still created on first use
            }
        };
    }

    /** The open database, with the table of the given model created if missing. */
    public static synchronized SQLiteDatabase forModel(Class<? extends Model> type) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String table = tableName(type);
        if (!sReady.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> column : columns(type).entrySet()) {
                sql.append(", ").append(quote(column.getKey())).append(' ')
                        .append(sqlType(column.getValue().getType()));
            }
            db.execSQL(sql.append(')').toString());
            sReady.add(table);
        }
        return db;
    }

    public static String tableName(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A class without @Table throws here. ActiveAndroid falls back to the class's simple name
        // as the table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        return table.name();
    }

    static String quote(String name) {
        return '"' + name + '"';
    }

    /** Column name -> field, over the class and its superclasses up to Model. */
    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> result = new LinkedHashMap<String, Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    result.put(column.name(), field);
                }
            }
        }
        return result;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("column type not supported: " + t.getName());
    }

    /** A value as stored: booleans as 0/1, dates as epoch milliseconds. */
    static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    static Long save(Model model) {
        SQLiteDatabase db = forModel(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns(model.getClass()).entrySet()) {
                Object value = toSql(column.getValue().get(model));
                if (value == null) {
                    values.putNull(column.getKey());
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(column.getKey(), ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(column.getKey(), (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column.getKey(), ((Number) value).doubleValue());
                } else {
                    values.put(column.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableName(model.getClass());
        if (model.mId == null) {
            model.mId = db.insertOrThrow(quote(table), null, values);
        } else if (db.update(quote(table), values, quote(ID) + " = ?",
                new String[]{String.valueOf(model.mId)}) == 0) {
            values.put(ID, model.mId);
            db.insertOrThrow(quote(table), null, values);
        }
        return model.mId;
    }

    /** Runs "SELECT * FROM table" + tail with the bound arguments; one object per row. */
    public static <T extends Model> List<T> query(Class<T> type, String tail, Object[] args) {
        SQLiteDatabase db = forModel(type);
        String[] bound = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object value = toSql(args[i]);
            bound[i] = value == null ? null : value.toString();
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quote(tableName(type)) + tail, bound);
        try {
            Map<String, Field> columns = columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0 && !cursor.isNull(index)) {
                        column.getValue().set(model, read(cursor, index, column.getValue().getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot fill " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        if (t == Date.class) return new Date(cursor.getLong(index));
        return cursor.getString(index);
    }
}
