/*
 * Stand-in for the mobile ads SDK's ad request builder (its shrunk names kept).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    private final List<String> keywords = new ArrayList<>();

    /** An option that the placeholder does not use. */
    public d_2 a(int option) {
        return this;
    }

    /** Adds a keyword. */
    public d_2 a(String keyword) {
        keywords.add(keyword);
        return this;
    }

    /** Builds the request. */
    public b_2 a() {
        return new b_2(new ArrayList<>(keywords));
    }
}
