// Stand-in for WXCallbackActivity of Umeng social's WeChat module (com.umeng.socialize.weixin.view), served
// only as an AAR with the WeChat SDK: the screen WeChat returns to after a share or login. With no WeChat
// to answer, it opens and closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
