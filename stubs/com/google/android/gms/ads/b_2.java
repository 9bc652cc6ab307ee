/*
 * Stand-in for the mobile ads SDK's ad request (its shrunk name kept): what d_2 built.
 */
package com.google.android.gms.ads;

import java.util.List;

public final class b_2 {
    final List<String> keywords;

    b_2(List<String> keywords) {
        this.keywords = keywords;
    }
}
