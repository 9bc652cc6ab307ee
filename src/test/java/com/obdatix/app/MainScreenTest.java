/*
 * Exercises PluginActivity without its licence gate. start clears the settings' changed mark and
 * builds the activity through setup. showPager then wires the view pager, its adapter and the page
 * listener by hand. Menu items go through select and dialogs through clickOk, and both drain the
 * main looper so posted work has run before any assertion. A Car provides the adapter link and is
 * closed after each test together with the trip logger. Printing is caught by
 * RecordingPrintManager, a Robolectric shadow that records the job name instead of printing.
 */
package com.obdatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatix.app.core.AppSettings;
import com.obdatix.app.core.logging.TripLogger;
import com.obdatix.app.settings.SettingsActivity;
import com.obdatix.app.settings.SettingsState;
import com.obdatix.comm.Car;
import com.obdatix.comm.CommService;
import com.obdatix.comm.connection.ConnectionManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.socket.FlutterHost;

/** PluginActivity behind its licence check: tests put up what onCreate does there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.RecordingPrintManager.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the adapter and link that the connected tests use; closing it after each test frees
     * them for the next one.
     */
    private final Car car = new Car();
    /**
     * Set by start; tests that pause, stop or destroy drive the lifecycle through it.
     */
    private ActivityController<PluginActivity> controller;
    private PluginActivity activity;

    @After
    public void close() throws Exception {
        car.close();
        TripLogger.stop();
    }

    private void start() {
        // SettingsState is a singleton shared across tests, so its changed mark is cleared before
        // each activity is built.
        SettingsState.getInstance().clearChanged();
        controller = Robolectric.buildActivity(PluginActivity.class).setup();
        activity = controller.get();
    }

    /** The pager and its listener, as onCreate sets them up. */
    private ViewPager showPager() throws Exception {
        start();
        AppSettings.init(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        // viewPager is private, so reflection sets it to the same pager that gets the adapter and
        // listener below.
        var field = PluginActivity.class.getDeclaredField("viewPager");
        field.setAccessible(true);
        field.set(activity, pager);
        activity.pagerAdapter = new PluginPagerAdapter(activity, activity.getSupportFragmentManager());
        pager.setAdapter(activity.pagerAdapter);
        // When setCurrentItem changes the page, the listener updates currentPageIndex and
        // currentPage, as the first test checks.
        pager.setOnPageChangeListener(new PageChangeListener(activity));
        // Idling lets the pager create its page fragments, so the pages have views before tests
        // look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private void select(int itemId) {
        // A bare menu item carrying only the chosen id goes straight to onOptionsItemSelected;
        // idling then runs what the item posted, such as showing a dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickOk(AlertDialog dialog) {
        // Only the positive button is pressed; the idle runs the work it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerShowsTheConnectionAndTripPages() throws Exception {
        ViewPager pager = showPager();
        var adapter = activity.pagerAdapter;
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getPage(0) instanceof ConnectionPage);
        assertSame(activity.tripDataPage, adapter.getPage(1));
        assertEquals("Connection", adapter.getPageTitle(0));
        assertEquals("Trip", adapter.getPageTitle(1));

        pager.setCurrentItem(1);
        assertEquals(1, activity.currentPageIndex);
        assertSame(activity.tripDataPage, activity.currentPage);
        // A fresh trip page shows zero duration as hours:minutes:seconds.
        TextView duration = activity.tripDataPage.getView().findViewById(R.id.trip_duration);
        assertEquals("0:00:00", duration.getText().toString());

        // Blanking the text shows that a title strip click refreshes the trip page, since the
        // duration comes back.
        duration.setText("");
        new TitleStripClickListener(activity).onClick(null);
        assertEquals("0:00:00", duration.getText().toString());

        pager.setCurrentItem(0);
        TextView status = activity.pagerAdapter.getPage(0).getView().findViewById(R.id.connection_status);
        assertEquals(app.getString(R.string.not_connected), status.getText().toString());
        // From the connection page, a long click on the title strip leaves the pager on index 1.
        new TitleStripLongClickListener(activity).onLongClick(null);
        assertEquals(1, activity.getCurrentPageIndex());
    }

    @Test
    public void resumedPageShowsTheSettingsInForce() throws Exception {
        // With a started Wi-Fi link the trip clock runs, so after the one-second sleep the
        // duration must read between 1 and 9 seconds.
        car.chooseWifi();
        car.startLink();
        showPager().setCurrentItem(1);
        // The icon theme and scale factor are written before pause and resume, so onResume must
        // pick them up. Theme 2 gives the simple duration icon, and factor 5 gives a text size of
        // 16 + 8 * 5 = 56.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_icon_theme_key), 2)
                .putInt(app.getString(R.string.pref_scale_factor_key), 5).commit();
        Thread.sleep(1000);

        controller.pause().resume();
        var page = activity.tripDataPage.getView();
        ImageView icon = page.findViewById(R.id.trip_duration_icon);
        assertEquals(R.drawable.trip_duration_simple, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView duration = page.findViewById(R.id.trip_duration);
        assertEquals(16 + 8 * 5, duration.getTextSize(), 0.01);
        assertTrue(duration.getText().toString().matches("0:00:0[1-9]"));
    }

    @Test
    public void serviceIsBoundWhileStarted() {
        // A real CommService binder is registered for bindService, so the connection the activity
        // opens is handed exactly that binder.
        IBinder binder = Robolectric.buildService(CommService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommService.class), binder);
        start();
        // The service connection callback arrives through the main looper, so isBound is checked
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isBound);
        assertSame(binder, activity.messenger.getBinder());

        // Stopping unbinds: the flag clears and exactly one connection is recorded as unbound.
        controller.stop();
        assertFalse(activity.isBound);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        start();
        select(R.id.action_about);
        var about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Obdatix", about.getTitle().toString());
        assertEquals("Version 1.0", about.getMessage().toString());
    }

    @Test
    public void settingsItemOpensSettings() {
        start();
        select(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric creates the shadow itself; the test resets the field before
         * printing and reads it afterwards.
         */
        static String printedJob = null;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            printedJob = printJobName;
            // Returning null means no print job follows; only the job name is kept.
            return null;
        }
    }

    @Test
    public void printAsksThenPrintsThePage() {
        start();
        RecordingPrintManager.printedJob = null;
        select(R.id.action_print);
        var ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.print_question), shadowOf(ask).getMessage().toString());

        clickOk(ask);
        assertEquals("Obdatix", RecordingPrintManager.printedJob);
    }

    @Test
    public void reportNeedsAValidEmailThenSendsTheLog() {
        start();
        var acraPreferences = ACRA.getACRASharedPreferences();
        // An empty address and an address without a domain ending both lead to the email-needed
        // dialog. Opening the second dialog dismisses the first, so only one is up at a time.
        acraPreferences.edit().putString("acra.user.email", "").commit();
        select(R.id.action_report);
        var first = ShadowAlertDialog.getLatestAlertDialog();
        acraPreferences.edit().putString("acra.user.email", "driver@example").commit();
        select(R.id.action_report);
        var second = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first.isShowing());
        assertEquals(app.getString(R.string.error_reporting_email_needed), shadowOf(second).getMessage().toString());
        // Confirming the dialog opens the settings screen to enter an address.
        clickOk(second);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With a complete address the item starts a chooser. The text of its inner intent carries
        // the address and the app log, including the line logged just before.
        acraPreferences.edit().putString("acra.user.email", "driver@example.com").commit();
        AppLogger.log("test", "before the report");
        select(R.id.action_report);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("driver@example.com"));
        assertTrue(text.contains("test: before the report"));
    }

    @Test
    public void quitStopsEverythingAndGoesHome() throws Exception {
        car.chooseWifi();
        car.startLink();
        start();
        AppLogger.log("test", "before quitting");
        // System.exit would end the test JVM, so this security manager turns the exit into an
        // exception that carries its status. The empty checkPermission lets every other permission
        // pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            select(R.id.action_quit);
            // Reaching this line means quit returned without exiting.
            fail("System.exit was not called");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is removed in finally, so later tests run without it whatever happened.
            System.setSecurityManager(null);
        }

        // Quit must stop CommService, drop the connection and zero the trip duration. It must also
        // leave app.log on disk holding the line logged before quitting, and trips.log present.
        // Then it goes to the home screen and finishes.
        assertEquals(CommService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(ConnectionManager.getInstance().isConnected());
        assertEquals(0, TripLogger.getDurationMillis());
        assertTrue(Files.readString(new File(app.getFilesDir(), "app.log").toPath()).contains("test: before quitting"));
        assertTrue(Files.exists(new File(app.getFilesDir(), "trips.log").toPath()));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ecuResetClearsTroubleCodesOrToastsTheError() throws Exception {
        start();
        car.startLink(); // nothing chosen: no link
        select(R.id.action_ecureset);
        var warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ecureset_warning), shadowOf(warning).getMessage().toString());
        clickOk(warning);
        // The result toast comes later, so waitUntil pumps the looper until one shows.
        FlutterHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("ECU reset failed: no paired adapter chosen", ShadowToast.getTextOfLatestToast());

        car.chooseWifi();
        // Clearing the toasts keeps the failure toast from ending the next wait at once; the same
        // warning dialog is then confirmed again.
        ShadowToast.reset();
        clickOk(warning);
        FlutterHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.ecureset_done), ShadowToast.getTextOfLatestToast());
        // A successful reset leaves the adapter with no trouble codes.
        assertTrue(car.adapter.getTroubleCodes().isEmpty());
    }

    @Test
    public void ecuVersionsShowTheCalibrationIdOrTheError() throws Exception {
        start();
        car.startLink(); // nothing chosen: no link
        select(R.id.action_obdecuversions);
        var failed = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog shows at once and its message changes when reading ends, so the wait watches
        // the text rather than whether a dialog exists.
        FlutterHost.waitUntil(() -> failed.getMessage().toString().startsWith("Cannot"));
        assertEquals("Cannot read the ECU versions: no paired adapter chosen", failed.getMessage().toString());

        car.chooseWifi();
        // activity is reassigned to a new screen built after Wi-Fi was chosen, so select reaches
        // it, while controller still refers to the first screen.
        activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        select(R.id.action_obdecuversions);
        var versions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        FlutterHost.waitUntil(() -> versions.getMessage().toString().equals("JM6E1234"));
        assertEquals("JM6E1234", versions.getMessage().toString());
    }

    @Test
    public void destroyingTheMainScreenClosesTheLink() throws Exception {
        car.chooseWifi();
        car.startLink();
        start();
        // Starting the screen with a chosen, started link leaves the connection open, and destroy,
        // after pause and stop, must close it.
        assertTrue(ConnectionManager.getInstance().isConnected());
        controller.pause().stop().destroy();
        assertFalse(ConnectionManager.getInstance().isConnected());
    }
}
