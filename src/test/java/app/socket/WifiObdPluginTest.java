/*
 * Checks WifiObdPlugin's channel contract against the ELM327 adapter on port 35000. connect
 * answers an id or an error code, and write forwards bytes or rejects bad arguments. The read
 * channel delivers replies and ends when the adapter closes, cancelling drops the id, and
 * detaching closes the sockets. Each test gets a fresh host that is attached before it, and the
 * adapter is closed after it so the port is free again.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import elm327.Elm327Adapter;
import io.flutter.plugin.common.MethodCall;

import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiObdPluginTest {
    private final Elm327Adapter adapter = new Elm327Adapter();
    private final FlutterHost host = new FlutterHost();

    @Before
    public void attach() {
        host.plugin.onAttachedToEngine(host.binding);
    }

    @After
    public void closeAdapter() throws Exception {
        adapter.close();
    }

    /**
     * The adapter must listen before connect. Otherwise the plug-in answers connect_error, value
     * is null, and unboxing it to int throws.
     */
    private int connect() throws Exception {
        adapter.listen(35000);
        return (Integer) host.call("connect", "address", "127.0.0.1").value;
    }

    @Test
    public void connectAnswersAnIdOrTheError() throws Exception {
        assertEquals("invalid_argument", host.call("connect").errorCode);

        // nothing listens on port 35000 yet
        assertEquals("connect_error", host.call("connect", "address", "127.0.0.1").errorCode);
        // The failed connect still used up id 1, as the 2 below shows, yet no connection is kept
        // under it, so a write to it is an invalid argument.
        assertEquals("invalid_argument", host.call("write", "id", 1, "bytes", new byte[1]).errorCode);

        assertEquals(2, connect());
    }

    @Test
    public void writeReachesTheAdapterOrAnswersTheError() throws Exception {
        int id = connect();
        // Seeding one code lets the test see the write arrive: after "04\r" the adapter's list
        // must become empty.
        adapter.getTroubleCodes().add("P0301");

        var answer = host.call("write", "id", id, "bytes", "04\r".getBytes());
        assertTrue(answer.done);
        assertNull(answer.errorCode);
        // write succeeds with a null value. The adapter acts on the bytes later, hence the wait
        // below.
        assertNull(answer.value);
        FlutterHost.waitUntil(() -> adapter.getTroubleCodes().isEmpty());
        assertTrue(adapter.getTroubleCodes().isEmpty());

        // A missing id, an id with no connection and missing bytes all give invalid_argument.
        assertEquals("invalid_argument", host.call("write", "bytes", new byte[1]).errorCode);
        assertEquals("invalid_argument", host.call("write", "id", id + 1, "bytes", new byte[1]).errorCode);
        assertEquals("invalid_argument", host.call("write", "id", id).errorCode);
    }

    @Test
    public void readingDeliversRepliesAndEndsWhenTheAdapterCloses() throws Exception {
        int id = connect();
        var events = host.listen(id);

        host.call("write", "id", id, "bytes", "ATZ\r".getBytes());
        FlutterHost.waitUntil(() -> events.received.indexOf(">") >= 0);
        // The reply to ATZ is the version line, an empty line and the > prompt. It is complete
        // when the wait ends, because the wait looks for the closing >.
        assertEquals(Elm327Adapter.VERSION + "\r\r>", events.received.toString());

        adapter.close();
        FlutterHost.waitUntil(() -> events.ended);
        assertTrue(events.ended);
        // After the stream ended the id is still known, so the write reaches a closed socket and
        // answers write_error rather than invalid_argument.
        assertEquals("write_error", host.call("write", "id", id, "bytes", new byte[1]).errorCode);
    }

    @Test
    public void cancelDropsTheConnection() throws Exception {
        int id = connect();
        host.listen(id);

        host.messenger.cancel("wifi_obd/read/" + id, null);
        // the plug-in drops the id in a task on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("invalid_argument", host.call("write", "id", id, "bytes", new byte[1]).errorCode);
    }

    @Test
    public void detachedPluginClosesItsConnectionsAndAnswersUnavailable() throws Exception {
        // An unknown method such as read answers notImplemented.
        assertTrue(host.call("read").notImplemented);
        // A plain server socket on the adapter's port with a backlog of 1 accepts the plug-in's
        // connection, so the test holds the other end and can see it close.
        try (var car = new ServerSocket(35000, 1, InetAddress.getLoopbackAddress())) {
            host.call("connect", "address", "127.0.0.1");
            var link = car.accept();
            link.setSoTimeout(5000);

            host.plugin.onDetachedFromEngine(host.binding);
            // A read of -1 means the plug-in closed its end on detaching; the 5 s timeout turns a
            // socket left open into a failure instead of a hang.
            assertEquals(-1, link.getInputStream().read());
            link.close();
        }
        // Through the channel, a detached plug-in answers notImplemented even for a method it
        // knows.
        assertTrue(host.call("isAvailable").notImplemented);
        // a call that was on its way while the engine detached the plug-in
        var isAvailable = new FlutterHost.Answer();
        // Calling onMethodCall directly shows the detached plug-in's own answers: isAvailable is
        // false and connect fails with connectivity_unavailable.
        host.plugin.onMethodCall(new MethodCall("isAvailable", null), isAvailable);
        assertEquals(false, isAvailable.value);
        var connect = new FlutterHost.Answer();
        host.plugin.onMethodCall(new MethodCall("connect", Map.of("address", "127.0.0.1")), connect);
        assertEquals("connectivity_unavailable", connect.errorCode);
    }
}
