/*
 * Keeps PluginActivity's current page index and current page in step with the pager, and refreshes
 * the newly selected page.
 */
package com.obdatix.app;

import android.support.v4.view.ViewPager;

/**
 * Makes the selected page current and refreshes it.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final PluginActivity activity;

    PageChangeListener(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPageIndex = position;
        // getPage creates the page here if the adapter has not made it yet.
        activity.currentPage = activity.pagerAdapter.getPage(position);
        activity.currentPage.refresh();
    }
}
