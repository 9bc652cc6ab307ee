/*
 * Wraps a BluetoothAdapter to list bonded devices by name and to find one by name;
 * ConnectionManager uses that lookup to choose the device to open. The name is the only key, so
 * when two devices share a name, the first in iteration order is returned.
 */
package com.obdatix.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The paired Bluetooth devices, by name.
 */
@SuppressLint("MissingPermission")
public class BluetoothDeviceProvider {
    private final BluetoothAdapter adapter;

    public BluetoothDeviceProvider(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public List<String> getDevices() {
        List<String> names = new ArrayList<>();
        // The bonded set is read fresh on every call.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            names.add(device.getName());
        }
        return names;
    }

    /** The paired device of that name, or null. */
    public BluetoothDevice getDevice(String name) {
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // The first bonded device whose name equals the argument is returned.
            if (device.getName().equals(name)) {
                return device;
            }
        }
        return null;
    }
}
