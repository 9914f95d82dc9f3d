/*
 * Runs as the full-screen alarm for one reminder whose slno arrives as the string extra
 * "reminderid". onCreate reads that row, shows its title, description and snooze date-time, reads
 * user preferences, starts a looping sound and vibration, posts the ongoing notification and arms
 * a one-shot timer. The timer fires after the play time and snoozes automatically. The snooze
 * button snoozes manually, and dismiss or back disables the reminder. Snoozing re-arms a
 * ReminderReceiver broadcast under the same request code, records the new time in REMINDER_DETAILS
 * and ends the screen. onDestroy then stops the sound and the timer, which start() created.
 */
package com.tornelia.classicreminder;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReminderNotification extends AppCompatActivity {

    private static final String PREF_NAME = "Reminder Preference";
    private static final String WRITE_EXTERNAL_STORAGE = "Manifest.permission.WRITE_EXTERNAL_STORAGE";
    SqlHandler sqlHandler;
    NotificationManager notificationManager;
    String TAG = "Reminder";
    String reminderidString;
    String reminderTitle;
    Intent notificationIntent;
    Notification notification;
    Long notificationDateTime;
    /**
     * 0 for the ringing alarm, 1 for a snoozed reminder, 2 for a missed one; see sendNotification.
     */
    int notificationOrder;
    /**
     * Read from remindersnoozedatetime; it is both the displayed time and the base that each
     * snooze adds its length to.
     */
    Long editreminderdate;
    int snoozecount;
    int preferenceSnoozeTimes;
    int reminderid;
    String reminderStatus;
    /**
     * 1 when the play timer ran out, 0 when the user pressed snooze.
     */
    int automaticsnoozecount;
    String remindercurrentstatus;
    String dateString;
    String timeString;
    String ringtonestringuri;
    /**
     * Snooze length in milliseconds; snoozeTime keeps the same preference in minutes for the
     * toast.
     */
    private long mSnoozeTime;
    private long mPlayTime;
    private boolean mVibrate;
    private Ringtone mRingtone;
    private Vibrator mVibrator;
    private Timer mTimer = null;
    private PlayTimerTask mTimerTask;
    private TextView mReminderTitle;
    private TextView mReminderDate;
    private TextView mReminderTime;
    private TextView mReminderDescription;
    private Uri reminderDefaultUri;
    private Uri reminderSoundUri;
    private long snoozeTime;
    String reminderDescription;
    private String mreminderRintoneUri;
    /**
     * Starts at once, vibrates 500 ms and pauses 500 ms; start() repeats it from index 0 until
     * cancelled.
     */
    private final long[] mVibratePattern = {0, 500, 500};
    MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lets the alarm light the screen, appear over the lock screen and keep the screen on
        // while it rings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        setContentView(R.layout.notification);

        // Find the UI object so that it can be updated.
        mReminderTitle = (TextView) findViewById(R.id.reminder_title_text);
        mReminderDescription = (TextView) findViewById(R.id.reminder_description_text);
        mReminderDate = (TextView) findViewById(R.id.reminder_date_text);
        mReminderTime = (TextView) findViewById(R.id.reminder_time_text);

        Log.i(TAG, getIntent().getStringExtra("reminderid") + "reminder id from notification");
        reminderidString = getIntent().getStringExtra("reminderid");
        // Throws NumberFormatException unless the extra is a decimal integer; the parsed value is
        // also the notification id and PendingIntent request code.
        reminderid = Integer.parseInt(reminderidString);

        Log.i(TAG, "Inside notification activity");

        //Get reminder details from the matching reminder id

        sqlHandler = new SqlHandler(this);
        // The id is an int, so only digits go into the query.
        String query = "SELECT * FROM  REMINDER_DETAILS WHERE slno=" + reminderid;
        Cursor c1 = sqlHandler.selectQuery(query);

        if (c1 != null && c1.getCount() != 0) {

            if (c1.moveToFirst()) {
                // The date and time shown come from the snooze column, not from reminderdatetime.
                editreminderdate = c1.getLong(c1.getColumnIndex("remindersnoozedatetime"));
                notificationDateTime = c1.getLong(c1.getColumnIndex("reminderdatetime"));
                reminderStatus = c1.getString(c1.getColumnIndex("remindercompletestatus"));
                System.out.println("Edit reminder date and time" + editreminderdate);

                dateString = new SimpleDateFormat("E MMM d, yyyy", Locale.ENGLISH).
                        format(new Date(editreminderdate));

                timeString = new SimpleDateFormat("h:mm aa", Locale.ENGLISH).
                        format(new Date(editreminderdate));

                reminderTitle = c1.getString(c1.getColumnIndex("title"));
                reminderDescription = c1.getString(c1.getColumnIndex("description"));
                mReminderDate.setText(dateString);
                mReminderTime.setText(timeString);

                // Scales the title to 1.2 and back every 310 ms until the activity goes away,
                // giving a pulsing effect.
                ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(mReminderTitle,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                scaleDown.setDuration(310);

                scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
                scaleDown.setRepeatMode(ObjectAnimator.REVERSE);

                scaleDown.start();
            }
        }
        c1.close();

        // The code below needs the row to have been found, because reminderTitle and
        // reminderDescription are only set there. Each singlequote word becomes an apostrophe.
        if (reminderTitle.contains("singlequote") && reminderDescription.contains("singlequote")) {
            reminderTitle = reminderTitle.replace("singlequote", "'");
            reminderDescription = reminderDescription.replace("singlequote", "'");
        } else if (reminderTitle.contains("singlequote")) {
            reminderTitle = reminderTitle.replace("singlequote", "'");
        } else if (reminderDescription.contains("singlequote")) {
            reminderDescription = reminderDescription.replace("singlequote", "'");
        }

        mReminderTitle.setText(reminderTitle);

        mReminderDescription.setText(reminderDescription);
        // Read the user prefs
        readPreferences();

        mRingtone = RingtoneManager.getRingtone(getApplicationContext(), reminderSoundUri);

        ringtonestringuri = reminderSoundUri.toString();

        System.out.print("Ringtoneuri is" + reminderSoundUri);
        System.out.print("StringRingtoneuri is" + ringtonestringuri);

        // An empty preference value means a silent ringtone, so no player is created. A sound that
        // can no longer be opened gives no player either, and the alarm rings without it. start()
        // and stop() use the player only when there is one.
        if (!ringtonestringuri.isEmpty()) {
            System.out.print("Ringtone is " + reminderSoundUri);
            player = MediaPlayer.create(this, reminderSoundUri);
            if (player != null) {
                player.setLooping(true);
            }
        } else {
            System.out.print("Ringtone is silent");
        }

        if (mVibrate) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Type 0 posts the plain "Reminder" notification, whose tap reopens this screen.
        notificationOrder = 0;
        sendNotification(notificationOrder);
        start();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    //General notification
    public void sendNotification(int notificationType) {
        // Types 1 and 2 open NotificationActivity with the reminder details under the key
        // "reminderId", while the default case reopens this activity under "reminderid". Each case
        // builds the same notification except for the content title.
        if (notificationType == 1) {
            notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);
            notificationIntent.putExtra("reminderId", reminderidString);
            notificationIntent.putExtra("reminderTitle", reminderTitle);
            notificationIntent.putExtra("reminderDescription", reminderDescription);
            notificationIntent.putExtra("reminderDateTime", notificationDateTime);
            // FLAG_UPDATE_CURRENT swaps the extras into any existing matching PendingIntent for
            // this request code instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, reminderid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            notification = builder.setSmallIcon(R.mipmap.ic_notification)
                    .setAutoCancel(false)
                    .setContentTitle("Snoozed Reminder")
                    .setContentText(reminderTitle)
                    .setContentIntent(pendingIntent)
                    .build();

        } else if (notificationType == 2) {
            notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);
            notificationIntent.putExtra("reminderId", reminderidString);
            notificationIntent.putExtra("reminderTitle", reminderTitle);
            notificationIntent.putExtra("reminderDescription", reminderDescription);
            notificationIntent.putExtra("reminderDateTime", notificationDateTime);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, reminderid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            notification = builder.setSmallIcon(R.mipmap.ic_notification)
                    .setAutoCancel(false)
                    .setContentTitle("Missed Reminder")
                    .setContentText(reminderTitle)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notificationIntent = new Intent(getApplicationContext(), ReminderNotification.class);
            notificationIntent.putExtra("reminderid", reminderidString);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, reminderid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            notification = builder.setSmallIcon(R.mipmap.ic_notification)
                    .setAutoCancel(false)
                    .setContentTitle("Reminder")
                    .setContentText(reminderTitle)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        // Using reminderid as the id means a later post for the same reminder replaces this one.
        notificationManager.notify(reminderid, notification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "ReminderNotification.onDestroy()");
        // Stops sound, vibration and the play timer however the activity ends, so that an old
        // screen, as after a rotation, snoozes nothing.
        stop();
        // mTimer is created in start(), which onCreate always calls, so it exists here.
        mTimer.cancel();
    }

    private void readPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        reminderDefaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        String defaulturistring = reminderDefaultUri.toString();

        // Falls back to the default alarm sound when no ringtone preference is stored.
        reminderSoundUri = Uri.parse(prefs.getString("ringtone_preference", defaulturistring));

        mVibrate = prefs.getBoolean("vibrate_pref", true);
        // Read the maximum play time and convert from minutes to milli-seconds
        mPlayTime = ((long) Integer.parseInt(prefs.getString("reminder_play_time_pref", "1"))
                * 60 * 1000);
        Log.i(TAG, "Play time is" + mPlayTime);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void snoozeAfter(int automaticsnoozecount) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The snooze length is read twice: here in milliseconds for the alarm time, and below in
        // whole minutes for the toast text.
        mSnoozeTime = ((long) Integer.parseInt(prefs.getString("reminder_snooze_length_pref", "5"))
                * 60 * 1000);
        snoozeTime = Integer.parseInt(prefs.getString("reminder_snooze_length_pref", "5"));
        // The number of automatic snoozes allowed before the reminder is disabled.
        preferenceSnoozeTimes = Integer.parseInt(prefs.getString("reminder_snooze_times_pref", "3"));
        System.out.println("Snooze Time from preference xml" + snoozeTime);
        final int currentapiVersion = Build.VERSION.SDK_INT;
        Log.i(TAG, "snooze Times" + preferenceSnoozeTimes);
        sqlHandler = new SqlHandler(this);
        //Get current complete status and snooze count
        String query = "SELECT remindercompletestatus,remindersnoozecount FROM  REMINDER_DETAILS WHERE slno=" + reminderid;
        // Reads the snooze count fresh from the database, because each automatic snooze ends this
        // activity and the next alarm starts a new one.
        Cursor c1 = sqlHandler.selectQuery(query);

        if (c1 != null && c1.getCount() != 0) {

            if (c1.moveToFirst()) {

                remindercurrentstatus = c1.getString(c1.getColumnIndex("remindercompletestatus"));
                snoozecount = c1.getInt(c1.getColumnIndex("remindersnoozecount"));
            }
        }
        c1.close();
        System.out.println("Inside snooze function");
        // This intent and request code must match the ones used in onDismissClick, so that
        // cancelling there finds the alarm set here.
        Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
        String slno = String.valueOf(reminderid);
        intent.putExtra("reminderid", slno);
        Log.i(TAG, "Set reminder id" + slno);

        if (automaticsnoozecount == 1) {
            Log.i(TAG, "Inside automatic snooze condition");
            // Counts from the shown time, not from now, and adds the play time the alarm rang
            // first. E.g. play time 60000 ms and snooze 300000 ms give shown time + 360000.
            Long editremindersnoozedatetime = (editreminderdate + mPlayTime) + mSnoozeTime;
            if (snoozecount < preferenceSnoozeTimes) {
                //Increment the snooze count while snoozed fewer than the preferred number of times.
                PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // From KITKAT, set() may deliver late, so setExact keeps the snooze on time.
                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, editremindersnoozedatetime, sender);
                } else {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, editremindersnoozedatetime, sender);
                }
                // The count is only raised here, so manual snoozes never use up the limit. With
                // the default "3", counts 0, 1 and 2 snooze again, and a stored 3 disables the
                // reminder.
                snoozecount = snoozecount + 1;
                Log.i(TAG, "Snooze count" + snoozecount);
                // Update database with updated time
                String updatequery = "UPDATE REMINDER_DETAILS SET remindersnoozedatetime='" + editremindersnoozedatetime + "',remindersnoozecount='" + snoozecount +
                        "' WHERE slno=" + reminderid;
                sqlHandler.executeQuery(updatequery);

                // snoozeAfter can run on the Timer's background thread, so the toast is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReminderNotification.this.getBaseContext(), "Snoozing for "
                                + snoozeTime + " minutes", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Limit reached: same effect as dismiss, and the return skips posting a snoozed
                // notification.
                String remindercompletestatus = "YES";
                String reminderstatus = "DISABLE";
                String updatequery = "UPDATE REMINDER_DETAILS SET reminderstatus='" + reminderstatus + "',remindercompletestatus='" + remindercompletestatus +
                        "' WHERE slno=" + reminderid;
                System.out.println("Update query from reminder cancel function" + updatequery);
                sqlHandler.executeQuery(updatequery);

                intent = new Intent(getBaseContext(), ReminderReceiver.class);
                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this request code
                // before AlarmManager.cancel is called; the extras differ, but AlarmManager
                // matches on component and request code.
                PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(sender);

                mTimerTask.cancel();
                mTimer.cancel();
                // No alarm follows, so the ringing notification is removed and none is posted.
                notificationManager.cancel(reminderid);
                finish();
                return;
            }
        } else {
            // Set the remindersnoozedatetime one snooze length after the reminder time
            Long editremindersnoozedatetime = editreminderdate + mSnoozeTime;
            PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, editremindersnoozedatetime, sender);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, editremindersnoozedatetime, sender);
            }
            //Update database with updated time
            String updatequery = "UPDATE REMINDER_DETAILS SET remindersnoozedatetime='" + editremindersnoozedatetime +
                    "' WHERE slno=" + reminderid;
            sqlHandler.executeQuery(updatequery);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ReminderNotification.this.getBaseContext(), "Snoozing for "
                            + snoozeTime + " minutes", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Clears the ringing notification, then posts the "Snoozed Reminder" one under the same
        // id.
        notificationManager.cancel(reminderid);
        notificationOrder = 1;
        sendNotification(notificationOrder);
        // Ending the activity runs onDestroy, which stops the sound, vibration and timer.
        finish();
    }

    public void start() {
        // Create a new TimerTask and schedule it to run after mPlayTime milliseconds
        mTimerTask = new PlayTimerTask();
        // A new Timer on each call; schedule with one delay runs the task once, on the Timer's own
        // thread.
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, mPlayTime);
        if (player != null) {
            player.start();
        }

        if (mVibrate) {
            // Index 0 repeats the whole pattern; mVibrator is only set when mVibrate is true,
            // which this check matches.
            mVibrator.vibrate(mVibratePattern, 0); // repeat until cancelled
        }
    }

    private void stop() {
        // player is null when the ringtone is silent or could not be opened.
        if (player != null) {

            player.stop();
            player.release();
        }
        if (mVibrate) {
            mVibrator.cancel();
        }
    }

    public void onDismissClick(View view) {


        Log.i(TAG, "Inside ondismiss");
        //Disable reminder after dismiss
        String remindercompletestatus = "YES";
        String reminderstatus = "DISABLE";
        // Marks the row complete and disabled, so the list switch shows off once it is reloaded.
        String updatequery = "UPDATE REMINDER_DETAILS SET reminderstatus='" + reminderstatus + "',remindercompletestatus='" + remindercompletestatus +
                "' WHERE slno=" + reminderid;
        System.out.print("Update query from reminder cancel function" + updatequery);
        sqlHandler.executeQuery(updatequery);

        Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);

        // Cancelling the timer keeps the automatic snooze from firing after dismiss.
        mTimerTask.cancel();
        mTimer.cancel();
        notificationManager.cancel(reminderid);
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onSnoozeClick(View view) {
        // 0 selects the manual branch, which re-arms the alarm without raising the snooze count.
        automaticsnoozecount = 0;
        snoozeAfter(automaticsnoozecount);
        // The timer is cancelled after snoozeAfter returns so that the automatic snooze does not
        // also run.
        mTimerTask.cancel();
        mTimer.cancel();
        finish();
    }

    //Back press dismisses the reminder and posts a missed reminder notification
    @Override
    public void onBackPressed() {
        // Runs dismiss after the default back handling, then posts type 2, which replaces nothing
        // because dismiss already cancelled the notification with this id, so the "Missed
        // Reminder" stays visible.
        super.onBackPressed();
        //Same function as dismiss button
        onDismissClick(null);

        notificationOrder = 2;
        sendNotification(notificationOrder);

    }

    /**
     * Fires once after mPlayTime if neither button was pressed.
     */
    private class PlayTimerTask extends TimerTask {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            // 1 selects the automatic branch, which counts toward the snooze limit.
            automaticsnoozecount = 1;
            snoozeAfter(automaticsnoozecount);
            finish();
        }
    }
}
