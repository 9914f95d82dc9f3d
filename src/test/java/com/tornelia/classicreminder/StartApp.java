package com.tornelia.classicreminder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric: the launcher activity named by the manifest's
 * MAIN/LAUNCHER intent, then prints the text its screen shows. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.app.Activity activity = ReminderListTest.launch();
        System.out.println("Started " + activity.getClass().getName() + ", showing:");
        for (String text : Fixtures.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
