/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves. It
 * sends nothing: trackers read their tracking id from the configuration XML, and hits and activity
 * reports are written to the log (tag "GoogleAnalytics").
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** Reads the tracker configuration: the text of the element named "ga_trackingId". */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.e("GoogleAnalytics", "can't read tracker configuration", e);
        }
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i("GoogleAnalytics", "activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i("GoogleAnalytics", "activity stop " + activity.getClass().getSimpleName());
    }
}
