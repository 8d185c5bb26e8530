/*
 * Thin wrappers over android.util.Log at warn and info levels, each taking a tag and a message.
 */
package com.testin.agent.base;

import android.util.Log;

/**
 * The agent's own log lines.
 */
public class AgentLog {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
