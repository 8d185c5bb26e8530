/*
 * Runs the phone side of a Bluetooth Low Energy link: at creation it picks a platform backend,
 * then feeds queued requests to it one at a time from a monitor thread that also times them out
 * and sends periodic auto-sync requests when idle. The backend reports back through the protected
 * ble* callbacks, which broadcast intents and call requestProcessed to free the single in-flight
 * slot, mCurrentRequest. Characteristic-changed data goes to recvData, which picks a parser by
 * reqCmdType (the cmdType of the request last started). The parsers update app-wide device, today
 * and goal data. Multi-packet replies set is2orMoreRecvCmd_towaitNextRecv so that no new request
 * is written until the final packet arrives.
 */
package com.landatia.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.landatia.sdk.ble.BleRequest.FailReason;
import com.landatia.sdk.ble.BleRequest.RequestType;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import mainscreen.IdeaWalk_Log;
import mainscreen.MainTodayActivity;

import util.DayData;
import util.FileUtils;
import util.Share;

public class BleService extends Service {
	private static final String TAG = "blelib";
	/*** 判断是否等待下一包数据*/
	public static boolean is2orMoreRecvCmd_towaitNextRecv=false;
	
	// CMD
	public static final int CMD_SN = 1;
	/**
	 * Command codes carried in BleRequest.cmdType. The reply packets are matched only by text
	 * prefix, so processNextRequest copies the code of the request it starts into reqCmdType, and
	 * recvData uses that to decide how to parse the next notification.
	 */
	public static final int CMD_TIME = 2;
	public static final int CMD_TODAY = 3;
	public static final int CMD_GOAL = 4;
	public static final int CMD_BATTERY = 5;
	public static final int CMD_FILE_LIST = 6;
	public static final int CMD_FILE = 7;
	public static final int CMD_SET_TIME = 8;
	public static final int CMD_ACHMENT = 9;
	public static final int CMD_BIRTHDAY = 10;// 10
	public static final int CMD_WEIGHT = 11;
	public static final int CMD_HEIGHT = 12;
	public static final int CMD_GENDER = 13;
	/**
	 * Auto-sync command. Replies received under this code are not logged unless they are the
	 * WAUTOSTEPCALOK acknowledgement, and any other reply is parsed as today's data.
	 */
	public static final int CMD_AUTOSTEPCAL = 0x0E;// 14
	public static final int CMD_FWVERSION = 15;
	public static final int CMD_SET_NAME_H = 16;
	public static final int CMD_SET_NAME_L = 17;
	public static final int CMD_CLEARUSERNAME = 0x12;// 18
	public static final int CMD_VERIFICATION_USERNAME_H = 0x13;// 19
	public static final int CMD_VERIFICATION_USERNAME_L = 0x14;// 20	
	public static final int CMD_SET_WEIGHT = 0x15;// 21
	public static final int CMD_SET_HEIGHT = 0x16;// 22
	public static final int CMD_SET_GENDER = 0x17;// 23
	public static final int CMD_SET_BIRTHDAY = 0x18;// 24
	/**
	 * recvData has no case for codes 0x19 to 0x1F or 0x21, so replies to them are only forwarded
	 * to recvDataFromDevice without parsing.
	 */
	public static final int CMD_FWVERSION_FORUPDATE=0x19;//25;
	public static final int CMD_UFWSELECT = 0x1A;// 26
	public static final int CMD_UUPDATE_START = 0x1B;// 27
	public static final int CMD_UUPDATE_SENDDATA = 0x1C;// 28
	public static final int CMD_UUPDATE_EXIT = 0x1D;// 29
	public static final int CMD_UUPDATE_VERIFY = 0x1E;// 30
	public static final int CMD_UUPDATE_RESTART = 0x1F;// 31
	
	public static final int CMD_USER_STATUS=32;
	public static final int CMD_FRESET  =0x21; //;33
	
	/**
	 * Returned by recvToday when a packet matches neither layout. Under CMD_AUTOSTEPCAL it is
	 * written as (byte)-100 into the first byte forwarded to the screen manager.
	 */
	public static final int NOTPRESTEPS=-100;
	
	// response
	private final String ROK = "ROK";

	/**
	 * Standard Bluetooth Client Characteristic Configuration descriptor UUID (0x2902), the
	 * descriptor written to turn notifications or indications on or off.
	 */
	public static final UUID DESC_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Broadcast actions sent by the callbacks below; getIntentFilter registers all thirteen of
	 * them.
	 */
	public final static String BLE_NOT_SUPPORTED = "com.landatia.sdk.ble.not_supported";
	public final static String BLE_NO_BT_ADAPTER = "com.landatia.sdk.ble.no_bt_adapter";
	public final static String BLE_STATUS_ABNORMAL = "com.landatia.sdk.ble.status_abnormal";
	public final static String BLE_REQUEST_FAILED = "com.landatia.sdk.ble.request_failed";
	public final static String BLE_DEVICE_FOUND = "com.landatia.sdk.ble.device_found";
	public final static String BLE_GATT_CONNECTED = "com.landatia.sdk.ble.gatt_connected";
	public final static String BLE_GATT_DISCONNECTED = "com.landatia.sdk.ble.gatt_disconnected";
	public final static String BLE_SERVICE_DISCOVERED = "com.landatia.sdk.ble.service_discovered";
	public final static String BLE_CHARACTERISTIC_READ = "com.landatia.sdk.ble.characteristic_read";
	public final static String BLE_CHARACTERISTIC_NOTIFICATION = "com.landatia.sdk.ble.characteristic_notification";
	public final static String BLE_CHARACTERISTIC_INDICATION = "com.landatia.sdk.ble.characteristic_indication";
	public final static String BLE_CHARACTERISTIC_WRITE = "com.landatia.sdk.ble.characteristic_write";
	public final static String BLE_CHARACTERISTIC_CHANGED = "com.landatia.sdk.ble.characteristic_changed";

