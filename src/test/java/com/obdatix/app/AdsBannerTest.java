/*
 * Starts AdsBannerActivity under chosen SIM and network countries and checks three outcomes.
 * Outside the excluded regions it animates the banner, sends both taps to the store, and clears
 * the pending banner on close. In an excluded region it forwards at once, and after Back a second
 * start skips the banner. Every path ends by starting PluginActivity and finishing the banner
 * screen. The AdsManager is built on the same application, so its pending banner shows what the
 * screen recorded.
 */
package com.obdatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner screen, started directly: it sits behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class AdsBannerTest {
    private final AdsManager adsManager = new AdsManager(RuntimeEnvironment.getApplication());

    private AdsBannerActivity startIn(String simCountry, String networkCountry) {
        // Both country codes are set before the activity is built, because setup runs onCreate,
        // which already decides whether the banner shows.
        var telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso(simCountry);
        telephony.setNetworkCountryIso(networkCountry);
        return Robolectric.buildActivity(AdsBannerActivity.class).setup().get();
    }

    private static void assertOpensPluginActivity(AdsBannerActivity banner) {
        assertEquals(PluginActivity.class.getName(),
                shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(banner.isFinishing());
    }

    @Test
    public void bannerShowsOutsideTheRegionsAndCloses() {
        var banner = startIn("ch", "");
        // Only the last animation set on each view is checked: the layout's is an alpha animation
        // and the logo's a translation.
        var fade = shadowOf((View) banner.findViewById(R.id.adsBannerTQ1Layout)).getAnimations();
        assertTrue(fade.get(fade.size() - 1) instanceof AlphaAnimation);
        var move = shadowOf((View) banner.findViewById(R.id.logoTQ1)).getAnimations();
        assertTrue(move.get(move.size() - 1) instanceof TranslateAnimation);

        banner.findViewById(R.id.logoTQ1).performClick();
        banner.findViewById(R.id.tq1_details).performClick();
        // Each click started one store intent; getNextStartedActivity takes them out in order, so
        // the loop reads both.
        for (int i = 0; i < 2; i++) {
            Intent store = shadowOf(banner).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.obdatix.app", store.getDataString());
        }

        // While the banner is up the manager holds "tq1" as pending, and closing the banner clears
        // that mark.
        assertEquals("tq1", adsManager.getPendingBanner());
        banner.findViewById(R.id.tq1_close).performClick();
        assertNull(adsManager.getPendingBanner());
        assertOpensPluginActivity(banner);
    }

    @Test
    public void excludedRegionForwardsAtOnce() {
        // no SIM: the network's country counts
        var banner = startIn("", "de");
        assertNull(banner.findViewById(R.id.adsBannerTQ1Layout));
        assertNull(adsManager.getPendingBanner());
        assertOpensPluginActivity(banner);
    }

    @Test
    public void backMarksTheBannerShown() {
        var banner = startIn("ch", "");
        // Back counts as having seen the banner, so the next start in the same region skips it and
        // forwards straight away.
        banner.onBackPressed();
        assertOpensPluginActivity(banner);

        var again = startIn("ch", "");
        assertNull(again.findViewById(R.id.adsBannerTQ1Layout));
        assertOpensPluginActivity(again);
    }
}
