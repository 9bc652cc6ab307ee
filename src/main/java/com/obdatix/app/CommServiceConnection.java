/*
 * Links the CommService binding to PluginActivity by setting its messenger and isBound fields when
 * the service connects, and clearing them when the service goes away.
 */
package com.obdatix.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Keeps the bound CommService's messenger in the activity while the service is there.
 */
class CommServiceConnection implements ServiceConnection {
    private final PluginActivity activity;

    CommServiceConnection(PluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder that CommService returns from onBind, so the activity can send messages
        // to it.
        activity.messenger = new Messenger(service);
        activity.isBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so the activity does not keep a messenger for a service that is gone.
        activity.messenger = null;
        activity.isBound = false;
    }
}
