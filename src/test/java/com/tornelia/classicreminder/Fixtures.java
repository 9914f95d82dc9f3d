package com.tornelia.classicreminder;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test data in the app's own table, and ways to read what a screen and AlarmManager hold. */
final class Fixtures {
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores an enabled reminder due at {@code when} and returns its slno. */
    static String insert(String title, String description, long when) {
        SqlHandler sql = new SqlHandler(context());
        sql.executeQuery("INSERT INTO REMINDER_DETAILS(title,description,reminderdatetime,remindersnoozedatetime,"
                + "remindersnoozecount,reminderstatus,remindercompletestatus) VALUES ('" + title + "','"
                + description + "'," + when + "," + when + ",0,'ENABLE','NO')");
        Cursor c = sql.selectQuery("SELECT max(slno) FROM REMINDER_DETAILS");
        c.moveToFirst();
        String slno = c.getString(0);
        c.close();
        return slno;
    }

    /** The named column of a row, or null when the row is gone. */
    static String column(String slno, String name) {
        Cursor c = new SqlHandler(context()).selectQuery("SELECT " + name + " FROM REMINDER_DETAILS WHERE slno=" + slno);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The trigger time of the alarm set for a reminder, or null when it has none. */
    static Long alarmTime(String slno) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (slno.equals(intent.getStringExtra("reminderid"))) {
                return alarm.getTriggerAtMs();
            }
        }
        return null;
    }

    /** Every piece of text shown below a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
