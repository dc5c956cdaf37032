/* Stand-in for the Singular attribution SDK, which no registry serves: reports are written to the log. */
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    public static boolean init(Context context, SingularConfig config) {
        Log.i("Singular", "init " + config.apiKey);
        return true;
    }

    public static void revenue(String currency, double amount) {
        Log.i("Singular", "revenue " + currency + " " + amount);
    }

    public static void onActivityPaused() {
        Log.i("Singular", "activity paused");
    }

    public static void onActivityResumed() {
        Log.i("Singular", "activity resumed");
    }
}
