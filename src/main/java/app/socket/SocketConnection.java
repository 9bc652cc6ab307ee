/*
 * Keeps one TCP connection at a time and hands received bytes to a subclass. connect opens a
 * socket to the host on port 35000 through SocketOpener and starts a SocketWorker thread, which
 * reads in a loop and calls onData for each chunk. write sends on the caller's thread. close()
 * sets the worker's closed flag before closing the socket, so run reports a local disconnect; any
 * other end of the loop is reported as one by the remote peer.
 */
package app.socket;

import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public abstract class SocketConnection {
    private SocketOpener socketOpener;

    protected SocketWorker worker = null;

    public SocketConnection(ConnectivityManager connectivityManager) {
        socketOpener = new SocketOpener(connectivityManager);
    }

    public void connect(String address) throws IOException {
        if (isConnected()) {
            throw new IOException("already connected");
        }

        // A null socket means no Wi-Fi network came up within the opener's wait. A failed TCP
        // connect throws from openSocket instead.
        var socket = socketOpener.openSocket(address, 35000);
        if (socket == null) {
            throw new IOException("socket connection not established");
        }

        worker = new SocketWorker(socket);
        worker.start();
    }

    public void disconnect() {
        if (isConnected()) {
            worker.close();
            worker = null;
        }
    }

    public boolean isConnected() {
        // Reads worker once, so a concurrent disconnect setting it to null cannot land between the
        // null check and the closed read.
        SocketWorker current = worker;
        return current != null && !current.closed;
    }

    protected abstract void onDisconnected(boolean disconnectedByRemotePeer);

    protected abstract void onData(byte[] data);

    public void write(byte[] bytes) throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected");
        }

        worker.writeBytes(bytes);
    }

    private class SocketWorker extends Thread {
        private final Socket socket;
        private final InputStream input;
        private final OutputStream output;

        private volatile boolean closed = false;

        SocketWorker(Socket conn) {
            socket = conn;

            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            input = in;
            output = out;
        }

        public void close() {
            if (closed)
                return;

            closed = true;

            try {
                output.flush();
            } catch (Exception ignored) {
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }

        public void writeBytes(byte[] message) throws IOException {
            // Failures are printed and thrown on, so write fails when the bytes were not sent.
            try {
                output.write(message);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;

            while (!closed) {
                try {
                    bytes = input.read(buffer);
                    // Copies only the bytes read, e.g. 7 of the 1024, so reusing buffer cannot
                    // alter a chunk already given to onData. At end of stream read returns -1 and
                    // Arrays.copyOf throws on that length, which ends the loop like a read error.
                    final byte[] message = Arrays.copyOf(buffer, bytes);
                    onData(message);
                } catch (Exception e) {
                    break;
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }

            onDisconnected(!closed);

            // Set after the callback, so isConnected turns false even after a remote close.
            closed = true;
        }
    }
}
