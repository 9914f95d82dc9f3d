/*
 * Shows the next few upcoming reminders from the REMINDER_DETAILS SQLite table and sends the user
 * on to create, edit or delete them. onCreate wires up the list, the add button and the context
 * menu, then calls showlist to rebuild the shared reminderListAdapter from the database. showlist
 * runs again from onResume and after a RESULT_OK return from EditReminder; it empties the adapter
 * first, so repeated calls never duplicate rows. Edit and delete both work from the row's slno,
 * which is also the request code of that reminder's alarm PendingIntent, so deleting, enabling and
 * disabling keep the table and AlarmManager in step.
 */
package com.tornelia.classicreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    ListView lvReminderList;
    /**
     * A new SqlHandler is assigned here in showlist, enableReminder and disableReminder. The
     * context-menu delete reuses whatever instance was set last, and showlist always sets one from
     * onCreate.
     */
    SqlHandler sqlHandler;
    String TAG = "Reminder";
    /**
     * Request code sent with every EditReminder launch; onActivityResult only refreshes the list
     * when this code comes back with RESULT_OK.
     */
    private final int EDIT_REMINDER_ACTIVITY = 1;
    /**
     * Menu item ids for the list's context menu; onContextItemSelected tells Edit from Delete by
     * comparing getItemId against these values.
     */
    private final int CONTEXT_MENU_EDIT = 0;
    private final int CONTEXT_MENU_DELETE = 1;
    TextView noReminderViewOne,noReminderViewTwo;
    /**
     * A single adapter serves the whole life of the activity; showlist empties and refills it
     * instead of creating a new one.
     */
    ReminderListAdapter reminderListAdapter = new ReminderListAdapter(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lvReminderList = (ListView) findViewById(R.id.reminder_list);
        noReminderViewOne = (TextView) findViewById(R.id.no_reminder_display_one);
        noReminderViewTwo = (TextView) findViewById(R.id.no_reminder_display_two);

        // The return value is ignored, so onCreate carries on building the list whether or not
        // access is already granted.
        isStoragePermissionGranted();

        //Floating button to add reminder
        FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Launched with no reminderEditId extra, unlike the row-click and context-menu
                // Edit paths, which pass the row's slno.
                Intent intent = new Intent(getBaseContext(), EditReminder.class);
                startActivityForResult(intent, EDIT_REMINDER_ACTIVITY);
            }
        });

        //initiating main list view with adapter
        lvReminderList.setAdapter(reminderListAdapter);


        //Passing context menu to the listview items
        registerForContextMenu(lvReminderList);

        //Setting onclick listener for list item
        lvReminderList.setOnItemClickListener(mListOnItemClickListener);

        //Showing list from sqlite db
        showlist();

    }


    //Getting permission from user for read and write permission
    public boolean isStoragePermissionGranted() {
        // From API 23 the permission must be checked at run time. When it is missing, the request
        // is fired and false is returned at once, because the user's answer only arrives later in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                // Request code 1 is never compared in onRequestPermissionsResult, which handles
                // every result the same way.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else //permission is automatically granted on sdk<23 upon installation
        {
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }


    //Called with the result of the permission request; explains and asks again if denied
    @Override
    public void onRequestPermissionsResult(int requestCode,   String[] permissions, int[] grantResults)
    {
        // The builder is created up front so that either denial branch can fill it and the single
        // create and show at the end displays it. The OK listeners capture it as an effectively
        // final local.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays and counts as cancelled.
        if(grantResults.length == 0)
        {
            return;
        }
        // Only the first entry is read, which matches the single permission that
        // isStoragePermissionGranted requests.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
            System.out.print("Permission "+permissions[0]+ "was "+grantResults[0]);
        }
        else if(grantResults[0] == PackageManager.PERMISSION_DENIED)
        {
            // shouldShowRequestPermissionRationale is true after a plain denial, so OK simply asks
            // again. It is false once the user has chosen not to be asked again; a new request
            // would then come back denied without a prompt, so that branch sends the user to
            // system settings instead.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                alertDialogBuilder.setTitle("Permission denied!");
                alertDialogBuilder.setMessage("This app requires permission to read your personalized mp3 tracks to set as ringtone. Please grant the permission");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialogBuilder.setCancelable(true);
                        // Asking again leads back into this callback with a fresh result, so the
                        // dialog repeats until the user grants the permission or blocks further
                        // prompts.
                        isStoragePermissionGranted();
                    }
                });
            }
            else
            {
                alertDialogBuilder.setTitle("Permission denied!");
                alertDialogBuilder.setMessage("This app requires permission to read your personalized mp3 tracks to set as ringtone. Please grant the permission from the app's permission settings on next screen");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialogBuilder.setCancelable(true);
                        //Going to the app settings
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            // Reached only on denial; a grant shows no dialog.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }




    //function which is called after return from another activity
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data)
    {
        // check if the request code is same as what is passed  here it is 1
        if (requestcode == EDIT_REMINDER_ACTIVITY && resultcode == Activity.RESULT_OK)
        {
            // The adapter was already attached in onCreate, so setting it again only makes the
            // ListView re-read it before showlist refills it. onResume runs after this callback
            // and calls showlist once more.
            lvReminderList.setAdapter(reminderListAdapter);
            showlist();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes on every return to the foreground, so reminders whose time has passed drop off
        // the list even without an edit. This also runs right after onCreate, so the list is first
        // built twice.
        showlist();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "Reminder.onDestroy()");
    }


    //Listview on itemclick listener
    private AdapterView.OnItemClickListener mListOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            //Get Item from ListView
            ReminderListItems reminderitemDetails = (ReminderListItems) parent.getItemAtPosition(position);
            //Getting next reminder slno
            String slno = reminderitemDetails.getNextReminderSlno();
            System.out.println("Click item id" + slno);
            // Uses the same request code as the add button, so saving from either path triggers
            // the refresh in onActivityResult.
            Intent intent = new Intent(getBaseContext(), EditReminder.class);
            intent.putExtra("reminderEditId", slno); //passing reminder id to edit page.
            startActivityForResult(intent, EDIT_REMINDER_ACTIVITY);
        }
    };






    /**
     * Rebuilds the upcoming-reminder list. Every row is read in reminderdatetime order, rows whose
     * remindersnoozedatetime is at or after the current minute are counted, and only the first
     * five of these are added. Example: rows due at 9:00, 10:00 and 11:00 with the clock at
     * 10:00:40; the clock is cut to 10:00:00, so the 9:00 row is skipped and the 10:00 and 11:00
     * rows are shown.
     */
    private void showlist()
    {
        int reminderlistcounter = 0;
        // Clearing first is what keeps the repeated calls from onCreate, onResume and
        // onActivityResult from stacking duplicate rows.
        reminderListAdapter.removeList();
        sqlHandler = new SqlHandler(this);
        Cursor c1;
        Date currentDateTime = null;
        Date curDate = new Date();
        // Formatting and re-parsing with a pattern that has no seconds drops the seconds and
        // milliseconds. For example, 10:15:42.300 becomes 10:15:00.000, so a reminder set for the
        // current minute still counts as upcoming for the rest of that minute.
        SimpleDateFormat currentdatetimeformat = new SimpleDateFormat("E MMM d, yyyy h:mm aa", Locale.ENGLISH);
        String DateToStr = currentdatetimeformat.format(curDate);
        try {currentDateTime = currentdatetimeformat.parse(DateToStr);}
        catch (ParseException e) {e.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "Caught an unexpected exception while doing some work");
            FirebaseCrash.report(e);}

        // Rows are ordered by reminderdatetime while the filter below uses remindersnoozedatetime,
        // so a snoozed row keeps its original position in the list.
        String query = "SELECT * FROM REMINDER_DETAILS ORDER BY reminderdatetime";
        System.out.println("Select query" + query);
        c1 = sqlHandler.selectQuery(query);
        if (c1 != null && c1.getCount() != 0)
        {
            if (c1.moveToFirst())
            {
                do
                {
                    // Cleared for every row, so a message left from an earlier empty rebuild goes
                    // away; the check below sets it again if no upcoming row has been found yet.
                    noReminderViewOne.setText("");
                    //Getting reminder date time
                    Long reminderdatetimelong = Long.parseLong(c1.getString(c1.getColumnIndex("remindersnoozedatetime")));
                    System.out.println(currentDateTime.getTime() + "Current date and time");
                    Long currentdatetime = currentDateTime.getTime();

                    // The result is at or below zero when the current minute is not later than the
                    // snooze time, which means the reminder is still due.
                    int retval = currentdatetime.compareTo(reminderdatetimelong);
                    if (retval <= 0)
                    {
                        ReminderListItems reminderListItems = new ReminderListItems();
                        reminderListItems.setNextReminderSlno(c1.getString(c1.getColumnIndex("slno")));
                        reminderListItems.setNextReminderTitle(c1.getString(c1.getColumnIndex("title")));
                        reminderListItems.setNextReminderDescription(c1.getString(c1.getColumnIndex("description")));
                        reminderListItems.setNextReminderDateTime(c1.getLong(c1.getColumnIndex("reminderdatetime")));
                        reminderListItems.setNextReminderStatus(c1.getString(c1.getColumnIndex("reminderstatus")));
                        reminderListItems.setReminderCompleteStatus(c1.getString(c1.getColumnIndex("remindercompletestatus")));
                        reminderlistcounter += 1;
                        // Later matching rows are still counted but not added, which caps the list
                        // at five; the count only matters for the empty check.
                        if (reminderlistcounter <= 5)
                            reminderListAdapter.add(reminderListItems);
                    }
                    // This check runs inside the loop. While the leading rows are all past, the
                    // message is set and then cleared again at the start of the next row, so it
                    // stays only if no row qualifies.
                    if (reminderlistcounter == 0)
                    {
                        noReminderViewOne.setText("No reminders!");
                        noReminderViewTwo.setText("Please click the '+' button to add reminders.");
                        lvReminderList.setEmptyView(noReminderViewOne);
                        lvReminderList.setEmptyView(noReminderViewTwo);
                    }
                }
                while (c1.moveToNext());
            }
        } else
        {
            // Reached when the query returns no cursor or no rows at all.
            noReminderViewOne.setText("No reminders!");
            noReminderViewTwo.setText("Please click the '+' button to add reminders.");
            lvReminderList.setEmptyView(noReminderViewOne);
            lvReminderList.setEmptyView(noReminderViewTwo);
        }

       //Closing cursor c1
        c1.close();
    }

    //on create context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle("Select The Action");
        // The ids given here are the values onContextItemSelected reads back through getItemId.
        menu.add(0, CONTEXT_MENU_EDIT, 0, "Edit");
        menu.add(0, CONTEXT_MENU_DELETE, 0, "Delete");
    }

    //on context item selected
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int index = item.getItemId();
        // info.position is the row's index in the adapter, which follows the display order that
        // showlist built.
        int rowPosition = info.position;

        System.out.println("Index of context menu" + index);
        //Edit option is selecetd
        if(index == CONTEXT_MENU_EDIT)
        {
            // The item comes from the adapter rather than the database, so the slno is the one
            // that was shown when the menu opened.
            ReminderListItems reminderitemDetails = (ReminderListItems) reminderListAdapter.getItem(rowPosition);
            String slno = reminderitemDetails.getNextReminderSlno();
            System.out.println("Click item id from context menu" + slno);
            Intent intent = new Intent(getBaseContext(), EditReminder.class);
            intent.putExtra("reminderEditId", slno);
            startActivityForResult(intent, EDIT_REMINDER_ACTIVITY);
            return true;
        }
        //Delete option is selected
        else if(index == CONTEXT_MENU_DELETE)
        {
            ReminderListItems reminderitemDetails = (ReminderListItems) reminderListAdapter.getItem(rowPosition);
            String slno = reminderitemDetails.getNextReminderSlno();
            System.out.println("Click item id from context menu" + slno);
            // The row is removed first, then the alarm is cancelled, and then showlist rebuilds
            // the list from the changed table.
            String deletequery = "DELETE FROM REMINDER_DETAILS WHERE slno=" + slno;
            sqlHandler.executeQuery(deletequery);
            //Cancelling reminder
            int reminderId = Integer.parseInt(slno);
            Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(),reminderId , intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(sender);
            //showing reminder after deleting the particular reminder
            showlist();
            return false;
        }
        else
        {
            return true;
        }
    }


    //Enabling the reminder function
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enableReminder(String slno)
    {
        // slno doubles as the alarm's request code, so a non-numeric value throws
        // NumberFormatException before anything changes.
        int reminderId = Integer.parseInt(slno);
        Date currentDateTime = null;
        Date curDate = new Date();
        SimpleDateFormat currentdatetimeformat = new SimpleDateFormat("E MMM d, yyyy h:mm aa", Locale.ENGLISH);
        // Cuts the current time down to the minute, the same way showlist does.
        String DateToStr = currentdatetimeformat.format(curDate);
        try {currentDateTime = currentdatetimeformat.parse(DateToStr);}
        catch (ParseException e) {e.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "Caught an unexpected exception while doing some work");
            FirebaseCrash.report(e);}

        sqlHandler = new SqlHandler(this);
        Cursor c1;
        String editquery = "SELECT * FROM REMINDER_DETAILS WHERE slno=" + reminderId;
        c1 = sqlHandler.selectQuery(editquery);
        if (c1 != null && c1.getCount() != 0)
        {
            if (c1.moveToFirst())
            {
                // The snooze time is read here with getLong, while showlist parses the same column
                // from its text.
                Long editreminderdate = c1.getLong(c1.getColumnIndex("remindersnoozedatetime"));
                Long currentdatetime = currentDateTime.getTime();
                System.out.println(currentDateTime.getTime() + "Current date and time");
                System.out.println("Enable Reminder date and time is " + editreminderdate);
                // An alarm is scheduled only when the snooze time is not before the current
                // minute; a past time schedules nothing.
                int retval = currentdatetime.compareTo(editreminderdate);
                if (retval <= 0) {
                    Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
                    intent.putExtra("reminderid", slno);
                    Log.i(TAG, "Set reminder id" + slno);
                    // FLAG_UPDATE_CURRENT keeps one PendingIntent per slno and replaces its
                    // extras, so enabling the same reminder twice moves its alarm rather than
                    // adding a second one.
                    PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    int currentapiVersion = Build.VERSION.SDK_INT; //Getting api version for setExact usage
                    Log.i(TAG, "Api version is" + currentapiVersion);
                    // setExact is used from KitKat on, because there plain set may deliver later
                    // than the given time; older versions use set, which fires at the given time.
                    if (currentapiVersion >= Build.VERSION_CODES.KITKAT)
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, editreminderdate, sender);
                    else
                        mAlarmManager.set(AlarmManager.RTC_WAKEUP, editreminderdate, sender);
                }
            }
        }
        //Closing cursor c1
        c1.close();
        // These updates run whether or not an alarm was scheduled, so the row is always marked
        // enabled and not completed.
        String remindercompletestatus = "NO";
        String reminderstatus = "ENABLE";
        String updatequery = "UPDATE REMINDER_DETAILS SET reminderstatus='"+reminderstatus+"',remindercompletestatus='"+remindercompletestatus+"' WHERE slno="+reminderId ;
        System.out.print("Update query from reminder cancel function"+updatequery);
        sqlHandler.executeQuery(updatequery);
    }



    //cancelling the reminder function
    public void disableReminder(String slno)
    {
        // The reverse of enableReminder: the row is marked DISABLE and complete before the alarm
        // is cancelled. The same receiver and request code are used so that the cancel matches.
        sqlHandler = new SqlHandler(this);
        //Updating the table after cancelled
        int reminderId = Integer.parseInt(slno);
        String remindercompletestatus = "YES";
        String reminderstatus = "DISABLE";
        String updatequery = "UPDATE REMINDER_DETAILS SET reminderstatus='"+reminderstatus+"',remindercompletestatus='"+remindercompletestatus+"' WHERE slno="+reminderId ;
        System.out.print("Update query from reminder cancel function"+updatequery);
        sqlHandler.executeQuery(updatequery);

        //Cancelling reminder
        Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(),reminderId , intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    //inflate option menu or action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The items in option_menu are handled by id in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Called when option item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        // Each menu id opens its screen without a request code, so coming back only refreshes the
        // list through onResume; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.settings_menu:
                intent = new Intent(getBaseContext(), Preferences.class);
                startActivity(intent);
                return true;
            case R.id.all_reminder_menu:
                intent = new Intent(getBaseContext(), AllReminders.class);
                startActivity(intent);
                return true;
            case R.id.about_menu:
                intent = new Intent(getBaseContext(), About.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