	/**
	 * Intent extra keys; each callback fills only the keys that belong to its event.
	 */
	public final static String EXTRA_ADDR = "ADDRESS";
	public final static String EXTRA_UUID = "UUID";
	public final static String EXTRA_STATUS = "STATUS";
	public final static String EXTRA_VALUE = "VALUE";
	public final static String EXTRA_CONNECTED = "CONNECTED";
	public final static String EXTRA_REQUEST = "REQUEST";
	public final static String EXTRA_REASON = "REASON";
	public final static String EXTRA_DEVICE = "DEVICE";
	public final static String EXTRA_RSSI = "RSSI";
	public final static String EXTRA_SCAN_RECORD = "SCAN_RECORD";
	public final static String EXTRA_SOURCE = "SOURCE";

	/**
	 * Values for EXTRA_SOURCE in bleDeviceFound, passed in by the backend.
	 */
	public final static int DEVICE_SOURCE_SCAN = 0;
	public final static int DEVICE_SOURCE_BONDED = 1;
	public final static int DEVICE_SOURCE_CONNECTED = 2;

	/**
	 * The same binder is returned for every bind, and it gives clients in this process the service
	 * instance itself.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Chosen once by getBleSDK; onCreate maps ANDROID, SAMSUNG and BROADCOM each to its own
	 * backend class.
	 */
	public enum BLESDK {
		NOT_SUPPORTED, ANDROID, SAMSUNG, BROADCOM,
	}

	private BLESDK mBleSDK;

	/**
	 * Stays null when the SDK is NOT_SUPPORTED, and in that case the monitor thread is never
	 * started.
	 */
	private IBle mBle;

	/**
	 * FIFO of pending requests. addBleRequest appends to it, the monitor thread takes the head,
	 * and processNextRequest pushes a request back to index 0 while a multi-packet reply is still
	 * arriving.
	 */
	private Vector<BleRequest> vecReq = new Vector<BleRequest>();

