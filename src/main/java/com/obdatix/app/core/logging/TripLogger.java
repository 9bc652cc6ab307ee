/*
 * A static trip clock. start records the start time and the trip log path, getDurationMillis
 * measures from that time, and stop appends one line to trips.log and resets the clock.
 * startMillis also serves as the running flag, so calling stop before start writes nothing.
 */
package com.obdatix.app.core.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * The running trip. stop appends its start and duration to the trip log in the files dir.
 */
public final class TripLogger {
    private static File logFile = null;
    /** 0 while no trip runs. */
    private static long startMillis = 0;

    public static synchronized void start(Context context) {
        // The file is fixed at start, so stop needs no context.
        logFile = new File(context.getFilesDir(), "trips.log");
        // A second start without a stop simply restarts the clock.
        startMillis = System.currentTimeMillis();
    }

    public static synchronized void stop() {
        if (startMillis == 0) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            // Each line is the start date, a tab, then the h:mm:ss duration. The duration is taken
            // before startMillis is reset.
            writer.write(new Date(startMillis) + "\t" + formatDuration(getDurationMillis()) + "\n");
        } catch (IOException e) {
            Log.e("TripLogger", "Cannot write " + logFile, e);
        }
        // Reset even when the write failed, so the same trip is not written again later.
        startMillis = 0;
    }

    /** 0 while no trip runs. */
    public static synchronized long getDurationMillis() {
        return startMillis == 0 ? 0 : System.currentTimeMillis() - startMillis;
    }

    /** h:mm:ss */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Hours do not wrap: 90061000 ms is 90061 s, which shows as 25:01:01.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
