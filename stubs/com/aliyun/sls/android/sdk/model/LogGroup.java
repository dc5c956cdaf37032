/* Stand-in for the Aliyun log service's log group: see LOGClient. */
package com.aliyun.sls.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers logs under one topic and source for printing.
 */
public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    @Override
    public String toString() {
        return "topic=" + topic + " source=" + source + " " + logs;
    }
}
