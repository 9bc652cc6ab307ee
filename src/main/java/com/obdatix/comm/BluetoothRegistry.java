/*
 * A process-wide single slot holding the BluetoothDeviceProvider that CommService sets and
 * ConnectionManager reads.
 */
package com.obdatix.comm;

public final class BluetoothRegistry extends Registry<BluetoothDeviceProvider> {
    private static final BluetoothRegistry instance = new BluetoothRegistry();

    public static BluetoothRegistry getInstance() {
        return instance;
    }
}
