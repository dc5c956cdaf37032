/* Stand-in for the Aliyun log service's exception: see LOGClient. */
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
}
