/*
 * Checks the license by passing this app's package name to a new AppStore on each call; the result
 * is not cached.
 */
package com.obdatix.app;

import android.content.Context;

import store.AppStore;

/**
 * Asks the app store whether this copy is licensed.
 */
public class LicenseVerifier {
    private final Context context;

    public LicenseVerifier(Context context) {
        this.context = context;
    }

    public boolean isLicensed() {
        return new AppStore(context).isLicensed(context.getPackageName());
    }
}
