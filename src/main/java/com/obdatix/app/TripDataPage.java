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

/**
 * The running trip's duration beside the icon of the chosen theme, both sized by the scale factor.
 */
public class TripDataPage extends PageFragment {
    /** In the order of IconThemePreference's icons and R.array.iconthemes_array. */
    private static final int[] themeIcons = {
            R.drawable.trip_duration_glowing_black,
            R.drawable.trip_duration_glowing_color,
            R.drawable.trip_duration_simple,
            R.drawable.trip_duration_simple_color,
    };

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
        if (durationText == null) {
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        int theme = settings.getIconTheme();
        if (theme >= 0 && theme < themeIcons.length) {
            durationIcon.setImageResource(themeIcons[theme]);
        }
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 + 8 * settings.getScaleFactor());
        int iconSize = (int) (durationText.getTextSize() * 1.5f);
        durationIcon.getLayoutParams().width = iconSize;
        durationIcon.getLayoutParams().height = iconSize;
        durationIcon.requestLayout();
        durationText.setText(TripLogger.formatDuration(TripLogger.getDurationMillis()));
    }
}
