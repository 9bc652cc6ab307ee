/*
 * Holds the single adapter link and its two byte streams. connect closes any old link, then opens
 * Wi-Fi when a network preference is saved and Bluetooth otherwise. send writes a command and
 * reads bytes up to the '>' prompt. Both transports end up as the same InputStream and
 * OutputStream, so send does not need to know which one is in use; on Wi-Fi, WifiLink turns
 * SocketConnection's callbacks into a blocking byte stream. All public methods lock the instance,
 * so a command and its reply are never mixed with another.
 */
package com.obdatix.comm.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.obdatix.app.R;
import com.obdatix.comm.BluetoothDeviceProvider;
import com.obdatix.comm.BluetoothRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.socket.SocketConnection;

/**
 * The link to the adapter: over Wi-Fi to the gateway when a Wi-Fi network is chosen, else over
 * Bluetooth RFCOMM to the chosen paired device.
 */
public final class ConnectionManager {
    /**
     * The service UUID passed when opening the RFCOMM socket to the paired device.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final ConnectionManager instance = new ConnectionManager();

    private BluetoothSocket bluetoothSocket = null;
    private WifiLink wifiLink = null;
    private InputStream input = null;
    private OutputStream output = null;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public synchronized void connect(Context context) throws IOException {
        // Closing first means a reconnect never leaves an old socket open, and switching
        // transports starts from nothing.
        disconnect();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String network = preferences.getString(context.getString(R.string.pref_wifi_network_key), null);
        // Any saved Wi-Fi network selects Wi-Fi; the saved name is not used beyond this test.
        if (network != null) {
            connectWifi(context);
        } else {
            connectBluetooth(preferences.getString(context.getString(R.string.pref_bluetooth_device_key), null));
        }
    }

    @SuppressWarnings("deprecation")
    private void connectWifi(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Takes the gateway address of the current DHCP lease as the adapter's address, turning
        // the int into dotted text.
        String gateway = Formatter.formatIpAddress(wifi.getDhcpInfo().gateway);
        WifiLink link = new WifiLink((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        link.connect(gateway);
        // Stored only after link.connect returns, so a failed connect leaves wifiLink null.
        wifiLink = link;
        // read blocks until data arrives and returns -1 once the socket has closed, which send
        // treats as a lost link.
        input = new InputStream() {
            @Override
            public int read() throws IOException {
                return link.read();
            }
        };
        output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Each single-byte write goes to the link on its own.
                link.write(new byte[] {(byte) b});
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                // Copies the range, so the link gets only the requested bytes. For example, offset
                // 2 with length 3 sends bytes 2 to 4.
                link.write(Arrays.copyOfRange(bytes, offset, offset + length));
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void connectBluetooth(String deviceName) throws IOException {
        BluetoothDeviceProvider devices = BluetoothRegistry.getInstance().getManager();
        // With no registered provider or no chosen name, the device stays null and connecting
        // fails with an IOException.
        BluetoothDevice device = devices == null || deviceName == null ? null : devices.getDevice(deviceName);
        if (device == null) {
            throw new IOException("no paired adapter chosen");
        }
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            // The socket is closed before rethrowing, so a failed attempt does not leave it open.
            socket.close();
            throw e;
        }
        // The fields are set only after the socket has connected.
        bluetoothSocket = socket;
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    public synchronized boolean isConnected() {
        // Either transport counts. After disconnect, both fields are null and this returns false.
        return (bluetoothSocket != null && bluetoothSocket.isConnected())
                || (wifiLink != null && wifiLink.isConnected());
    }

    public synchronized void disconnect() {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException ignored) {
                // closed already
            }
            // Cleared even when close threw, so isConnected reports false afterwards.
            bluetoothSocket = null;
        }
        if (wifiLink != null) {
            wifiLink.disconnect();
            wifiLink = null;
        }
        // The streams are dropped together with the link, and send checks isConnected before it
        // uses them.
        input = null;
        output = null;
    }

    /** Writes the command and '\r', and returns what comes back before the prompt '>'. */
    public synchronized String send(String command) throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        // The command ends with a carriage return; for example, "ATZ" goes out as four bytes.
        output.write((command + "\r").getBytes(StandardCharsets.US_ASCII));
        output.flush();
        StringBuilder reply = new StringBuilder();
        int c;
        // Reads one byte at a time until '>', so the prompt itself is not part of the reply.
        while ((c = input.read()) != '>') {
            if (c == -1) {
                // End of stream in the middle of a reply drops the link before failing.
                // isConnected then reports false, and the next request reconnects.
                disconnect();
                throw new IOException("connection closed");
            }
            reply.append((char) c);
        }
        // trim strips the line ends and spaces around the reply text.
        return reply.toString().trim();
    }

    /** Keeps what the socket receives until send reads it. */
    private static class WifiLink extends SocketConnection {
        /**
         * onData fills the queue on the socket's thread, and read drains it on the thread that
         * sends.
         */
        private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        /**
         * The chunk being read and the index of its next byte. Both start empty, so the first read
         * takes from the queue.
         */
        private byte[] chunk = new byte[0];
        private int next = 0;

        WifiLink(ConnectivityManager connectivity) {
            super(connectivity);
        }

        @Override
        protected void onData(byte[] data) {
            received.add(data);
        }

        /** An empty chunk marks the end. */
        @Override
        protected void onDisconnected(boolean disconnectedByRemotePeer) {
            // The empty chunk serves as the end-of-stream marker for read.
            received.add(new byte[0]);
        }

        /** The next byte received, or -1 once the socket is closed. */
        int read() throws IOException {
            // Loops while the current chunk is used up; take blocks until data or the end marker
            // arrives.
            while (next == chunk.length) {
                try {
                    chunk = received.take();
                } catch (InterruptedException e) {
                    // An interrupt becomes InterruptedIOException, so callers handle it as an I/O
                    // failure.
                    throw new InterruptedIOException();
                }
                next = 0;
                if (chunk.length == 0) {
                    // After the marker, chunk stays empty and next is 0, so a further read waits
                    // on the queue again.
                    return -1;
                }
            }
            // & 0xff maps the signed byte to 0..255. A byte 0xFF is then 255 rather than -1, which
            // send would take as end of stream.
            return chunk[next++] & 0xff;
        }
    }
}
