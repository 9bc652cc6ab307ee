package com.obdatix.comm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.obdatix.app.R;
import com.obdatix.comm.connection.ConnectionManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.socket.FlutterHost;
import elm327.Elm327Adapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A car with the ELM327 adapter stand-in: on 127.0.0.1:35000 behind the Wi-Fi gateway, or behind
 * a paired Bluetooth device's socket streams.
 */
public class Car {
    /**
     * Public so tests can inspect or change the adapter's state, such as its trouble codes.
     */
    public final Elm327Adapter adapter = new Elm327Adapter();
    /** What reached the adapter over Bluetooth. */
    public final StringBuffer bluetoothCommands = new StringBuffer();
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    public Car() {
        // The calibration ID is what a 0904 request returns, and the one trouble code gives 04
        // something to clear.
        adapter.setCalibrationId("JM6E1234");
        adapter.getTroubleCodes().add("P0301");
    }

    public void chooseWifi() throws IOException {
        adapter.listen(35000);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address in little-endian order, so the low byte 0x7F (127) is the
        // first octet.
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        choose(R.string.pref_wifi_network_key, "OBDII");
    }

    /** Pairs a device called OBDII whose RFCOMM socket the adapter answers. */
    public void pairBluetooth() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        var socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // Only the single-byte read() is overridden, and this records bytes only because
        // Elm327Adapter.serve reads one byte at a time; a bulk read(byte[]) would bypass the log.
        var commands = new FilterInputStream(socket.getOutputStreamSink()) {
            @Override
            public int read() throws IOException {
                int c = super.read();
                bluetoothCommands.append((char) c);
                return c;
            }
        };
        // serve() blocks until the socket's stream ends; the daemon flag keeps this thread from
        // holding the JVM open.
        var serving = new Thread(() -> {
            try {
                adapter.serve(commands, socket.getInputStreamFeeder());
            } catch (IOException closed) {
                // the app closed the socket
            }
        });
        serving.setDaemon(true);
        serving.start();
    }

    public void choose(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    /** Starts CommClient as CommService does, and waits until it is done. */
    public void startLink() throws Exception {
        offMainThread(() -> {
            CommClient.getInstance().start(app);
            // Callable must return a value, so start() is wrapped to return null.
            return null;
        });
    }

    /** Sends through CommClient, as the dialogs do. */
    public String request(String command) throws Exception {
        return offMainThread(() -> CommClient.getInstance().request(command));
    }

    /** Runs a call on a thread of its own and waits for it, offering Wi-Fi meanwhile. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        // The call runs on a new thread; task.get rethrows any failure wrapped in an
        // ExecutionException.
        var task = new FutureTask<>(call);
        new Thread(task).start();
        FlutterHost.waitUntil(task::isDone);
        return task.get();
    }

    public void close() throws IOException {
        // ConnectionManager is a shared instance, so disconnecting here keeps one test's link out
        // of the next.
        ConnectionManager.getInstance().disconnect();
        adapter.close();
    }
}
