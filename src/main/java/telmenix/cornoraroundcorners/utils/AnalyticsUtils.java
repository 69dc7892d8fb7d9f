/*
 * Writes analytics events and screen names as info lines under one log tag, through one shared
 * instance that callers get from getInstance and then use in any order.
 */
package telmenix.cornoraroundcorners.utils;

import android.util.Log;

/**
 * Hands analytics events and screens to the Android log, as no analytics service is set up.
 */
public class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";
    private static AnalyticsUtils instance;

    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            // The instance is created on the first call and returned unchanged on every later one.
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    public void sendEvent(String category, String action, String label) {
        // A null part is written as the text null by string concatenation, so no argument is
        // rejected.
        Log.i(TAG, "event " + category + " " + action + " " + label);
    }

    public void sendScreen(String name) {
        Log.i(TAG, "screen " + name);
    }
}
