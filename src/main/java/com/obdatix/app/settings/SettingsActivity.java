/*
 * Loads the preference screen from XML, then fills the Bluetooth device and Wi-Fi network lists.
 * Each list is enabled only when its load reports something to pick.
 */
package com.obdatix.app.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obdatix.app.R;

/**
 * The settings screen. The adapter lists are enabled only when there is something to pick.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, which searches the loaded hierarchy.
        addPreferencesFromResource(R.xml.preferences);

        BluetoothDeviceListPreference devices = (BluetoothDeviceListPreference)
                findPreference(getString(R.string.pref_bluetooth_device_key));
        // The boolean that loadDevices returns decides whether the list can be opened.
        devices.setEnabled(devices.loadDevices());

        WiFiNetworkListPreference networks = (WiFiNetworkListPreference)
                findPreference(getString(R.string.pref_wifi_network_key));
        networks.setEnabled(networks.loadNetworks());
    }
}
