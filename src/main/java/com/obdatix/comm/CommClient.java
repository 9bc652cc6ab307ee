/*
 * Owns the adapter session. start remembers the application context and tries to connect, request
 * sends a command and reconnects when the link is down, and stop closes the link. Every connect
 * sends ATZ and then ATSP0 before starting a new trip in TripLogger. The methods are synchronized,
 * so only one command is in flight at a time.
 */
package com.obdatix.comm;

import android.content.Context;

import com.obdatix.app.AppLogger;
import com.obdatix.app.core.logging.TripLogger;
import com.obdatix.comm.connection.ConnectionManager;

import java.io.IOException;

/**
 * Talks to the adapter: connects, sets it up and starts a trip, then sends one command at a time.
 */
public final class CommClient {
    private static final CommClient instance = new CommClient();

    private Context context = null;

    public static CommClient getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
        try {
            connect();
        } catch (IOException e) {
            // A failed first connect is only logged; the next request tries again.
            AppLogger.log("comm", "No adapter link: " + e.getMessage());
        }
    }

    private void connect() throws IOException {
        // Makes a request that arrives before start has stored a context fail with an IOException.
        if (context == null) {
            throw new IOException("not started");
        }
        ConnectionManager connection = ConnectionManager.getInstance();
        connection.connect(context);
        connection.send("ATZ");
        connection.send("ATSP0");
        // The trip clock starts only after both setup commands have returned, so a failed connect
        // starts no trip.
        TripLogger.start(context);
    }

    /** Sends a command and returns its reply, connecting first when the link is down. */
    public synchronized String request(String command) throws IOException {
        if (!ConnectionManager.getInstance().isConnected()) {
            connect();
        }
        return ConnectionManager.getInstance().send(command);
    }

    public synchronized void stop() {
        // Only the link is closed. The stored context remains, so a later request can reconnect.
        ConnectionManager.getInstance().disconnect();
    }
}
