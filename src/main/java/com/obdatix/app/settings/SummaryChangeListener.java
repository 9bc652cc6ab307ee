/*
 * A change listener on a ListPreferenceWithSummary that forwards each change to the preference's
 * changeListener field. A return of true accepts the new value: with no listener every change is
 * accepted, and otherwise the listener's answer decides.
 */
package com.obdatix.app.settings;

import android.preference.Preference;

/**
 * Hands a change to the listener set on the preference, if any; otherwise accepts it.
 */
class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    private final ListPreferenceWithSummary preference;

    SummaryChangeListener(ListPreferenceWithSummary preference) {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference changed, Object newValue) {
        return preference.changeListener == null || preference.changeListener.onPreferenceChange(changed, newValue);
    }
}
