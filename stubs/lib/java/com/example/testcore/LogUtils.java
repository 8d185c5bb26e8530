// Stand-in for LogUtils (com.example.testcore), a logging helper of a library missing from the sources:
// println writes the line to android.util.Log.
package com.example.testcore;

import android.util.Log;

public class LogUtils {

	public static void println(String msg) {
		Log.d("LogUtils", msg);
	}
}
