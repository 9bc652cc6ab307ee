/*
 * Click handler that passes the actual navigation to the activity's openUrl method.
 */
package com.obdatix.app;

import android.view.View;

/**
 * Opens the app's store page.
 */
class ViewClickListener implements View.OnClickListener {
    private final AdsBannerActivity activity;

    ViewClickListener(AdsBannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The id is the running package's name, read each time the view is clicked.
        activity.openUrl("market://details?id=" + activity.getPackageName());
    }
}
