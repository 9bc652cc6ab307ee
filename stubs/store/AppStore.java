/*
 * Stand-in for the app store's licence and billing services. No package is ever licensed here, and
 * a product counts as bought only after markPurchased, which only a test calls.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppStore {
    private final SharedPreferences purchases;

    public AppStore(Context context) {
        purchases = context.getSharedPreferences("store_purchases", Context.MODE_PRIVATE);
    }

    public boolean isLicensed(String packageName) {
        return false;
    }

    public boolean isPurchased(String productId) {
        return purchases.getBoolean(productId, false);
    }

    public void markPurchased(String productId) {
        purchases.edit().putBoolean(productId, true).apply();
    }
}