	/**
	 * Refreshed on every pass that has a request in flight or starts one. The idle auto-sync fires
	 * only after 5 seconds pass without this being refreshed.
	 */
	private long longTimeLastCmd;
	/**9分钟未操作自动发同步指令*/
	private final int mins9=540000;
	/**
	 * Time the last auto-sync was sent or rescheduled. It stays 0 until the first idle auto-sync.
	 */
	private long timeLastAutoSetpcal;
	/**
	 * One pass every sleepTime ms. Because the timeout is counted in passes, REQUEST_TIMEOUT = 30
	 * comes to about 30 s at the normal 1000 ms, but only about 1 s (30 × 35 ms) in updating mode.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "monitoring thread start");
			mElapsed = 0;
			while (true) {
				try {
					Thread.sleep(sleepTime);
					// The auto-sync is rearmed once every mins9 after it was last sent;
					// timeLastAutoSetpcal is 0 until the first auto-sync, so this check stays off
					// until then.
					if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()
							&& timeLastAutoSetpcal > 0
							&& (System.currentTimeMillis() - timeLastAutoSetpcal > mins9)) {						
						// Clearing isAutoStepCal re-enables the idle auto-sync branch below, which
						// requires it to be false.
						if(IdeaWakerApplication.myApp.isRunningForeground()){
							IdeaWakerApplication.getNowDevice().isAutoStepCal=false;
							timeLastAutoSetpcal = System.currentTimeMillis();
						}else{
							timeLastAutoSetpcal = System.currentTimeMillis()-mins9+10000;// 不在前台，10秒后再自动发同步指令
						}
					}
					// Only one request is in flight at a time. A new one is taken only after
					// requestProcessed, a failed start or a timeout clears mCurrentRequest.
					// A GATT callback may clear mCurrentRequest (requestProcessed) at any time, so
					// this pass works on one read of it.
					BleRequest _req = mCurrentRequest;
					if (_req != null) {
						// Refreshed while a request is waiting, so the 5-second idle period counts
						// from the last pass that had work.
						longTimeLastCmd = System.currentTimeMillis();
						mElapsed++;
						IdeaWalk_Log.println("mElapsed="+mElapsed+"  REQUEST_TIMEOUT="+REQUEST_TIMEOUT);
						
						// mElapsed counts passes since the request started, so the timeout fires
						// on the 31st pass. On timeout the link is dropped, every queued request
						// is discarded and the device is marked disconnected.
						if (mElapsed > REQUEST_TIMEOUT) {
							
							IdeaWalk_Log.d(TAG, "-processrequest type " + _req.type + " address "
									+ _req.address + " [timeout]");

							if (mBle != null) {
								mBle.disconnect(_req.address);
								
								// Queued requests are dropped together with the timed-out one, so
								// callers must queue again after reconnecting.
								vecReq.clear();
								mCurrentRequest = null;
								if (IdeaWakerApplication.getNowDevice() != null)IdeaWakerApplication.getNowDevice().setDisconnect();
								
								
							}
							mElapsed = 0;
						}
					} else {
						// The next request is started only on a pass that finds nothing in flight,
						// so at most one request is started per pass.
						if (!vecReq.isEmpty()) {
							longTimeLastCmd = System.currentTimeMillis();
							mCurrentRequest = vecReq.elementAt(0);
							vecReq.remove(0);
							mElapsed = 0;
							processNextRequest();
						}
						// 队列为空且5秒未发指令时发送自动同步指令
						else if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()
								&& !IdeaWakerApplication.getNowDevice().isAutoStepCal 
								&& System.currentTimeMillis() - longTimeLastCmd > 5*1000
								&& !isUpdating) {
							// Setting timeLastAutoSetpcal above 0 here arms the 9-minute rearm
							// check at the top of the loop.
							longTimeLastCmd = timeLastAutoSetpcal =System.currentTimeMillis();
							IdeaWakerApplication.getNowDevice().reqAutoStepCalData();
							System.out.println("reqAutoStepCalData");
							MyActivityManager.getScreenManager().closeProcessBar();
						}
					}

				} catch (InterruptedException e) {
					// The loop's only break is an interrupt, which onDestroy sends.
					e.printStackTrace();
					IdeaWalk_Log.d(TAG, "monitoring thread exception");
					break;
				}
			}
			IdeaWalk_Log.d(TAG, "monitoring thread stop");
		}
	};

	/**
	 * Lets a bound client in the same process call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// For NOT_SUPPORTED no backend and no monitor thread are created; getBleSDK has already
		// broadcast BLE_NOT_SUPPORTED in that case.
		mBleSDK = getBleSDK();
		if (mBleSDK != BLESDK.NOT_SUPPORTED) {
			Log.d(TAG, " " + mBleSDK);
			if (mBleSDK == BLESDK.BROADCOM) {
				mBle = new BroadcomBle(this);
			} else if (mBleSDK == BLESDK.ANDROID) {
				mBle = new AndroidBle(this);
			} else if (mBleSDK == BLESDK.SAMSUNG) {
				mBle = new SamsungBle(this);
			}

			startTimeoutThread();
		}
	}

	@Override
	public void onDestroy() {
		// Ends the monitor thread, which runs until interrupted.
		if (mRequestTimeout != null) {
			mRequestTimeout.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Clients register a receiver with this filter to get every action this service broadcasts.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BLE_NOT_SUPPORTED);
		intentFilter.addAction(BLE_NO_BT_ADAPTER);
		intentFilter.addAction(BLE_STATUS_ABNORMAL);
		intentFilter.addAction(BLE_REQUEST_FAILED);
		intentFilter.addAction(BLE_DEVICE_FOUND);
		intentFilter.addAction(BLE_GATT_CONNECTED);
		intentFilter.addAction(BLE_GATT_DISCONNECTED);
		intentFilter.addAction(BLE_SERVICE_DISCOVERED);
		intentFilter.addAction(BLE_CHARACTERISTIC_READ);
		intentFilter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
		intentFilter.addAction(BLE_CHARACTERISTIC_INDICATION);
		intentFilter.addAction(BLE_CHARACTERISTIC_WRITE);
		intentFilter.addAction(BLE_CHARACTERISTIC_CHANGED);
		return intentFilter;
	}

	protected void bleNotSupported() {
		Intent intent = new Intent(BLE_NOT_SUPPORTED);
		sendBroadcast(intent);
	}

	protected void bleNoBtAdapter() {
		Intent intent = new Intent(BLE_NO_BT_ADAPTER);
		sendBroadcast(intent);
	}

	/**
	 * The platform BLE feature wins. Without it, the shared-library lookup runs only on API 17 and
	 * up and checks Samsung before Broadcom. Any other result is NOT_SUPPORTED and is broadcast.
	 */
	private BLESDK getBleSDK() {
		BLESDK sdk = BLESDK.NOT_SUPPORTED;
		// TODO : didn't differentiate any Android Devices which supported BLE.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			sdk = BLESDK.ANDROID;
		} else {
			ArrayList<String> libraries = new ArrayList<String>();
			for (String i : getPackageManager().getSystemSharedLibraryNames()) {
				libraries.add(i);
			}

			if (Build.VERSION.SDK_INT >= 17) {
				if (libraries.contains("com.samsung.android.sdk.bt")) {
					sdk = BLESDK.SAMSUNG;
				} else if (libraries.contains("com.broadcom.bt")) {
					sdk = BLESDK.BROADCOM;
				}
			}
			if (sdk == BLESDK.NOT_SUPPORTED) {
				bleNotSupported();
			}
		}
		return sdk;
	}

	public IBle getBle() {
		return mBle;
	}

	/**
	 * Called by the backend for each device found; only broadcasts, and leaves the request queue
	 * untouched.
	 */
	protected void bleDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord, int source) {
		Log.d(TAG, "[" + new Date().toLocaleString() + "] device found " + device.getAddress());
		Intent intent = new Intent(BLE_DEVICE_FOUND);
		intent.putExtra(EXTRA_DEVICE, device);
		intent.putExtra(EXTRA_RSSI, rssi);
		intent.putExtra(EXTRA_SCAN_RECORD, scanRecord);
		intent.putExtra(EXTRA_SOURCE, source);
		sendBroadcast(intent);
	}

	/**
	 * Completes a pending CONNECT_GATT request as a success.
	 */
	protected void bleGattConnected(BluetoothDevice device) {
		Intent intent = new Intent(BLE_GATT_CONNECTED);
		intent.putExtra(EXTRA_DEVICE, device);
		intent.putExtra(EXTRA_ADDR, device.getAddress());
		sendBroadcast(intent);
		requestProcessed(device.getAddress(), RequestType.CONNECT_GATT, true);
	}

	/**
	 * Completes a pending CONNECT_GATT request as a failure, which also broadcasts
	 * BLE_REQUEST_FAILED.
	 */
	protected void bleGattDisConnected(String addr) {
		Intent intent = new Intent(BLE_GATT_DISCONNECTED);
		intent.putExtra(EXTRA_ADDR, addr);
		sendBroadcast(intent);
		requestProcessed(addr, RequestType.CONNECT_GATT, false);
	}

	/**
	 * Completes DISCOVER_SERVICE before asking the device to start notifications.
	 */
	protected void bleServiceDiscovered(String addr) {
		Intent intent = new Intent(BLE_SERVICE_DISCOVERED);
		intent.putExtra(EXTRA_ADDR, addr);
		sendBroadcast(intent);
		requestProcessed(addr, RequestType.DISCOVER_SERVICE, true);
		// Turning on notification completes the connection (bleCharacteristicNotification).
		if (IdeaWakerApplication.getDevice(addr) != null) IdeaWakerApplication.getDevice(addr).setNotifyStateStart();
	}

	/**
	 * Matches by request type only, not by address. A callback whose type differs from the current
	 * request changes nothing, and that request stays in flight until it completes or times out.
	 * Clearing mCurrentRequest is what lets the monitor thread start the next request.
	 */
	protected void requestProcessed(String address, RequestType type, boolean success) {
		if (mCurrentRequest != null && mCurrentRequest.type == type) {
			clearTimeoutThread();
			IdeaWalk_Log.d(TAG, "-processrequest type " + type + " address " + address + " [success: " + success
					+ "]");
			if (!success) {
				// The failure broadcast carries the current request's address and type, with
				// reason RESULT_FAILED.
				bleRequestFailed(mCurrentRequest.address, mCurrentRequest.type, FailReason.RESULT_FAILED);
			}
			mCurrentRequest = null;
		}
	}

	private void clearTimeoutThread() {

	}

	/**
	 * The read status is broadcast but not checked; the READ_CHARACTERISTIC request is always
	 * completed as a success.
	 */
	protected void bleCharacteristicRead(String addr, String characteristicUuid, int status, byte[] value) {
		Intent intent = new Intent(BLE_CHARACTERISTIC_READ);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_UUID, characteristicUuid);
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_VALUE, value);
		sendBroadcast(intent);
		requestProcessed(addr, RequestType.READ_CHARACTERISTIC, true);
	}

	/**
	 * Requests run in the order added, one in flight at a time, each started by the monitor
	 * thread.
	 */
	protected void addBleRequest(BleRequest req) {
		vecReq.add(req);
	}

	/**
	 * Returns null for a null or empty array. Each byte becomes two lowercase hex digits, e.g.
	 * {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Set when a request is started, not when its reply arrives. A notification is therefore
	 * parsed as a reply to the most recently started request.
	 */
	public int reqCmdType;
	/**
	 * Expects mCurrentRequest to have been set by the monitor thread. It dispatches on the request
	 * type to the backend, and if the backend returns false the request is dropped without a
	 * failure broadcast.
	 */
	private void processNextRequest() {
		// While a multi-packet reply is still arriving, nothing new is written: the request goes
		// back to the head of the queue, and the monitor thread takes it again on a later pass.
		if(is2orMoreRecvCmd_towaitNextRecv){//判断是否等待下一包数据
			System.out.println("waiting waitNextRecv...");
			vecReq.add(0, mCurrentRequest);
			mCurrentRequest = null;
			return;
		}
		
		// Recorded before the write so that a reply arriving quickly is still parsed under this
		// command.
		reqCmdType=mCurrentRequest.cmdType;
		String _value = "";
		String _strV = "";
		if (mCurrentRequest.value != null) {
			_value = bytesToHexString(mCurrentRequest.value);
			_strV = new String(mCurrentRequest.value);
		}
		IdeaWalk_Log.d(TAG, "+processrequest type " + mCurrentRequest.type + " address " + mCurrentRequest.address
				+ " remark " + mCurrentRequest.remark + " v=" + _value + " s=" + _strV + " reqType="+mCurrentRequest.cmdType);
		boolean ret = false;
		switch (mCurrentRequest.type) {
		// The device is marked connecting whatever connect returns.
		case CONNECT_GATT:
			ret = ((IBleRequestHandler) mBle).connect(mCurrentRequest.address);
			if (IdeaWakerApplication.getNowDevice() != null) IdeaWakerApplication.getNowDevice().setConnecting();
			break;
		case DISCOVER_SERVICE:
			ret = mBle.discoverServices(mCurrentRequest.address);
			break;
		// All three notification types use the same call, which receives only the address and the
		// characteristic.
		case CHARACTERISTIC_NOTIFICATION:
		case CHARACTERISTIC_INDICATION:
		case CHARACTERISTIC_STOP_NOTIFICATION:
			ret = ((IBleRequestHandler) mBle).characteristicNotification(mCurrentRequest.address,
					mCurrentRequest.characteristic);
			break;
		case READ_CHARACTERISTIC:
			ret = ((IBleRequestHandler) mBle).readCharacteristic(mCurrentRequest.address, mCurrentRequest.characteristic);
			break;
		case WRITE_CHARACTERISTIC:
			// The payload is placed on the characteristic object before the backend writes it.
			mCurrentRequest.characteristic.setValue(mCurrentRequest.value);
			ret = ((IBleRequestHandler) mBle).writeCharacteristic(mCurrentRequest.address, mCurrentRequest.characteristic);
			break;
		default:
			break;
		}
		if (!ret) {
			mCurrentRequest = null;
		}
	}

	/**
	 * The single in-flight request. It is read and set by the monitor thread and cleared by
	 * requestProcessed from backend callbacks, so each loop pass works on one read of it.
	 */
	private BleRequest mCurrentRequest = null;

	private boolean mCheckTimeout = false;
	private Thread mRequestTimeout;
	/**
	 * Counted in monitor passes, not seconds; see sleepTime.
	 */
	private static final int REQUEST_TIMEOUT = 30;
	private int mElapsed = 0;
	/**
	 * Static, so updating mode changes the pace of the monitor loop for the whole process.
	 */
	private  static int sleepTime=1000;
	private static boolean isUpdating;
	
	/**
	 * Besides the faster pace, isUpdating stops the idle auto-sync, and the 30-pass request
	 * timeout shrinks to about one second.
	 */
	public static void setUpdatingModel(){
		sleepTime=35;//在升级模式中，每次循环间隔35毫秒；升级完成时需手动取消升级模式
		isUpdating=true;
	}
	public static void cancelUpdatingModel(){
		sleepTime=1000;
		isUpdating=false;
	}
	
	/**
	 * The null check keeps it to one monitor thread per service instance.
	 */
	private void startTimeoutThread() {
		if (mRequestTimeout == null) {
			
			System.out.println("------startTimeoutThread=new Thread()");
			mCheckTimeout = true;
			mRequestTimeout = new Thread(mTimeoutRunnable);
			mRequestTimeout.start();
		}
	}

	protected BleRequest getCurrentRequest() {
		return mCurrentRequest;
	}

	protected void setCurrentRequest(BleRequest mCurrentRequest) {
		this.mCurrentRequest = mCurrentRequest;
	}

	/**
	 * When enabled, the request is completed only if a current device exists; otherwise it stays
	 * in flight until the timeout. The notifying address is recorded in either case.
	 */
	protected void bleCharacteristicNotification(String addr, String characteristicUuid, boolean isEnabled, int status) {
		Intent intent = new Intent(BLE_CHARACTERISTIC_NOTIFICATION);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_UUID, characteristicUuid);
		intent.putExtra(EXTRA_VALUE, isEnabled);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		if (isEnabled) {
			// Connection completes only when notifications are enabled and a current device
			// exists; then the user the shoe is bound to is read, and setUserStatus binds,
			// verifies or refuses it before the post-connect requests are sent.
			if (IdeaWakerApplication.getNowDevice() != null) {
				requestProcessed(addr, RequestType.CHARACTERISTIC_NOTIFICATION, true);
				IdeaWakerApplication.getNowDevice().setConnected();
				IdeaWakerApplication.getNowDevice().reqUserStatus();
				MyActivityManager.getScreenManager().closeProcessBar();
				
			}
		} else {
			// Disabling completes a pending CHARACTERISTIC_STOP_NOTIFICATION request.
			requestProcessed(addr, RequestType.CHARACTERISTIC_STOP_NOTIFICATION, true);
		}
		setNotificationAddress(addr);
	}

	/**
	 * Completes CHARACTERISTIC_INDICATION regardless of status and records the address.
	 */
	protected void bleCharacteristicIndication(String addr, String characteristicUuid, int status) {
		Intent intent = new Intent(BLE_CHARACTERISTIC_INDICATION);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_UUID, characteristicUuid);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		requestProcessed(addr, RequestType.CHARACTERISTIC_INDICATION, true);
		setNotificationAddress(addr);
	}

	/**
	 * The write status is broadcast but not checked, so the WRITE_CHARACTERISTIC request always
	 * completes as a success.
	 */
	protected void bleCharacteristicWrite(String addr, String characteristicUuid, int status) {
		Intent intent = new Intent(BLE_CHARACTERISTIC_WRITE);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_UUID, characteristicUuid);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		requestProcessed(addr, RequestType.WRITE_CHARACTERISTIC, true);
	}

	/**
	 * Broadcasts first, then parses; recvData may overwrite the array's first byte under
	 * CMD_AUTOSTEPCAL.
	 */
	protected void bleCharacteristicChanged(String addr, String characteristicUuid, byte[] value) {
		Intent intent = new Intent(BLE_CHARACTERISTIC_CHANGED);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_UUID, characteristicUuid);
		intent.putExtra(EXTRA_VALUE, value);
		sendBroadcast(intent);
		recvData(value);
	}

	// BC GOALxxxxxxxxxxxxxx
	private void recvGoal(String _v, byte[] _data) {
		// Layout after "GOAL": three big-endian 24-bit values at offsets 4, 7 and 10, then three
		// 16-bit values at 13, 15 and 17. That ends at byte 18, hence the 19-byte minimum.
		if (_v.startsWith("GOAL") && _data.length >= 19) {
			int _inx = 4;
			int _smin = read3Bytes(_data, _inx);
			_inx += 3;
			int _sd = read3Bytes(_data, _inx);
			_inx += 3;
			int _smax = read3Bytes(_data, _inx);
			_inx += 3;
			int _cmin = read2Bytes(_data, _inx);
			_inx += 2;
			int _cd = read2Bytes(_data, _inx);
			_inx += 2;
			int _cmax = read2Bytes(_data, _inx);
			_inx += 2;
			IdeaWakerApplication.myGoalData.setGoal(_smin, _sd, _smax, _cmin, _cd, _cmax);
		}
	}

	// BC SxxCALxxx
	private void recvFile(String _v, byte[] _data) {
		// The first packet of a file reply: a 16-bit value at offset 1 (byte 3 is not read), then
		// five 24-bit values at 4, 7, 10, 13 and 16, for 19 bytes. The wait flag holds the queue
		// until the CAL packet arrives.
		if (_v.startsWith("S") && _data.length >= 19) {
			is2orMoreRecvCmd_towaitNextRecv=true;//判断是否等待下一包数据
			int _inx = 1;
			int _km = read2Bytes(_data, _inx);
			_inx += 3;
			int _cwalk = read3Bytes(_data, _inx);
			_inx += 3;
			int _cwalkQuick = read3Bytes(_data, _inx);
			_inx += 3;
			int _cRun = read3Bytes(_data, _inx);
			_inx += 3;
			int _cclimb = read3Bytes(_data, _inx);
			_inx += 3;
			int _cTotal = read3Bytes(_data, _inx);
			_inx += 3;
			// The values go to the file at nowRecvFileIndex, the position in the list built by
			// recvFileList.
			if (nowRecvFileIndex < vecFilsList.size()) {
				DayData _df = vecFilsList.get(nowRecvFileIndex);
				_df.setTodaySteps(_km, _cwalk, _cwalkQuick, _cRun, _cclimb, _cTotal);
			}
		} else {
			// Five calorie values at offsets 3 to 15, ending at byte 17, hence the 18-byte
			// minimum. Any packet that is not an S packet clears the wait flag, including one too
			// short to parse.
			if (_v.startsWith("CAL") && _data.length >= 18) {
				int _inx = 3;
				int _cwalk = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cwalkQuick = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cRun = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cclimb = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cTotal = read3BytesCalorie(_data, _inx);
				_inx += 3;
				if (nowRecvFileIndex < vecFilsList.size()) {
					DayData _df = vecFilsList.get(nowRecvFileIndex);
					_df.setTodayCalorie(_cwalk, _cwalkQuick, _cRun, _cclimb, _cTotal);
					// A true result counts the file as changed.
					if (IdeaWakerApplication.getNowDevice().addOneDayData(_df)) {
						iFileRecvChangeData_count++;
					}
					// Advancing the index after the CAL packet pairs the next reply with the next
					// file, in the order reqFileData was called.
					nowRecvFileIndex++;
					// After the last file, the device's files are saved and reloaded, but only if
					// at least one changed; the count is then reset.
					if (nowRecvFileIndex >= (vecFilsList.size())) {
						if(iFileRecvChangeData_count>0){
							IdeaWalk_Log.println("recvFile== need to reset data , iFileRecvChangeData_count="+iFileRecvChangeData_count);
							iFileRecvChangeData_count=0;
							FileUtils.saveOneDevice_filedata(IdeaWakerApplication.getNowDevice(), BaseActivity.myUserInfo.afId);
							IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(IdeaWakerApplication.getNowDevice(), BaseActivity.myUserInfo.afId, MainTodayActivity.getUtcTimeCurrent(), true);
						}
					}
				}
			}
			is2orMoreRecvCmd_towaitNextRecv=false;
		}
	}

	
	/** 手环中的文件复制到用户的字段中 */
	private void setRecordFileData() {
		// The user's list is emptied, then refilled from the device's data files in their order.
		Share.myUserInfo.getVecDayData().clear();
		for (int i = 0; i < IdeaWakerApplication.getNowDevice().getVecDataFiles().size(); i++) {
			Share.myUserInfo.addOneDayData(IdeaWakerApplication.getNowDevice().getVecDataFiles().get(i));
		}
	}

	int tempTest;
	// BC
	// SxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxAxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
	private int recvToday(String _v, byte[] _data) {
		// Returns NOTPRESTEPS unless a full S or CAL packet is parsed.
		int _ret = NOTPRESTEPS;
		// S packet: a 16-bit value at 1, five 24-bit values at 4 to 16, and a mode byte at 19,
		// hence 20 bytes. The wait flag holds the queue for the CAL packet.
		if (_v.startsWith("S") && _data.length >= 20) {
			is2orMoreRecvCmd_towaitNextRecv=true;//判断是否等待下一包数据
			int _inx = 1;
			int _km = read2Bytes(_data, _inx);
			_inx += 3;
			int _cwalk = read3Bytes(_data, _inx);
			_inx += 3;
			int _cwalkQuick = read3Bytes(_data, _inx);
			_inx += 3;
			int _cRun = read3Bytes(_data, _inx);
			_inx += 3;
			int _cclimb = read3Bytes(_data, _inx);
			_inx += 3;
			int _cTotal = read3Bytes(_data, _inx);
			_inx += 3;
			tempTest=_cTotal%10;
			IdeaWakerApplication.myTodayData.setTodaySteps(_km, _cwalk, _cwalkQuick, _cRun, _cclimb, _cTotal);
			// The mode byte minus one, with negatives clamped to 0: a byte of 3 gives 2, and a
			// byte of 0 gives -1, which becomes 0.
			_ret = (byte) (_data[_inx] - 1); // 计步方式
			_ret=_ret<0?0:_ret;
		} else {
			if (_v.startsWith("CAL") && _data.length >= 19) {
				int _inx = 3;
				int _cwalk = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cwalkQuick = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cRun = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cclimb = read3BytesCalorie(_data, _inx);
				_inx += 3;
				int _cTotal = read3BytesCalorie(_data, _inx);
				_inx += 3;
				// Five calorie values at 3 to 15, then a byte at 18. For byte values 0 to 127 the
				// result is -1 to -128 (e.g. 2 gives -3), which keeps it apart from the S packet's
				// result of zero or more.
				_ret = -(_data[_inx] + 1);
				IdeaWakerApplication.myTodayData.setTodayCalorie(_cwalk, _cwalkQuick, _cRun, _cclimb, _cTotal);
			}
			is2orMoreRecvCmd_towaitNextRecv=false;
		}
		return _ret;
	}
	// BC ACHxxxxxxxxxxxxxxxxxxxxxxx
	// BC Axxxxxxxxxxxxxxxxxxxxxxxx
	private void recvAchment(String _v, byte[] _data) {
		// Byte 3 selects the half: 0 fills slots 0 to 4 and holds the queue, and 1 fills slots 5
		// to 9 and releases it. Each slot is 3 bytes at offsets 4 to 16, hence 19 bytes. Any other
		// packet just clears the wait flag.
		if (_v.startsWith("ACH") && _data.length >= 19 && _data[3] == 0) {
			is2orMoreRecvCmd_towaitNextRecv=true;//判断是否等待下一包数据
			int _inx = 4;
			for (int i = 0; i < 5; i++) {
				int _id = _data[_inx] >> 4;
				// The high nibble of the first byte is logged as the id, and the remaining 20 bits
				// are the value. For example, 0x31 0x02 0x03 gives id 3 and value 66051.
				int _v1 = read3BytesForAchment(_data, _inx);
				IdeaWakerApplication.myTodayData.achment[i] = _v1;
				_inx += 3;
				System.out.println("achment _id:"+_id+"="+IdeaWakerApplication.myTodayData.achment[i]);
			}
			return;
		} else if (_v.startsWith("ACH") && _data.length >= 19 && _data[3] == 1) {
			int _inx = 4;
			for (int i = 5; i < 10; i++) {
				int _id = (_data[_inx]&0xff) >> 4;
				int _v1 = read3BytesForAchment(_data, _inx);
				IdeaWakerApplication.myTodayData.achment[i] = _v1;
				_inx += 3;
				System.out.println("achment _id:"+_id+"="+IdeaWakerApplication.myTodayData.achment[i]);
			}
		}
		is2orMoreRecvCmd_towaitNextRecv=false;
	}
	/**接收到的文件列表 */
	public Vector<DayData> vecFilsList=new Vector<DayData>();

	/**接收到的文件名的序号*/
	private int nowRecvFileIndex;
	/**数据有变化的文件个数*/
	private int iFileRecvChangeData_count;
	
	// B ZZ TG TY-xxxxxxxxxxxxxx00
	private void recvFileList(String _v, byte[] _data) {
		// FILE1 starts a new list and resets the reply index. It holds five 3-byte entries at
		// offsets 5 to 17, ending at byte 19, hence 20 bytes, and holds the queue for FILE2.
		if (_v.startsWith("FILE1") && _data.length >= 20) {
			is2orMoreRecvCmd_towaitNextRecv=true;//判断是否等待下一包数据
			nowRecvFileIndex = 0;
			vecFilsList.clear();
			int _inx = 5;
			for (int k = 0; k < 5; k++) {
				// An entry is kept only if all three of its bytes are non-zero.
				if (_data[_inx] != 0 && _data[_inx + 1] != 0 && _data[_inx + 2] != 0) {
					vecFilsList.add(new DayData(_data[_inx], _data[_inx + 1], _data[_inx + 2]));
				}
				_inx += 3;
			}
			return;
		} else if (_v.startsWith("FILE2") && _data.length >= 11) {
			int _inx = 5;
			for (int k = 0; k < 2; k++) {
				if (_data[_inx] != 0 && _data[_inx + 1] != 0 && _data[_inx + 2] != 0) {
					vecFilsList.add(new DayData(_data[_inx], _data[_inx + 1], _data[_inx + 2]));
				}
				_inx += 3;
			}
			for (int i = 0; i < vecFilsList.size(); i++) {
				DayData _myData = vecFilsList.elementAt(i);
				IdeaWakerApplication.getNowDevice().reqFileData(_myData.getFileNameToByteArr());
			}
		} 
		is2orMoreRecvCmd_towaitNextRecv=false;
	}

	// BC
	public void recvData(byte[] _data) {
		if (_data == null) {
			return;
		}
		String _v = new String(_data);
		int _inx = 0;
		// Periodic auto-sync packets are neither logged nor allowed to
		// clear isAutoStepCal here.
		if(reqCmdType!=CMD_AUTOSTEPCAL){
			// Requires a current device for every non-auto-sync packet; a reply to any other
			// command ends the auto-sync idle state.
			IdeaWakerApplication.getNowDevice().isAutoStepCal=false;
			IdeaWalk_Log.println("recvData" + _v, _data);
		}
		switch (reqCmdType) {
		case CMD_SN:
			if (_v.startsWith("SN")) {
				IdeaWakerApplication.getNowDevice().setSN(_v.substring(2));
				// For SN and CLEARUSERNAME, the forwarded string is the device address rather than
				// the packet text.
				_v = IdeaWakerApplication.getNowDevice().getAddress();
			} else {
				return;
			}
			break;
		case CMD_TIME:
			// Seven signed bytes from offset 3 to 9 are passed in order, hence the 10-byte
			// minimum.
			if (_v.startsWith(ROK) && _data.length >= 10) {
				_inx = 3;
				IdeaWakerApplication.getNowDevice().setTime(_data[_inx++], _data[_inx++], _data[_inx++], _data[_inx++], _data[_inx++],
						_data[_inx++], _data[_inx++]);
			}
			break;
		case CMD_TODAY:
			recvToday(_v, _data);
			break;
		case CMD_GOAL:
			recvGoal(_v, _data);
			break;
		case CMD_SET_TIME:
			if (_v.startsWith("WTIMEOK")) {
				IdeaWakerApplication.getNowDevice().setCurrentTime();
			}
			break;
		case CMD_BATTERY:
			if (_v.startsWith(ROK) && _data.length >= 4) {
				_inx = 3;
				// The battery byte is passed signed, unlike the weight, height and gender bytes
				// below.
				IdeaWakerApplication.getNowDevice().setBattery(_data[_inx++]);
			}
			break;
		case CMD_ACHMENT:
			recvAchment(_v, _data);
			break;
		case CMD_FILE_LIST:
			recvFileList(_v, _data);
			break;
		case CMD_FILE:
			recvFile(_v, _data);
			break;
		case CMD_CLEARUSERNAME:
			// Any reply, with no prefix check, unbinds the device: it is disconnected and removed,
			// and the saved device list is rewritten.
			MyActivityManager.getScreenManager().clearDeviceUserName(true);
			_v = IdeaWakerApplication.getNowDevice().getAddress();
			IdeaWakerApplication.getIBle().disconnect(IdeaWakerApplication.getNowDevice().getAddress());
			IdeaWakerApplication.removeDevice(IdeaWakerApplication.getNowDevice().getAddress());
			FileUtils.saveMyDevices();
			break;
		case CMD_SET_NAME_L:
			// The final step of the two-part name write (H first, then L); its acknowledgement
			// starts the post-connect requests.
			if (_v.startsWith("WURLOK")) {
				IdeaWakerApplication.getNowDevice().reqAllAfterConnect();
			}
			break;
		case CMD_SET_NAME_H:
			if (_v.startsWith("WURHOK")) {
				IdeaWakerApplication.getNowDevice().reqSetUserName_L();
			}
			break;

		case CMD_WEIGHT:
			if (_v.startsWith(ROK) && _data.length >= 4) {
				_inx = 3;
				IdeaWakerApplication.getNowDevice().setWeight(getUnsignedByte(_data[_inx++]));
			}
			break;
		case CMD_HEIGHT:
			if (_v.startsWith(ROK) && _data.length >= 4) {
				_inx = 3;
				IdeaWakerApplication.getNowDevice().setHeight(getUnsignedByte(_data[_inx++]));
			}
			break;
		case CMD_GENDER:
			if (_v.startsWith(ROK) && _data.length >= 4) {
				_inx = 3;
				IdeaWakerApplication.getNowDevice().setGender(getUnsignedByte(_data[_inx++]));
			}
			break;
		case CMD_BIRTHDAY:
			if (_v.startsWith(ROK) && _data.length >= 7) {
				_inx = 3;
				// The year is made from two bytes as hundreds plus remainder: 20 and 5 give 2005.
				// Bytes 3 to 6 are used, hence 7 bytes.
				IdeaWakerApplication.getNowDevice().setBirthday(getUnsignedByte(_data[_inx++]) * 100 + getUnsignedByte(_data[_inx++]),
						getUnsignedByte(_data[_inx++]), getUnsignedByte(_data[_inx++]));
			}
			break;
		case CMD_FWVERSION:
			if (_v.startsWith(ROK)) {
				IdeaWakerApplication.getNowDevice().setFWVERSION(_v.substring(3));
			}
			break;
		case CMD_VERIFICATION_USERNAME_H:
			// ROK moves on to the low half; any other reply sends the high half again with the
			// bound name.
			if (_v.startsWith(ROK)) {
				IdeaWakerApplication.getNowDevice().reqVerificationUserName_L();
			} else {
				IdeaWakerApplication.getNowDevice().reqVerificationUserName_H(IdeaWakerApplication.getNowDevice().getBindName());
			}
			break;
		case CMD_VERIFICATION_USERNAME_L:
			// Success requires ROK and a byte 3 of 1; anything else reports a failed verification.
			if (_v.startsWith(ROK) && _data.length >= 4 && _data[3] == 1) {
				IdeaWakerApplication.getNowDevice().reqAllAfterConnect();
			} else {
				MyActivityManager.getScreenManager().verificationDeviceUserNameFailed();
			}
			break;
			
		case CMD_SET_WEIGHT:
			if (_v.startsWith("WWEIGHTOK")) {
				IdeaWakerApplication.getNowDevice().recvWiteWeight();
			}
			break;
		case CMD_SET_HEIGHT:
			if (_v.startsWith("WHEIGHTOK")) {
				IdeaWakerApplication.getNowDevice().recvWiteHeight();
			}
			break;
		case CMD_SET_GENDER:
			if (_v.startsWith("WGENDEROK")) {
				IdeaWakerApplication.getNowDevice().recvWiteGender();
			}
			break;
		case CMD_SET_BIRTHDAY:
			if (_v.startsWith("WBIRTHDAYOK")) {
				IdeaWakerApplication.getNowDevice().recvWiteBirthday();
			}
			break;
			
		case CMD_USER_STATUS:
			if (_v.startsWith(ROK) && _data.length >= 4) {
 				// The raw status byte decides, in setUserStatus, whether the user is bound,
 				// verified or refused.
 				IdeaWakerApplication.getNowDevice().setUserStatus(_data[3]);
			}
			break;
			
		case CMD_AUTOSTEPCAL:
			if (_v.startsWith("WAUTOSTEPCALOK")) {// 自动同步
				// Setting isAutoStepCal stops the idle auto-sync until the 9-minute rearm clears
				// it.
				IdeaWakerApplication.getNowDevice().isAutoStepCal=true;
				IdeaWalk_Log.println("recvData" + _v, _data);
				
			} else {// 当天计步/卡路里
				// The parse result replaces byte 0 of the forwarded array. For example, an S
				// packet with a mode byte of 2 makes byte 0 equal to 1.
				int _stepStyle=recvToday(_v, _data);
				if (_data.length > 0) {
					_data[0]=(byte)_stepStyle;
				}
			}
			break;
		default:
			break;
		}
		MyActivityManager.getScreenManager().recvDataFromDevice(reqCmdType, _v, _data);
	}

	/**
	 * Maps a signed byte to 0..255, e.g. (byte)0xF0, which is -16, gives 240.
	 */
	public int getUnsignedByte(byte data) { // 将data字节型数据转换为0~255 (0xFF
											// 即BYTE)。
		return data & 0xFF;
	}

	/**
	 * Big-endian 16-bit read: 0x01 0x2C gives 300.
	 */
	private int read2Bytes(byte[] _data, int i) {
		int m = getUnsignedByte(_data[i]), l = getUnsignedByte(_data[i + 1]);
		m = m << 8;
		return m + l;
	}

	/**
	 * Big-endian 24-bit read: 0x01 0x00 0x00 gives 65536.
	 */
	private int read3Bytes(byte[] _data, int i) {
		int h = getUnsignedByte(_data[i]), m = getUnsignedByte(_data[i + 1]), l = getUnsignedByte(_data[i + 2]);
		h = h << 16;
		m = m << 8;
		return h + m + l;
	}
	private int read3BytesForAchment(byte[] _data, int i) {
		int h = getUnsignedByte(_data[i])&0x0F, m = getUnsignedByte(_data[i + 1]), l = getUnsignedByte(_data[i + 2]);
		h = h << 16;
		m = m << 8;
		return h + m + l;
	}

	/**
	 * The first two bytes form a big-endian number multiplied by 1000, and the third byte is added
	 * after being multiplied by 10 when it is under 100. For example, 0x00 0x0C 45 gives 12450,
	 * and 0x00 0x0C 150 gives 12150.
	 */
	private int read3BytesCalorie(byte[] _data, int i) {
		int h = getUnsignedByte(_data[i]), m = getUnsignedByte(_data[i + 1]), l = getUnsignedByte(_data[i + 2]);
		h = h << 8;
		int _kc = h + m;
		if (l < 100) {
			l *= 10;
		}
		return _kc * 1000 + l;
	}

	/**
	 * Broadcasts a backend-supplied status message in EXTRA_VALUE; it does not touch the request
	 * queue.
	 */
	protected void bleStatusAbnormal(String str) {
		Intent intent = new Intent(BLE_STATUS_ABNORMAL);
		intent.putExtra(EXTRA_VALUE, str);
		sendBroadcast(intent);
	}

	/**
	 * The reason travels as its ordinal int, and the request type as the enum object itself.
	 */
	protected void bleRequestFailed(String addr, RequestType type, FailReason reason) {
		Intent intent = new Intent(BLE_REQUEST_FAILED);
		intent.putExtra(EXTRA_ADDR, addr);
		intent.putExtra(EXTRA_REQUEST, type);
		intent.putExtra(EXTRA_REASON, reason.ordinal());
		sendBroadcast(intent);
	}

	/**
	 * Address of the device from the latest notification or indication callback.
	 */
	private String mNotificationAddress;

	protected String getNotificationAddress() {
		return mNotificationAddress;
	}

	protected void setNotificationAddress(String mNotificationAddress) {
		this.mNotificationAddress = mNotificationAddress;
	}
}
