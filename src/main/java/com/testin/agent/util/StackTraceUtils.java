/*
 * Renders a throwable's full stack trace into a string. It also holds one process-wide timestamp
 * that setTimestamp records and CrashUtils.createRecord stamps onto each record.
 */
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace text and the time of the report being made.
 */
public class StackTraceUtils {

    /**
     * Zero until setTimestamp first runs.
     */
    private static long timestamp;

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Null means now. */
    public static void setTimestamp(Long time) {
        timestamp = time != null ? time : System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return timestamp;
    }
}
