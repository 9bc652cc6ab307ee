/*
 * A process-wide slot holding the WiFiManager that CommService registers.
 */
package com.obdatix.comm;

public final class WiFiRegistry extends Registry<WiFiManager> {
    private static final WiFiRegistry instance = new WiFiRegistry();

    public static WiFiRegistry getInstance() {
        return instance;
    }
}
