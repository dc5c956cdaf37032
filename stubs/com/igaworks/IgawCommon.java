/* Stand-in for the IGAWorks SDK, which no registry serves: the user id is written to the log. */
package com.igaworks;

import android.content.Context;
import android.util.Log;

public class IgawCommon {
    public static void setUserId(Context context, String userId) {
        Log.i("IgawCommon", "user id " + userId);
    }
}
