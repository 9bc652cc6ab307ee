/*
 * Decides at startup whether to show a pending promotional banner or go straight to
 * PluginActivity. onCreate asks AdsManager for the pending banner and only acts when it compares
 * equal to "tq1". For a country in any of the four CountryChecker region groups, the banner is
 * marked shown without being displayed. Otherwise the tq1 layout is shown with its animations and
 * click listeners, and keepOnShowing keeps this activity open. Every other path, and a back press,
 * ends in launchPluginActivity.
 */
package com.obdatix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdsBannerActivity extends Activity {
    AdsManager adsManager = null;

    private ImageView logoView = null;
    private Button detailsButton = null;
    private Button closeButton = null;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing PluginActivity below this one and clears what is
     * above it, and finish() removes the banner so back cannot return to it.
     */
    final void launchPluginActivity() {
        Intent intent = new Intent(this, PluginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The animation is loaded fresh on each call and reset. clearAnimation stops anything still
     * running before the fade starts. layoutId must name a LinearLayout in the current content
     * view, so this runs only after setContentView.
     */
    private void fadeOutView(int layoutId) {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        fadeOut.reset();

        LinearLayout layout = findViewById(layoutId);
        layout.clearAnimation();
        layout.startAnimation(fadeOut);
    }

    /**
     * Package-private so listener classes in the same package can call it; ACTION_VIEW leaves the
     * choice of handling app to the system.
     */
    void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Same pattern as fadeOutView, applied to an ImageView with the moveup animation.
     */
    private void moveUpView(int imageId) {
        Animation moveUp
                = AnimationUtils.loadAnimation(this, R.anim.moveup);
        moveUp.reset();

        ImageView image = findViewById(imageId);
        image.clearAnimation();
        image.startAnimation(moveUp);
    }

    @Override
    public void onBackPressed() {
        // adsManager is created in onCreate, so this relies on onCreate having run first.
        adsManager.markShown("tq1");
        launchPluginActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Becomes true only once the tq1 layout is fully set up; any other outcome falls through
        // to launchPluginActivity at the end of onCreate.
        boolean keepOnShowing = false;

        adsManager = new AdsManager(this);
        String pendingBanner = adsManager.getPendingBanner();

        if (pendingBanner != null) {
            if (pendingBanner == "tq1") {
                String country = CountryChecker.getCountryCode(this);
                // Check if current locale is an excluded country.
                if (CountryChecker.isRegionOne(country) ||
                        CountryChecker.isRegionTwo(country) ||
                        CountryChecker.isRegionThree(country) ||
                        CountryChecker.isRegionFour(country)) {
                    // One of the excluded countries - don't show the banner,
                    // mark as shown.
                    adsManager.markShown(pendingBanner);
                } else {
                    setContentView(R.layout.activity_ads_tq1);

                    // Both views are looked up by id, so they need the layout set on the line
                    // above.
                    fadeOutView(R.id.adsBannerTQ1Layout);
                    moveUpView(R.id.logoTQ1);

                    logoView = findViewById(R.id.logoTQ1);
                    logoView.setOnClickListener(new ViewClickListener(this));

                    detailsButton = findViewById(R.id.tq1_details);
                    detailsButton.setOnClickListener(new ViewClickListener(this));

                    closeButton = findViewById(R.id.tq1_close);
                    // Close gets its own listener type, separate from the logo and details
                    // listeners.
                    closeButton.setOnClickListener(new CloseClickListener(this));

                    keepOnShowing = true;
                }

            }
        }

        if (!keepOnShowing) {
            // If there was no ad to show - go to the main activity.
            launchPluginActivity();
        }
    }
}
