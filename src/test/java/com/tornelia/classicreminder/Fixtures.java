package com.tornelia.classicreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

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
        new SqlHandler(context()).sqlDatabase.execSQL("INSERT INTO REMINDER_DETAILS(title,description,"
                + "reminderdatetime,remindersnoozedatetime,remindersnoozecount,reminderstatus,remindercompletestatus)"
                + " VALUES (?,?,?,?,0,'ENABLE','NO')", new Object[] {title, description, when, when});
        return insertedLast();
    }

    /** Sets one column of a stored row. */
    static void update(String slno, String name, Object value) {
        new SqlHandler(context()).sqlDatabase.execSQL("UPDATE REMINDER_DETAILS SET " + name + "=? WHERE slno=?",
                new Object[] {value, slno});
    }

    /** The slno of the newest row, or null when the table is empty. */
    static String insertedLast() {
        Cursor c = new SqlHandler(context()).selectQuery("SELECT max(slno) FROM REMINDER_DETAILS");
        String slno = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return slno;
    }

    /** The named column of a row, or null when the row is gone. */
    static String column(String slno, String name) {
        Cursor c = new SqlHandler(context()).sqlDatabase.rawQuery("SELECT " + name + " FROM REMINDER_DETAILS WHERE slno=?",
                new String[] {slno});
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

    /** Runs what the main thread has queued: layouts after a list changes, posted work. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows the given text, as a user taps a button. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No '" + text + "' in " + texts(root));
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses a list row and picks an item of the context menu that opens. */
    static void contextMenu(ListView list, int row, String item) {
        idle();
        list.getChildAt(row).performLongClick();
        idle();
        choose(((android.app.AlertDialog) latestDialog()).getListView(), item);
    }

    /** Taps an entry of a list on screen, found by the text it shows. */
    static void choose(ListView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("No " + text + " in " + texts(list));
    }

    /** Builds and shows the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }
}
