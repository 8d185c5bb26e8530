// Stand-in for UmengUpdateAgent of Umeng update (com.umeng.update), not served by any repository: the real
// one asks Umeng's servers for a newer version and shows a dialog. Without a network service there is never
// an update, so no dialog is shown and the listener is not called.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static UmengDialogButtonListener dialogListener;

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update for " + context.getPackageName());
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
