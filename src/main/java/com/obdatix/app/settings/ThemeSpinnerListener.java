/*
 * A spinner callback for IconThemePreference that stores the picked position as selectedTheme and
 * then redraws the preview. The position is stored first, so the preview shows the new pick.
 * Nothing changes when the selection is cleared.
 */
package com.obdatix.app.settings;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the icon of the theme picked in the spinner.
 */
class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final IconThemePreference preference;

    ThemeSpinnerListener(IconThemePreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        preference.selectedTheme = position;
        preference.updatePreview();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
