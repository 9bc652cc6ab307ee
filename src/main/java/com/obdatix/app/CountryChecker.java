/*
 * Works out a two-letter country code from the phone, falling back one source at a time, and tests
 * codes against four fixed region lists. The region tests are exact list lookups, so a code must
 * already be upper case, as getCountryCode returns it.
 */
package com.obdatix.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

/**
 * The user's country, and the regions in which the banner is not shown.
 */
public final class CountryChecker {
    private static final List<String> REGION_ONE = List.of("US", "CA");
    private static final List<String> REGION_TWO = List.of("GB", "DE", "FR", "IT", "ES", "NL");
    private static final List<String> REGION_THREE = List.of("JP", "KR", "TW", "HK");
    private static final List<String> REGION_FOUR = List.of("AU", "NZ", "BR", "MX", "AR");

    /** The SIM's country, else the network's, else the locale's, in upper case. */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, the SIM and network steps are skipped and the locale decides.
        String code = telephony == null ? null : telephony.getSimCountryIso();
        // An empty ISO string counts as missing, the same as null.
        if ((code == null || code.isEmpty()) && telephony != null) {
            code = telephony.getNetworkCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language. For example, "de"
        // becomes "DE", which isRegionTwo matches.
        return code.toUpperCase(Locale.US);
    }

    public static boolean isRegionOne(String code) {
        // The match is exact and case-sensitive: "us" gives false, while "US" gives true.
        return REGION_ONE.contains(code);
    }

    public static boolean isRegionTwo(String code) {
        return REGION_TWO.contains(code);
    }

    public static boolean isRegionThree(String code) {
        return REGION_THREE.contains(code);
    }

    public static boolean isRegionFour(String code) {
        return REGION_FOUR.contains(code);
    }
}
