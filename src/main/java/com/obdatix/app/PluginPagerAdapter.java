/*
 * Supplies the two pager pages and their titles. It caches each page fragment in an array, so
 * getItem and the activity's listeners all see the same instances.
 */
package com.obdatix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Item 0 is the connection page, item 1 the trip data page. Each page is made once.
 */
public class PluginPagerAdapter extends FragmentPagerAdapter {
    private final PluginActivity activity;
    /**
     * The array length is the page count: index 0 holds the connection page and index 1 the trip
     * data page.
     */
    private final PageFragment[] pages = new PageFragment[2];

    public PluginPagerAdapter(PluginActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    public PageFragment getPage(int position) {
        // A page is built only the first time its slot is empty. Any position other than 0 takes
        // the trip data branch.
        if (pages[position] == null) {
            if (position == 0) {
                pages[0] = new ConnectionPage();
            } else {
                // The trip data page is also stored in the activity's tripDataPage field, so the
                // activity can reach it directly.
                activity.tripDataPage = new TripDataPage();
                pages[1] = activity.tripDataPage;
            }
        }
        return pages[position];
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets page_connection; any other position gets page_trip_data.
        return activity.getString(position == 0 ? R.string.page_connection : R.string.page_trip_data);
    }
}
