/*
 * Builds a one-view screen in code, with no layout resource: a centred TextView holding the app
 * name and the versionName read from the package manager.
 */
package com.tornelia.classicreminder;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

// Shows the app's name and version

public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the default when the package lookup throws, so the screen is still shown.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView aboutText = new TextView(this);
        aboutText.setGravity(Gravity.CENTER);
        aboutText.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(aboutText);
    }
}
