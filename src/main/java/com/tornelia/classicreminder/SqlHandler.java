/*
 * Opens the REMINDER database at version 1 through SqlDbHelper once per instance and hands raw SQL
 * strings to it. executeQuery runs statements that return nothing, and selectQuery returns a
 * Cursor that the caller reads and closes.
 */
package com.tornelia.classicreminder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// runs the app's queries on the REMINDER database, whose table SqlDbHelper creates

public class SqlHandler {

    public static final String DATABASE_NAME = "REMINDER";
    public static final int DATABASE_VERSION = 1;
    SQLiteDatabase sqlDatabase;

    public SqlHandler(Context context) {
        SqlDbHelper dbHelper = new SqlDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqlDatabase = dbHelper.getWritableDatabase();
    }

    public void executeQuery(String query) {
        sqlDatabase.execSQL(query);
    }

    public Cursor selectQuery(String query) {
        return sqlDatabase.rawQuery(query, null);
    }
}
