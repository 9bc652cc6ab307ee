/*
 * Handles a tap on the pager's title strip by refreshing whichever page PageChangeListener last
 * recorded as current.
 */
package com.obdatix.app;

import android.view.View;

/**
 * Refreshes the current page.
 */
class TitleStripClickListener implements View.OnClickListener {
    private final PluginActivity activity;

    TitleStripClickListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.currentPage.refresh();
    }
}
