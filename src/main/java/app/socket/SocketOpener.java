/*
 * Opens a TCP socket that goes out over a Wi-Fi network. openSocket requests a Wi-Fi network and
 * waits up to five seconds, on a lock and condition, for the callback to deliver that network's
 * SocketFactory. It then unregisters the callback and connects through the factory. If no network
 * arrives in time, it returns null instead of throwing.
 */
package app.socket;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

public class SocketOpener {
    private ConnectivityManager connectivity;
    private SocketFactory socketFactory = null;
    private final Lock lock = new ReentrantLock();
    private final Condition networkReady = lock.newCondition();

    public SocketOpener(ConnectivityManager connectivity) {
        this.connectivity = connectivity;
    }

    @SuppressLint("MissingPermission")
    public Socket openSocket(String host, int port) throws IOException {
        Socket socket = null;
        // Cleared first, so a factory from an earlier call cannot end the wait. Only this call's
        // callback sets it again.
        socketFactory = null;

        var callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);

                try {
                    lock.lock();
                    socketFactory = network.getSocketFactory();
                    networkReady.signal();
                } finally {
                    lock.unlock();
                }
            }
        };

        var request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        connectivity.requestNetwork(request, callback);

        try {
            lock.lock();

            long timer = 5_000_000_000L; // let's wait 5 seconds tops
            while (socketFactory == null && timer > 0) {
                // awaitNanos returns the time left. A wake-up after 2 s with no factory loops
                // again with about 3e9 ns, and a result of zero or less ends the wait.
                timer = networkReady.awaitNanos(timer);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and stays set for the caller. The outcome then
            // depends on whether a factory arrived in time.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }

        // Runs once the wait ends, whether or not a network arrived, so the request does not
        // outlive this call.
        connectivity.unregisterNetworkCallback(callback);

        SocketFactory factory = socketFactory;
        if (factory != null) {
            socket = factory.createSocket();
            // The connect timeout is 5000 ms. A refused or timed-out connect closes the socket and
            // throws IOException to the caller.
            try {
                socket.connect(new InetSocketAddress(host, port), 5000);
                socket.setTcpNoDelay(true);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        return socket;
    }
}
