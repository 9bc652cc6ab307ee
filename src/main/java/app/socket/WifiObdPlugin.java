/*
 * Exposes raw TCP connections over Wi-Fi to Dart as a Flutter plugin. "connect" on the
 * "wifi_obd/methods" channel creates a ConnectionHandler with a new id, registers it in
 * connections, opens the socket on an AsyncTask thread and answers with the id. "write" looks the
 * id up and sends bytes the same way. Each connection has its own event channel,
 * "wifi_obd/read/<id>", which streams received bytes and ends when the peer closes. Background
 * work posts every outcome to the main looper.
 */
package app.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

public class WifiObdPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    ConnectivityManager connectivityManager;
    BinaryMessenger messenger;

    private MethodChannel channel;
    /**
     * Keyed by connection id. It is read and changed only on the main thread, from method calls,
     * posted lambdas and stream handler callbacks.
     */
    private SparseArray<ConnectionHandler> connections = new SparseArray<>(2);
    private int nextId = 0;

    /**
     * Renders the full stack trace into a string, so it can travel as the details of a Flutter
     * error.
     */
    private static String stackTraceOf(Exception e) {
        var sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));

        return sw.toString();
    }

    private static void sendSuccess(Result result, int id) {
        result.success(id);
    }

    private static void sendConnectError(Result result, Exception e) {
        result.error("connect_error", e.getMessage(), stackTraceOf(e));
    }

    private void connectInBackground(
            ConnectionHandler connection,
            final String address,
            final Result result,
            int connectionKey
    ) {
        try {
            connection.connect(address);
            new Handler(Looper.getMainLooper()).post(() -> sendSuccess(result, connectionKey));
        } catch (Exception e) {
            // A failed connect drops the entry and its event channel before the error is sent, on
            // the main thread, which alone touches connections. Later "write" calls with this id
            // get "there is no connection with provided id".
            new Handler(Looper.getMainLooper()).post(() -> {
                connection.eventChannel.setStreamHandler(null);
                connections.remove(connectionKey);
                sendConnectError(result, e);
            });
        }
    }

    private static void sendNullSuccess(Result result) {
        result.success(null);
    }

    private static void sendWriteError(Result result, Exception e) {
        result.error("write_error", e.getMessage(), stackTraceOf(e));
    }

    /**
     * Same threading rule as connectInBackground. SocketConnection.write throws when not connected
     * or when the socket fails.
     */
    private static void writeInBackground(final SocketConnection connection, final byte[] data, final Result result) {
        try {
            connection.write(data);
            new Handler(Looper.getMainLooper()).post(() -> sendNullSuccess(result));
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> sendWriteError(result, e));
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        connectivityManager = (ConnectivityManager) flutterPluginBinding.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        messenger = flutterPluginBinding.getBinaryMessenger();
        channel = new MethodChannel(messenger, "wifi_obd/methods");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // onMethodCall tests this null to refuse calls after detachment.
        connectivityManager = null;

        // Open connections end with the engine: their event channels go and their sockets close.
        for (int i = 0; i < connections.size(); i++) {
            var connection = connections.valueAt(i);
            connection.eventChannel.setStreamHandler(null);
            connection.disconnect();
        }
        connections.clear();

        messenger = null;
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (connectivityManager == null) {
            if ("isAvailable".equals(call.method)) {
                result.success(false);
            } else {
                result.error("connectivity_unavailable", "Connectivity is not available", null);
            }
            return;
        }

        switch (call.method) {
            case "connect" -> {
                if (!call.hasArgument("address")) {
                    result.error("invalid_argument", "argument address not found", null);
                    return;
                }

                final String address;
                try {
                    // call.argument is generic, so a mismatched Dart type shows up as a
                    // ClassCastException at this assignment and becomes an invalid_argument error.
                    address = call.argument("address");
                } catch (ClassCastException e) {
                    result.error("invalid_argument", e.getMessage(), stackTraceOf(e));
                    return;
                }

                // Pre-increment makes ids start at 1. The first connect gets 1 and channel
                // "wifi_obd/read/1", the next gets 2, and ids are not reused while this plugin
                // instance lives.
                int connectionKey = ++nextId;

                var connection = new ConnectionHandler(connectionKey, connectivityManager);
                // Registered before the socket opens, so the event channel exists and Dart can
                // listen by the time the id is returned.
                connections.put(connectionKey, connection);
                Log.d("WifiObdPlugin", "Connecting to " + address + " (id: " + connectionKey + ")");

                // The connect can block for about ten seconds, five waiting for a network and five
                // for the TCP connect, so it runs off the main thread.
                AsyncTask.execute(() -> connectInBackground(connection, address, result, connectionKey));
            }

            case "write" -> {
                if (!call.hasArgument("id")) {
                    result.error("invalid_argument", "argument id not found", null);
                    return;
                }

                final int connectionKey;
                try {
                    connectionKey = call.argument("id");
                } catch (ClassCastException e) {
                    result.error("invalid_argument", e.getMessage(), stackTraceOf(e));
                    return;
                }

                var conn = connections.get(connectionKey);
                if (conn == null) {
                    result.error("invalid_argument", "there is no connection with provided id", null);
                    return;
                }

                if (call.hasArgument("bytes")) {
                    final byte[] data = call.argument("bytes");

                    AsyncTask.execute(() -> writeInBackground(conn, data, result));
                } else {
                    result.error("invalid_argument", "there must be bytes argument", null);
                }
            }
            default -> result.notImplemented();
        }
    }

    /**
     * Pairs one socket with its event channel. eventSink is set when Dart listens and cleared when
     * the peer closes, and data that arrives while no one listens is dropped.
     */
    private class ConnectionHandler extends SocketConnection {
        private final int id;
        protected EventChannel.EventSink eventSink;
        protected EventChannel eventChannel;

        public ConnectionHandler(int id, ConnectivityManager connectivity) {
            super(connectivity);

            this.id = id;

            eventChannel = new EventChannel(messenger, "wifi_obd/read/" + id);
            // streamHandler is already non-null here, because Java runs field initializers after
            // super(connectivity) returns and before the rest of this constructor.
            eventChannel.setStreamHandler(streamHandler);
        }

        private void notifyDisconnected(boolean disconnectedByRemotePeer) {
            if (disconnectedByRemotePeer) {
                Log.d("WifiObdPlugin", "onDisconnected by remote peer (id: " + id + ")");
                // Only a remote close ends the Dart stream. A local close comes from disconnect,
                // e.g. through onCancel, where the listener is already gone.
                if (eventSink != null) {
                    eventSink.endOfStream();
                    eventSink = null;
                }
            } else {
                Log.d("WifiObdPlugin", "onDisconnected by local peer (id: " + id + ")");
            }
        }

        @Override
        protected void onDisconnected(boolean disconnectedByRemotePeer) {
            new Handler(Looper.getMainLooper())
                    .post(() -> notifyDisconnected(disconnectedByRemotePeer));
        }

        private void sendData(byte[] data) {
            if (eventSink != null) {
                eventSink.success(data);
            }
        }

        @Override
        protected void onData(byte[] data) {
            // The worker thread calls this. Flutter event sinks are used on the main thread, so
            // each chunk is posted there in arrival order.
            new Handler(Looper.getMainLooper()).post(() -> sendData(data));
        }

        private final EventChannel.StreamHandler streamHandler = new EventChannel.StreamHandler() {
            private void dispose() {
                eventChannel.setStreamHandler(null);
                connections.remove(id);

                Log.d("WifiObdPlugin", "Disconnected (id: " + id + ")");
            }

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // Closing the socket makes the worker's pending read fail. The worker then reports
                // a local disconnect because closed is already true. dispose runs later on the main
                // thread, which alone touches connections.
                disconnect();
                new Handler(Looper.getMainLooper()).post(this::dispose);
            }
        };
    }
}
