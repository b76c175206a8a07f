/*
 * Opens one process-wide SQLite helper over bop.db, creates the login table on first open, and
 * wraps raw queries and table writes. Reads go through query, which turns each cursor row into a
 * map, and queryOne takes the first of those. Writes hand ContentValues straight to the writable
 * database. Each call opens the database lazily through the helper, so no setup is needed beyond
 * bopDB.
 */
package com.zentalix.zb.common.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own database (saved logins). Columns are declared upper case, so query maps answer
 * "ACCOUNT"/"PASSWORD"/"LASTTIME"; SQLite accepts any case in SQL and ContentValues keys.
 */
public class DBUtil extends SQLiteOpenHelper {
    private static DBUtil instance;

    private DBUtil(Context context) {
        super(context, "bop.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls still build only one helper.
     */
    public static synchronized DBUtil bopDB(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by the shared instance.
            instance = new DBUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE USERLOGIN (ACCOUNT TEXT PRIMARY KEY, PASSWORD TEXT, LASTTIME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every row as a column-name to text map. */
    public List<Map<String, Object>> query(String sql, String[] args) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < names.length; i++) {
                    // Each column is read as text; a SQL NULL becomes a null value, and when two
                    // columns share a name the later one wins.
                    row.put(names[i], cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first row, or null when there is none. */
    public Map<String, Object> queryOne(String sql, String[] args) {
        List<Map<String, Object>> rows = query(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 on failure, such as a second row with the same ACCOUNT.
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }
}
