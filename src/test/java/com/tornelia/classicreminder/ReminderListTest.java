/*
 * Tests the main list screen. It checks which reminders are shown and in what order, the empty
 * hint, the storage-permission request with its denial paths, deletion through the context menu,
 * and each row's on/off switch. Screens are started with launch(), which goes through the launcher
 * intent, so the manifest's entry activity is the one tested. Rows are written with Fixtures
 * before launch, and results are read from the table and the scheduled alarms.
 */
package com.tornelia.classicreminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {

    /** Starts the launcher activity the way the home screen does: through the manifest. */
    static Activity launch() throws Exception {
        // The launcher intent names the manifest's main activity, and its class is loaded by that
        // name instead of being assumed.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startListsUpcomingRemindersInTimeOrder() throws Exception {
        long now = System.currentTimeMillis();
        insert("Dentist", "Bring card", now + 2 * DAY);
        insert("Call Bob", "About rent", now + DAY);
        insert("Old one", "Gone", now - DAY);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        ListView list = (ListView) main.findViewById(R.id.reminder_list);
        // Only the two future rows count; the one due yesterday is left out.
        assertEquals(2, list.getCount());
        List<String> shown = texts(list);
        // The row due in one day comes first even though it was inserted after the dentist row.
        assertEquals("Call Bob", shown.get(0));
        assertEquals("About rent", shown.get(1));
        assertTrue(shown.contains("Dentist"));
        assertFalse(shown.contains("Old one"));
    }

    @Test
    public void startWithNoRemindersShowsTheHint() throws Exception {
        List<String> shown = texts(launch().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("No reminders!"));
        assertTrue(shown.contains("Please click the '+' button to add reminders."));
    }

    /** Answers the app's pending permission request the way Android delivers the user's answer. */
    static void deny(MainActivity main) {
        // Robolectric records the permission request as an activity started for a result; this
        // takes that request and checks that only the storage permission was asked for.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertArrayEquals(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // The answer carries the name and result arrays under the same extra keys as the request.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void deniedStoragePermissionExplainsThenAsksAgainOrOpensSettings() throws Exception {
        MainActivity main = (MainActivity) launch();
        // An interrupted request is answered with no result at all, which counts as cancelled.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(latestDialog());
        assertFalse(main.isFinishing());

        // With a rationale to show, a denial opens the explanation dialog, and its positive button
        // keeps the app open.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        deny(main);
        Dialog explain = latestDialog();
        assertTrue(texts(explain.getWindow().getDecorView()).contains("Permission denied!"));
        ((android.support.v7.app.AlertDialog) explain).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        // Without a rationale, the positive button opens this app's details page in Settings and
        // finishes the activity.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        deny(main);
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tornelia.classicreminder", settings.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listShowsAtMostFiveRowsDueByTheirSnoozeTime() throws Exception {
        long now = System.currentTimeMillis();
        // Due yesterday but snoozed to tomorrow: the row is listed by its snooze time, so it sorts
        // first.
        String snoozed = insert("Snoozed", "Rings again", now - DAY);
        update(snoozed, "remindersnoozedatetime", now + DAY);
        String rescheduledBack = insert("Moved back", "Past snooze", now + DAY);
        // Due tomorrow but with a snooze time a minute ago, so the past snooze time keeps it off
        // the list.
        update(rescheduledBack, "remindersnoozedatetime", now - MINUTE);
        // Tasks 1 to 5 fall due two to six days ahead.
        for (int i = 1; i <= 5; i++) {
            insert("Task " + i, "Later", now + (i + 1) * DAY);
        }
        ListView list = launch().findViewById(R.id.reminder_list);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Titles are read from the adapter's items, which exist for every row whether or not
            // it has a view.
            shown.add(((ReminderListItems) list.getItemAtPosition(i)).getNextReminderTitle());
        }
        // Six rows are upcoming by snooze time, and only the five earliest are listed: Snoozed and
        // Tasks 1 to 4.
        assertEquals(5, shown.size());
        assertEquals("Snoozed", shown.get(0));
        assertFalse(shown.contains("Moved back"));
        assertTrue(shown.contains("Task 4"));
        assertFalse(shown.contains("Task 5"));
    }

    @Test
    public void deleteRemovesTheRowItsAlarmAndKeepsTheOthersAsTheyWere() throws Exception {
        long now = System.currentTimeMillis();
        String first = insert("First", "One", now + DAY);
        String second = insert("Second", "Two", now + 2 * DAY);
        String third = insert("Third", "Three", now + 3 * DAY);
        MainActivity main = (MainActivity) launch();
        main.enableReminder(first);
        // Second is disabled, so its switch must be off; onResume and idle() let the list pick up
        // these states.
        main.disableReminder(second);
        main.enableReminder(third);
        main.onResume();
        idle();
        ListView list = (ListView) main.findViewById(R.id.reminder_list);

        contextMenu(list, 0, "Delete");
        assertNull(column(first, "title"));
        assertNull(alarmTime(first));
        // Second takes the deleted row's place at the top.
        assertEquals(Arrays.asList("Second", "Two"), texts(list).subList(0, 2));
        // Rows move up into the views of the rows above: restoring the switches must not change a
        // reminder.
        assertEquals("DISABLE", column(second, "reminderstatus"));
        assertNull(alarmTime(second));
        assertEquals("ENABLE", column(third, "reminderstatus"));
        // Second's switch, now in the top row, stays off.
        assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.togglebutton)).isChecked());
    }

    @Test
    public void switchDisablesAndEnablesTheReminder() throws Exception {
        long when = System.currentTimeMillis() + DAY;
        String slno = insert("Walk", "Dog", when);
        ListView list = launch().findViewById(R.id.reminder_list);
        // A new row is enabled, so its switch starts checked.
        Switch onOff = list.getChildAt(0).findViewById(R.id.togglebutton);
        assertTrue(onOff.isChecked());

        // Switching off disables and completes the row and cancels its alarm.
        onOff.performClick();
        assertEquals("DISABLE", column(slno, "reminderstatus"));
        assertEquals("YES", column(slno, "remindercompletestatus"));
        assertNull(alarmTime(slno));

        onOff.performClick();
        assertEquals("ENABLE", column(slno, "reminderstatus"));
        assertEquals("NO", column(slno, "remindercompletestatus"));
        // Switching back on re-arms the alarm at the original due time.
        assertEquals(Long.valueOf(when), alarmTime(slno));
    }
}
