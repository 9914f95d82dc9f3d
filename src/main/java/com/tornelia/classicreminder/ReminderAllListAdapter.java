/*
 * Backs a ListView of reminders held in an in-memory list that callers fill with add and empty
 * with removeList; both tell the view to redraw. getView picks an upcoming-row or past-row layout
 * by comparing the item's snooze time with the current minute. It then fills in the title,
 * description, date and time, turning the singlequote token back into an apostrophe.
 */
package com.tornelia.classicreminder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReminderAllListAdapter extends BaseAdapter
{
    //Arraylist to store all list items
    ArrayList<ReminderListItems> list = new ArrayList<ReminderListItems>();
    /**
     * Used only to get a LayoutInflater in getView.
     */
    Context context;
    /**
     * These hold the text being prepared inside one getView call and are overwritten on the next
     * call.
     */
    String reminderTitleText,reminderDescriptionText;
    String TAG = "Reminder";

    public ReminderAllListAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    //get reminder at particular position
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    //get Id of reminder (its position)
    @Override
    public long getItemId(int position)
    {
        // Ids are list positions, so they change when the list is cleared and refilled and do not
        // identify a reminder.
        return position;
    }

    @Override
    public View getView(int position, View allremindersView, ViewGroup parent)
    {

        ReminderListItems reminderItemDetails = list.get(position);

        Date currentDateTime=null;
        Date curDate = new Date();
        // Formatting and re-parsing drops seconds and milliseconds, so 10:15:42 compares as
        // 10:15:00 against the snooze time.
        SimpleDateFormat currentdatetimeformat = new SimpleDateFormat("E MMM d, yyyy h:mm aa",Locale.ENGLISH);
        String DateToStr = currentdatetimeformat.format(curDate);
        try {currentDateTime = currentdatetimeformat.parse(DateToStr);}
        catch (ParseException e) {e.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "Caught an unexpected exception while doing some work");
            FirebaseCrash.report(e);}

        Long listremindersnoozedatetime = reminderItemDetails.getReminderSnoozeDateTime();
        Long currentdatetime = currentDateTime.getTime();

        // A result at or below zero means the snooze time is not before the current minute, so the
        // upcoming layout is chosen; otherwise old_reminders_list is used.
        int retval = currentdatetime.compareTo(listremindersnoozedatetime);
        if(retval<=0)
        {
            // A non-null allremindersView is a recycled row, and it is filled as it is without
            // inflating a new one when it has this row's layout, told by its root id.
            if (allremindersView == null || allremindersView.getId() != R.id.upcoming_reminder_row)
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                allremindersView = inflater.inflate(R.layout.all_reminders_list_item, null);
            }
        }
        else
        {
            if (allremindersView == null || allremindersView.getId() != R.id.old_reminder_row)
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                allremindersView = inflater.inflate(R.layout.old_reminders_list, null);
            }
        }

        // Both layouts must contain these four ids, because the lookups run on whichever layout
        // was inflated.
        TextView tvRemindertitle = (TextView) allremindersView.findViewById(R.id.all_reminder_item_title);
        TextView tvReminderDescription = (TextView) allremindersView.findViewById(R.id.all_reminder_item_description);
        TextView tvReminderDate = (TextView) allremindersView.findViewById(R.id.all_reminder_date);
        TextView tvReminderTime = (TextView) allremindersView.findViewById(R.id.all_reminder_time);

        reminderTitleText = reminderItemDetails.getReminderTitle();
        reminderDescriptionText = reminderItemDetails.getReminderDescription();

        // Together these branches replace the token in each field on its own, covering both
        // fields, only the title, or only the description.
        if (reminderTitleText.contains("singlequote") && reminderDescriptionText.contains("singlequote"))
        {
            reminderTitleText = reminderTitleText.replace("singlequote", "'");
            reminderDescriptionText = reminderDescriptionText.replace("singlequote", "'");
        }
        else
        {
            if (reminderTitleText.contains("singlequote"))
            {
                reminderTitleText = reminderTitleText.replace("singlequote", "'");
            }
            else if(reminderDescriptionText.contains("singlequote"))
              {
                  reminderDescriptionText = reminderDescriptionText.replace("singlequote", "'");
              }
        }
        tvRemindertitle.setText(reminderTitleText);
        tvReminderDescription.setText(reminderDescriptionText);
        // The date and time shown come from reminderdatetime, while the layout choice above used
        // the snooze time, so a snoozed reminder shows its original time.
        Long listreminderdatetime =  reminderItemDetails.getReminderDateTime();
        String dateString = new SimpleDateFormat("E MMM d, yyyy",Locale.ENGLISH).format(new Date(listreminderdatetime));
        String timeString = new SimpleDateFormat("h:mm aa",Locale.ENGLISH).format(new Date(listreminderdatetime));
        tvReminderDate.setText(dateString);
        tvReminderTime.setText(timeString);

        return  allremindersView;
    }

    public void add(ReminderListItems item)
    {
        // Appends without checking for duplicates; notifyDataSetChanged makes an attached ListView
        // redraw.
        list.add(item);
        notifyDataSetChanged();
    }

    public void removeList()
    {
        // Callers that rebuild the list clear it here first, so the next round of add calls starts
        // from empty.
        list.clear();
        notifyDataSetChanged();
    }
}
