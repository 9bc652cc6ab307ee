package app.socket;

import elm327.Elm327Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in's example, a start and not a test: it plays the Flutter host and the Dart side
 * against the ELM327 adapter stand-in on 127.0.0.1:35000.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiObdExample {
    @Test
    public void run() throws Exception {
        var adapter = new Elm327Adapter();
        adapter.listen(35000);
        var host = new FlutterHost();
        host.plugin.onAttachedToEngine(host.binding);

        int id = (Integer) host.call("connect", "address", "127.0.0.1").value;
        System.out.println("connected, id " + id);
        var events = host.listen(id);
        host.call("write", "id", id, "bytes", "ATZ\r".getBytes());
        FlutterHost.waitUntil(() -> events.received.indexOf(">") >= 0);
        // Carriage returns are printed as \r so the whole reply stays on one line.
        System.out.println("adapter answered: " + events.received.toString().replace("\r", "\\r"));

        host.messenger.cancel("wifi_obd/read/" + id, null);
        host.plugin.onDetachedFromEngine(host.binding);
        adapter.close();
        System.out.println("cancelled and detached");
    }
}
