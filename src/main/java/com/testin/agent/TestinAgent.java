/*
 * Keeps the application context and a user label in statics for the crash code to read, and
 * replaces the default uncaught-exception handler in init.
 */
package com.testin.agent;

import android.content.Context;

import com.testin.agent.crash.CrashHandler;

/**
 * Entry point of the crash agent. init installs CrashHandler for uncaught exceptions; the user
 * given to setUserInfo is named in every later crash record.
 */
public class TestinAgent {

    private static Context context;
    private static String userInfo = "";

    public static void init(Context context) {
        // Keeps the application context so that the static field holds no activity.
        TestinAgent.context = context.getApplicationContext();
        // getInstance runs before the handler is replaced, so CrashHandler keeps the previous one.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(TestinAgent.context));
    }

    public static void setUserInfo(String userInfo) {
        TestinAgent.userInfo = userInfo;
    }

    /**
     * Empty until setUserInfo is called.
     */
    public static String getUserInfo() {
        return userInfo;
    }

    public static Context getContext() {
        return context;
    }
}
