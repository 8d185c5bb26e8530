/*
 * Tracks open activities in one static stack and sends events to them. Events such as closing the
 * progress bar, a new connection state or device data go to every BaseActivity and
 * BaseSlidingFragmentActivity. Dialog results go only to the topmost BaseActivity. Lookups by
 * class or type search the same stack from the bottom or from the top.
 */
package com.renmero;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈。BaseActivity/BaseSlidingFragmentActivity 在 onCreate 时压入，finish/onDestroy 时移除。
 * 蓝牙线程、首页工作线程也会调用，所以遍历时都用快照。
 */
public class MyActivityManager {

	/**
	 * Stack extends Vector, so each add and toArray call is synchronized on its own.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final MyActivityManager instance = new MyActivityManager();

	public static MyActivityManager getScreenManager() {
		return instance;
	}

	/**
	 * Returns the live stack, not a copy; changes made through it skip pushActivity.
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	private static Activity[] snapshot() {
		// The array is copied in one call on the synchronized Vector; later changes to the stack
		// do not show in it.
		return activityStack.toArray(new Activity[0]);
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶的 Activity，栈空时为 null */
	public Activity currentActivity() {
		Activity[] _arr = snapshot();
		// The last element is the most recently pushed, so it is the top.
		return _arr.length == 0 ? null : _arr[_arr.length - 1];
	}

	/** 栈中类为 cls 的 Activity，没有时为 null */
	public Activity getBaseActivity(Class<?> cls) {
		for (Activity _ac : snapshot()) {
			// The class must match exactly, so a subclass of cls is not found; the earliest pushed
			// instance wins.
			if (_ac.getClass().equals(cls)) {
				return _ac;
			}
		}
		return null;
	}

	/** 关闭除 cls 以外的所有 Activity */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity _ac : snapshot()) {
			// finish only asks the activity to close; it leaves the stack later, when it removes
			// itself.
			if (!_ac.getClass().equals(cls)) {
				_ac.finish();
			}
		}
	}

	/** 最上面的 BaseSlidingFragmentActivity，没有时为 null */
	public Activity getCurrentBaseFragmentActivity() {
		Activity[] _arr = snapshot();
		for (int i = _arr.length - 1; i >= 0; i--) {
			if (_arr[i] instanceof BaseSlidingFragmentActivity) {
				return _arr[i];
			}
		}
		return null;
	}

	/** 最上面的 BaseActivity，没有时为 null */
	private BaseActivity topBaseActivity() {
		Activity[] _arr = snapshot();
		for (int i = _arr.length - 1; i >= 0; i--) {
			if (_arr[i] instanceof BaseActivity) {
				return (BaseActivity) _arr[i];
			}
		}
		return null;
	}

	/** 通知所有界面关闭加载框 */
	public void closeProcessBar() {
		for (Activity _ac : snapshot()) {
			// An activity of neither base type is skipped.
			if (_ac instanceof BaseActivity) {
				((BaseActivity) _ac).sendmsgCloseProcessBar();
			} else if (_ac instanceof BaseSlidingFragmentActivity) {
				((BaseSlidingFragmentActivity) _ac).sendmsgCloseProcessBar();
			}
		}
	}

	/** 通知所有界面连接状态变化，type 为 DeviceInfo.CONNECT_* */
	public void changeConnectState(int type) {
		for (Activity _ac : snapshot()) {
			if (_ac instanceof BaseActivity) {
				((BaseActivity) _ac).sendmsgChangeConnectState(type);
			} else if (_ac instanceof BaseSlidingFragmentActivity) {
				((BaseSlidingFragmentActivity) _ac).sendmsgChangeConnectState(type);
			}
		}
	}

	/** 把设备返回的数据交给所有界面 */
	public void recvDataFromDevice(int cmdType, String str, byte[] data) {
		for (Activity _ac : snapshot()) {
			if (_ac instanceof BaseActivity) {
				((BaseActivity) _ac).recvDataFromDevice(cmdType, str, data);
			} else if (_ac instanceof BaseSlidingFragmentActivity) {
				((BaseSlidingFragmentActivity) _ac).recvDataFromDevice(cmdType, str, data);
			}
		}
	}

	/** 删除设备用户名的结果，只在最上面的界面弹框 */
	public void clearDeviceUserName(boolean isSuccess) {
		// Searching from the top skips any activity of another type that sits above it.
		BaseActivity _ac = topBaseActivity();
		if (_ac != null) {
			_ac.clearDeviceUserName(isSuccess);
		}
	}

	/** 设备已被其他用户绑定，只在最上面的界面弹框 */
	public void verificationDeviceUserNameFailed() {
		BaseActivity _ac = topBaseActivity();
		if (_ac != null) {
			_ac.verficationFailed();
		}
	}
}
