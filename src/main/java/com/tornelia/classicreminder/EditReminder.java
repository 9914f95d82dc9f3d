/*
 * Creates or edits one reminder and schedules its alarm. When started with a reminderEditId extra,
 * onCreate loads that REMINDER_DETAILS row and fills the title, description, date and time fields;
 * the date and time fields open pickers that write formatted text back into them. onReminderClick
 * checks the fields and parses the date and time text into epoch milliseconds. It then updates or
 * inserts the row and, if that time is not before the current minute, sets a ReminderReceiver
 * alarm whose request code is the reminder's slno, then finishes with RESULT_OK. Apostrophes are
 * stored as the word singlequote and turned back when a reminder is loaded.
 */
package com.tornelia.classicreminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditReminder extends AppCompatActivity {
    String TAG = "Reminder";
    EditText reminderTitle, reminderDescription;
    EditText reminderdatetext;
    EditText remindertimetext;
    /**
     * Reminder time in epoch milliseconds from the last successful parse in onReminderClick; a
     * failed parse leaves the previous value, which is zero before any parse.
     */
    long reminderdatetime;
    SqlHandler sqlHandler;
    String reminderEditId;
    /**
     * Numeric form of reminderEditId, set only in edit mode and used as the request code when
     * cancelling the old alarm.
     */
    int reminderId;
    private AlarmManager mAlarmManager;
    TextView text_ringtone_uri;
    String reminderTitleText, reminderDescriptionText;
    private static final String PREF_NAME = "Reminder Preference";
    /**
     * myCalendar holds the picked date and mcurrentTime the picked time; both start at the current
     * moment, and loading a stored reminder fills only the text fields, so the pickers still open
     * at now.
     */
    final Calendar myCalendar = Calendar.getInstance();
    Calendar mcurrentTime = Calendar.getInstance();
    final Context context = this;
    /**
     * Reset to zero on each save and written to remindersnoozecount, so an edited reminder starts
     * again with a count of zero.
     */
    int remindersnoozecount;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        reminderTitle = (EditText) findViewById(R.id.title);
        reminderDescription = (EditText) findViewById(R.id.description);
        reminderdatetext = (EditText) findViewById(R.id.date_text);
        remindertimetext = (EditText) findViewById(R.id.time_text);
        Log.i(TAG,"Inside Editreminder");


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Only year, month and day change here; the calendar's time of day does not matter
                // because the date label carries no time.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabelDate();
            }

        };
        reminderEditId = getIntent().getStringExtra("reminderEditId");
        System.out.println("Edit reminder id from EditReminder" + reminderEditId);
        // Without the extra the screen creates a new reminder, and no field is filled from the
        // database.
        if (reminderEditId != null) {
                reminderId = Integer.parseInt(reminderEditId);
                sqlHandler = new SqlHandler(this);
                // slno is numeric, so the parsed id goes into the query unquoted.
                String editquery = "SELECT * FROM REMINDER_DETAILS WHERE slno="+reminderId;
                Cursor c1 = sqlHandler.selectQuery(editquery);
                if(c1!=null && c1.getCount()!=0){
                    if (c1.moveToFirst()) {
                        reminderTitleText = c1.getString(c1.getColumnIndex("title"));
                        reminderDescriptionText = c1.getString(c1.getColumnIndex("description"));
                        Long editreminderdate = c1.getLong(c1.getColumnIndex("reminderdatetime"));

                        System.out.println("Edit reminder date and time" + editreminderdate);

                        // The two patterns are the halves of the pattern onReminderClick parses,
                        // joined by a space, so unchanged fields parse back to the same minute;
                        // for hour 15 minute 7 the time half reads 3:07 PM.
                        String dateString = new SimpleDateFormat("E MMM d, yyyy", Locale.ENGLISH).format(new Date(editreminderdate));
                        String timeString = new SimpleDateFormat("h:mm aa", Locale.ENGLISH).format(new Date(editreminderdate));
                        System.out.println("Edit reminder date and time in text mode" + dateString);
                        System.out.println("Edit reminder  time in text mode" + timeString);
                        reminderdatetext.setText(dateString);
                        remindertimetext.setText(timeString);
                        }

                      }
                    c1.close();
                    //using Single Quote in title and description
                        if(reminderTitleText.contains("singlequote") && reminderDescriptionText.contains("singlequote")){
                            Log.i(TAG,"Single Quote in text & desc view");
                            reminderTitleText = reminderTitleText.replace("singlequote","'");
                            reminderDescriptionText = reminderDescriptionText.replace("singlequote","'");
                            }
                        else if(reminderTitleText.contains("singlequote")){
                            Log.i(TAG,"Single Quote in text");
                            reminderTitleText = reminderTitleText.replace("singlequote","'");
                            }
                        else if(reminderDescriptionText.contains("singlequote")){
                            Log.i(TAG,"Single Quote in desc");
                            reminderDescriptionText = reminderDescriptionText.replace("singlequote","'");
                            }

                        reminderTitle.setText(reminderTitleText);
                        reminderDescription.setText(reminderDescriptionText);

                System.out.println("Edit reminder id from updateReminder function" + reminderEditId);
            }

        reminderdatetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Inside datepicker");
                // The dialog opens at myCalendar's date, which is today until a date is picked and
                // the last pick after that.
                new DatePickerDialog(EditReminder.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
        });

        TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mcurrentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mcurrentTime.set(Calendar.MINUTE, minute);
                updateLabelTime();
            }
        };
        remindertimetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog;
                // The final false selects 12-hour display in the picker, matching the h:mm aa
                // label.
                timePickerDialog = new TimePickerDialog(EditReminder.this, t, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE),false);
                timePickerDialog.show();

            }
        });
    }

    /**
     * Writes myCalendar's date as E MMM d, yyyy with English names, the form onReminderClick
     * expects before the time.
     */
    private void updateLabelDate() {
        String myFormat = "E MMM d, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        reminderdatetext.setText(sdf.format(myCalendar.getTime()));
        }

    /**
     * Writes mcurrentTime as h:mm aa, the part of the parse pattern after the date; hour 0 minute
     * 5 gives 12:05 AM.
     */
    private void updateLabelTime() {
        String myFormat = "h:mm aa";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        remindertimetext.setText(sdf.format(mcurrentTime.getTime()));
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onReminderClick(View view) throws ParseException {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        sqlHandler = new SqlHandler(this);
        Log.i(TAG,"Inside onclick");
        String remindertitle = reminderTitle.getText().toString();
        String reminderdescription = reminderDescription.getText().toString();
        String reminderdate = reminderdatetext.getText().toString();
        String remindertime = remindertimetext.getText().toString();
        // Joining with one space rebuilds exactly the combined pattern the formatter below
        // expects, the date text followed by text such as 3:07 PM.
        String str_date = reminderdate+" "+remindertime;

        // Locale.ENGLISH matches the labels' locale, so day names, month names and AM/PM parse
        // back the same way whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("E MMM d, yyyy h:mm aa", Locale.ENGLISH);
        Log.i(TAG,"Date in string"+reminderdate);
        Log.i(TAG,"time in string"+remindertime);
        Log.i(TAG,"Date and time in string"+str_date);
        try {
            Date date = formatter.parse(str_date);
            System.out.println("Reminder date and time is " + date.getTime());
            reminderdatetime = date.getTime();
            } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "Caught an unexpected exception while doing some work");
            FirebaseCrash.report(e);
            }

        String reminderstatus = "ENABLE";
        String remindercompletestatus = "NO";
        // Title, date and time are required and the description is optional; the title set here
        // and the message chosen below feed the dialog shown at the end of the method.
        if (remindertitle.isEmpty() || reminderdate.isEmpty() || remindertime.isEmpty()) {
            alertDialogBuilder.setTitle("Error !");
            }
        // The chain tests the all-empty case first, then each pair, then single fields, so the
        // message names exactly the fields left empty.
        if (remindertitle.isEmpty() && reminderdate.isEmpty() && remindertime.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter title,date and time");
            }
        else if (remindertitle.isEmpty() && reminderdate.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter title and date");
        }else if (remindertitle.isEmpty() && remindertime.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter title and time");
            }else if (reminderdate.isEmpty() && remindertime.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter date and time");
            }else if (remindertitle.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter title");
            }else if (reminderdate.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter date");
            }else if (remindertime.isEmpty()) {
            alertDialogBuilder.setMessage("Please enter time");
            }else{
            //using Single Quote in title and description
            if(remindertitle.contains("'") && reminderdescription.contains("'")){
                Log.i(TAG,"Single Quote");
                remindertitle = remindertitle.replace("'","singlequote");
                reminderdescription = reminderdescription.replace("'","singlequote");
                }
            else if(remindertitle.contains("'")){
                remindertitle = remindertitle.replace("'","singlequote");
                }
            else if(reminderdescription.contains("'")){
                Log.i(TAG,"Single Quote Desc");
                reminderdescription = reminderdescription.replace("'","singlequote");
                }
            remindersnoozecount = 0;
            if (reminderEditId != null) {
                // Cancelling with the reminder's id as request code drops the alarm set by an
                // earlier save before the row changes; a new one is set below if the new time is
                // not past.
                Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
                // The snooze time is reset to the new reminder time, the snooze count to zero, and
                // the status fields to ENABLE and NO, the same values an insert writes.
                String updatequery = "UPDATE REMINDER_DETAILS SET title='"+remindertitle+"',description='"+reminderdescription+
                        "',reminderdatetime='"+reminderdatetime+"',remindersnoozedatetime='"+reminderdatetime+"',remindersnoozecount='"+
                        remindersnoozecount+"',reminderstatus='"+reminderstatus+"',remindercompletestatus='"+
                        remindercompletestatus+"' WHERE slno="+reminderEditId;

                System.out.println("Update query" + updatequery);
                sqlHandler.executeQuery(updatequery);

                        }
            else{
                String sql = "INSERT INTO REMINDER_DETAILS(title,description,reminderdatetime,"
                        + "remindersnoozedatetime,remindersnoozecount,reminderstatus,remindercompletestatus)"+" values ('"+remindertitle
                        +"','"+reminderdescription+"','"+reminderdatetime+"','"+reminderdatetime+"','"+remindersnoozecount+"','"+reminderstatus+"','"+remindercompletestatus+"')";
                sqlHandler.executeQuery(sql);
                }
            // Reads the highest slno, which after an insert is the new row's id; in edit mode the
            // query still runs but reminderEditId is used in its place.
            String reminderQueryId = "SELECT slno from REMINDER_DETAILS order by slno DESC  limit 1";
                Cursor c = sqlHandler.selectQuery(reminderQueryId);
                if (c != null && c.moveToFirst()) {
                    long lastId = c.getLong(0);
                    Log.i(TAG,lastId+"Last insert reminder id");
                    int setReminderId;
                    String setReminderNotificationId;
                    if(reminderEditId != null){
                        setReminderId = Integer.parseInt(reminderEditId);
                        setReminderNotificationId = reminderEditId;
                        }else{
                        // Casting the long id to int gives the alarm request code, which must
                        // equal the slno that AllReminders and the edit path parse when
                        // cancelling.
                        setReminderId = (int) lastId;
                        setReminderNotificationId = String.valueOf(lastId);}
                    Date currentDateTime = null;
                        Date curDate = new Date();
                        // Formatting now and parsing it back drops seconds and milliseconds: at
                        // 15:07:42 the current time becomes 15:07:00, so a reminder set for 15:07
                        // compares equal and is still scheduled.
                        SimpleDateFormat currentdatetimeformat = new SimpleDateFormat("E MMM d, yyyy h:mm aa", Locale.ENGLISH);
                        String DateToStr = currentdatetimeformat.format(curDate);
                        try { currentDateTime = currentdatetimeformat.parse(DateToStr);
                        } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrash.logcat(Log.ERROR, TAG, "Caught an unexpected exception while doing some work");
                        FirebaseCrash.report(e);
                        }
                    Long reminderdatetimelong = reminderdatetime;
                    System.out.println(currentDateTime.getTime()+"Current date and time");
                    System.out.println("Reminder date and time is "+reminderdatetimelong);
                    Long currentdatetime = currentDateTime.getTime();
                    // Reminders set before the current minute are saved but get no alarm and no
                    // toast, yet the screen still finishes with RESULT_OK.
                    if(currentdatetime.compareTo(reminderdatetimelong)<=0 ){
                        Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
                        // The receiver gets the id as a string, the time and the title; the title
                        // here still holds singlequote in place of apostrophes.
                        intent.putExtra("reminderid",setReminderNotificationId);
                        intent.putExtra("reminderdatetime",reminderdatetimelong);
                        intent.putExtra("remindertitle",remindertitle);

                        Log.i(TAG,"Set reminder id"+setReminderId);
                        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and
                        // refreshes its extras, so re-saving the same reminder replaces its alarm
                        // instead of adding one.
                        PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), setReminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        Log.i(TAG,"Api version is"+currentapiVersion);
                        // From KitKat on, set is treated as inexact and may be batched, so
                        // setExact is used there to fire at the chosen minute.
                        if (currentapiVersion >= Build.VERSION_CODES.KITKAT){
                            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderdatetime, sender);
                        } else {
                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, reminderdatetime, sender);
                        }
                        Toast.makeText(context,"Reminder has been set on "+reminderdate+" "+remindertime,Toast.LENGTH_SHORT).show();
                    }
                    Intent resultIntent = new Intent(getBaseContext(), ReminderReceiver.class);
                    resultIntent.putExtra("reminderid",setReminderNotificationId);
                    // RESULT_OK makes AllReminders reload its list; AllReminders reads only the
                    // result code, not the reminderid extra.
                    setResult(RESULT_OK,resultIntent);
                    finish();
                    }
                c.close();
        }
        // The same missing-field test decides whether the dialog prepared above is shown; when
        // every required field is filled this block is skipped.
        if (remindertitle.isEmpty() || reminderdate.isEmpty() || remindertime.isEmpty()) {
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialogBuilder.setCancelable(true);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            }
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED, so the calling list is not reloaded.
     */
    public void onCancelClick(View view) { finish(); }
}
