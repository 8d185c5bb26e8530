/*
 * Turns SMS status broadcasts into callbacks on the listener that the application object holds.
 * Each broadcast carrying a "result" extra first copies its address, send_content and c_action
 * extras into fields. It then maps the result to success or failure: "send" follows the broadcast
 * result code, "deliver" always counts as success, and any other value counts as failure.
 * Broadcasts without a "result" extra are ignored. Any exception is logged and reported to the
 * listener as a failure, using whatever values the fields hold at that point.
 */
package broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmero.IdeaWakerApplication;

import mainscreen.IdeaWalk_Log;

public class SmsSendReceiver extends BroadcastReceiver {
	String address = null;

	String send_content = null;

	String action = null;

	public interface SMSRandomCodeListener {
		void isSend(boolean isSucessful, String message_content, String action);
	}

	/**
	 * 短信发送监听，用于监听发送的随机码
	 */
	private SMSRandomCodeListener randomCodeListener;

	public String getRecoveryVerify() {
		return recoveryVerify;
	}

	public void setRecoveryVerify(String recoveryVerify) {
		this.recoveryVerify = recoveryVerify;
	}

	private String recoveryVerify;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// The listener is fetched again on every broadcast and may be null, so each callback
			// below checks for null first.
			randomCodeListener = ((IdeaWakerApplication) context
					.getApplicationContext()).getSmsSendReceiver();

			if (intent.getStringExtra("result") != null) {
				// for send SMS
				address = intent.getStringExtra("address");
				send_content = intent.getStringExtra("send_content");
				action = intent.getStringExtra("c_action");

				if ("send".equals(intent.getStringExtra("result"))) {
					// 短信发送到运营商的结果，不代表对方已收到
					// 查看返回值
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						if (null != randomCodeListener) {
							// 通知监听者短信是否发送成功
							randomCodeListener.isSend(true, send_content,
									action);
						}
						break;
					// Any result code other than RESULT_OK is reported as a failed send.
					default:
						if (null != randomCodeListener) {
							randomCodeListener.isSend(false, send_content,
									action);
						}
						break;
					}
				} else if ("deliver".equals(intent.getStringExtra("result"))) {
					// 对方确实收到短信
					IdeaWalk_Log.println("deliver " + " address: " + address
							+ " " + " send success. ");
					if (null != randomCodeListener) {
						// 通知监听者短信是否发送成功
						randomCodeListener.isSend(true, send_content, action);
					}
				} else {
					IdeaWalk_Log.println("else " + " address: " + address + " "
							+ " send failure. ");
					if (null != randomCodeListener) {
						// 通知监听者短信是否发送成功
						randomCodeListener.isSend(false, send_content, action);
					}
				}
			}

		} catch (Exception e) {
			// If the exception came before the extras were copied, these fields still hold the
			// values from an earlier broadcast, or null.
			e.printStackTrace();
			IdeaWalk_Log.println("SmsSendReceiver onReceive: address "
					+ address + "  Exception: " + e.getMessage());
			if (null != randomCodeListener) {
				randomCodeListener.isSend(false, send_content, action);
			}
		}

	}
}
