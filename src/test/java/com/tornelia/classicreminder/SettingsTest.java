/*
 * Robolectric tests that drive the app through its menus and a boot broadcast, then check stored
 * preferences and scheduled alarms. The first test chains three steps on shared default
 * SharedPreferences: it checks defaults, edits the snooze length and ringtone through the
 * Preferences screen, then rings an alarm and expects the snooze to use the edited length. The
 * other tests cover the About screen text and which reminders get alarms after a reboot.
 */
package com.tornelia.classicreminder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStoreWhatTheAlarmReadsAndTheNextSnoozeUsesIt() throws Exception {
        Activity main = ReminderListTest.launch();
        shadowOf(main).clickMenuItem(R.id.settings_menu);
        Preferences settings = next(main, Preferences.class);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context());
        // Defaults already exist before any edit: vibrate on, and play time 1, snooze length 5 and
        // snooze times 3, all stored as strings.
        assertTrue(stored.getBoolean("vibrate_pref", false));
        assertEquals(Arrays.asList("1", "5", "3"), Arrays.asList(stored.getString("reminder_play_time_pref", null),
                stored.getString("reminder_snooze_length_pref", null), stored.getString("reminder_snooze_times_pref", null)));

        choose(settings.getListView(), "Snooze length (minutes)");
        // Picking "10" in the list dialog writes the value straight into the same preferences
        // object read below.
        choose(((android.app.AlertDialog) latestDialog()).getListView(), "10");
        assertEquals("10", stored.getString("reminder_snooze_length_pref", null));

        choose(settings.getListView(), "Ringtone");
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri chosen = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // The picker's OK result carries the default alarm URI, and the preference keeps its
        // string form.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), stored.getString("ringtone_preference", null));

        // This must run after the edit above, since the snooze length it reads is the 10 set
        // there.
        AlarmTest alarm = new AlarmTest();
        alarm.storeReminderWithItsAlarm();
        tap(alarm.ring().findViewById(android.R.id.content), "Snooze");
        // With length 10 the alarm moves to when plus 10 minutes, not the default 5.
        assertEquals(Long.valueOf(alarm.when + 10 * MINUTE), alarmTime(alarm.slno));
        assertEquals("Snoozing for 10 minutes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        Activity main = ReminderListTest.launch();
        shadowOf(main).clickMenuItem(R.id.about_menu);
        About about = next(main, About.class);
        assertTrue(texts(about.findViewById(android.R.id.content)).contains("Classic Reminder\nVersion 1.0"));
    }

    @Test
    public void afterRebootOnlyEnabledUpcomingRemindersHaveAlarms() {
        long now = System.currentTimeMillis();
        String upcoming = insert("Upcoming", "On", now + DAY);
        String disabled = insert("Disabled", "Off", now + 2 * DAY);
        String past = insert("Past", "Gone", now - DAY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.enableReminder(disabled);
        // The stored status becomes DISABLE after the reminder was enabled, so only that column
        // can keep it from getting an alarm after reboot.
        update(disabled, "reminderstatus", "DISABLE");

        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Long.valueOf(now + DAY), alarmTime(upcoming));
        assertNull(alarmTime(disabled));
        assertNull(alarmTime(past));
        // A single alarm shows the reminder at now minus a day is skipped as well as the disabled
        // one.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }
}
