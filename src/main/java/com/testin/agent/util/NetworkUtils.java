/*
 * Answers whether an active network is connected. It also builds crash-service URLs by appending a
 * path to the "server" value in the app's loginData_1 preferences, the same preferences
 * LoginActivity reads and writes.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.TestinAgent;

/**
 * Network state and the address of the crash service.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, and the answer is false.
        return ni != null && ni.isConnected();
    }

    /** The crash service sits on the app's server, read from the same setting the backend uses. */
    public static String buildUrl(String path) {
        return TestinAgent.getContext().getSharedPreferences("loginData_1", 0)
                .getString("server", "http://127.0.0.1:8088") + path;
    }
}
