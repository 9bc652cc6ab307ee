/*
 * A single process-wide flag: notifyChanged sets it, hasChanged reads it and clearChanged resets
 * it. Each method locks the instance, so all threads see one value.
 */
package com.obdatix.app.settings;

/**
 * Whether a setting that the pages show has changed since the main screen last looked.
 */
public final class SettingsState {
    private static final SettingsState instance = new SettingsState();

    private boolean changed = false;

    public static SettingsState getInstance() {
        return instance;
    }

    public synchronized void notifyChanged() {
        changed = true;
    }

    public synchronized boolean hasChanged() {
        return changed;
    }

    public synchronized void clearChanged() {
        changed = false;
    }
}
