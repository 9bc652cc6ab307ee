/*
 * A dialog preference for an integer scale factor from 0 to 6, default 3, picked with a
 * NumberPicker. The stored value is read when the dialog binds. Only an OK close writes the new
 * value and marks SettingsState changed.
 */
package com.obdatix.app.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.obdatix.app.R;

public class ScaleFactorPreference extends DialogPreference {
	private final int defaultValue = 3;
	private final int minValue = 0;
	private final int maxValue = 6;
	private NumberPicker numberPicker = null;
	
	public ScaleFactorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		numberPicker = view.findViewById(R.id.scalefactor_number_picker);
		numberPicker.setMinValue(minValue);
		numberPicker.setMaxValue(maxValue);
		numberPicker.setValue(getPersistedInt(defaultValue));
		// With wrapping off, scrolling stops at 0 and 6 instead of jumping from 6 back to 0.
		numberPicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's text field from taking keyboard input, so
		// values come only from the wheel.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
	
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
        	// numberPicker was set in onBindDialogView, which runs before the dialog can close.
        	persistInt(numberPicker.getValue());
    		// Notify parent activity that changes have been made
        	SettingsState.getInstance().notifyChanged();
        } 
    }
}
