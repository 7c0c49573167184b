// Stand-in for Google Analytics' HitBuilders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class AppViewBuilder {
        /**
         * Always empty, unlike the library's built hit.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
