/*
 * The main activity. onCreate first chooses a layout with or without ads, then takes one of three
 * routes: LicenseActivity when unlicensed, AdsBannerActivity when a banner is pending, or the
 * normal path. The normal path starts CommService, loads an ad, initializes AppSettings and builds
 * the ViewPager of pages. onStart binds the service through the shared serviceConnection and
 * rebuilds the pager if SettingsState reports changes; onStop unbinds. The options menu shows
 * experimental items according to preferences and opens dialogs, settings, error reports or
 * quitApp.
 */
package com.obdatix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;

import com.obdatix.app.core.AppSettings;
import com.obdatix.app.core.logging.TripLogger;
import com.obdatix.app.ecureset.EcuResetDialogFragment;
import com.obdatix.app.ecuversions.ObdEcuVersionsDialogFragment;
import com.obdatix.app.print.PrintDialogFragment;
import com.obdatix.app.settings.SettingsActivity;
import com.obdatix.app.settings.SettingsState;
import com.obdatix.comm.CommClient;
import com.obdatix.comm.CommService;
import com.obdatix.comm.connection.ConnectionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.acra.ACRA;

public class PluginActivity extends android.support.v4.app.FragmentActivity {
	PluginPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private AdView adView = null;
	private PagerTitleStrip pagerTitleStrip = null;
	PageFragment currentPage = null;
	private LicenseVerifier licenseVerifier = null;
    private AdsManager adsManager = null;

	private AboutDialogFragment aboutDialog = null;
	private PrintDialogFragment printDialog = null;
	private EcuResetDialogFragment ecuResetDialog = null;
	private ObdEcuVersionsDialogFragment obdEcuVersionsDialog = null;
	TripDataPage tripDataPage = null;

	/**
	 * Stays -1 unless onCreate takes the normal path, which sets it to the start page index.
	 */
	int currentPageIndex = -1;

	/**
	 * Nothing in this class sets it to true; onStop only reads it and clears it after unbinding.
	 */
	public boolean isBound;
	public Messenger messenger = null;
	private android.app.AlertDialog alertDialog = null;
	private boolean ecuResetEnabled = false;
    private boolean obdEcuVersionsEnabled = false;

    /**
     * Shutdown order: stop the service, shut down CommManager, then stop and flush the loggers
     * before System.exit(0) ends the process, so buffered log output is written first. The HOME
     * intent with NEW_TASK brings the launcher to the front.
     */
    private void quitApp() {
        // First let's stop the communication service.
        stopService(new Intent(this, CommService.class));

        // Stop CommManager
        com.obdatix.comm.CommManager.shutdown();

        // Stop our logger
        TripLogger.stop();
        AppLogger.flush();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		System.exit(0);
	}

    /**
     * One instance is created per activity and used by both bindService in onStart and
     * unbindService in onStop; unbinding needs the same connection object that was bound.
     */
    private ServiceConnection serviceConnection = new CommServiceConnection(this);

    /**
     * Reads default shared preferences; an absent key counts as disabled.
     */
    private boolean isEcuResetEnabled() {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        return sharedPrefs.getBoolean(
                getString(R.string.pref_experimental_ecureset_key), false);
    }

    private boolean isObdEcuVersionsEnabled() {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        return sharedPrefs.getBoolean(
                getString(R.string.pref_experimental_obdecuversions_key), false);
    }

