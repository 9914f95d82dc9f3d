/*
 * Shows one fired reminder using only its intent extras, without reading the database. onCreate
 * reads reminderId, reminderTitle, reminderDescription and reminderDateTime and splits the
 * timestamp into a date line and a time line. It then turns the literal token singlequote back
 * into an apostrophe before showing the text. onCancelClick leaves for the AllReminders screen and
 * closes this one.
 */
package com.tornelia.classicreminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationActivity extends AppCompatActivity
{
    private String reminderNotificationId, reminderTitle, reminderDescription;
    private TextView reminderTitleView, reminderDescriptionView, reminderTimeView, reminderDateView;
    int reminderId;
    SqlHandler sqlHandler;
    String TAG = "Reminder";
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.reminder_view);
        reminderTitleView = (TextView) findViewById(R.id.reminder_title_textview);
        reminderDescriptionView = (TextView) findViewById(R.id.reminder_description_textview);
        reminderDateView = (TextView) findViewById(R.id.reminder_date_textview);
        reminderTimeView = (TextView) findViewById(R.id.reminder_time_textview);

        Intent intent = getIntent();
        reminderNotificationId = intent.getStringExtra("reminderId");
        // With no reminderId extra the views keep the layout's own text. When the extra is present
        // it must parse as an int, and the title and description extras must be non-null, or
        // onCreate throws.
        if(reminderNotificationId!=null)
        {
            reminderId = Integer.parseInt(reminderNotificationId);
            reminderTitle = intent.getStringExtra("reminderTitle");
            reminderDescription = intent.getStringExtra("reminderDescription");
            // A missing reminderDateTime defaults to 0, which formats as the epoch moment in the
            // device's time zone.
            Long editreminderdate = intent.getLongExtra("reminderDateTime",0);
            System.out.println("" + editreminderdate);
            String dateString = new SimpleDateFormat("E MMM d, yyyy",Locale.ENGLISH).format(new Date(editreminderdate));
            String timeString = new SimpleDateFormat("h:mm aa",Locale.ENGLISH).format(new Date(editreminderdate));
            System.out.println("Edit reminder  time in text mode" + timeString);
            reminderDateView.setText(dateString);
            reminderTimeView.setText(timeString);

            Log.i(TAG,"Inside notification activityTitle" + reminderTitle);

            // Together these branches replace the token in each field on its own: both fields,
            // only the title, or only the description.
            if(reminderTitle.contains("singlequote") && reminderDescription.contains("singlequote"))
            {
                reminderTitle = reminderTitle.replace("singlequote","'");
                reminderDescription = reminderDescription.replace("singlequote","'");
            }
            else
            {
                if (reminderTitle.contains("singlequote"))
                {
                    reminderTitle = reminderTitle.replace("singlequote", "'");
                }
                else if(reminderDescription.contains("singlequote"))
                {
                    reminderDescription = reminderDescription.replace("singlequote", "'");
                }
            }
            reminderTitleView.setText(reminderTitle);
            reminderDescriptionView.setText(reminderDescription);
        }
    }


    /**
     * Takes a single View parameter, the form that an XML onClick attribute needs. finish() keeps
     * this screen out of the back stack, so pressing Back from AllReminders does not return to it.
     */
    public void onCancelClick (View view)
    {
        Intent redirectIntent = new Intent(this, AllReminders.class);
        startActivity(redirectIntent);
        finish();
    }
}
