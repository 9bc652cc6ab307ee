/*
 * Handles the close button on the banner screen. It records "tq1" as shown, so getPendingBanner
 * returns null from then on, and then opens the main screen.
 */
package com.obdatix.app;

import android.view.View;

/**
 * Marks the banner shown and goes on to the main screen.
 */
class CloseClickListener implements View.OnClickListener {
    private final AdsBannerActivity activity;

    CloseClickListener(AdsBannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.adsManager.markShown("tq1");
        activity.launchPluginActivity();
    }
}
