/*
 * Shows every stored reminder in a list ordered by reminder time and sends row actions to other
 * screens. showAllRemindersList reads the REMINDER_DETAILS table into ReminderListItems and feeds
 * them to the adapter. A tap or the Edit context item opens EditReminder for that row's slno, View
 * opens NotificationActivity with the row's fields, and Delete removes the row and cancels its
 * alarm. When EditReminder finishes with RESULT_OK the list is rebuilt. sqlHandler is first
 * created by the list load in onCreate, and the delete path reuses it.
 */
package com.tornelia.classicreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class AllReminders extends AppCompatActivity{
    ListView lvAllReminderList;
    TextView noAllReminderViewOne;
    SqlHandler sqlHandler;
    /**
     * The adapter is built with the activity at construction and kept for the activity's life;
     * every reload refills this same instance.
     */
    ReminderAllListAdapter reminderAllListAdapter = new ReminderAllListAdapter(this);
    /**
     * Request code that marks results coming back from EditReminder; onActivityResult reacts only
     * to this code.
     */
    private final int EDIT_ALL_REMINDER_ACTIVITY=1;
    /**
     * Context menu item IDs; onContextItemSelected compares the selected item's ID against these
     * three values to pick the action.
     */
    private final int CONTEXT_MENU_EDIT = 0;
    private final int CONTEXT_MENU_VIEW = 1;
    private final int CONTEXT_MENU_DELETE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allreminders);

        lvAllReminderList = (ListView) findViewById(R.id.all_reminders_list);
        noAllReminderViewOne = (TextView) findViewById(R.id.no_allreminder_display_one);

        lvAllReminderList.setAdapter(reminderAllListAdapter);
        // Registering the list makes a long press open the menu built in onCreateContextMenu,
        // while the click listener handles short taps.
        registerForContextMenu(lvAllReminderList);
        lvAllReminderList.setOnItemClickListener(mAllListOnItemClickListener);

        showAllRemindersList();
    }

    @Override
    public void onActivityResult(int requestcode,int resultcode,Intent data){
        if(requestcode==EDIT_ALL_REMINDER_ACTIVITY){
            // Only a saved edit reloads the list; EditReminder's cancel button finishes without
            // setting a result, which arrives as RESULT_CANCELED and leaves the list as is.
            if(resultcode==RESULT_OK){
                lvAllReminderList.setAdapter(reminderAllListAdapter);
                showAllRemindersList();
            }
        }
    }

    public void showAllRemindersList(){
        // removeList is called first because this method runs again after each edit and delete and
        // adds every row anew.
        reminderAllListAdapter.removeList();
        // The handler is kept in the field because the Delete action in onContextItemSelected
        // reuses it.
        sqlHandler = new SqlHandler(this);
        // reminderdatetime holds epoch milliseconds, so this ordering lists reminders from
        // earliest to latest.
        String query = "SELECT * FROM REMINDER_DETAILS ORDER BY reminderdatetime";
        Cursor c1 = sqlHandler.selectQuery(query);
        if(c1!=null && c1.getCount()!=0){
            if (c1.moveToFirst()) {
                do {
                    ReminderListItems reminderListItems = new ReminderListItems();
                    reminderListItems.setReminderSlno(c1.getString(c1.getColumnIndex("slno")));
                    reminderListItems.setReminderTitle(c1.getString(c1.getColumnIndex("title")));
                    reminderListItems.setReminderDescription(c1.getString(c1.getColumnIndex("description")));

                    // Both times are read as longs; EditReminder writes the same millisecond value
                    // into both columns on every save.
                    reminderListItems.setReminderDateTime(c1.getLong(c1.getColumnIndex("reminderdatetime")));
                    reminderListItems.setReminderSnoozeDateTime(c1.getLong(c1.getColumnIndex("remindersnoozedatetime")));
                    reminderAllListAdapter.add(reminderListItems);
                }while(c1.moveToNext());
            }
        }
        else{
            // With no rows, the text view becomes the list's empty view, which the ListView shows
            // in place of the empty list.
            noAllReminderViewOne.setText("No reminders!");
            lvAllReminderList.setEmptyView(noAllReminderViewOne);
        }
        c1.close();

    }

    private AdapterView.OnItemClickListener mAllListOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's item supplies slno, the key EditReminder loads the row by.
            ReminderListItems reminderitemDetails = (ReminderListItems) parent.getItemAtPosition(position);
            String slno = reminderitemDetails.getReminderSlno();
            System.out.println("Click item id"+slno);
            Intent intent = new Intent(getBaseContext(), EditReminder.class);
            intent.putExtra("reminderEditId", slno);
            startActivityForResult(intent, EDIT_ALL_REMINDER_ACTIVITY);
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v,menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        menu.setHeaderTitle("Select The Action");
        menu.add(Menu.NONE, CONTEXT_MENU_EDIT,0,"Edit");
        menu.add(Menu.NONE, CONTEXT_MENU_VIEW,0,"View");
        menu.add(Menu.NONE, CONTEXT_MENU_DELETE,0,"Delete");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int index = item.getItemId();
        // info.position is the long-pressed row's index in the adapter, which each of the three
        // actions uses to fetch that row's item.
        int rowPosition = info.position;
        System.out.println("Index of context menu"+index);
        if(index == CONTEXT_MENU_EDIT) {

            ReminderListItems reminderitemDetails = (ReminderListItems) reminderAllListAdapter.getItem(rowPosition);
            String slno = reminderitemDetails.getReminderSlno();
            System.out.println("Click item id from context menu" + slno);
            Intent intent = new Intent(getBaseContext(), EditReminder.class);
            intent.putExtra("reminderEditId", slno);
            startActivityForResult(intent, EDIT_ALL_REMINDER_ACTIVITY);
            }
        else if(index == CONTEXT_MENU_VIEW){

            ReminderListItems reminderitemDetails = (ReminderListItems) reminderAllListAdapter.getItem(rowPosition);
            String slno = reminderitemDetails.getReminderSlno();
            Long reminderDateTime = reminderitemDetails.getReminderDateTime();
            String reminderTitle = reminderitemDetails.getReminderTitle();
            String reminderDescription = reminderitemDetails.getReminderDescription();
            System.out.println("Click item id from context menu" + slno);
            Intent intent = new Intent(getBaseContext(), NotificationActivity.class);
            intent.putExtra("reminderId", slno);
            intent.putExtra("reminderTitle",reminderTitle);
            intent.putExtra("reminderDescription",reminderDescription);
            intent.putExtra("reminderDateTime",reminderDateTime);
            startActivity(intent);
        }
        else if(index == CONTEXT_MENU_DELETE){
            ReminderListItems reminderitemDetails = (ReminderListItems) reminderAllListAdapter.getItem(rowPosition);
            String slno = reminderitemDetails.getReminderSlno();
            System.out.println("Click item id from context menu"+slno);
            String deletequery = "DELETE FROM REMINDER_DETAILS WHERE slno="+slno;
            sqlHandler.executeQuery(deletequery);
            // The slno doubles as the PendingIntent request code; EditReminder schedules each
            // alarm with the same number and a ReminderReceiver intent, and extras take no part in
            // PendingIntent matching, so this bare intent identifies that alarm for cancel.
            int reminderId = Integer.parseInt(slno);
            Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            // Reloading after the delete drops the removed row from the list.
            showAllRemindersList();
            // Delete returns false, while Edit, View and unknown IDs fall through to true.
            return false;}
        return true;
    }
}
