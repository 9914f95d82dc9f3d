package com.tornelia.classicreminder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Settings screen; its entries are stored in the default shared preferences that
// ReminderNotification reads

public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
