package com.tornelia.classicreminder;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.tornelia.classicreminder.Fixtures.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {

    /** Starts the launcher activity the way the home screen does: through the manifest. */
    static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startListsUpcomingRemindersInTimeOrder() throws Exception {
        long now = System.currentTimeMillis();
        insert("Dentist", "Bring card", now + 2 * DAY);
        insert("Call Bob", "About rent", now + DAY);
        insert("Old one", "Gone", now - DAY);
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        ListView list = main.findViewById(R.id.reminder_list);
        assertEquals(2, list.getCount());
        List<String> shown = texts(list);
        System.out.println(shown);
        assertEquals("Call Bob", shown.get(0));
        assertEquals("About rent", shown.get(1));
        assertTrue(shown.contains("Dentist"));
        assertFalse(shown.contains("Old one"));
    }

    @Test
    public void startWithNoRemindersShowsTheHint() throws Exception {
        List<String> shown = texts(launch().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("No reminders!"));
        assertTrue(shown.contains("Please click the '+' button to add reminders."));
    }
}
