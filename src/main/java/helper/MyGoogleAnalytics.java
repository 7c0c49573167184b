/*
 * Creates a single Tracker on the first call and returns that same one afterwards; the
 * synchronized method stops concurrent first calls from each making one, and _c is unused.
 */
package helper;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's one analytics tracker.
 */
public class MyGoogleAnalytics {

    private static Tracker tracker;

    public static synchronized Tracker getTracker(Context _c) {
        if (tracker == null) tracker = new Tracker();
        return tracker;
    }
}
