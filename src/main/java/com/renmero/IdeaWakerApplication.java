/*
 * Holds process-wide state as statics: screen size, version, brand, the server core, the device
 * list, today's data and the bound BLE service. onCreate must run first, because getIBle,
 * removeDevice and getOsInfo all go through myApp. The selected device is an index into
 * vecMyDevice; removeDevice keeps it aligned and saveNowDeviceIndex stores it.
 * initPhoneOrDevice_fileData puts a day record into the chosen source's data and copies it into
 * Share.myUserInfo and MainTodayActivity.
 */
package com.renmero;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.core.AfCore;
import com.core.AfProfileInfo;
import com.core.listener.AfHttpResultListener;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;
import com.testin.agent.TestinAgent;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import broadcast.SmsSendReceiver;
import mainscreen.MainTodayActivity;
import util.DayData;
import util.DeviceInfo;
import util.FileUtils;
import util.Share;

/**
 * 全局数据：服务器接口、蓝牙服务、设备列表、今天的数据和各项设置
 */
public class IdeaWakerApplication extends Application {

	/**
	 * Set in onCreate; the static helpers below dereference it, so they cannot be used before the
	 * application exists.
	 */
	public static IdeaWakerApplication myApp;
	public static AfCore mAfCore;

	/** 用户添加过的智能鞋，按添加顺序 */
	public static Vector<DeviceInfo> vecMyDevice = new Vector<DeviceInfo>();
	/** 当前设备在 vecMyDevice 中的位置 */
	public static int nowSelectDeviceIndex;
	/** 手机计步当作一个设备，名字 "00" 使其 SN 也为 "00" */
	public static DeviceInfo phoneDevice = new DeviceInfo("00", "00");
	/** 今天的数据，总是当前数据来源 getVecDataFiles() 的最后一个 */
	public static DayData myTodayData = new DayData();
	/** 三档目标 */
	public static DayData myGoalData = new DayData();
	/** 0 IdeaWalk/GOGYM，1 SKAP */
	public static int brand_type;
	/**
	 * Display pixels read once in onCreate; nothing in this class updates them afterwards.
	 */
	public static int SCREEN_W;
	public static int SCREEN_H;
	/** 头像边长 */
	public static int iMyHeadWH;
	public static Bitmap imgMyHead;
	public static String myVersion;
	public static String strPleaseTryAgain;

	public static boolean set_sound = true;
	public static boolean set_vib = true;
	public static boolean set_recv = true;
	public static boolean set_isNotification_Intime = true;
	public static int set_time_hour = 17;
	public static int set_time_mins = 30;
	/** 有设备时设备未连接也用手机计步 */
	public static boolean isUsePhoneStep_inNotConnect = false;

