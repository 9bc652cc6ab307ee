/*
 * Sends each log line to logcat and also keeps it in memory; flush appends the kept lines to the
 * file given at startup, and read returns the whole file. Every method locks the class, so
 * appends, flushes and reads never interleave.
 */
package com.obdatix.app;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Logs to logcat and keeps each line until flush appends them to the log file.
 */
public final class AppLogger {
    private static final StringBuilder buffer = new StringBuilder();
    private static File logFile = null;

    static synchronized void setLogFile(File file) {
        logFile = file;
    }

    public static synchronized void log(String tag, String msg) {
        Log.d(tag, msg);
        // Each entry becomes one "tag: msg" line.
        buffer.append(tag).append(": ").append(msg).append('\n');
    }

    public static synchronized void flush() {
        // The file is opened in append mode, so lines from earlier flushes stay in it.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(buffer.toString());
            // The buffer is cleared only after a successful write. If the write fails, the lines
            // stay for the next flush.
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e("AppLogger", "Cannot write " + logFile, e);
        }
    }

    /** What the log file holds, or an empty string when it cannot be read. */
    static synchronized String read() {
        try {
            return new String(Files.readAllBytes(logFile.toPath()));
        } catch (IOException e) {
            return "";
        }
    }
}
