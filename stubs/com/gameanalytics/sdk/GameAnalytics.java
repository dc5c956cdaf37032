/* Stand-in for the GameAnalytics SDK, which no registry serves: events are written to the log. */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {
    public static void addDesignEventWithEventId(String eventId, double value) {
        Log.i("GameAnalytics", "design event " + eventId + " " + value);
    }
}
