/*
 * Drives WifiObdPlugin in Robolectric tests from the Flutter side through one BinaryMessenger and
 * binding per instance. call packs name and value pairs into a map, sends it on wifi_obd/methods,
 * and blocks until an Answer records success, an error or notImplemented. listen subscribes an
 * Events sink to one connection's read channel; the sink gathers the bytes as text and marks the
 * end of the stream. waitUntil drives all of it: each pass offers Wi-Fi to the network callbacks
 * that are waiting and drains the main looper, so plug-in work posted there runs on the test
 * thread.
 */
package app.socket;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Plays the Flutter host and the Dart side of WifiObdPlugin, and the system's Wi-Fi network, which
 * Robolectric's ConnectivityManager never reports by itself.
 */
public class FlutterHost {
    /**
     * The messenger, plugin and binding belong together: tests attach plugin through binding, and
     * all channel traffic goes through this one messenger.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    final WifiObdPlugin plugin = new WifiObdPlugin();
    final FlutterPlugin.FlutterPluginBinding binding =
            new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);

    /** Reports a Wi-Fi network to every callback that waits for one. */
    public static void offerWifiNetwork() {
        var connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        try {
            // The loop walks a copy, so a callback that registers or unregisters during
            // onAvailable cannot change the list being walked. If the shadow's list changes while
            // it is being copied, the exception is swallowed and the next waitUntil pass offers
            // again.
            for (var callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
        } catch (ConcurrentModificationException retryLater) {
            // a callback came or went meanwhile
        }
    }

    /** Runs the main looper and offers Wi-Fi until done, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Reaching the deadline returns quietly without failing, so callers assert their condition
        // again afterwards.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            offerWifiNetwork();
            // Idling runs tasks posted to the main looper, where plug-in answers arrive; the 5 ms
            // sleep gives socket threads time to work between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Calls a method of wifi_obd/methods with named arguments and waits for its answer. */
    Answer call(String method, Object... namesAndValues) throws InterruptedException {
        var arguments = new HashMap<String, Object>();
        // Arguments alternate name, value. An odd count throws at namesAndValues[i + 1], and a
        // repeated name replaces the earlier value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        var answer = new Answer();
        messenger.invokeMethod("wifi_obd/methods", method, arguments, answer);
        waitUntil(() -> answer.done);
        return answer;
    }

    Events listen(int id) {
        var events = new Events();
        messenger.listen("wifi_obd/read/" + id, null, events);
        return events;
    }

    static class Answer implements MethodChannel.Result {
        /**
         * Volatile so the polling loop in waitUntil sees a result written by another thread.
         */
        volatile boolean done;
        Object value;
        String errorCode;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }

    static class Events implements EventChannel.EventSink {
        final StringBuilder received = new StringBuilder();
        volatile boolean ended;

        @Override
        public void success(Object event) {
            // Each event must be a byte array, decoded with the platform charset. Chunks are
            // appended in arrival order, so a reply split over several events joins up.
            received.append(new String((byte[]) event));
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }
}
