/* Stand-in for Firebase Authentication, which no registry serves: getting it is written to the log. */
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        Log.i("FirebaseAuth", "getInstance");
        return instance;
    }
}
