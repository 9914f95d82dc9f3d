/*
 * Drives the EditReminder screen as a user would, typing into fields, picking a date and time
 * through the dialogs and tapping Save or Cancel. Adding must save a row and an alarm at the
 * picked time, and the main list must show it once the result comes back. Every combination of
 * missing fields must name exactly those fields in an error dialog. Editing must load a stored
 * row, save the changes, reset its snooze and status columns and re-arm it.
 */
package com.tornelia.classicreminder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditReminderTest {

    /** Picks a date and a time in the screen's pickers, as a user does. */
    static void pick(EditReminder edit, Calendar when) {
        // Tapping the date field opens a DatePickerDialog; updateDate and the OK button set the
        // date as the user would.
        edit.findViewById(R.id.date_text).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) latestDialog();
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued dialog callback so the date field is filled before the time field is
        // tapped.
        idle();
        edit.findViewById(R.id.time_text).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) latestDialog();
        // HOUR_OF_DAY gives the 24-hour value the picker takes, so 18:15 is set as such and shown
        // as 6:15 PM.
        timePicker.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Calendar tomorrowAt(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        // add rolls over month and year ends, e.g. the last day of a month becomes the first of
        // the next, before the hour and minute are set.
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the alarm time equals the picked minute exactly.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    @Test
    public void addSavesTheReminderSetsItsAlarmAndListsIt() throws Exception {
        Activity main = ReminderListTest.launch();
        main.findViewById(R.id.fab).performClick();
        EditReminder edit = next(main, EditReminder.class);
        type(edit, R.id.title, "Mom's birthday");
        type(edit, R.id.description, "Buy Ann's cake");
        Calendar when = tomorrowAt(9, 30);
        pick(edit, when);
        // 9:30 picked shows as 9:30 AM because the field uses a 12-hour format.
        assertEquals("9:30 AM", ((EditText) edit.findViewById(R.id.time_text)).getText().toString());
        tap(edit.findViewById(android.R.id.content), "Save");

        assertTrue(edit.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder has been set on "));
        // The newest slno is the row that Save just inserted, since no row was stored before.
        String slno = Fixtures.insertedLast();
        assertEquals(Long.valueOf(when.getTimeInMillis()), alarmTime(slno));
        // EditReminder's result is handed back to main by hand, so main can refresh its list from
        // it.
        shadowOf(main).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        ListView list = main.findViewById(R.id.reminder_list);
        assertTrue(texts(list).contains("Mom's birthday"));
        assertTrue(texts(list).contains("Buy Ann's cake"));
    }

    @Test
    public void saveNamesEachMissingFieldAndCancelCloses() throws Exception {
        // Each case gives the title, date, time and expected message; an empty string leaves that
        // field empty, and any other value means the field is filled.
        String[][] cases = {
                {"", "", "", "Please enter title,date and time"},
                {"", "", "t", "Please enter title and date"},
                {"", "d", "", "Please enter title and time"},
                {"x", "", "", "Please enter date and time"},
                {"", "d", "t", "Please enter title"},
                {"x", "", "t", "Please enter date"},
                {"x", "d", "", "Please enter time"}};
        for (String[] c : cases) {
            EditReminder edit = Robolectric.buildActivity(EditReminder.class).setup().get();
            type(edit, R.id.title, c[0]);
            // The pickers are used whenever a date or a time is wanted, and the field that must be
            // missing is cleared afterwards.
            if (!c[1].isEmpty() || !c[2].isEmpty()) {
                pick(edit, tomorrowAt(8, 0));
            }
            if (c[1].isEmpty()) type(edit, R.id.date_text, "");
            if (c[2].isEmpty()) type(edit, R.id.time_text, "");
            tap(edit.findViewById(android.R.id.content), "Save");
            Dialog error = latestDialog();
            assertTrue(error.isShowing());
            assertEquals(Arrays.asList("Error !", c[3], "OK"), texts(error.getWindow().getDecorView()));
            assertFalse(edit.isFinishing());
            // A failed save must not insert any row.
            assertNull(insertedLast());
            error.dismiss();
            // Cancel after the error closes the screen without saving.
            tap(edit.findViewById(android.R.id.content), "Cancel");
            assertTrue(edit.isFinishing());
        }
    }

    @Test
    public void editFillsTheScreenFromTheRowAndSavesAndRearmsIt() throws Exception {
        long old = System.currentTimeMillis() + 3 * DAY;
        String slno = insert("Gym", "Legs", old);
        // The row is made snoozed, disabled and completed so that the save can be seen to reset
        // all three.
        update(slno, "remindersnoozecount", 2);
        update(slno, "reminderstatus", "DISABLE");
        update(slno, "remindercompletestatus", "YES");
        Activity main = ReminderListTest.launch();
        ListView list = main.findViewById(R.id.reminder_list);
        // Being the only upcoming row, it is first in the main list; a tap opens it for editing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditReminder edit = next(main, EditReminder.class);
        assertEquals("Gym", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("Legs", ((EditText) edit.findViewById(R.id.description)).getText().toString());
        // The date and time fields together read like the stored time in one combined format.
        assertEquals(new SimpleDateFormat("E MMM d, yyyy h:mm aa", Locale.ENGLISH).format(old),
                ((EditText) edit.findViewById(R.id.date_text)).getText() + " " + ((EditText) edit.findViewById(R.id.time_text)).getText());
        type(edit, R.id.title, "Gym's day");
        Calendar when = tomorrowAt(18, 15);
        pick(edit, when);
        tap(edit.findViewById(android.R.id.content), "Save");

        // The typed apostrophe is stored as the word singlequotes and shown back as an apostrophe
        // when the row is reopened below.
        assertEquals("Gymsinglequotes day", column(slno, "title"));
        assertEquals("0", column(slno, "remindersnoozecount"));
        assertEquals("ENABLE", column(slno, "reminderstatus"));
        assertEquals("NO", column(slno, "remindercompletestatus"));
        // Saving also sets the snooze time to the new due time.
        assertEquals(String.valueOf(when.getTimeInMillis()), column(slno, "remindersnoozedatetime"));
        assertEquals(Long.valueOf(when.getTimeInMillis()), alarmTime(slno));

        // The context menu's Edit entry reaches the same screen with the saved title.
        contextMenu(list, 0, "Edit");
        edit = next(main, EditReminder.class);
        assertEquals("Gym's day", ((EditText) edit.findViewById(R.id.title)).getText().toString());
    }
}
