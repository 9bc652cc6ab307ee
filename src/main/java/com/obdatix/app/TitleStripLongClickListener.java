/*
 * Handles a long press on the title strip by switching to the second page through
 * PluginActivity.selectSecondPage.
 */
package com.obdatix.app;

import android.view.View;

/**
 * Goes to the second page.
 */
class TitleStripLongClickListener implements View.OnLongClickListener {
    private final PluginActivity activity;

    TitleStripLongClickListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.selectSecondPage();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
