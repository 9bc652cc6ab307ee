/*
 * Builds a plain-text send intent holding the report e-mail saved in ACRA's preferences and the
 * whole app log, then lets the user choose the app to send it.
 */
package com.obdatix.app;

import android.app.Activity;
import android.content.Intent;

import org.acra.ACRA;

/**
 * Sends the app log by e-mail, through the chooser.
 */
public final class EmailReporter {
    public static void sendReport(Activity activity) {
        // Flushes first, so lines still held in memory are in the file that read returns.
        AppLogger.flush();
        // Empty when no address has been saved.
        String email = ACRA.getACRASharedPreferences().getString("acra.user.email", "");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.report_subject, activity.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.report_text, email, AppLogger.read()));
        // The chooser is shown even when a default app for sending is set.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.report_chooser)));
    }
}
