// Stand-in for Google Analytics' Tracker (an analytics service is not rebuilt here): sending does nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
