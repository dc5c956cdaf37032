/* Stand-in for the Aliyun log service's log entry: see LOGClient. */
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> contents = new LinkedHashMap<>();

    public void PutContent(String key, String value) {
        contents.put(key, value);
    }

    @Override
    public String toString() {
        return contents.toString();
    }
}
