/* Stand-in for the Aliyun log service's own logging switch: see LOGClient. */
package com.aliyun.sls.android.sdk;

public class SLSLog {
    public static void enableLog() {
    }
}