	private void showEmailRequiredDialog() {
		// Dismisses a still-visible earlier dialog so at most one is on screen; the field then
		// points to the new one.
		if (alertDialog != null) {
			if (alertDialog.isShowing())
				alertDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.error_reporting_email_needed))
				.setTitle(getString(R.string.error_reporting_email_needed_title))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.OK),
						new EmailRequiredOkListener(this));
		alertDialog = builder.create();
		alertDialog.show();
	}

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Returns 0 when viewPager is null, which is the case after the license or banner route
     * finished the activity.
     */
    public int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * Index 1 is the page that startPageIndex gives for a stored start page of 0.
     */
    public void selectSecondPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        adsManager = new AdsManager(this);


        // The layout is set before the license check, so the finishing routes also have content
        // set.
        if (!adsManager.isAdFree()) {
            setContentView(R.layout.activity_main);
        } else {
            setContentView(R.layout.activity_main_noads);
        }

        AppLogger.log("main", "Running on " + Build.VERSION.RELEASE);

        licenseVerifier = new LicenseVerifier(this);
		// The license check comes before the banner check; both finishing branches skip the
		// service start and leave viewPager null.
		if (!licenseVerifier.isLicensed()) {
			Intent intent = new Intent(this, LicenseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (adsManager.getPendingBanner() != null) {
            // There is a pending banner to show.
            // Open the ads activity.
            Intent intent = new Intent(this, AdsBannerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            startService(new Intent(this, CommService.class));

			adView = findViewById(R.id.adView);
			// findViewById returns null when the inflated layout has no adView, so an ad is
			// requested only when that view exists.
			if (adView != null) {
				// The targeting keywords are given in English and Russian.
				AdRequest adRequest = new AdRequest.Builder()
						.setGender(1)
						.addKeyword("Subaru")
						.addKeyword("car")
						.addKeyword("vehicle")
						.addKeyword("tyre")
						.addKeyword("engine")
						.addKeyword("spare parts")
						.addKeyword("vehicle service")
						.addKeyword("fuel")
						.addKeyword("gas")
						.addKeyword("special offers")
						.addKeyword("машина")
						.addKeyword("автомобиль")
						.addKeyword("шины")
						.addKeyword("двигатель")
						.addKeyword("запчасти")
						.addKeyword("СТО")
						.addKeyword("топливо")
						.addKeyword("бензин")
						.addKeyword("скидки")
						.build();
				adView.loadAd(adRequest);
			}

			AppSettings.init(this);

			viewPager = findViewById(R.id.pager);
			pagerAdapter = new PluginPagerAdapter(this, getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			pagerTitleStrip = findViewById(R.id.pagerTabStrip);
			pagerTitleStrip.setNonPrimaryAlpha(0.2f);
			pagerTitleStrip.setClickable(true);

            pagerTitleStrip.setOnClickListener(new TitleStripClickListener(this));
            pagerTitleStrip.setOnLongClickListener(new TitleStripLongClickListener(this));

			// The stored start page is shifted by one to get the pager index; for example, a
			// stored 2 selects pager item 3. currentPage is set and refreshed by hand for that
			// index.
			int startPageIndex = AppSettings.getInstance().getStartPage() + 1;
			viewPager.setCurrentItem(startPageIndex);
			currentPageIndex = startPageIndex;
			currentPage = pagerAdapter.getPage(currentPageIndex);
			currentPage.refresh();

			// Registered after setCurrentItem, so the initial selection above is not reported to
			// this listener.
			viewPager.setOnPageChangeListener(new PageChangeListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// These flags are cached so onStart can tell whether the preferences changed while
		// settings were open.
		ecuResetEnabled = isEcuResetEnabled();
        MenuItem ecuResetMenuItem = menu.findItem(R.id.action_ecureset);
        ecuResetMenuItem.setVisible(ecuResetEnabled);

        obdEcuVersionsEnabled = isObdEcuVersionsEnabled();
        MenuItem obdEcuVersionsMenuItem = menu.findItem(R.id.action_obdecuversions);
        obdEcuVersionsMenuItem.setVisible(obdEcuVersionsEnabled);

		return true;
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
        // The client is stopped only while a connection is reported.
        if (ConnectionManager.getInstance().isConnected()) {
            CommClient.getInstance().stop();
        }

        super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
            case R.id.action_about:
                // Each dialog fragment is created on first use and reused later. The isAdded check
                // prevents showing a fragment that is already attached.
                if (aboutDialog == null)
                    aboutDialog = new AboutDialogFragment();
                if (!aboutDialog.isAdded())
                    aboutDialog.show(getSupportFragmentManager(), "aboutdlg");
                break;
            case R.id.action_settings:
                openSettings();
                break;
            case R.id.action_print:
                if (printDialog == null) printDialog = new PrintDialogFragment(this, this);
                if (!printDialog.isAdded()) printDialog.show(getSupportFragmentManager(), "printdlg");
                break;
            case R.id.action_ecureset:
                if (ecuResetDialog == null) ecuResetDialog = new EcuResetDialogFragment(this, this);
                if (!ecuResetDialog.isAdded()) ecuResetDialog.show(getSupportFragmentManager(), "ecuresetdlg");
                break;
            case R.id.action_obdecuversions:
                if (obdEcuVersionsDialog == null) obdEcuVersionsDialog = new ObdEcuVersionsDialogFragment();
                if (!obdEcuVersionsDialog.isAdded()) obdEcuVersionsDialog.show(getSupportFragmentManager(), "obdecuversionsdlg");
                break;
            case R.id.action_report: {
                // An empty string or an address failing the pattern, such as "user@", opens the
                // email-required dialog instead of sending the report.
                String email = ACRA.getACRASharedPreferences().getString("acra.user.email", "");
                if (email.length() == 0 ||
                        !Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    showEmailRequiredDialog();
                else
                    EmailReporter.sendReport(this);
                break;
            }
            case R.id.action_quit:
                quitApp();
                break;
            default:
                break;
		}
		// Reached for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binds on every start; onStop undoes it when isBound is set.
		bindService(new Intent(this, CommService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		// Refresh pages if settings were changed
        if (SettingsState.getInstance().hasChanged()) {
			SettingsState.getInstance().clearChanged();
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(currentPageIndex);
		}

		// Invalidate options menu if there was any setting changed
		// that matters
		if ((ecuResetEnabled != isEcuResetEnabled()) || (obdEcuVersionsEnabled != isObdEcuVersionsEnabled())) {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Clearing the flag keeps a later onStop from unbinding a second time.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }

	}
}
