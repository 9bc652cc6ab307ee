/*
 * Stand-in for the mobile ads SDK's ad request and its builder.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    final List<String> keywords;

    AdRequest(List<String> keywords) {
        this.keywords = keywords;
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<>();

        /** The placeholder does not use the gender. */
        public Builder setGender(int gender) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(keywords));
        }
    }
}
