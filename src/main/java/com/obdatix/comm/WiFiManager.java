/*
 * Lists the SSIDs from the system Wi-Fi service's last scan results; it does not start a scan
 * itself. Each scan result adds one entry, so the same SSID can appear more than once.
 */
package com.obdatix.comm;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks in reach, by SSID.
 */
public class WiFiManager {
    private final WifiManager wifi;

    public WiFiManager(Context context) {
        // Uses the application context, so the service reference holds no activity.
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public List<String> getNetworks() {
        List<String> networks = new ArrayList<>();
        for (ScanResult result : wifi.getScanResults()) {
            networks.add(result.SSID);
        }
        return networks;
    }
}
