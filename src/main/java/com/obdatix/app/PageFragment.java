/*
 * Base class for pager pages. Because onResume calls refresh, a page updates its views every time
 * it comes back on screen.
 */
package com.obdatix.app;

import android.support.v4.app.Fragment;

/**
 * A pager page. It shows what is current whenever it resumes.
 */
public abstract class PageFragment extends Fragment {
    /** Shows what is current; does nothing before the page has its views. */
    public abstract void refresh();

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
