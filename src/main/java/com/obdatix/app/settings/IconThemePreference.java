/*
 * A dialog preference that stores an icon theme as an int index. Binding the dialog fills a
 * spinner from R.array.iconthemes_array, selects the persisted index (default 0) and shows a
 * preview from themeIcons. selectedTheme is shared with ThemeSpinnerListener, which can call
 * updatePreview. Only an OK close persists the index and marks SettingsState changed, which leads
 * PluginActivity to rebuild its pages in onStart.
 */
package com.obdatix.app.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obdatix.app.R;

public class IconThemePreference extends DialogPreference {
    private final int defaultTheme = 0;
	/**
	 * Package-private so ThemeSpinnerListener can update it; it may hold an unsaved choice until
	 * the dialog closes.
	 */
	int selectedTheme = 0;
	private Context context = null;
	private Spinner themeSpinner = null;
	private ImageView themePreview = null;

    /**
     * The stored index is both the spinner position and the index into this array. Their order
     * must match R.array.iconthemes_array. TripDataPage shows the same icons.
     */
    public static final int[] themeIcons = {
            R.drawable.trip_duration_glowing_black,
            R.drawable.trip_duration_glowing_color,
            R.drawable.trip_duration_simple,
            R.drawable.trip_duration_simple_color,
    };

	public IconThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Relies on themePreview, so it must run only after onBindDialogView has looked it up.
	 */
	final void updatePreview() {
        // Out-of-range indexes are ignored; for example, a stored 4 with four icons leaves the
        // preview unchanged.
        if (selectedTheme >= 0 && selectedTheme < themeIcons.length) {
            themePreview.setImageResource(themeIcons[selectedTheme]);

            themePreview.invalidate(); // force redraw
        }
	}
	
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
 
        themeSpinner = view.findViewById(R.id.icontheme_spinner);
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(context,
                        R.array.iconthemes_array,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        themeSpinner.setAdapter(adapter);

		// Read again on every bind, so a choice made in a cancelled dialog is discarded the next
		// time the dialog opens.
		selectedTheme = getPersistedInt(defaultTheme);
		themeSpinner.setSelection(selectedTheme);
		themeSpinner.setOnItemSelectedListener(new ThemeSpinnerListener(this));

		themePreview = view.findViewById(R.id.icontheme_preview);
		updatePreview();
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // On cancel nothing is stored and no change is reported.
        if (positiveResult) {
        	persistInt(selectedTheme);
    		// Notify parent activity that changes have been made
        	SettingsState.getInstance().notifyChanged();
        }
    }

}
