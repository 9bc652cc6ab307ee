/*
 * Shows the label of the selected entry as its summary. The constructor registers
 * SummaryChangeListener with the base class. The overridden setter only stores a caller's listener
 * in changeListener, so the internal listener stays registered.
 */
package com.obdatix.app.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class ListPreferenceWithSummary extends ListPreference {
    Preference.OnPreferenceChangeListener changeListener = null;

    public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreferenceChangeListener(new SummaryChangeListener(this));
    }

    @Override
    public CharSequence getSummary() {
        // getEntry returns null when the value matches no entry, and the summary is then empty.
        return getEntry();
    }

    @Override
    public void setOnPreferenceChangeListener (Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
        changeListener = onPreferenceChangeListener;
    }
}
