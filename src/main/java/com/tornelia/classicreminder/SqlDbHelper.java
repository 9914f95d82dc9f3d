/*
 * Defines the REMINDER_DETAILS schema and lets SQLiteOpenHelper create it the first time the
 * database opens. The column-name constants give other code a single source for these names. Only
 * title, description and reminderdatetime are declared not null, and slno autoincrements. Any
 * upgrade drops the table and recreates it empty, so stored reminders are lost.
 */
package com.tornelia.classicreminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// a class for creating the reminder details table

public class SqlDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_ONE="REMINDER_DETAILS";
    public static final String ID_COLUMN="slno";
    public static final String TITLE_COLUMN="title";
    public static final String DESC_COLUMN="description";
    public static final String DATE_TIME_COLUMN="reminderdatetime";
    public static final String SNOOZE_DATE_TIME_COLUMN="remindersnoozedatetime";
    public static final String SNOOZE_COUNT_COLUMN="remindersnoozecount";
    public static final String STATUS_COLUMN="reminderstatus";
    public static final String COMPLETE_STATUS_COLUMN="remindercompletestatus";

    /**
     * Dates are integer columns, and status and completion status are free text with no constraint
     * on their values.
     */
    private static final String SCRIPT_CREATE_DATABASE_TABLE_ONE =
            "create table "+TABLE_ONE+" (" +
                    ID_COLUMN+" integer primary key autoincrement, " +
                    TITLE_COLUMN+" text not null, " +
                    DESC_COLUMN+" text not null," +
                    DATE_TIME_COLUMN+" integer not null,"+
                    SNOOZE_DATE_TIME_COLUMN+" integer ,"+
                    SNOOZE_COUNT_COLUMN+" integer ,"+
                    STATUS_COLUMN+" text ,"+
                    COMPLETE_STATUS_COLUMN+" text )";



    /**
     * The version passed in decides whether onCreate or onUpgrade runs when the database is
     * opened.
     */
    public SqlDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCRIPT_CREATE_DATABASE_TABLE_ONE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating avoids a table-exists error in onCreate, at the cost of
        // discarding every row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ONE);
        onCreate(db);
    }
}
