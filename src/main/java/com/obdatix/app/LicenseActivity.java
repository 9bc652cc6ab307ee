/*
 * A screen that only shows the activity_license layout and has no actions of its own.
 */
package com.obdatix.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Says that this copy is not licensed.
 */
public class LicenseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
    }
}
