// Stand-in for MobclickAgent of Umeng analytics (com.umeng.analytics): the real SDK needs an app key and
// sends sessions to Umeng's servers. This one sends nothing: it logs how long each page was shown.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

	private static long resumedAt;

	public static void onResume(Context context) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", context.getClass().getSimpleName() + " shown "
				+ (SystemClock.elapsedRealtime() - resumedAt) + " ms");
	}
}
