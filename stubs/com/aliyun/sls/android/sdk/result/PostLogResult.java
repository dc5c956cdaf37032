/* Stand-in for the Aliyun log service's post result: see LOGClient. */
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
