/*
 * On creation, registers a Bluetooth device provider and a Wi-Fi manager in their registries; on
 * each start command, connects the adapter on a background thread. Binding returns a messenger
 * whose handler runs on the main looper, and destroying the service closes the link.
 */
package com.obdatix.comm;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

/**
 * Registers the Bluetooth and Wi-Fi managers and keeps the adapter link while it runs.
 */
public class CommService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth, the Bluetooth registry stays empty, and ConnectionManager
        // then finds no paired device.
        if (bluetooth != null) {
            BluetoothRegistry.getInstance().setManager(new BluetoothDeviceProvider(bluetooth));
        }
        WiFiRegistry.getInstance().setManager(new WiFiManager(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Connecting blocks on the socket, so it runs off the main thread.
        AsyncTask.execute(() -> CommClient.getInstance().start(getApplicationContext()));
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        CommClient.getInstance().stop();
        super.onDestroy();
    }
}
