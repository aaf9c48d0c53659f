/*
 * Shows the about screen and fills its version text with "V" plus the installed app's version
 * name, read from the package manager at creation.
 */
package com.evnono.creditstore.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evnono.creditstore.R;
import com.evnono.creditstore.activity.base.CustomAppCompatActivity;

/**
 * 关于
 */
public class AboutActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle(getString(R.string.title_about));

        try {
            // ---get the package info---
            PackageManager manger = this.getPackageManager();
            // Flag 0 asks for the basic package info only, which already holds the version name.
            PackageInfo info = manger.getPackageInfo(this.getPackageName(), 0);
            TextView mTxtVersion = findViewById(R.id.txt_version);
            mTxtVersion.setText("V" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the stack trace is printed and the version text keeps whatever
            // the layout gave it.
            e.printStackTrace();
        }
    }
}
