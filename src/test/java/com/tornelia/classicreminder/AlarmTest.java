/*
 * Checks, under Robolectric, what happens when a reminder's alarm fires. It covers the ringing
 * ReminderNotification screen with its sound, vibration and notification, the snooze, dismiss and
 * back exits, and the automatic snooze when nobody answers. Each test starts from one enabled
 * reminder due a day ahead, stored through Fixtures and armed by MainActivity.enableReminder.
 * ring() then sends the scheduled PendingIntent and builds the activity it started. Results are
 * read back from the REMINDER_DETAILS row, ShadowAlarmManager and the posted notification.
 */
package com.tornelia.classicreminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final Uri ALARM_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    /**
     * Due a day ahead so the alarm lies in the future; the snooze tests add their lengths to this
     * value, e.g. when + 5 minutes.
     */
    long when = System.currentTimeMillis() + DAY;
    /**
     * The row id as a string; posted() parses it because notifications are looked up under the
     * row's id.
     */
    String slno;

    @Before
    public void storeReminderWithItsAlarm() {
        // The device's sound files, which Robolectric's MediaPlayer does not have of its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), ALARM_SOUND), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The play timer is run by hand where a test needs it, so its own run is put far off.
        settings().putString("reminder_play_time_pref", "600").commit();
        // The stored title spells the apostrophe as the word singlequotes; the screens are
        // expected to show it back as "Take pill's".
        slno = insert("Take pillsinglequotes", "Blue one", when);
        // setup() takes the activity through create, start and resume before enableReminder
        // schedules the alarm that ring() fires.
        Robolectric.buildActivity(MainActivity.class).setup().get().enableReminder(slno);
    }

    static android.content.SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(context()).edit();
    }

    /** Fires the reminder's alarm and shows the screen that ReminderReceiver starts. */
    ReminderNotification ring() throws Exception {
        // Takes the scheduled alarm's PendingIntent and sends it, as AlarmManager would at the
        // trigger time.
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        alarm.send();
        // The broadcast is handled on the main looper, so idle() must run before the started
        // activity can be read.
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReminderNotification.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is used to build the screen
        // for real.
        return Robolectric.buildActivity(ReminderNotification.class, started).setup().get();
    }

    static Notification posted(String slno) {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(slno));
    }

    static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static Vibrator vibrator() {
        return (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Runs the screen's private play-timer task through reflection, because setup pushes the
     * timer's own run 600 minutes out; renaming the field in ReminderNotification breaks this
     * helper.
     */
    static void runPlayTimer(ReminderNotification screen) throws Exception {
        Field task = ReminderNotification.class.getDeclaredField("mTimerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(screen)).run();
        idle();
    }

    @Test
    public void alarmOpensTheRingingScreenAndItsNotification() throws Exception {
        ReminderNotification screen = ring();
        assertEquals(Arrays.asList("Take pill's", "Blue one",
                new SimpleDateFormat("E MMM d, yyyy", Locale.ENGLISH).format(when),
                new SimpleDateFormat("h:mm aa", Locale.ENGLISH).format(when), "Snooze", "Dismiss"),
                texts(screen.findViewById(android.R.id.content)));
        // Setup registered media info for the default alarm sound, so the player can prepare and
        // play it.
        assertTrue(screen.player.isPlaying());
        assertEquals(DataSource.toDataSource(context(), ALARM_SOUND), shadowOf(screen.player).getDataSource());
        assertTrue(shadowOf(vibrator()).isVibrating());

        Notification notification = posted(slno);
        assertEquals("Reminder", shadowOf(notification).getContentTitle());
        // Opening the notification's content intent builds the same ringing screen for the row
        // again.
        ReminderNotification again = Robolectric.buildActivity(ReminderNotification.class, opens(notification)).setup().get();
        assertEquals("Take pill's", texts(again.findViewById(android.R.id.content)).get(0));
    }

    @Test
    public void ringtoneAndVibrationFollowTheSettings() throws Exception {
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), chosen), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The ringtone URI and the vibration switch are read from the default shared preferences
        // when the screen is created.
        settings().putString("ringtone_preference", chosen.toString()).putBoolean("vibrate_pref", false).commit();
        ReminderNotification screen = ring();
        assertEquals(DataSource.toDataSource(context(), chosen), shadowOf(screen.player).getDataSource());
        assertFalse(shadowOf(vibrator()).isVibrating());

        // An empty ringtone setting means silence: no MediaPlayer is created at all.
        settings().putString("ringtone_preference", "").commit();
        screen = Robolectric.buildActivity(ReminderNotification.class, screen.getIntent()).setup().get();
        assertNull(screen.player);

        // A chosen sound that was deleted since: the alarm still shows and vibrates, without sound.
        settings().putString("ringtone_preference", "content://media/internal/audio/media/13").putBoolean("vibrate_pref", true).commit();
        screen = Robolectric.buildActivity(ReminderNotification.class, screen.getIntent()).setup().get();
        assertNull(screen.player);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals("Take pill's", texts(screen.findViewById(android.R.id.content)).get(0));
    }

    @Test
    public void snoozeSetsTheAlarmOneSnoozeLengthOn() throws Exception {
        ReminderNotification screen = ring();
        tap(screen.findViewById(android.R.id.content), "Snooze");
        // The snooze length here is 5 minutes, counted from the due time, so the alarm, the stored
        // snooze time and the toast all use when + 5 minutes.
        long snoozed = when + 5 * MINUTE;
        assertEquals(Long.valueOf(snoozed), alarmTime(slno));
        assertEquals(String.valueOf(snoozed), column(slno, "remindersnoozedatetime"));
        assertEquals("Snoozing for 5 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Notification notification = posted(slno);
        assertEquals("Snoozed Reminder", shadowOf(notification).getContentTitle());
        assertEquals(NotificationActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals("Take pill's", opens(notification).getStringExtra("reminderTitle"));
    }

    @Test
    public void unansweredAlarmSnoozesByItselfUntilTheSnoozeTimesSetting() throws Exception {
        // Allows a single automatic snooze, so the second unanswered ring ends the reminder.
        settings().putString("reminder_snooze_times_pref", "1").commit();
        // A rotated screen is made anew: the old one's play timer must not snooze as well.
        ActivityController<ReminderNotification> rotated = Robolectric.buildActivity(ReminderNotification.class,
                new Intent(context(), ReminderNotification.class).putExtra("reminderid", slno)).setup();
        Field timer = ReminderNotification.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        Timer old = (Timer) timer.get(rotated.get());
        rotated.recreate();
        // Timer.schedule throws IllegalStateException once a timer is cancelled, so the throw
        // proves that recreate() cancelled the old screen's timer.
        assertThrows(IllegalStateException.class, () -> old.schedule(new TimerTask() { public void run() {} }, 1));

        runPlayTimer(ring());
        // With no answer, the snooze counts from the end of the 600-minute play time: when + 600
        // min + 5 min.
        long snoozed = when + 600 * MINUTE + 5 * MINUTE;
        assertEquals("1", column(slno, "remindersnoozecount"));
        assertEquals(Long.valueOf(snoozed), alarmTime(slno));
        assertEquals("Snoozing for 5 minutes", ShadowToast.getTextOfLatestToast());

        // The snooze count now equals the setting of 1, so this unanswered ring disables and
        // completes the reminder and leaves no alarm.
        runPlayTimer(ring());
        assertEquals("DISABLE", column(slno, "reminderstatus"));
        assertEquals("YES", column(slno, "remindercompletestatus"));
        assertNull(alarmTime(slno));
    }

    @Test
    public void dismissOrBackDisablesTheReminder() throws Exception {
        ReminderNotification screen = ring();
        tap(screen.findViewById(android.R.id.content), "Dismiss");
        assertTrue(screen.isFinishing());
        assertEquals("DISABLE", column(slno, "reminderstatus"));
        assertEquals("YES", column(slno, "remindercompletestatus"));
        assertNull(alarmTime(slno));
        // Dismiss also removes the notification posted under the row's id.
        assertNull(posted(slno));

        // Re-arms the disabled row so that the back-key path can ring.
        Robolectric.buildActivity(MainActivity.class).setup().get().enableReminder(slno);
        screen = ring();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("DISABLE", column(slno, "reminderstatus"));
        assertNull(alarmTime(slno));
        // Unlike Dismiss, Back leaves a Missed Reminder notification, which opens
        // NotificationActivity.
        assertEquals("Missed Reminder", shadowOf(posted(slno)).getContentTitle());
        assertEquals(NotificationActivity.class.getName(), opens(posted(slno)).getComponent().getClassName());
    }
}
