/*
 * Runs once per process before any activity or service. It starts ACRA and points AppLogger at
 * app.log in the files directory.
 */
package com.obdatix.app;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.io.File;

/**
 * Starts crash reporting, whose preferences hold the report e-mail, and gives AppLogger its file.
 */
@ReportsCrashes
public class ObdApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        // AppLogger has no file until this runs, and both flush and read use that file.
        AppLogger.setLogFile(new File(getFilesDir(), "app.log"));
    }
}
