// Stand-in for FeedbackAgent of Umeng feedback (com.umeng.fb), served only as an AAR from Umeng's own
// repository: the real one opens a conversation screen that talks to Umeng's servers. This one has no such
// service: it logs the request and opens nothing.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback asked from " + context.getClass().getSimpleName());
	}
}
