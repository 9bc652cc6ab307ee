/*
 * A page showing the running trip's elapsed time from TripLogger beside an icon from the chosen
 * icon theme. Each refresh reads the theme and scale factor from AppSettings again, so a changed
 * setting shows on the next refresh.
 */
package com.obdatix.app;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatix.app.core.AppSettings;
import com.obdatix.app.core.logging.TripLogger;
import com.obdatix.app.settings.IconThemePreference;

/**
 * The running trip's duration beside the icon of the chosen theme, both sized by the scale factor.
 */
public class TripDataPage extends PageFragment {
    private ImageView durationIcon = null;
    private TextView durationText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_trip_data, container, false);
        durationIcon = view.findViewById(R.id.trip_duration_icon);
        durationText = view.findViewById(R.id.trip_duration);
        return view;
    }

    @Override
    public void refresh() {
        // Both views are null before onCreateView, so returning here keeps refresh from touching
        // them.
        if (durationText == null) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        int theme = settings.getIconTheme();
        // A theme index outside the themeIcons array leaves the current icon as it is.
        if (theme >= 0 && theme < IconThemePreference.themeIcons.length) {
            durationIcon.setImageResource(IconThemePreference.themeIcons[theme]);
        }
        // Scale factor 3, the default, gives 16 + 8 × 3 = 40 sp; a scale factor of 0 gives 16 sp.
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + 8 * settings.getScaleFactor());
        // getTextSize returns pixels, so the icon follows the scaled text. For example, 40 sp at
        // density 2 is 80 px, which makes the icon 120 px square.
        int iconSize = (int) (durationText.getTextSize() * 1.5f);
        durationIcon.getLayoutParams().width = iconSize;
        durationIcon.getLayoutParams().height = iconSize;
        // Changing the layout params does not resize the view by itself; requestLayout makes it
        // measure again.
        durationIcon.requestLayout();
        // Shows 0:00:00 while no trip runs, because getDurationMillis then returns 0.
        durationText.setText(TripLogger.formatDuration(TripLogger.getDurationMillis()));
    }
}
