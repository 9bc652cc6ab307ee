/*
 * Robolectric tests of start-up: launching PluginActivity must finish it and start
 * LicenseActivity, which then shows the not-licensed text. The adView banner must exist until
 * AppStore records the ad-free product; after that, a new PluginActivity has no adView but still
 * has its pager.
 */
package com.obdatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.AppStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startEndsOnTheLicenceScreen() {
        var main = Robolectric.buildActivity(PluginActivity.class).setup().get();
        assertTrue(main.isFinishing());
        // The intent PluginActivity started is passed to buildActivity below, so the licence
        // screen is created with the same intent and extras.
        var next = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());

        var licence = Robolectric.buildActivity(LicenseActivity.class, next).setup().get();
        ViewGroup content = licence.findViewById(android.R.id.content);
        assertEquals(licence.getString(R.string.license_not_licensed),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void adViewShowsUntilTheAdFreeProductIsBought() {
        assertNotNull(Robolectric.buildActivity(PluginActivity.class).create().get().findViewById(R.id.adView));

        // Only an activity created after this write is checked for the ad-free state, so the first
        // activity above still counts as one without the purchase.
        new AppStore(RuntimeEnvironment.getApplication()).markPurchased(AdsManager.AD_FREE_PRODUCT);
        var adFree = Robolectric.buildActivity(PluginActivity.class).create().get();
        assertNull(adFree.findViewById(R.id.adView));
        assertNotNull(adFree.findViewById(R.id.pager));
    }
}
