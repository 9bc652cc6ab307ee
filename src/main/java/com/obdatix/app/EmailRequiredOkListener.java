/*
 * Handles OK on the dialog that asks for a report e-mail by taking the user to the settings screen
 * through PluginActivity.openSettings.
 */
package com.obdatix.app;

import android.content.DialogInterface;

/**
 * Opens settings, where the report e-mail is entered.
 */
class EmailRequiredOkListener implements DialogInterface.OnClickListener {
    private final PluginActivity activity;

    EmailRequiredOkListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openSettings();
    }
}
