/*
 * Robolectric tests of SettingsActivity. Each test opens a fresh screen, finds preferences by
 * their string-resource keys and clicks them. It then drives the dialog that opens, idling the
 * main looper after each step. Results are checked in the default shared preferences and in the
 * changed flag of the shared SettingsState. Before every test a Car is paired over Bluetooth and
 * one OBDII network is put in the Wi-Fi scan results, so each device picker starts with one entry.
 * Car.close after the test releases the adapter's port and the link.
 */
package com.obdatix.app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.obdatix.app.PluginActivity;
import com.obdatix.app.R;
import com.obdatix.comm.Car;
import com.obdatix.comm.CommService;
import com.obdatix.comm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened after CommService has registered the Bluetooth and Wi-Fi managers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new Car per test: its constructor gives the adapter a calibration ID and one stored
     * trouble code.
     */
    private final Car car = new Car();
    /**
     * Set by open() and read by preference() and click(), so a test must call open() before either
     * or it fails with a NullPointerException.
     */
    private SettingsActivity settings;

    @Before
    public void startService() throws Exception {
        // The device is bonded and the scan result is set before the service and the screen exist,
        // so both pickers list OBDII when the screen is created.
        car.pairBluetooth();
        var network = new ScanResult();
        network.SSID = "OBDII";
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(network));
        // The service is only created, not sent a start command; tests that need a live link start
        // it themselves through Car.startLink.
        Robolectric.buildService(CommService.class).create();
        // SettingsState is a single shared instance, so a flag set before this point would
        // otherwise make the hasChanged checks pass or fail for the wrong reason.
        SettingsState.getInstance().clearChanged();
    }

    @After
    public void close() throws Exception {
        // Closing disconnects the shared ConnectionManager and closes the adapter's sockets, so
        // the next test can listen on port 35000 again and starts without a link.
        car.close();
    }

    private SettingsActivity open() {
        // Every call builds a new activity; the device tests call it a second time so the screen
        // is created again against the emptied device lists.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return settings;
    }

    /**
     * The unchecked cast lets each caller choose the preference type, such as
     * ListPreferenceWithSummary; because of erasure, a wrong type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private <T extends Preference> T preference(int key) {
        return (T) settings.findPreference(app.getString(key));
    }

    @SuppressWarnings("deprecation")
    private AlertDialog click(Preference preference) {
        // Idling the main looper runs the work the click posted, so the dialog is showing before
        // it is fetched; for the checkbox clicks the returned dialog is not used.
        preference.performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton gives null until the dialog is shown, which is why dialogs come only from
        // click().
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int key, String expected) throws Exception {
        // A live Wi-Fi link to the adapter is opened first, so the last assertion shows that
        // storing a device choice drops the link.
        car.chooseWifi();
        car.startLink();
        var dialog = click(preference(key));
        // The dialog must offer exactly one entry, the name set up in startService.
        assertArrayEquals(new CharSequence[] {expected}, shadowOf(dialog).getItems());
        // Clicking item 0 and idling stores that entry under the same key the dialog was opened
        // for.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null));
        assertFalse(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void bluetoothAdapterListsPairedDevices() throws Exception {
        open();
        choose(R.string.pref_bluetooth_device_key, "OBDII");

        // With no bonded device left, the reopened screen shows the Bluetooth picker disabled,
        // since there is nothing to choose.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        open();
        assertFalse(preference(R.string.pref_bluetooth_device_key).isEnabled());
    }

    @Test
    public void wifiNetworkListsScanResults() throws Exception {
        open();
        choose(R.string.pref_wifi_network_key, "OBDII");

        // The same as for Bluetooth: with an empty scan list, the Wi-Fi picker is disabled.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of());
        open();
        assertFalse(preference(R.string.pref_wifi_network_key).isEnabled());
    }

    @Test
    public void iconThemeIsStoredOnOkOnly() {
        open();
        var dialog = click(preference(R.string.pref_icon_theme_key));
        Spinner spinner = dialog.findViewById(R.id.icontheme_spinner);
        ImageView preview = dialog.findViewById(R.id.icontheme_preview);
        assertEquals(4, spinner.getCount());
        // With no theme stored, the preview starts on trip_duration_glowing_black; selecting
        // position 3 must swap it to trip_duration_simple_color.
        assertEquals(R.drawable.trip_duration_glowing_black, shadowOf(preview.getDrawable()).getCreatedFromResId());
        spinner.setSelection(3);
        // Idling lets any posted selection callback run before the preview is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.trip_duration_simple_color, shadowOf(preview.getDrawable()).getCreatedFromResId());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Ok stores the spinner position itself as an int, 3 here, and sets the changed flag.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.pref_icon_theme_key), 0));
        assertTrue(SettingsState.getInstance().hasChanged());

        SettingsState.getInstance().clearChanged();
        dialog = click(preference(R.string.pref_icon_theme_key));
        ((Spinner) dialog.findViewById(R.id.icontheme_spinner)).setSelection(1);
        // Cancel after choosing position 1 must keep the stored 3 and leave the flag that was
        // cleared just before still clear.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.pref_icon_theme_key), 0));
        assertFalse(SettingsState.getInstance().hasChanged());
    }

    @Test
    public void scaleIsStoredOnOkOnly() {
        open();
        var dialog = click(preference(R.string.pref_scale_factor_key));
        NumberPicker picker = dialog.findViewById(R.id.scalefactor_number_picker);
        // With nothing stored, the picker runs from 0 to 6 and starts at 3; wrapping is off, so
        // scrolling past 6 does not roll over to 0.
        assertEquals(0, picker.getMinValue());
        assertEquals(6, picker.getMaxValue());
        assertEquals(3, picker.getValue());
        assertFalse(picker.getWrapSelectorWheel());
        picker.setValue(5);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(SettingsState.getInstance().hasChanged());

        dialog = click(preference(R.string.pref_scale_factor_key));
        picker = dialog.findViewById(R.id.scalefactor_number_picker);
        // The reopened dialog starts from the value stored by Ok, 5, not from the default 3.
        assertEquals(5, picker.getValue());
        picker.setValue(1);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The default passed here is 3, so reading 5 shows that Ok wrote the value and the later
        // Cancel with 1 did not.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.pref_scale_factor_key), 3));
    }

    @Test
    public void startPageSummaryShowsTheEntryAndTheListenerHearsChanges() {
        open();
        ListPreferenceWithSummary startPage = preference(R.string.pref_start_page_key);
        // With nothing stored, the summary shows the entry label "Trip", not its stored value.
        assertEquals("Trip", startPage.getSummary());
        var heard = new ArrayList<Object>();
        // ArrayList.add returns true, so this listener also accepts every change it hears.
        startPage.setOnPreferenceChangeListener((preference, value) -> heard.add(value));

        var dialog = click(startPage);
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 reports its entry value as the string "0", not as the label shown in the list.
        assertEquals(List.of("0"), heard);
    }

    /** Counts the menu refreshes that the main screen asks for. */
    public static class WatchedMainScreen extends PluginActivity {
        /**
         * Counts from construction, so setup() and the later restart share one count.
         */
        int menuRefreshes = 0;

        @Override
        public void invalidateOptionsMenu() {
            menuRefreshes++;
            super.invalidateOptionsMenu();
        }
    }

    private static void assertMenuShows(PluginActivity main, boolean experimentalItems) {
        // A new menu is filled by calling onCreateOptionsMenu directly, so visibility reflects the
        // preferences at the time of this call.
        var menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(experimentalItems, menu.findItem(R.id.action_ecureset).isVisible());
        assertEquals(experimentalItems, menu.findItem(R.id.action_obdecuversions).isVisible());
    }

    @Test
    public void experimentalItemsShowInTheMenuOnceEnabled() {
        var main = Robolectric.buildActivity(WatchedMainScreen.class).setup();
        assertMenuShows(main.get(), false);
        // The main screen is paused and stopped while settings are open, as when the user moves to
        // another screen.
        main.pause().stop();

        open();
        // Each click toggles a checkbox from its unchecked default to checked; no dialog opens.
        click((CheckBoxPreference) preference(R.string.pref_experimental_ecureset_key));
        click((CheckBoxPreference) preference(R.string.pref_experimental_obdecuversions_key));
        main.restart();
        // Exactly one menu refresh must happen across setup and restart together.
        assertEquals(1, main.get().menuRefreshes);
        assertMenuShows(main.get(), true);
    }

    @Test
    public void reportEmailIsStoredWhereAcraReadsIt() {
        open();
        EditTextPreference email = preference(R.string.pref_report_email_key);
        var dialog = click(email);
        // The text is set in the dialog's own EditText, and the preference saves it only when Ok
        // is pressed.
        email.getEditText().setText("driver@example.com");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // ACRA reads its default preferences (no name configured) under its key
        assertEquals("", ACRA.getConfig().sharedPreferencesName());
        // The preference's key string resource must equal ACRA's user-email constant, or the
        // address is stored where ACRA does not read it.
        assertEquals(ACRA.PREF_USER_EMAIL_ADDRESS, email.getKey());
        assertEquals("driver@example.com",
                PreferenceManager.getDefaultSharedPreferences(app).getString(ACRA.PREF_USER_EMAIL_ADDRESS, ""));
    }
}
