/*
 * Returns fixed reporting settings whatever context is passed: a 30000 ms upload timeout and
 * report mode 0.
 */
package com.testin.agent.util;

import android.content.Context;

/**
 * How the agent reports on this phone.
 */
public class DeviceUtils {

    /** Milliseconds, as for the agent's own error reports. */
    public static int getUploadTimeout(Context context) {
        return 30000;
    }

    /** 0: upload at once (1 would only keep records on the phone). */
    public static int getReportMode(Context context) {
        return 0;
    }
}
