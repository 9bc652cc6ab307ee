/*
 * Tracks in private preferences which banner has been shown, and asks the store whether the
 * ad-free product is bought. The two questions are independent, and neither is cached.
 */
package com.obdatix.app;

import android.content.Context;
import android.content.SharedPreferences;

import store.AppStore;

/**
 * Which banner is still to be shown, and whether the ad-free product is bought.
 */
public class AdsManager {
    static final String AD_FREE_PRODUCT = "ad_free";

    private final Context context;
    private final SharedPreferences shownBanners;

    public AdsManager(Context context) {
        this.context = context;
        // Each banner key maps to a boolean that becomes true once markShown has run for that key.
        shownBanners = context.getSharedPreferences("ads_banners", Context.MODE_PRIVATE);
    }

    /** The literal itself, since callers compare it with ==. */
    public String getPendingBanner() {
        // Returns null once "tq1" is marked shown, so at most one banner can be pending.
        return shownBanners.getBoolean("tq1", false) ? null : "tq1";
    }

    public void markShown(String banner) {
        shownBanners.edit().putBoolean(banner, true).apply();
    }

    public boolean isAdFree() {
        // A new AppStore is made on every call.
        return new AppStore(context).isPurchased(AD_FREE_PRODUCT);
    }
}
