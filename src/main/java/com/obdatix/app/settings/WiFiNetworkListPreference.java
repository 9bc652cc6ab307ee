/*
 * Mirrors the Bluetooth list preference for Wi-Fi: choices are the network strings from the
 * WiFiManager in WiFiRegistry. The manager is fetched again when the dialog is built, and each
 * network string is both label and stored value. loadNetworks reports whether any network exists.
 * Closing the dialog always disconnects.
 */
package com.obdatix.app.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.obdatix.comm.WiFiManager;
import com.obdatix.comm.WiFiRegistry;
import com.obdatix.comm.connection.ConnectionManager;

public class WiFiNetworkListPreference extends ListPreference {
    private WiFiManager wifiManager = null;

    public WiFiNetworkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WiFiNetworkListPreference(Context context) {
        super(context);
    }

    /**
     * Returns null when no manager is registered. Otherwise there is one entry per network.
     */
    private CharSequence[] getNetworkEntries() {
        CharSequence[] entries = null;

        if (wifiManager != null) {
            // The array length is taken from the network list, and entries are filled in order.
            entries = new CharSequence[wifiManager.getNetworks().size()];
            for (int i = 0; i < wifiManager.getNetworks().size(); i++) {
                entries[i] = wifiManager.getNetworks().get(i);
            }
        }

        return entries;
    }

    /**
     * Caches the manager in the field. It returns false both when no manager is registered and
     * when it has no networks.
     */
    public boolean loadNetworks() {
        wifiManager = WiFiRegistry.getInstance().getManager();
        if (wifiManager != null) {
            return wifiManager.getNetworks().size() > 0;
        } else {
            return false;
        }
    }

    @Override
    protected View onCreateDialogView() {
        wifiManager = WiFiRegistry.getInstance().getManager();

        CharSequence[] entries = getNetworkEntries();

        // Identical labels and values mean the stored preference is the network string itself.
        setEntries(entries);
        setEntryValues(entries);

        return null;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Disconnects whether or not the user confirmed a choice.
        ConnectionManager.getInstance().disconnect();
    }
}
