/*
 * A list preference whose choices are the device strings reported by the BluetoothDeviceProvider
 * registered in BluetoothRegistry. The provider is fetched again each time the dialog is created,
 * and each device string serves as both label and stored value. loadDevices lets callers check
 * ahead whether any devices exist. Closing the dialog always disconnects the current connection.
 */
package com.obdatix.app.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.obdatix.comm.BluetoothDeviceProvider;
import com.obdatix.comm.BluetoothRegistry;
import com.obdatix.comm.connection.ConnectionManager;

public class BluetoothDeviceListPreference extends ListPreference {
	private BluetoothDeviceProvider bluetoothManager = null;

	public BluetoothDeviceListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BluetoothDeviceListPreference(Context context) {
        super(context);
	}

	/**
	 * Returns null when no manager is registered. Otherwise there is one entry per device.
	 */
	private CharSequence[] getDeviceEntries() {
		CharSequence[] entries = null;

		if (bluetoothManager != null) {
			// The array is sized from the list at the start, and each element is copied by
			// position.
			entries = new CharSequence[bluetoothManager.getDevices().size()];
			for (int i = 0; i < bluetoothManager.getDevices().size(); i++) {
                entries[i] = bluetoothManager.getDevices().get(i);
			}
		} 

		return entries;
	}

	/**
	 * Also caches the provider in the field. It returns true only when a provider exists and
	 * reports at least one device.
	 */
	public boolean loadDevices() {
		bluetoothManager = BluetoothRegistry.getInstance().getManager();
		if (bluetoothManager != null) {
			if (bluetoothManager.getDevices().size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

    @Override
    protected View onCreateDialogView() {
        // Fetched again so the list matches the registry at the moment the dialog opens.
        bluetoothManager = BluetoothRegistry.getInstance().getManager();

        CharSequence[] entries = getDeviceEntries();

        // Labels and values are the same strings, so the persisted value is the device text
        // itself.
        setEntries(entries);
        setEntryValues(entries);

        // No custom view is returned, so the base list dialog shows the entries set above.
        return null;
    }

    @Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

        // Runs for both OK and cancel, so even a cancelled dialog drops the current connection.
        ConnectionManager.getInstance().disconnect();
	}
}
