/* Stand-in for the Aliyun log service's client settings: see LOGClient. They are kept, not used. */
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {
    public enum NetworkPolicy { WWAN_OR_WIFI }

    public void setConnectionTimeout(int milliseconds) {
    }

    public void setSocketTimeout(int milliseconds) {
    }

    public void setMaxConcurrentRequest(int count) {
    }

    public void setMaxErrorRetry(int count) {
    }

    public void setCachable(Boolean cachable) {
    }

    public void setConnectType(NetworkPolicy policy) {
    }
}
