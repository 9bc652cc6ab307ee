/*
 * A static entry point that closes the adapter link through CommClient.stop.
 */
package com.obdatix.comm;

/**
 * Ends communication when the app quits.
 */
public final class CommManager {
    public static void shutdown() {
        CommClient.getInstance().stop();
    }
}
