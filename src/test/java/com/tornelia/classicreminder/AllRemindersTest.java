/*
 * Checks the AllReminders screen opened from the main menu. It lists past and upcoming reminders
 * together and marks the past ones by title colour. A tap or the context menu opens a row in
 * EditReminder or NotificationActivity, and deleting removes rows with their alarms until the
 * empty hint appears. Rows are stored through Fixtures before the main activity is launched.
 */
package com.tornelia.classicreminder;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllRemindersTest {

    /**
     * Clicks the menu item on the main activity and builds the AllReminders screen that it
     * started.
     */
    static AllReminders openFromMenu(Activity main) {
        shadowOf(main).clickMenuItem(R.id.all_reminder_menu);
        return next(main, AllReminders.class);
    }

    /** The colour of a row's title tells the past rows' layout from the upcoming rows'. */
    static boolean shownAsPast(ListView list, int row) {
        TextView title = (TextView) list.getChildAt(row).findViewById(R.id.all_reminder_item_title);
        // Compares against the past_text colour resource; any other colour counts as upcoming.
        return title.getCurrentTextColor() == context().getColor(R.color.past_text);
    }

    @Test
    public void allRemindersShowsPastAndUpcomingRowsAndViewsOne() throws Exception {
        long now = System.currentTimeMillis();
        insert("Paid rent", "March", now - DAY);
        String upcoming = insert("Pay rent", "Jimsinglequotes flat", now + DAY);
        AllReminders all = openFromMenu(ReminderListTest.launch());
        ListView list = (ListView) all.findViewById(R.id.all_reminders_list);
        // The past row comes first; subList keeps only the title and description because each row
        // shows more text.
        assertEquals(Arrays.asList("Paid rent", "March"), texts(list.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("Pay rent", "Jim's flat"), texts(list.getChildAt(1)).subList(0, 2));
        assertTrue(shownAsPast(list, 0));
        assertFalse(shownAsPast(list, 1));

        // A plain tap on a row opens it for editing, just like the context menu's Edit entry
        // below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(upcoming, next(all, EditReminder.class).getIntent().getStringExtra("reminderEditId"));
        contextMenu(list, 1, "Edit");
        assertEquals(upcoming, next(all, EditReminder.class).getIntent().getStringExtra("reminderEditId"));
        contextMenu(list, 1, "View");
        NotificationActivity view = next(all, NotificationActivity.class);
        assertEquals(Arrays.asList("Pay rent", "Jim's flat",
                new SimpleDateFormat("E MMM d, yyyy", Locale.ENGLISH).format(now + DAY),
                new SimpleDateFormat("h:mm aa", Locale.ENGLISH).format(now + DAY)),
                texts(view.findViewById(android.R.id.content)).subList(0, 4));
    }

    @Test
    public void deleteRemovesTheRowAndItsAlarmUntilNoneIsLeft() throws Exception {
        long now = System.currentTimeMillis();
        String past = insert("Paid rent", "March", now - DAY);
        String upcoming = insert("Pay rent", "April", now + DAY);
        MainActivity main = (MainActivity) ReminderListTest.launch();
        // Only the upcoming row is armed, so deleting it must also remove its alarm.
        main.enableReminder(upcoming);
        AllReminders all = openFromMenu(main);
        ListView list = (ListView) all.findViewById(R.id.all_reminders_list);
        contextMenu(list, 0, "Delete");
        assertNull(column(past, "title"));
        // After the first delete, the upcoming row moves to position 0 and must be drawn as
        // upcoming even though it now sits where the past row was.
        assertEquals("Pay rent", texts(list.getChildAt(0)).get(0));
        assertFalse(shownAsPast(list, 0));

        contextMenu(list, 0, "Delete");
        assertNull(column(upcoming, "title"));
        assertNull(alarmTime(upcoming));
        // With the last row gone, the screen shows its empty hint.
        assertTrue(texts(all.findViewById(android.R.id.content)).contains("No reminders!"));
    }

    @Test
    public void viewShowsTheReminderAndCancelOpensAllReminders() {
        long when = System.currentTimeMillis() + DAY;
        // NotificationActivity takes everything it shows from extras, so it is built with no
        // stored row; reminderDateTime is a long in milliseconds.
        Intent intent = new Intent(context(), NotificationActivity.class)
                .putExtra("reminderId", "7").putExtra("reminderTitle", "Tomsinglequotes party")
                .putExtra("reminderDescription", "Bring wine").putExtra("reminderDateTime", when);
        NotificationActivity view = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Tom's party", "Bring wine",
                new SimpleDateFormat("E MMM d, yyyy", Locale.ENGLISH).format(when),
                new SimpleDateFormat("h:mm aa", Locale.ENGLISH).format(when), "Cancel"),
                texts(view.findViewById(android.R.id.content)));
        tap(view.findViewById(android.R.id.content), "Cancel");
        assertTrue(view.isFinishing());
        // Cancel finishes the view and goes back by starting AllReminders.
        assertEquals(AllReminders.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }
}
