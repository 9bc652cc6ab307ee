package com.obdatix.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdatix.app.R;
import com.obdatix.app.core.logging.TripLogger;
import com.obdatix.comm.connection.ConnectionManager;

import java.nio.file.Files;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.socket.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class CommTest {
    private final Car car = new Car();

    @After
    public void close() throws Exception {
        car.close();
        TripLogger.stop();
    }

    @Test
    public void serviceConnectsOverBluetoothAndSetsTheAdapterUp() throws Exception {
        car.pairBluetooth();
        car.choose(R.string.pref_bluetooth_device_key, "OBDII");
        Robolectric.buildService(CommService.class).create().startCommand(0, 1);
        // Waits until the adapter has read ATSP0, the last start-up command this test expects.
        FlutterHost.waitUntil(() -> car.bluetoothCommands.toString().endsWith("ATSP0\r"));

        // CommClient answers only once its start is done
        assertEquals("OK", CommClient.getInstance().request("ATE0"));
        // The full log shows that the start sent exactly ATZ then ATSP0, and that ATE0 came only
        // after it.
        assertEquals("ATZ\rATSP0\rATE0\r", car.bluetoothCommands.toString());
        assertTrue(ConnectionManager.getInstance().isConnected());
        // The 5 ms pause shows that the trip timer is already running once the link is up.
        Thread.sleep(5);
        assertTrue(TripLogger.getDurationMillis() >= 5);
    }

    @Test
    public void wifiLinkCarriesCommandsAndReplies() throws Exception {
        car.chooseWifi();
        car.startLink();
        assertTrue(ConnectionManager.getInstance().isConnected());
        // The adapter builds this reply as 49 04 01 followed by each byte of the calibration ID in
        // hex; request must return it without the adapter's "\r\r>" trailer.
        assertEquals("49 04 01 4A 4D 36 45 31 32 33 34", car.request("0904"));
    }

    @Test
    public void tripIsLoggedWhenItStops() throws Exception {
        car.chooseWifi();
        car.startLink();
        // 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s; hours are unpadded and minutes and
        // seconds take two digits.
        assertEquals("1:02:05", TripLogger.formatDuration(3_725_000));
        Thread.sleep(5);
        assertTrue(TripLogger.getDurationMillis() >= 5);

        TripLogger.stop();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trips.log");
        // The line must end with a year from 20xx, a tab and a duration under ten seconds, then a
        // newline.
        assertTrue(Files.readString(log.toPath()).matches(".+ 20\\d\\d\t0:00:0\\d\n"));
        assertEquals(0, TripLogger.getDurationMillis());
    }

    @Test
    public void quittingClosesTheLinkAndARequestOpensItAgain() throws Exception {
        car.chooseWifi();
        car.startLink();
        CommManager.shutdown();
        assertFalse(ConnectionManager.getInstance().isConnected());

        // The request reopens the link, and "44" is the adapter's reply to 04, which also cleared
        // the P0301 code the Car constructor stored.
        assertEquals("44", car.request("04"));
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertTrue(car.adapter.getTroubleCodes().isEmpty());
    }
}
