/*
 * Backs a list of reminders, one row per ReminderListItems entry. Callers fill the list through
 * add and empty it through removeList, and each call tells the view to redraw. getView fills a row
 * with the item's next-reminder title, description, date and time, and sets its switch from the
 * stored status. Turning the switch on calls enableReminder on the hosting MainActivity with the
 * row's serial number, and turning it off calls disableReminder.
 */
package com.tornelia.classicreminder;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReminderListAdapter extends BaseAdapter {

    /**
     * Must be a MainActivity, because the switch listener casts it to one.
     */
    Context context;
    String TAG = "Reminder";
    /**
     * Only add and removeList change this list, and both call notifyDataSetChanged so the view
     * picks up the change.
     */
    ArrayList<ReminderListItems> list = new ArrayList<ReminderListItems>();
    /**
     * Scratch fields that every getView call overwrites, so they only hold the text of the row
     * bound last.
     */
    String reminderTitleText;
    String reminderDescriptionText;

    public ReminderListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        return list.size();

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever the list is cleared and
        // refilled in another order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // ArrayList.get throws unless position lies in 0 to size minus one.
        final ReminderListItems reminderItemDetails = list.get(position);

        // A recycled row arrives with its old switch listener still attached; the listener is
        // dropped and replaced further down before the row is returned.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root applies none of the list's layout parameters to the row's
            // root view.
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.item_title);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.item_description);
        TextView tvDate = (TextView) convertView.findViewById(R.id.reminder_date);
        TextView tvTime = (TextView) convertView.findViewById(R.id.reminder_time);

        reminderTitleText = reminderItemDetails.getNextReminderTitle();
        reminderDescriptionText = reminderItemDetails.getNextReminderDescription();

        // Each occurrence of the word singlequote becomes an apostrophe; the three branches give
        // the same result as replacing in each text on its own, e.g. "Tomsinglequotes" becomes
        // "Tom's".
        if (reminderTitleText.contains("singlequote") && reminderDescriptionText.contains("singlequote")) {
            reminderTitleText = reminderTitleText.replace("singlequote", "'");
            reminderDescriptionText = reminderDescriptionText.replace("singlequote", "'");
        } else if (reminderTitleText.contains("singlequote")) {
            reminderTitleText = reminderTitleText.replace("singlequote", "'");
        } else if (reminderDescriptionText.contains("singlequote")) {
            reminderDescriptionText = reminderDescriptionText.replace("singlequote", "'");
        }

        tvTitle.setText(reminderTitleText);
        tvDescription.setText(reminderDescriptionText);

        // Epoch milliseconds, unboxed by new Date, so the item must carry a value.
        Long listreminderdatetime = reminderItemDetails.getNextReminderDateTime();

        // Both patterns use the default locale: abbreviated weekday and month, day and four-digit
        // year for the date; 12-hour hour and minutes with an AM/PM marker for the time.
        String dateString = new SimpleDateFormat("E MMM d, yyyy").
                format(new Date(listreminderdatetime));

        String timeString = new SimpleDateFormat("h:mm aa").
                format(new Date(listreminderdatetime));

        tvDate.setText(dateString);
        tvTime.setText(timeString);

        Switch enabledisableoption = (Switch) convertView.findViewById(R.id.togglebutton);
        // The switch is tagged with its row's position.
        enabledisableoption.setTag(position);

        String reminderStatus = reminderItemDetails.getNextReminderStatus();
        System.out.println(reminderStatus + "Reminder status from Database");
        String reminderDefaultStatus = "ENABLE";
        // compareTo gives 0 only for an exact, case-sensitive match, so a status such as "enable"
        // leaves the switch off.
        int remindercurrentstatus = reminderStatus.compareTo(reminderDefaultStatus);

        // "ENABLE" checks the switch and any other status unchecks it, so a recycled row never
        // keeps the state it had. A recycled row's switch still holds the listener of the row it
        // showed before, which is dropped first.
        enabledisableoption.setOnCheckedChangeListener(null);
        if (remindercurrentstatus == 0) {
            System.out.println("Inside if");
            enabledisableoption.setChecked(true);
        } else {
            enabledisableoption.setChecked(false);
        }

        // Attached after setChecked, so setting the state above does not call MainActivity. The
        // listener keeps this row's item, so a later toggle acts on the serial number bound here.
        enabledisableoption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String slno = reminderItemDetails.getNextReminderSlno();

                if (isChecked) {
                    System.out.println("To check which row is selected in Enable" + slno);
                    //Call enable reminder function on main activity
                    ((MainActivity) context).enableReminder(slno);

                } else {
                    System.out.println("To check which row is selected" + slno);
                    ((MainActivity) context).disableReminder(slno);

                }
            }
        });

        return convertView;
    }

    /**
     * Appends in call order, so rows show in the order items were added.
     */
    public void add(ReminderListItems object) {
        list.add(object);
        notifyDataSetChanged();
    }

    public void removeList() {
        list.clear();
        notifyDataSetChanged();
    }


}
