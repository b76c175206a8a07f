// Stand-in for LitePal 1.x DataSupport: a small object store over android SQLite (litepal.db).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per model class (its simple name) with an "id" key and one column per non-static,
 * non-transient String/int/long/double/float/boolean field of the class and its superclasses up
 * to DataSupport. Tables are created, and missing columns added, on first use.
 */
public class DataSupport {

    private static SQLiteDatabase db;
    private static Context dbContext;
    private static final Set<Class<?>> ready = new HashSet<Class<?>>();

    private transient long baseObjId;

    /** Inserts this object, or updates its row if it was saved or loaded before. */
    public boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase d = table(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                put(values, f, this);
            }
            if (baseObjId > 0 && d.update(getClass().getSimpleName(), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = d.insert(getClass().getSimpleName(), null, values);
            return baseObjId > 0;
        }
    }

    public static synchronized void saveAll(Collection<? extends DataSupport> collection) {
        SQLiteDatabase d = database();
        d.beginTransaction();
        try {
            for (DataSupport m : collection) {
                m.save();
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /**
     * LitePal's findAll also takes optional ids to load only those rows. This version takes only
     * the class and always returns every row, ordered by id.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase d = table(modelClass);
        if (conditions == null || conditions.length == 0) {
            return d.delete(modelClass.getSimpleName(), null, null);
        }
        return d.delete(modelClass.getSimpleName(), conditions[0], args(conditions));
    }

    public static class ClusterQuery {
        private final String[] conditions;

        ClusterQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            synchronized (DataSupport.class) {
                if (conditions == null || conditions.length == 0) {
                    return query(modelClass, null, null);
                }
                return query(modelClass, conditions[0], args(conditions));
            }
        }
    }

    private static String[] args(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static <T> List<T> query(Class<T> modelClass, String where, String[] whereArgs) {
        SQLiteDatabase d = table(modelClass);
        List<T> result = new ArrayList<T>();
        List<Field> fields = columns(modelClass);
        Cursor c = d.query(modelClass.getSimpleName(), null, where, whereArgs, null, null, "id");
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        read(c, i, f, model);
                    }
                }
                ((DataSupport) model).baseObjId = c.getLong(c.getColumnIndex("id"));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        } finally {
            c.close();
        }
        return result;
    }

    private static SQLiteDatabase database() {
        if (db == null || !db.isOpen() || dbContext != LitePalApplication.getContext()) {
            dbContext = LitePalApplication.getContext();
            // LitePal reads the database name and version from litepal.xml. Here the database is
            // always the fixed file "litepal.db", with no version number and no upgrade step.
            db = dbContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            ready.clear();
        }
        return db;
    }

    /** The database, with the model's table created and brought up to date with its fields. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        // LitePal creates tables only for the classes listed in the litepal.xml mapping and
        // changes them when the version rises. Here any model class gets a table on first use,
        // missing columns are added, and no column is ever dropped or retyped.
        SQLiteDatabase d = database();
        if (ready.contains(modelClass)) {
            return d;
        }
        String name = modelClass.getSimpleName();
        d.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<String>();
        Cursor c = d.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Field f : columns(modelClass)) {
            if (!have.contains(f.getName().toLowerCase())) {
                d.execSQL("ALTER TABLE " + name + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
            }
        }
        ready.add(modelClass);
        return d;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && sqlType(f.getType()) != null && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * LitePal also stores field types such as java.util.Date, short and char. Here every type
     * other than String, int, long, boolean, double and float is left out of the table, so such
     * fields are never saved or loaded.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, Field f, Object model) {
        try {
            Object v = f.get(model);
            String key = f.getName();
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, (Boolean) v ? 1 : 0);
            } else if (v instanceof Number && !(v instanceof Double || v instanceof Float)) {
                values.put(key, ((Number) v).longValue());
            } else if (v instanceof Number) {
                values.put(key, ((Number) v).doubleValue());
            } else {
                values.put(key, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(Cursor c, int i, Field f, Object model) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(model, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(model, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(model, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(model, c.getInt(i) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(model, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            f.set(model, c.getFloat(i));
        }
    }
}
