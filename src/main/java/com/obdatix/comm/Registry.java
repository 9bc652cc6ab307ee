/*
 * A single-value holder that locks on itself, so a manager set on one thread is seen by readers on
 * another. It holds null until setManager runs.
 */
package com.obdatix.comm;

/**
 * Holds the manager that CommService registered, for the settings screen and the connection.
 */
class Registry<T> {
    private T manager = null;

    public synchronized T getManager() {
        return manager;
    }

    public synchronized void setManager(T manager) {
        this.manager = manager;
    }
}