	/** 与服务器的会话失效 */
	private static final int CODE_SESSION_LOST = -6;
	/**
	 * Changed only by isNeedToRetry: it is set on a first session-lost code and cleared otherwise.
	 */
	private static boolean isRetried;

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. Below API 18 it is
	 * always null because the service is never bound.
	 */
	public BleService mService;
	private boolean isInit;
	private Dialog shareBoard;
	private SmsSendReceiver.SMSRandomCodeListener smsRandomCodeListener;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The type check keeps a binder of another type from causing a ClassCastException;
			// such a binder leaves mService null.
			if (service instanceof BleService.LocalBinder) {
				mService = ((BleService.LocalBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		myApp = this;
		TestinAgent.init(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_W = dm.widthPixels;
		SCREEN_H = dm.heightPixels;
		// The avatar side is a fifth of the screen width, e.g. a 1080 px wide screen gives 216 px.
		iMyHeadWH = SCREEN_W / 5;
		try {
			myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		strPleaseTryAgain = getString(R.string.failedTryAgain);
		// Read from the same preferences file that saveNowDeviceIndex and GuideActivity write to.
		// The brand defaults to 0 when it was never saved.
		brand_type = getSharedPreferences("loginData_1", 0).getInt(Share.SHARE_BRAND, 0);

		mAfCore = new AfCore(this);
		// BLE needs API 18, so on older devices the service is never bound and getIBle returns
		// null.
		if (Build.VERSION.SDK_INT >= 18) {
			bindService(new Intent(this, BleService.class), mServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/** 没有绑定蓝牙服务或不支持 BLE 时为 null */
	public static IBle getIBle() {
		return myApp.mService == null ? null : myApp.mService.getBle();
	}

	public static DeviceInfo getNowDevice() {
		return getDevice(nowSelectDeviceIndex);
	}

	/** 越界时为 null */
	public static DeviceInfo getDevice(int index) {
		// Vector.get throws ArrayIndexOutOfBoundsException for a negative or too-large index, and
		// that is turned into null here.
		try {
			return vecMyDevice.get(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/** 地址以 mac 开头（不分大小写）的设备，没有时为 null */
	public static DeviceInfo getDevice(String mac) {
		if (mac == null || mac.length() < 1) {
			return null;
		}
		// Loops over a copied array, so changes to the Vector during the loop do not affect it.
		// The first match in insertion order wins, e.g. mac "ab:cd" matches address
		// "AB:CD:EF:...".
		for (DeviceInfo d : vecMyDevice.toArray(new DeviceInfo[0])) {
			if (d.getAddress() != null && d.getAddress().toUpperCase().startsWith(mac.toUpperCase())) {
				return d;
			}
		}
		return null;
	}

	/** 从列表中删除设备，当前设备索引仍指向原来的设备（删除的是当前设备时指向下一个） */
	public static void removeDevice(String address) {
		for (int i = 0; i < vecMyDevice.size(); i++) {
			// Matches the address exactly and case-sensitively, and removes only the first match.
			if (vecMyDevice.get(i).getAddress().equals(address)) {
				vecMyDevice.remove(i);
				// Example: removing i=1 while the index is 3 moves it to 2, so it names the same
				// device. Removing the current last device, e.g. index 2 of 3, pulls it back to 1.
				// Removing the current device in the middle keeps the index, which then names the
				// next device. An emptied list leaves the index at 0.
				if (nowSelectDeviceIndex > i || nowSelectDeviceIndex >= vecMyDevice.size()) {
					nowSelectDeviceIndex = Math.max(0, nowSelectDeviceIndex - 1);
				}
				// Stored straight away so the saved selection always matches the adjusted index.
				myApp.saveNowDeviceIndex();
				return;
			}
		}
	}

	/** 把服务器返回的资料复制到 dst，保留 dst 对象和它的 password、isChange、isPhoneChange */
	public static void copyProfile(AfProfileInfo dst, AfProfileInfo src) {
		// devInfo and planList are assigned by reference, so dst and src then share those objects.
		dst.afId = src.afId;
		dst.name = src.name;
		dst.sex = src.sex;
		dst.birth = src.birth;
		dst.weight = src.weight;
		dst.height = src.height;
		dst.city = src.city;
		dst.email = src.email;
		dst.fdsn = src.fdsn;
		dst.gpsn = src.gpsn;
		dst.avg_steps = src.avg_steps;
		dst.head = src.head;
		dst.attr1 = src.attr1;
		dst.attr2 = src.attr2;
		dst.is_bind_email = src.is_bind_email;
		dst.is_bind_wechat = src.is_bind_wechat;
		dst.is_bind_sina = src.is_bind_sina;
		dst.is_bind_qq = src.is_bind_qq;
		dst.devInfo = src.devInfo;
		dst.planList = src.planList;
	}

	/**
	 * Holds the two identifiers read by getOsInfo; the getters turn null into "" so callers need
	 * no null check.
	 */
	public static class OsInfo {
		private String imei;
		private String imsi;

		public String getImei() {
			return imei == null ? "" : imei;
		}

		public String getImsi() {
			return imsi == null ? "" : imsi;
		}
	}

	/** 手机的 IMEI/IMSI，取不到时为 "" */
	public static OsInfo getOsInfo() {
		OsInfo info = new OsInfo();
		try {
			// An exception stops the remaining reads, so if getDeviceId throws, imsi stays null as
			// well.
			TelephonyManager tm = (TelephonyManager) myApp.getSystemService(TELEPHONY_SERVICE);
			info.imei = tm.getDeviceId();
			info.imsi = tm.getSubscriberId();
		} catch (Exception e) {
			// 没有权限或没有 SIM 卡
		}
		return info;
	}

	/**
	 * 会话失效时返回 true，调用者会重发请求；紧接着再次失效则返回 false，避免无限重发
	 */
	public static boolean isNeedToRetry(int code) {
		// Example: codes -6, -6, -6 give true, false, true. Any other code clears the flag and
		// returns false, so -6, 0, -6 gives true, false, true.
		isRetried = code == CODE_SESSION_LOST && !isRetried;
		return isRetried;
	}

	/** 在 activity 上打开分享面板（分享服务不可用，面板只列出分享目标） */
	public void gotoShare(Activity activity) {
		// Any open board is closed first, so at most one is held.
		closeShareBoard();
		final Activity _ac = activity;
		shareBoard = new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(new String[] { "微信好友", "微信朋友圈" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(_ac, "暂时无法分享", Toast.LENGTH_SHORT).show();
					}
				}).show();
	}

	/** 关闭分享面板，关闭了一个面板时返回 true */
	public boolean closeShareBoard() {
		boolean isShowing = shareBoard != null && shareBoard.isShowing();
		if (isShowing) {
			shareBoard.dismiss();
		}
		// The reference is dropped even when the dialog was already dismissed by the user, so a
		// stale dialog is never kept.
		shareBoard = null;
		return isShowing;
	}

	/**
	 * 设定今天的数据：device 为 null 时是手机。需要时先从文件重读该来源的每天数据，
	 * 再把 utcMillis 那天的记录放到列表最后，作为 myTodayData，并重建记录界面的列表。
	 */
	public synchronized void initPhoneOrDevice_fileData(DeviceInfo device, String afId, long utcMillis, boolean reloadFromFile) {
		// A null device maps to phoneDevice; the identity check below then picks the phone file
		// loader.
		DeviceInfo _src = device == null ? phoneDevice : device;
		if (reloadFromFile) {
			if (_src == phoneDevice) {
				FileUtils.loadPhone_filedata(phoneDevice, afId);
			} else {
				FileUtils.loadOneDevice_filedata(_src, afId);
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(utcMillis);
		// Calendar months start at 0, hence the +1, e.g. a March timestamp gives month 3.
		DayData _today = new DayData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		// Only a record for the same day passes its achment on; a new day starts with DayData's
		// default value.
		if (myTodayData.isSameDay(_today)) {
			_today.achment = myTodayData.achment; // 挑战值只由鞋子报来，文件和服务器的数据里没有
		}
		_src.addOneDayData_addToday(_today);
		myTodayData = _today;
		MainTodayActivity.mDayData = _today;

		// The list is replaced rather than merged, so no records of a previously shown source
		// remain. resetVector runs after the refill.
		Share.myUserInfo.getVecDayData().clear();
		Share.myUserInfo.getVecDayData().addAll(_src.getVecDataFiles());
		Share.myUserInfo.resetVector();
		if (_src == phoneDevice) {
			// Only the phone source sets the home step value, taken from value 0 of the day
			// record.
			MainTodayActivity.stepsValue = _today.getValueInt(0);
		}
	}

	/** 本应用是否在前台 */
	public boolean isRunningForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, which counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (getPackageName().equals(info.processName)
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 读入自己的头像到 imgMyHead：本地有文件时立即读入，否则下载，下载完后读入并通知菜单刷新
	 */
	public void loadMyHead(String afId, String serial) {
		// The cached file is named by the serial, so an avatar already on disk is decoded without
		// a download.
		final String _path = FileUtils.IMAGE_PATH + serial + ".JPEG";
		if (new File(_path).exists()) {
			imgMyHead = BitmapFactory.decodeFile(_path);
			return;
		}
		// Requests a 320x320 avatar saved to _path. The listener runs later, so imgMyHead is
		// unchanged when this method returns.
		mAfCore.AfHttpAvatarDownload(afId, _path, null, "320x320", 0, true, null, new AfHttpResultListener() {
			@Override
			public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
				// Both a zero result code and the file's presence are needed before decoding;
				// isPhoneChange then flags the profile for redraw.
				if (code == 0 && new File(_path).exists()) {
					imgMyHead = BitmapFactory.decodeFile(_path);
					BaseActivity.myUserInfo.isPhoneChange = true;
				}
			}
		}, null);
	}

	/** 释放活动图片的内存缓存（只去掉引用，界面上的图片不回收） */
	public void releaseBlogImg() {
		FileUtils.blogImgCache.clear();
	}

	public void saveNowDeviceIndex() {
		// commit writes synchronously, so the index is on disk before this returns.
		getSharedPreferences("loginData_1", 0).edit().putInt("deviceIndex", nowSelectDeviceIndex).commit();
	}

	/** 首页已初始化 */
	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/** 启动定时提醒和手机计步服务 */
	public void setTimeNotification() {
		startService(new Intent(this, MsgNotificationService.class));
	}

	public SmsSendReceiver.SMSRandomCodeListener getSmsSendReceiver() {
		return smsRandomCodeListener;
	}
}
