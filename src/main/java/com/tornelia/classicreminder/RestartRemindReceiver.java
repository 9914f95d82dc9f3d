/*
 * Walks every row of REMINDER_DETAILS in reminderdatetime order. It re-arms a wake-up alarm for
 * each row whose status is ENABLE and whose snooze time has not yet passed, and cancels any alarm
 * under the row's id for every other row. Each alarm is a broadcast to ReminderReceiver that
 * carries the row id as a string. The row id is also the PendingIntent request code, so re-arming
 * replaces a row's alarm and cancelling reaches that same alarm.
 */
package com.tornelia.classicreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*Reschedules enabled upcoming reminders from the database and cancels the alarms of the others
* */
public class RestartRemindReceiver extends BroadcastReceiver {

    String TAG="Reminder";
    int currentapiVersion = Build.VERSION.SDK_INT;
    private static final String PREF_NAME = "Reminder Preference";
    @RequiresApi ( api = Build.VERSION_CODES.KITKAT )
    @Override
    public void onReceive(Context context, Intent intent) {
        Date currentDateTime = null;
        Date curDate = new Date ();
        // The pattern has no seconds, so formatting and parsing back truncates now to the minute;
        // for example, 10:15:42 becomes 10:15:00.
        SimpleDateFormat currentdatetimeformat = new SimpleDateFormat ( "E MMM d, yyyy h:mm aa" );
        String DateToStr = currentdatetimeformat.format ( curDate );
        try {
            currentDateTime = currentdatetimeformat.parse(DateToStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SQLiteDatabase db=context.openOrCreateDatabase(SqlHandler.DATABASE_NAME, Context.MODE_PRIVATE,null);
        Cursor cur = db.rawQuery("SELECT * FROM REMINDER_DETAILS ORDER BY reminderdatetime", null);
        if (cur.moveToFirst()) {
            do {
                String reminderidstring = cur.getString(cur.getColumnIndex("slno"));
                int reminderid = Integer.parseInt(reminderidstring);
                // The alarm time comes from the snooze column, not reminderdatetime, and is
                // compared with Date.getTime, so it is read as epoch milliseconds.
                String reminderdatetime = cur.getString(cur.getColumnIndex("remindersnoozedatetime"));
                String remindercurrentstatus=cur.getString ( cur.getColumnIndex ("reminderstatus" ) );
                Long reminderdatetimelong = Long.parseLong(reminderdatetime);
                Long currentdatetime = currentDateTime.getTime();
                String reminderDefaultStatus = "ENABLE";
                // The result is 0 only for an exact, case-sensitive match with ENABLE.
                int status = remindercurrentstatus.compareTo ( reminderDefaultStatus);
                // A result of 0 or less means the truncated now is at or before the alarm time, so
                // a reminder due at 10:15:00 still qualifies at 10:15:42.
                int retval = currentdatetime.compareTo(reminderdatetimelong);
                if (retval <= 0 && status==0) {
                    Intent myIntent = new Intent ( context, ReminderReceiver.class );

                    myIntent.putExtra ( "reminderid", reminderidstring );
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                    // the same request code instead of keeping the old ones.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast ( context, reminderid,
                            myIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                    AlarmManager manager = (AlarmManager) context.getSystemService ( Context.ALARM_SERVICE );
                    Log.i ( "time", reminderdatetime );
                    // setExact only exists from KitKat, so older releases fall back to set.
                    if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
                        manager.setExact(AlarmManager.RTC_WAKEUP, reminderdatetimelong,
                                pendingIntent);
                    } else {
                        manager.set(AlarmManager.RTC_WAKEUP, reminderdatetimelong, pendingIntent);
                    }
                }else{
                    Intent myIntent = new Intent(context, ReminderReceiver.class);
                    // Intent matching ignores extras, so this intent without reminderid still
                    // identifies the alarm that was set under the same request code.
                    PendingIntent sender = PendingIntent.getBroadcast(context, reminderid, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(sender);
                }
            } while (cur.moveToNext());
        }
        cur.close();
        db.close();


    }
}
