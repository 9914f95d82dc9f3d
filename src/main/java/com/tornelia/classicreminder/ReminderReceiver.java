/*
 * Turns an alarm broadcast into an on-screen reminder by launching the ReminderNotification
 * activity and passing on the incoming reminderid extra unchanged.
 */
package com.tornelia.classicreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*  ReminderReceiver class starts ReminderNotification for the received reminder
* */
public class ReminderReceiver extends BroadcastReceiver {

    private final String TAG = "Reminder";
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1= new Intent(context, ReminderNotification.class);
        intent1.putExtra("reminderid", intent.getStringExtra("reminderid"));
        // NEW_TASK is required to start an activity from a receiver's context, and SINGLE_TOP
        // reuses an instance already on top.
        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
    }
}
