/*
 * Stand-in for the mobile ads SDK's ad request builder (its shrunk names kept).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    private int option = 0;
    private final List<String> keywords = new ArrayList<>();

    public d_2 a(int option) {
        this.option = option;
        return this;
    }

    /** Adds a keyword. */
    public d_2 a(String keyword) {
        keywords.add(keyword);
        return this;
    }

    /** Builds the request. */
    public b_2 a() {
        return new b_2(option, new ArrayList<>(keywords));
    }
}
