/*
 * Runs the main "today" screen: it shows the step, calorie and food-equivalent totals for the
 * selected day, lets the user swipe between days, and keeps a Bluetooth step device scanned,
 * connected and synced with the server. init() loads the account, the devices and the day data,
 * and starts a worker thread (run) that ticks about every 50 ms to drive the view animations.
 * About every 61 ticks that thread also cycles the food icon, tries to reconnect and checks for a
 * day rollover. Device events come in through setChangeByDeviceValue and changConnectState. Server
 * replies for uploads, downloads, device-slot lists and login all come back through AfOnResult,
 * which reads state set earlier, such as tmpDeviceToUpload and the static server-device maps.
 */
package mainscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.AfData;
import com.core.AfFriendInfo;
import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.AfTimeNtp;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.AppStatusService;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;
import com.renmero.constant.JsonConstant;
import com.renmero.guide.SwitchBrand;
import com.testin.agent.TestinAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.landatia.sdk.ble.BleService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import signup.LoginActivity;
import signup.SignupOrLoginActivity;

import util.CommonUtils;
import util.DayData;
import util.DeviceInfo;
import util.FileUtils;
import util.Share;

/**
 * The activity is also the Runnable for its own animation thread and the listener for every HTTP
 * request it sends, so all those replies meet in one AfOnResult switch.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainTodayActivity extends BaseActivity implements View.OnClickListener, Runnable, AfHttpResultListener {

	private ImageButton arrLeft_ImageButton;
	private ImageButton arrRight_ImageButton;

	private TextView imgBar_allsteps_textView;
	private TextView imgBar_allcal_textView;
	/**
	 * Device step total from the last resetField call; resetFieldValue compares the current total
	 * against it to decide whether to play the step animation.
	 */
	private int preAllSteps_Device;

	private ImageButton imgBar_meats_imageButton;
	private TextView imgBar_meats_textView;

	private ImageButton titlebar_share_imgbutton;
	private ImageButton titlebar_connect_imgbutton;
	public ViewToday mViewToday;

	/**
	 * Shared by reference with IdeaWakerApplication.myTodayData in findViews, so changes made
	 * elsewhere to today's data show up here without copying.
	 */
	public static DayData mDayData;

	private static final String TAG = MainTodayActivity.class.getSimpleName();

	private RelativeLayout mLayout_noTitle;

	// s-- 滑动
	public static final int SNAP_VELOCITY = 200;
	/**
	 * The swipe fields screenWidth, rightEdge, leftEdge and menuPadding feed the shouldScroll
	 * checks below; screenWidth is never set in this class, so it stays 0 unless something else
	 * assigns it.
	 */
	private int screenWidth;
	private int rightEdge = 0;
	private int menuPadding = 100;
	private float xDown;
	private float xMove;
	private float xUp;
	// --e

	MenuItem menuitem_Connect;

	private SimpleDateFormat sdf;

	private TextView title_textView;

	private boolean isScolling;

	private VelocityTracker mVelocityTracker;

	private ImageView imgView_Skap;

	private GestureDetector mGestureDetector;

	private int loginType;
	private String account;
	private String password;

	private PopupWindow popupWindow;

	/**
	 * Set from today's step total after phone statistics are downloaded (AfOnResult flag 90); it
	 * is public static, so other screens can read it.
	 */
	public static int stepsValue;
	private int debugTimeCount;
	private long timeNeedPop;
	private ViewCake mViewCake;

	private ProgressBar titlebar_progressbar;

	private boolean isNeedShowPopWindows;

	private long timeUpdated;

	private long timeScoll;

	/**
	 * Time of the last back-key press that showed the toast; a second press within 2000 ms of it
	 * moves the task to the back.
	 */
	private long mkeyTime;

	private int endDragY;

	private int startDragY;
	private boolean isStartDrag;
	/**
	 * countFoodChange counts worker ticks up to 61 before foodIndex moves on to the next food
	 * icon; foodIndex always stays inside imgFoodIcon.
	 */
	private int countFoodChange;
	private int foodIndex;

	private int leftEdge;
	private boolean isMenuVisible;

	private boolean hasMeasured = false;
	private int statusBarHeight;

	/**
	 * Wall-clock millis taken in init(); day titles are computed by counting whole days back from
	 * it, so they do not follow a midnight rollover until init runs again.
	 */
	static long currentDate;

	private Thread myThread;

	/**
	 * Written by setChangeByDeviceValue and read on every worker tick by scaleLightAni, so the
	 * light animation follows the latest device value.
	 */
	public static int testWalkingCount;
	/**
	 * Keyed by device MAC: server_Devices maps to the server slot number "1".."7" and
	 * server_Devices_SN maps to the serial stored there. vecEmptyDevice holds the free slot
	 * numbers in ascending order, and the code takes them from index 0. relistServerDevices
	 * rebuilds all three.
	 */
	public static HashMap<String, String> server_Devices = new HashMap<String, String>();
	public static HashMap<String, String> server_Devices_SN = new HashMap<String, String>();
	private static Vector<String> vecEmptyDevice = new Vector<String>();
	/**
	 * Compared in reConnect: within 60 s of this time a reconnect asks for a direct connect
	 * instead of starting a new scan.
	 */
	public static long timeScanLast;

	/**
	 * Device whose files the last upLoadDayData sent; the flag-89 upload result marks files on
	 * whichever device this holds when the reply arrives.
	 */
	private DeviceInfo tmpDeviceToUpload;

	/** ble receiver */

	private boolean isRegBleRec;
	/**
	 * Handles three scanner broadcasts. On "not supported" or "no adapter" it shows a toast and
	 * closes the screen. On a found device it ends the scan early, but only when the found MAC
	 * equals the currently selected device's address.
	 */
	private BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.landatia.sdk.ble.not_supported".equals(action)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainTodayActivity.this, "Ble not support", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			} else if ("com.landatia.sdk.ble.device_found".equals(action)) {
				// The extras bundle is read without a null check, so a device_found intent must
				// carry a "DEVICE" parcelable.
				BluetoothDevice device = intent.getExtras().getParcelable("DEVICE");
				IdeaWalk_Log.println("Found=====" + device.getAddress());
				// Comparing against getNowDevice() keeps other nearby devices from stopping the
				// scan.
				if (IdeaWakerApplication.getNowDevice() != null && device.getAddress().equals(IdeaWakerApplication.getNowDevice().getAddress())) {
					stopScanAndConnectToDevice();
				}
			} else if ("com.landatia.sdk.ble.no_bt_adapter".equals(action)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainTodayActivity.this, "No bluetooth adapter", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		}
	};

	/**
	 * With enable true it starts a scan and posts a SCAN_PERIOD (10 s) timeout to a new Handler. A
	 * Handler created with no arguments binds to the calling thread's Looper, so this must run on
	 * a Looper thread, which is why reConnect posts it with runOnUiThread. With enable false it
	 * stops scanning without connecting.
	 */
	private void scanLeDevice(final boolean enable) {
		if (IdeaWakerApplication.getIBle() != null) {
			if (enable) {
				// Stops scanning after a pre-defined scan period.
				mScanHandler = new Handler();
				mScanHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The timeout only acts if no device_found broadcast has already stopped
						// the scan; otherwise the mScanning check makes it a no-op.
						if (mScanning) {
							stopScanAndConnectToDevice();
							sendmsgCloseProcessBar();
						}
					}
				}, SCAN_PERIOD);
				// mScanning is set before startScan so a found-device broadcast arriving at once
				// is not ignored by stopScanAndConnectToDevice.
				mScanning = true;

				if (IdeaWakerApplication.getIBle() != null) {
					IdeaWalk_Log.d(TAG, " startScan>>>>>>>");
					IdeaWakerApplication.getIBle().startScan();
				}
			} else {
				mScanning = false;
				if (IdeaWakerApplication.getIBle() != null) {
					IdeaWalk_Log.d(TAG, " stopScan>>>>>>>");
					IdeaWakerApplication.getIBle().stopScan();
				}
			}
		}
	}

	/**
	 * Called both by the scan timeout and by a matching device_found broadcast. The mScanning
	 * guard means only the first of the two stops the scan and asks to connect to the selected
	 * device's address.
	 */
	private void stopScanAndConnectToDevice() {
		if (mScanning) {
			mScanning = false;
			if (IdeaWakerApplication.getIBle() != null) {
				IdeaWalk_Log.d(TAG, " stopScan>>>>>>>");
				IdeaWakerApplication.getIBle().stopScan();
			}
			if (IdeaWakerApplication.getNowDevice() != null) {
				// getIBle() was null-checked only for stopScan, so this call relies on the BLE
				// interface still being present.
				IdeaWakerApplication.getIBle().requestConnect(IdeaWakerApplication.getNowDevice().getAddress());
			}
		}
	}

	public static final long SCAN_PERIOD = 10000;
	private Handler mScanHandler;
	private boolean mScanning;

	/**
	 * Reapplies the brand look after the brand changes: the extra brand image, both custom views,
	 * the background and the connect icon all switch on brand_type == 1.
	 */
	public void changeBrand() {
		if (IdeaWakerApplication.brand_type == 1 && imgView_Skap != null) {
			imgView_Skap.setVisibility(View.VISIBLE);
		} else {
			imgView_Skap.setVisibility(View.GONE);
		}
		if (mViewCake != null) {
			mViewCake.setBrand();
		}
		if (mViewToday != null) {
			mViewToday.setBrand();
		}
		setBg();
		isConnected();
	}

	@Override
	public void finish() {
		// When no device is connected, step data comes from the phone, so the phone's file data is
		// saved under the user's id before the screen closes.
		if (IdeaWakerApplication.getNowDevice() == null || !IdeaWakerApplication.getNowDevice().isConnected()) {
			FileUtils.savePhoneDevice_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
		}
		// The BLE receiver is unregistered here as well as in onDestroy; the isRegBleRec flag
		// makes the second call a no-op.
		unregBleReceive();
		unregisterSensorListener();
		IdeaWakerApplication.myApp.closeShareBoard();
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Same save as in finish(), plus a null check on myUserInfo because onPause can run before
		// the user info is loaded.
		if ((IdeaWakerApplication.getNowDevice() == null || !IdeaWakerApplication.getNowDevice().isConnected()) && myUserInfo != null) {
			FileUtils.savePhoneDevice_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
		}
	}

	@Override
	protected void setChangeByDeviceValue(int cmdType, String strReturn, byte[] data) {
		switch (cmdType) {
		case BleService.CMD_SN:
			// 不处理
			break;
		// A reply starting with "WAUTOSTEPCALOK" marks the end of an automatic step/calorie sync;
		// any other reply carries a live step value in data[0].
		case BleService.CMD_AUTOSTEPCAL: {
			if (strReturn.startsWith("WAUTOSTEPCALOK")) {
				System.out.println("check downloadData");
				// Once the device has synced, its data is pushed to the server before any slot or
				// download work starts.
				upLoadDayData();

				String _index = server_Devices.get(IdeaWakerApplication.getNowDevice().getAddress());
				// A connected device that has no server slot yet takes the lowest free slot number
				// and sends the "U" request for it. That slot is removed from vecEmptyDevice at
				// once, so a second device cannot claim it before the server list is refreshed.
				if (_index == null && !vecEmptyDevice.isEmpty()) {
					_index = vecEmptyDevice.get(0);
					vecEmptyDevice.remove(0);
					IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", _index, IdeaWakerApplication.getNowDevice().getAddress(), IdeaWakerApplication
							.getNowDevice().getSN(), this);
				}

				// Server history is downloaded only once per device; isDownLoadedData is set in
				// the flag-90 result handler after the download succeeds.
				if (!IdeaWakerApplication.getNowDevice().isDownLoadedData) {
					IdeaWakerApplication.mAfCore.AfHttpDownloadStatistic("", "", IdeaWakerApplication.getNowDevice().getAddress(), IdeaWakerApplication
							.getNowDevice().getAddress(), IdeaWakerApplication.getNowDevice().getSN(), this);
					IdeaWalk_Log.println("AfHttpDownloadStatistic=" + IdeaWakerApplication.getNowDevice().getAddress() + " "
							+ IdeaWakerApplication.getNowDevice().getSN());
				}

			} else {
				if (mViewToday != null) {
					// Non-negative values select a step style. Negative values above NOTPRESTEPS
					// give a light count of |data[0]| - 1, so -1 stops the light animation (count
					// 0) and -4 starts one with count 3.
					if (data[0] >= 0) {
						mViewToday.changeStepStyle(data[0]);
					} else if (data[0] < 0 && data[0] > BleService.NOTPRESTEPS) {
						int _lightCount = Math.abs(data[0]) - 1;
						if (_lightCount == 0) {
							testWalkingCount = 0;
							mViewToday.stopScaleLightAniByDevice();
						} else {
							testWalkingCount = _lightCount;
							mViewToday.addScaleLightAni(_lightCount);
						}
					}
				}
				// Runs on every non-OK reply, so the totals and the step animation refresh on each
				// live update.
				resetFieldValue();
			}

		}

			break;

		default:
			resetFieldValue();
			break;
		}
	}

	/**
	 * Plays the walking and step animations only when the device step total changed since the last
	 * refresh, then redraws the fields. The three null checks skip the whole update before
	 * findViews has bound the views.
	 */
	private void resetFieldValue() {
		if (imgBar_allsteps_textView != null && mViewToday != null && mViewCake != null) {
			if (preAllSteps_Device != mDayData.getValueInt(0)) {
				mViewToday.setWalingAniStart();
				mViewToday.addStepAni();
			}
		}

		resetField(true);

	}

	/**
	 * Rewrites the totals bar and the day arrows from mDayData. The isChangeBySteps argument is
	 * not read here, so callers get the same refresh either way.
	 */
	private void resetField(final boolean isChangeBySteps) {

		if (imgBar_allsteps_textView != null && mViewToday != null && mViewCake != null) {

			imgBar_allsteps_textView.setText(mDayData.getTotalSteps());
			// preAllSteps_Device is recorded here rather than in resetFieldValue, so every refresh
			// path resets the baseline the change test uses.
			preAllSteps_Device = mDayData.getValueInt(0);
			imgBar_allcal_textView.setText(mDayData.getTotalCalorie());

			int _totalSteps = mDayData.getValueInt(0);
			int percent2 = mDayData.getValueInt(2) * 100 / (_totalSteps + 1);
			int percent3 = mDayData.getValueInt(3) * 100 / (_totalSteps + 1);
			int percent4 = mDayData.getValueInt(4) * 100 / (_totalSteps + 1);

			// Clamps foodIndex in case it grew past the table between ticks; there are five
			// entries, so the highest index is 4.
			if (foodIndex >= imgFoodIcon.length) {
				foodIndex = imgFoodIcon.length - 1;
			}
			imgBar_meats_imageButton.setImageResource(imgFoodIcon[foodIndex]);
			// Calories as a count of the current food: the float cast avoids integer division. For
			// example 780000 / 390 (chicken) / 1000 gives 2.0, shown as "2.0" followed by that
			// food's unit string.
			float _count = (float) mDayData.getTotalCalorie_int() / valueFood[foodIndex] / 1000f;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String _sv = fnum.format(_count);
			imgBar_meats_textView.setText(_sv + strFoodP[foodIndex]);

			// Each arrow is hidden when the view has no day data on that side, so the user cannot
			// page past the recorded range.
			if (mViewToday.isPreDayEmpty()) {
				arrLeft_ImageButton.setVisibility(View.GONE);
			} else {
				arrLeft_ImageButton.setVisibility(View.VISIBLE);
			}
			if (mViewToday.isNextDayEmpty()) {
				arrRight_ImageButton.setVisibility(View.GONE);
			} else {
				arrRight_ImageButton.setVisibility(View.VISIBLE);
			}
			mViewToday.isResetToday();

			mViewToday.invalidate();
			mViewCake.invalidate();
		}
	}

	/**
	 * 
	 * 切换左侧菜单的显示
	 */
	private void setMenuList() {
		// Toggles on isMenuVisible, but scrollToMenu and scrollToContent have empty bodies in this
		// class, so this only reaches those hooks.
		if (!isMenuVisible) {

			scrollToMenu();

		} else {
			scrollToContent();
		}
	}

	private void hideMenuList() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintoday_sharemenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menuitem_Connect = menu.findItem(R.id.maintoday_ConnectDecive);
		if (menuitem_Connect != null && IdeaWakerApplication.getNowDevice() != null) {
			if (IdeaWakerApplication.getNowDevice().isConnected()) {
				if (IdeaWakerApplication.brand_type == 1) {
					menuitem_Connect.setIcon(R.drawable.icon_nav_i_h_skap);
				} else {
					menuitem_Connect.setIcon(R.drawable.icon_nav_i_h);
				}
			} else {
				if (IdeaWakerApplication.brand_type == 1) {
					menuitem_Connect.setIcon(R.drawable.icon_nav_i_n_skap);
				} else {
					menuitem_Connect.setIcon(R.drawable.icon_nav_i_n);
				}
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		// Routes taps: the head image opens the profile, the title icon opens the drawer layout,
		// the arrows start the previous/next day animation (true means previous), and the connect
		// button or its progress bar opens the device list. Tapping either custom view changes its
		// display.
		if (v == head_ImgButton) {
			Intent intent = new Intent(this, MyProfileActivity.class);
			startActivity(intent);

		} else if (v == titleBar_icon) {
			dl.open();
		} else if (v == arrLeft_ImageButton) {
			if (mViewToday != null) {
				mViewToday.setAniStart(true);
			}

		} else if (v == arrRight_ImageButton) {
			if (mViewToday != null) {
				mViewToday.setAniStart(false);
			}
		} else if (v == titlebar_share_imgbutton) {
			IdeaWakerApplication.myApp.gotoShare(this);
		} else if (v == titlebar_connect_imgbutton || v == titlebar_progressbar) {

			Intent intent = new Intent(this, MyConnectedDevicesActivity.class);
			startActivity(intent);

		} else if (v == mViewToday) {
			mViewToday.changeShowType();
		} else if (v == mViewCake) {
			mViewCake.resetSize();
		}
	}

	// 列表点进去后效果
	private void intoListItem(int index) {

		// Index 0 stays on this screen; indexes 1 to 3 open records, plan and achievements, in
		// that order.
		if (index == 0) {

			// 今天

			scrollToContent();

		} else if (index == 1) {

			hideMenuList();

			Intent intent = new Intent(this, RecordsActivity.class);

			startActivity(intent);

		} else if (index == 2) {

			hideMenuList();

			Intent intent = new Intent(this, PlanActivity.class);

			startActivity(intent);

		} else if (index == 3) {

			hideMenuList();

			Intent intent = new Intent(this, AchmentActivity.class);

			startActivity(intent);

		}

	}

	@Override
	public void findViews() {
		// Must run before init(), which uses mLayout_noTitle, mViewToday and the title text view
		// bound here.
		setContentView(R.layout.today);

		// Shares today's data object with the application instead of copying it, so this screen
		// shows whatever the device or phone code writes into it.
		mDayData = IdeaWakerApplication.myTodayData;

		// View_ID comes from the base class; 0 here tells the left menu that this screen is the
		// current entry.
		View_ID = 0;

		initLeftMenu();

		titleBar_icon.setOnClickListener(this);

		head_ImgButton.setOnClickListener(this);

		mLayout_noTitle = (RelativeLayout) findViewById(R.id.relativeLayout22113);

		title_textView = (TextView) findViewById(R.id.today_titlebar_textview_title);
		title_textView.setText("今天");

		arrLeft_ImageButton = (ImageButton) findViewById(R.id.today_imagebutton_left);
		arrRight_ImageButton = (ImageButton) findViewById(R.id.today_imagebutton_right);

		imgView_Skap = (ImageView) findViewById(R.id.brandskap_imgview);

		mViewCake = (ViewCake) findViewById(R.id.today_progressbar_view);
		mViewToday = (ViewToday) findViewById(R.id.today_cycleProgressView);

		if (IdeaWakerApplication.brand_type == 1 && imgView_Skap != null) {
			imgView_Skap.setVisibility(View.VISIBLE);
		} else {
			imgView_Skap.setVisibility(View.GONE);
		}
		mViewCake.getLayoutParams().height = mViewCake.getInitHeight();
		mViewCake.setMainToday(this);
		mViewCake.setOnClickListener(this);

		// The dial height is set to 5/4 of the width of the ViewToday.imgC bitmap; for example a
		// 400 px wide image gives a 500 px tall view.
		mViewToday.getLayoutParams().height = ViewToday.imgC.getWidth() * 5 / 4;

		mViewToday.setMainToday(this);
		// 表盘上的横向拖动留给切换日期（onTouchEvent），不拉出左侧菜单
		mViewToday.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// endDragY starts at 0, so the drag band is worked out only once, on the first
				// pre-draw after layout, when getTop and getHeight hold real values. Returning
				// true lets every draw continue.
				if (endDragY == 0) {
					startDragY = mLayout_noTitle.getTop() + mViewToday.getTop();
					endDragY = startDragY + mViewToday.getHeight();
					dl.setDragYPos(startDragY, endDragY);
				}
				return true;
			}
		});

		arrLeft_ImageButton.setOnClickListener(this);
		arrRight_ImageButton.setOnClickListener(this);
		getActionBar().hide();

		// 分享连接按钮
		titlebar_share_imgbutton = (ImageButton) findViewById(R.id.today_titlebar_imagebutton_share);
		titlebar_connect_imgbutton = (ImageButton) findViewById(R.id.today_titlebar_imagebutton_connect);
		titlebar_progressbar = (ProgressBar) findViewById(R.id.today_titlebar_progress_connecting);
		titlebar_share_imgbutton.setOnClickListener(this);
		titlebar_connect_imgbutton.setOnClickListener(this);
		titlebar_progressbar.setOnClickListener(this);

		// 左下角的数据，步数，大卡，肉
		imgBar_allsteps_textView = (TextView) findViewById(R.id.today_imgbar_textView_walktotal);
		imgBar_allcal_textView = (TextView) findViewById(R.id.today_imgbar_textView_cal);
		imgBar_meats_textView = (TextView) findViewById(R.id.today_imgbar_textView_meats);
		imgBar_meats_imageButton = (ImageButton) findViewById(R.id.today_imgbar_imageButton_meats);

		// The popup is built from the not-connected layout but is never shown here, because
		// showPopWindow and closePopWindow have empty bodies.
		View root = getLayoutInflater().inflate(R.layout.popwindow_notconnect, null);
		popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		initValues();
	}

	/**
	 * Scans all known devices. Any connected one selects the "connected" icon, and any connecting
	 * one swaps the connect button for the progress bar. Connected wins over connecting for the
	 * icon, but the progress bar shows whenever at least one device is connecting.
	 */
	private void isConnected() {
		boolean isConnect = false;
		boolean isConnecting = false;
		for (int i = 0; i < IdeaWakerApplication.vecMyDevice.size(); i++) {
			DeviceInfo _device = IdeaWakerApplication.vecMyDevice.get(i);
			if (_device.isConnected()) {
				isConnect = true;
			} else if (_device.isConnecting()) {
				isConnecting = true;
			}
		}
		if (titlebar_connect_imgbutton != null) {
			if (isConnect) {
				if (IdeaWakerApplication.brand_type == 1) {
					titlebar_connect_imgbutton.setImageResource(R.drawable.icon_nav_i_h_skap);
				} else {
					titlebar_connect_imgbutton.setImageResource(R.drawable.icon_nav_i_h);
				}
			} else {
				if (IdeaWakerApplication.brand_type == 1) {
					titlebar_connect_imgbutton.setImageResource(R.drawable.icon_nav_i_n_skap);
				} else {
					titlebar_connect_imgbutton.setImageResource(R.drawable.icon_nav_i_n);
				}
			}

		}
		if (isConnecting) {
			// The visibility checks only change state when it differs, so repeated calls from the
			// ticker and connect events do not redo layout work.
			if (titlebar_progressbar.getVisibility() == View.GONE) {
				titlebar_progressbar.setVisibility(View.VISIBLE);
			}
			if (titlebar_connect_imgbutton.getVisibility() == View.VISIBLE) {
				titlebar_connect_imgbutton.setVisibility(View.GONE);
			}
		} else {
			if (titlebar_connect_imgbutton.getVisibility() == View.GONE) {
				titlebar_connect_imgbutton.setVisibility(View.VISIBLE);
			}
			if (titlebar_progressbar.getVisibility() == View.VISIBLE) {
				titlebar_progressbar.setVisibility(View.GONE);
			}
		}
		if (isConnect || isConnecting) {
			closePopWindow();
		}
	}

	/**
	 * Three parallel tables indexed by foodIndex: the icon, the unit suffix and the divisor used
	 * in resetField. They must keep the same length and order.
	 */
	private int[] imgFoodIcon = { R.drawable.icon_food_chicken, R.drawable.icon_food_apple, R.drawable.icon_food_cake, R.drawable.icon_food_drink,
			R.drawable.icon_food_rice };
	private String[] strFoodP = { "只", "个", "块", "杯", "碗" };
	private int[] valueFood = { 390, 44, 300, 145, 150 };
	final int REQUEST_ENABLE_BT = 1;// 开启蓝牙

	/**
	 * Each worker tick sleeps speed_scroll + 10 = 50 ms.
	 */
	private final int speed_scroll = 40;
	/**
	 * volatile so the worker thread sees the false written by onDestroy on the UI thread and
	 * leaves its loop.
	 */
	private volatile boolean isRunning = true;
	/**
	 * todayactivity 当天滑动以后的称呼
	 * 
	 * @param daysIndex
	 *            与当天的间隔天数( days间隔)
	 */
	public void setDayString(final int daysIndex, final boolean isChangeTitle, final DayData _dayData) {

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (daysIndex == 0) {
					if (isChangeTitle) {
						title_textView.setText("今天");
					}
					resetField(false);
				} else {
					// The day count is multiplied by 24 as an int and then widened to long before
					// the millisecond factors. For example 30 days gives 720, and 720 * 3600 *
					// 1000 = 2,592,000,000, which is larger than the int maximum of 2,147,483,647.
					long _rd = daysIndex * 24;
					_rd = _rd * 3600 * 1000;
					long l = currentDate - _rd;
					Date d = new Date(l);

					String title = sdf.format(d).substring(4, 6) + "月" + sdf.format(d).substring(6) + "日";
					if (isChangeTitle) {
						title_textView.setText(_dayData.getMM_DD());
					}
					resetField(false);
				}
			}
		});

	}

	/**
	 * Centers a line of text vertically in a box of height h that starts at y. With top = -30,
	 * bottom = 8 and h = 100: (100 - 8 - 30) / 2 = 31, then 31 + 0 + 30 = 61 for the baseline, so
	 * the glyphs run from 31 to 69 and leave 31 px above and below.
	 */
	public static void drawHCenterText(Canvas g, String _str, int x, int y, int h, Paint paint) {
		int baseline = 0;
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		baseline = (h - fontMetrics.bottom + fontMetrics.top) / 2 + y - fontMetrics.top;
		g.drawText(_str, x, baseline, paint);

	}

	/**
	 * Same day-offset arithmetic as setDayString. In the yyyyMMdd string, characters 4-5 are the
	 * month and characters 6 onward the day, and these are joined with the month and day markers.
	 */
	public String getDate(int daysIndex) {
		String title;
		long _rd = daysIndex * 24;
		_rd = _rd * 3600 * 1000;
		long l = currentDate - _rd;
		Date d = new Date(l);

		title = sdf.format(d).substring(4, 6) + "月" + sdf.format(d).substring(6) + "日";
		return title;
	}

	/**
	 * Clears only the stored password, so the stored account decides which screen opens. The other
	 * activities are then closed so Back cannot return to this logged-out screen.
	 */
	private void intoLoginScreen() {
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		SharedPreferences.Editor sharedata_edit = sharedata.edit();
		sharedata_edit.putString("password", "");
		sharedata_edit.commit();

		if (account == null || account.length() < 1) {
			Intent intent = new Intent(this, SignupOrLoginActivity.class);
			startActivity(intent);
			MyActivityManager.getScreenManager().popAllActivityExceptOne(SignupOrLoginActivity.class);// 关闭所有的activity
		} else {

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			MyActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		}
	}

	/**
	 * 加载设备和数据
	 * 
	 * @return false 时已跳转到登录界面
	 * 
	 */
	private boolean loadDeviceAndData() {
		boolean loaded = true;
		// Continues when there is a user id, or else a stored account together with a password. If
		// only the credentials exist, the profile is loaded from file first to get the id that the
		// device and data loads need.
		if ((myUserInfo.afId != null && myUserInfo.afId.length() >= 1)
				|| (account != null && account.length() >= 1 && password != null && password.length() >= 1)) {
			if (myUserInfo.afId == null || myUserInfo.afId.length() < 1) {
				FileUtils.loadMyProfile();
			}

			FileUtils.loadMyDevices(myUserInfo.afId);
			IdeaWakerApplication.nowSelectDeviceIndex = getSharedPreferences("loginData_1", 0).getInt("deviceIndex", 0);
			// A stored device index can point past the list when devices were removed, for example
			// index 3 with two devices; it then falls back to 0.
			if (IdeaWakerApplication.nowSelectDeviceIndex >= IdeaWakerApplication.vecMyDevice.size()) {
				IdeaWakerApplication.nowSelectDeviceIndex = 0;
			}
			// Phone-step mode, or having no devices at all, loads today's data from the phone.
			// Otherwise the phone file is loaded first and then the selected device's data is made
			// current.
			if (IdeaWakerApplication.isUsePhoneStep_inNotConnect || IdeaWakerApplication.vecMyDevice.isEmpty()) {
				IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(null, myUserInfo.afId, getUtcTimeCurrent(), true);
			} else {
				FileUtils.loadPhone_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
				IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(IdeaWakerApplication.getNowDevice(), myUserInfo.afId, getUtcTimeCurrent(), true);
			}
		} else {
			IdeaWalk_Log.println("error --------------" + "myUserInfo.afId is empty or account password ==null");
			intoLoginScreen();
			loaded = false;
		}
		return loaded;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent so later getIntent() calls see the new one; the notification timer
		// is restarted only if the notification service is not already running.
		setIntent(intent);
		boolean _isServiceWorked = isWorked("com.renmero.MsgNotificationService");
		IdeaWalk_Log.println(" MainTodayActivity onNewIntent() _isServiceWorked=" + _isServiceWorked);
		if (!_isServiceWorked) {
			IdeaWakerApplication.myApp.setTimeNotification();
		}

	}

	/**
	 * 初始化
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void init() {

		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		// On first run the guide flag is still at its default of true, so the brand chooser opens
		// and this screen finishes before any data, thread or Bluetooth setup happens.
		if (sharedata.getBoolean("isShowGuide", true)) {
			// 首次运行：先选品牌，SwitchBrand 再打开引导，引导结束后回到首页
			startActivity(new Intent(this, SwitchBrand.class));
			finish();
			return;
		}
		IdeaWakerApplication.set_sound = sharedata.getBoolean("sound", true);
		IdeaWakerApplication.set_vib = sharedata.getBoolean("vib", true);
		IdeaWakerApplication.set_recv = sharedata.getBoolean("recv", true);
		IdeaWakerApplication.set_isNotification_Intime = sharedata.getBoolean("settime", true);

		// The goal type has to be set before CalGoal, which works out the user's goals from it.
		DeviceInfo.goalType = sharedata.getInt("goaltype", 1);
		Share.CalGoal(myUserInfo);

		account = sharedata.getString("account", null);
		password = sharedata.getString("password", null);
		loginType = sharedata.getInt("loginType", 0);

		IdeaWalk_Log.println(" MainTodayActivity init() ");

		int mAction = getIntent().getIntExtra(JsonConstant.KEY_ACTION, 0);
		// Action 1 skips the login follow-up (doAfterLogin) and only refreshes the local user text
		// when offline. Either way, a failed load means the login screen is already open, so init
		// stops here.
		if (mAction == 1) {
			if (!loadDeviceAndData()) {
				return;
			}
			if (!CommonUtils.isNetworkAvailable(context)) {
				doWhileNotLogin();
			}
		} else {
			if (!loadDeviceAndData()) {
				return;
			}
			doAfterLogin();
		}

		// Gestures are bound to the layout's context; onTouchEvent feeds this detector only for
		// touches right of the left edge zone.
		mGestureDetector = new GestureDetector(mLayout_noTitle.getContext(), new LearnGestureListener());

		sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		currentDate = c.getTimeInMillis();

		initSensor();

		resetField(false);

		// The Bluetooth manager is taken from the app's service rather than from this activity, so
		// this block is skipped when that service is not running yet. A disabled adapter starts
		// the system enable request; an enabled one registers the receiver and scans when the
		// selected device is disconnected.
		if (android.os.Build.VERSION.SDK_INT >= 18 && IdeaWakerApplication.myApp.mService != null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) IdeaWakerApplication.myApp.mService.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBtAdapter = bluetoothManager.getAdapter();
			if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				regBleReceive();
				if (IdeaWakerApplication.nowSelectDeviceIndex >= 0 && IdeaWakerApplication.nowSelectDeviceIndex < IdeaWakerApplication.vecMyDevice.size()
						&& (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isDisConnected())) {
					scanLeDevice(true);
				}
			}
		}

		// The null check keeps a repeated init from starting a second animation thread on the same
		// fields.
		if (myThread == null) {
			myThread = new Thread(this); // 建立一个新的线程
			myThread.start(); // 线程启动

		}
		IdeaWakerApplication.myApp.setInit(true);
		AppStatusService.start(IdeaWakerApplication.myApp, true);

		boolean _isServiceWorked = isWorked("com.renmero.MsgNotificationService");
		IdeaWalk_Log.println(" MainTodayActivity Init() _isServiceWorked2=" + _isServiceWorked);
		if (!_isServiceWorked) {
			IdeaWakerApplication.myApp.setTimeNotification();
		}
		setBg();
		isConnected();

	}

	/**
	 * Without braces the inner if/else is the body of dl != null, so no background is set when the
	 * drawer layout is null.
	 */
	private void setBg() {
		if (dl != null)
			if (IdeaWakerApplication.brand_type == 1) {
				dl.getVg_main().setBackgroundResource(R.drawable.bg_home_skap);
			} else {
				dl.getVg_main().setBackgroundResource(R.drawable.bg_home);
			}
	}

	private void regBleReceive() {
		// The flag pairs each register with one unregister; the Android framework throws
		// IllegalArgumentException when it is asked to unregister a receiver that is not
		// registered.
		if (!isRegBleRec) {
			isRegBleRec = true;
			registerReceiver(mBleReceiver, BleService.getIntentFilter());
		}
	}

	private void unregBleReceive() {
		if (isRegBleRec) {
			isRegBleRec = false;
			unregisterReceiver(mBleReceiver);
		}
	}

	private void doWhileNotLogin() {
		resetUserText();
	}

	public void login() {
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		account = sharedata.getString("account", null);
		password = sharedata.getString("password", null);
		loginType = sharedata.getInt("loginType", 0);

		// This check needs an account longer than one character and a non-empty password; the
		// result arrives in AfOnResult under flag 153.
		if (account != null && account.length() > 1 && password != null && password.length() > 0) {
			IdeaWakerApplication.mAfCore.AfHttpLogin(account, password, "86", (byte) loginType, 0, this);
		}
	}

	private void resetUserText() {

		// The head image is loaded only when there is a head serial and no cached bitmap, so it is
		// fetched at most once per process while loading works.
		if ((myUserInfo.getSerialFromHead().length() > 1) && IdeaWakerApplication.imgMyHead == null) {
			IdeaWakerApplication.myApp.loadMyHead(myUserInfo.afId, myUserInfo.getSerialFromHead());
			if (IdeaWakerApplication.imgMyHead != null) {
				head_ImgButton.setImageBitmap(IdeaWakerApplication.imgMyHead);
			}
		}
		menu_username.setText(myUserInfo.name);
	}

	public static boolean isInServer(String _mac) {
		return server_Devices.get(_mac) != null;
	}

	private void doAfterLogin() {
		IdeaWalk_Log.println("doAfterLogin");
		if (myUserInfo != null) {
			TestinAgent.setUserInfo(myUserInfo.afId + ":" + myUserInfo.name);
		}

		// A user with no saved average steps gets the default goal for type 1, which is written
		// back to the profile so later code sees the same value.
		DeviceInfo.goalValue = myUserInfo.avg_steps;
		if (DeviceInfo.goalValue <= 0) {
			DeviceInfo.goalValue = IdeaWakerApplication.myGoalData.getGoalCal_For3Type(1);
			myUserInfo.avg_steps = DeviceInfo.goalValue;
		}
		// Starts the network time request; until it answers, getUtcTimeCurrent falls back to the
		// local clock.
		getUTCTime();
		resetUserText();

		// With bt1 and bt3 filled, for example, vecEmptyDevice becomes [2, 4, 5, 6, 7], and the
		// first local device that is missing from the server and has a serial longer than one
		// character is sent to slot "2".
		relistServerDevices();
		for (int i = 0; i < IdeaWakerApplication.vecMyDevice.size(); i++) {
			String _strR = server_Devices.get(IdeaWakerApplication.vecMyDevice.get(i).getAddress());
			if (_strR == null && IdeaWakerApplication.vecMyDevice.get(i).getSN() != null && IdeaWakerApplication.vecMyDevice.get(i).getSN().length() > 1) {
				if (!vecEmptyDevice.isEmpty()) {
					String _index = vecEmptyDevice.get(0);
					vecEmptyDevice.remove(0);
					IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", _index, IdeaWakerApplication.vecMyDevice.get(i).getAddress(), IdeaWakerApplication
							.vecMyDevice.get(i).getSN(), this);
				}
			}
		}
		String _mac = null;
		// The reverse step: each server MAC with no local DeviceInfo becomes a new local device,
		// named from the last four characters of its server serial (for example "ABCDEFGH" gives
		// "EFGH"). The device list is saved after each one is added.
		for (Iterator<String> iterator = server_Devices.keySet().iterator(); iterator.hasNext();) {
			_mac = iterator.next();
			if (_mac != null && _mac.length() > 0) {
				if (IdeaWakerApplication.getDevice(_mac) == null) {
					String _name = "";
					DeviceInfo _d = null;
					if (server_Devices_SN.get(_mac) != null) {
						_name = server_Devices_SN.get(_mac);
						if (_name.length() > 4) {
							_name = _name.substring(_name.length() - 4);
						}
					}
					_d = new DeviceInfo("GOGYM[" + _name + "]", _mac);
					_d.setBindName(_mac);
					IdeaWakerApplication.vecMyDevice.add(_d);
					FileUtils.saveMyDevices();
				}
			}
		}

		upLoadDayData();

		// timeUpdated starts at 0, so the first login always checks for updates. After that the
		// check repeats only when 10 minutes have passed since a dialog reply with status 5, 6 or
		// 7 was last recorded.
		if (System.currentTimeMillis() - timeUpdated > 10 * 60 * 1000) {
			UmengUpdateAgent.update(IdeaWakerApplication.myApp);
			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
				@Override
				public void onClick(int status) {
					switch (status) {
					case 5:
						timeUpdated = System.currentTimeMillis();
						break;
					case 6:
						timeUpdated = System.currentTimeMillis();
						break;
					case 7:
						timeUpdated = System.currentTimeMillis();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Copies all seven MAC/serial slot pairs plus extbt and num into the shared profile, then
	 * rebuilds the lookup maps so isInServer and slot assignment match the server's latest list.
	 */
	public static void getServerNewDeviceList(AfFriendInfo.AfDeviceInfo _devInfo) {
		myUserInfo.devInfo.bt1 = _devInfo.bt1;
		myUserInfo.devInfo.bt2 = _devInfo.bt2;
		myUserInfo.devInfo.bt3 = _devInfo.bt3;
		myUserInfo.devInfo.bt4 = _devInfo.bt4;
		myUserInfo.devInfo.bt5 = _devInfo.bt5;
		myUserInfo.devInfo.bt6 = _devInfo.bt6;
		myUserInfo.devInfo.bt7 = _devInfo.bt7;
		myUserInfo.devInfo.bt1sn = _devInfo.bt1sn;
		myUserInfo.devInfo.bt2sn = _devInfo.bt2sn;
		myUserInfo.devInfo.bt3sn = _devInfo.bt3sn;
		myUserInfo.devInfo.bt4sn = _devInfo.bt4sn;
		myUserInfo.devInfo.bt5sn = _devInfo.bt5sn;
		myUserInfo.devInfo.bt6sn = _devInfo.bt6sn;
		myUserInfo.devInfo.bt7sn = _devInfo.bt7sn;
		myUserInfo.devInfo.extbt = _devInfo.extbt;
		myUserInfo.devInfo.num = _devInfo.num;
		relistServerDevices();
	}

	/**
	 * Clears first so that slots freed on the server do not leave stale MACs behind; a slot counts
	 * as filled when its MAC is non-null and non-empty, whatever its serial holds.
	 */
	private static void relistServerDevices() {
		server_Devices.clear();
		server_Devices_SN.clear();
		vecEmptyDevice.clear();
		if (myUserInfo.devInfo.bt1 != null && myUserInfo.devInfo.bt1.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt1, "1");
			server_Devices_SN.put(myUserInfo.devInfo.bt1, myUserInfo.devInfo.bt1sn);
		} else {
			vecEmptyDevice.add("1");
		}
		if (myUserInfo.devInfo.bt2 != null && myUserInfo.devInfo.bt2.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt2, "2");
			server_Devices_SN.put(myUserInfo.devInfo.bt2, myUserInfo.devInfo.bt2sn);
		} else {
			vecEmptyDevice.add("2");
		}
		if (myUserInfo.devInfo.bt3 != null && myUserInfo.devInfo.bt3.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt3, "3");
			server_Devices_SN.put(myUserInfo.devInfo.bt3, myUserInfo.devInfo.bt3sn);
		} else {
			vecEmptyDevice.add("3");
		}
		if (myUserInfo.devInfo.bt4 != null && myUserInfo.devInfo.bt4.length() > 0) {
			server_Devices_SN.put(myUserInfo.devInfo.bt4, myUserInfo.devInfo.bt4sn);
			server_Devices.put(myUserInfo.devInfo.bt4, "4");
		} else {
			vecEmptyDevice.add("4");
		}
		if (myUserInfo.devInfo.bt5 != null && myUserInfo.devInfo.bt5.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt5, "5");
			server_Devices_SN.put(myUserInfo.devInfo.bt5, myUserInfo.devInfo.bt5sn);
		} else {
			vecEmptyDevice.add("5");
		}
		if (myUserInfo.devInfo.bt6 != null && myUserInfo.devInfo.bt6.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt6, "6");
			server_Devices_SN.put(myUserInfo.devInfo.bt6, myUserInfo.devInfo.bt6sn);
		} else {
			vecEmptyDevice.add("6");
		}
		if (myUserInfo.devInfo.bt7 != null && myUserInfo.devInfo.bt7.length() > 0) {
			server_Devices.put(myUserInfo.devInfo.bt7, "7");
			server_Devices_SN.put(myUserInfo.devInfo.bt7, myUserInfo.devInfo.bt7sn);
		} else {
			vecEmptyDevice.add("7");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. If the share board was open, closing it is all that happens.
		// Otherwise the first press shows a toast and a second press within 2 s moves the task to
		// the background instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!IdeaWakerApplication.myApp.closeShareBoard()) {
				// 两秒内再按一次返回键则转入后台
				if (System.currentTimeMillis() - mkeyTime > 2000) {
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次后台运行", Toast.LENGTH_LONG).show();
				} else {
					moveTaskToBack(true);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initValues() {

	}

	/**
	 * Direction tests: a leftward release (xUp < xDown) while the menu is open asks for the
	 * content, and a rightward one while it is closed asks for the menu.
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isMenuVisible;
	}

	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isMenuVisible;
	}

	/**
	 * With screenWidth 1080, a drag longer than 540 px or a fling faster than 200 px/s qualifies.
	 * menuPadding adds 100 px to the drag back toward the content.
	 */
	private boolean shouldScrollToMenu() {
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	private boolean shouldScrollToContent() {
		return xDown - xUp + menuPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	private void scrollToMenu() {

	}

	private void scrollToContent() {

	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * computeCurrentVelocity(1000) gives pixels per second; the absolute value drops the
	 * direction, which the xUp/xDown tests already decide.
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * Clearing the reference after recycle makes the next createVelocityTracker obtain a fresh
	 * tracker instead of using one that was handed back.
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private void initSensor() {

	}

	@Override
	protected void changeGSensorSteps() {
		// Phone sensor steps take the same refresh path as device steps, then the dial is redrawn.
		resetFieldValue();
		if (mViewToday != null) {
			mViewToday.invalidate();
		}
	}

	public boolean isWorked(String className) {
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 150 running services and matches the class name exactly.
		java.util.List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(150);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	private void unregisterSensorListener() {

	}

	@Override
	protected void changConnectState(int type) {
		// On disconnect, today's data goes back to phone counting. On connect it switches to the
		// device and the connecting progress bar is closed. Both paths then refresh the title bar
		// icons.
		if (type == DeviceInfo.CONNECT_DISCONNECTED) {
			IdeaWakerApplication.myTodayData.changeToPhone();
			if (mViewToday != null) {
				mViewToday.disConnectToPhone();
			}
		} else if (type == DeviceInfo.CONNECT_CONNECTED) {
			// Unlike the disconnect branch, this line has no null check on mViewToday.
			mViewToday.connectedtoDevice();
			IdeaWakerApplication.myTodayData.changeToDevice();
			sendmsgCloseProcessBar();
		}
		isConnected();

	}

	private void stopScrolling() {
		// Stops the drag animation only if a scroll was in progress, so repeated ACTION_UP or edge
		// touches do nothing.
		if (isScolling) {
			isScolling = false;
			if (mViewToday != null) {
				mViewToday.stopChangeDayAniMove();
			}

		}
	}

	@Override
	protected void onLeftMenuOpen() {
		stopScrolling();
		closePopWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("MainToday---------------" + event.getAction() + "=" + event.toString());
		if (event.getAction() == MotionEvent.ACTION_UP) {
			stopScrolling();
		}
		// Touches in the leftmost ninth of the screen go to the base class (for example 120 px on
		// a 1080 px screen) and end any day drag. Touches further right go to the day-swipe
		// gesture detector and are always consumed.
		if (event.getX() > IdeaWakerApplication.SCREEN_W / 9) {
			mGestureDetector.onTouchEvent(event);
		} else {
			stopScrolling();
			return super.onTouchEvent(event);
		}

		return true;
	}

	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			Log.d("onSingleTapUp", ev.toString());
			return super.onSingleTapUp(ev);
		}

		@Override
		public void onShowPress(MotionEvent ev) {
			Log.d("onShowPress", ev.toString());
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			Log.d("onLongPress", ev.toString());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			String _e1 = "null";
			if (e1 != null) {
				_e1 = e1.toString();
			}
			String _e2 = "null";
			if (_e2 != null) {
				_e2 = e2.toString();
			}

			// (distanceX>0),列表向左卷动 ,(distanceX<0)列表向右卷动
			if (mViewToday != null) {
				if (!isScolling) {
					isScolling = true;
				} else {
					if (distanceX > 0) {
						if (!mViewToday.isNextDayEmpty()) {
							mViewToday.addShowAni_Move(distanceX);
						}

					} else if (distanceX < 0) {
						if (!mViewToday.isPreDayEmpty()) {
							mViewToday.addShowAni_Move(distanceX);
						}
					}
				}
			}

			// Returning false lets the detector treat the scroll as unhandled; onTouchEvent still
			// returns true for the event.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			String _e1 = "null";
			if (ev != null) {
				_e1 = ev.toString();
			}
			Log.d("onDownd", "ev=" + _e1);
			return false;
		}

	}

	/**
	 * Chooses the connected device, otherwise the phone. For the phone it also asks for a history
	 * download when one is flagged or when fewer than two data files exist locally.
	 */
	private void upLoadDayData() {
		if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()) {
			tmpDeviceToUpload = IdeaWakerApplication.getNowDevice();
		} else {
			tmpDeviceToUpload = IdeaWakerApplication.phoneDevice;
			if (tmpDeviceToUpload.isNeedToDownload || tmpDeviceToUpload.getVecDataFiles().size() < 2) {
				IdeaWakerApplication.mAfCore
						.AfHttpDownloadStatistic("", "", tmpDeviceToUpload.getAddress(), tmpDeviceToUpload.getAddress(), tmpDeviceToUpload.getSN(), this);
				IdeaWalk_Log.println("AfHttpDownloadStatistic=" + tmpDeviceToUpload.getAddress() + " " + tmpDeviceToUpload.getSN());
			}
		}
		JSONArray _jsData = new JSONArray();
		try {
			int count = 0;
			// Every file except the last is a candidate. The first 30 not yet uploaded are added
			// and flagged ready, and all others are flagged not ready, so the flag-89 reply marks
			// exactly these as uploaded. With an empty list the bound is -1 and the loop does not
			// run.
			for (int i = 0; i < tmpDeviceToUpload.getVecDataFiles().size() - 1; i++) {
				if (count < 30) {
					if (!tmpDeviceToUpload.getVecDataFiles().get(i).isUpload()) {
						_jsData.put(count, tmpDeviceToUpload.getVecDataFiles().get(i).getJsonData());
						count++;
						tmpDeviceToUpload.getVecDataFiles().get(i).isReadyToUpload = true;
					} else {
						tmpDeviceToUpload.getVecDataFiles().get(i).isReadyToUpload = false;
					}
				} else {
					tmpDeviceToUpload.getVecDataFiles().get(i).isReadyToUpload = false;
				}
			}
			// The last file is always sent, even if already uploaded, and its ready flag is left
			// as it was, so one request carries at most 31 entries.
			if (!tmpDeviceToUpload.getVecDataFiles().isEmpty()) {
				_jsData.put(count, tmpDeviceToUpload.getVecDataFiles().get(tmpDeviceToUpload.getVecDataFiles().size() - 1).getJsonData());
				count++;
			}

			// count is 0 only when there are no files at all, so an empty list sends nothing.
			if (count > 0) {
				IdeaWakerApplication.mAfCore.AfHttpUploadStatistic(_jsData.toString(), "", "", tmpDeviceToUpload.getAddress(), tmpDeviceToUpload.getSN(),
						this);
				IdeaWalk_Log.println("AfHttpUploadStatistic=" + tmpDeviceToUpload.getAddress() + " " + tmpDeviceToUpload.getSN() + _jsData.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void debugUpload() {
		JSONArray _jsData = new JSONArray();
		try {
			_jsData.put(0, IdeaWakerApplication.myTodayData.getJsonData());
			IdeaWakerApplication.mAfCore.AfHttpUploadStatistic(_jsData.toString(), "", "", IdeaWakerApplication.phoneDevice.getAddress(),
					IdeaWakerApplication.phoneDevice.getSN(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static long timeStartUtc;
	private static long timeUTC;

	/**
	 * Applies the network-time offset: once an NTP answer T arrives at local time S, a call 5000
	 * ms later returns T + 5000. Before any answer it returns the device clock.
	 */
	public static long getUtcTimeCurrent() {
		long utc = 0;
		if (timeUTC > 0) {
			IdeaWalk_Log.println("getUtcTimeCurrent=timeUTC  ===" + timeUTC);
			utc = timeUTC + (System.currentTimeMillis() - timeStartUtc);
		} else {
			Calendar cal = Calendar.getInstance();
			IdeaWalk_Log.println("getUtcTimeCurrent=cal  ===" + cal.getTime().toString());
			utc = cal.getTimeInMillis();
		}
		return utc;
	}

	/**
	 * Called about every 3 s from the worker thread. When the corrected time has reached a new
	 * day, it saves the current source's data and starts a fresh day. A connected device is also
	 * asked to set its time and send its today data and file list. Returns whether a new day was
	 * added.
	 */
	private boolean is0Clock() {
		Calendar cal = Calendar.getInstance();
		if (timeUTC > 0) {
			Date date = new Date(timeUTC + (System.currentTimeMillis() - timeStartUtc));
			cal.setTime(date);
		}
		if (IdeaWakerApplication.myTodayData.isNeedAddNewDay(cal)) {
			IdeaWalk_Log.println("0 clock  -------------------------------add day " + timeUTC + "___" + cal.getTime().toString());
			if (IdeaWakerApplication.getNowDevice() != null
					&& IdeaWakerApplication.getNowDevice().isConnected()) {
				FileUtils.saveOneDevice_filedata(IdeaWakerApplication.getNowDevice(), myUserInfo.afId);
				IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(IdeaWakerApplication.getNowDevice(), myUserInfo.afId, getUtcTimeCurrent(), false);

				IdeaWakerApplication.getNowDevice().setTimeIfNeeded();
				if (mViewToday != null)
					mViewToday.connectedtoDevice();
				IdeaWakerApplication.getNowDevice().reqTodayData();
				IdeaWakerApplication.getNowDevice().reqFileList();
			} else {
				if (IdeaWakerApplication.isUsePhoneStep_inNotConnect || IdeaWakerApplication.vecMyDevice.isEmpty()) {
					FileUtils.savePhoneDevice_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
					IdeaWalk_Log.println("  ------phone");
					IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(null, myUserInfo.afId, getUtcTimeCurrent(), true);
				} else {
					if (IdeaWakerApplication.getNowDevice() != null) {
						IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(IdeaWakerApplication.getNowDevice(), myUserInfo.afId, getUtcTimeCurrent(),
								true);
						IdeaWalk_Log.println("  ------ " + IdeaWakerApplication.getNowDevice());
					}
				}
				if (mViewToday != null)
					mViewToday.disConnectToPhone();
			}
			return true;
		} else {
			return false;
		}
	}

	private void getUTCTime() {
		// The listener stores the time only if it is positive, so a failed lookup keeps the
		// earlier offset or the local clock. timeStartUtc marks when the value arrived so elapsed
		// time can be added.
		new AfTimeNtp(new AfTimeNtp.Ntp_TimeListener() {
			@Override
			public void AfTime(long timeData) {
				if (timeData > 0) {
					timeUTC = timeData;
					timeStartUtc = System.currentTimeMillis();
				}
				Date date = new Date(timeData);
				IdeaWalk_Log.println("timeData=" + timeData + " ===" + date.toString());
			}
		});
	}

	@Override
	public void run() {
		// Runs until onDestroy clears isRunning. Each roughly 50 ms tick advances the day-change,
		// walking, finished and light animations and asks the views to refresh, so the view
		// methods run on this thread, not on the UI thread.
		while (isRunning) {
			// 线程的死循环

			try {
				Thread.sleep(speed_scroll + 10); // 线程暂停50毫秒
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (mViewToday != null) {

				// While a day-change animation is running, each tick moves it one step toward the
				// previous or the next day, as the view reports.
				if (mViewToday.isAnimatinIng()) {
					if (mViewToday.isAniPre()) {
						mViewToday.moveAniPre();
					} else {
						mViewToday.moveAniNext();
					}

				}

				mViewToday.moveChangeDayAni_Release();
				mViewToday.changeWalkingAni();
				mViewToday.changeFinishedAni();
				mViewToday.stepLightAni();
				mViewToday.scaleLightAni(testWalkingCount);
				mViewToday.setRefresh();
				if (mViewCake != null) {
					mViewCake.playAnimation();
				}
				countFoodChange++;
				// Every 61st tick (about 3 s plus the work time) the food cycles 0 to 4 and wraps
				// to 0, the field refresh is posted to the UI handler, and reconnect and day
				// rollover are checked.
				if (countFoodChange > 60) {
					countFoodChange = 0;
					foodIndex++;
					if (foodIndex > imgFoodIcon.length - 1) {
						foodIndex = 0;
					}
					Message msg = new Message();
					msg.what = HANDLE_MSG_CHANGEVALUE;
					mHandler_msg.sendMessage(msg);
					reConnect();
					is0Clock();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared after super.onDestroy so the loop stops before the thread is joined;
		// join then waits up to one 50 ms sleep plus the current tick.
		isRunning = false;
		// The worker ends its tick before the views it uses are released.
		if (myThread != null) {
			try {
				myThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		unregBleReceive();
		if (mViewToday != null) {
			mViewToday.release();
			mViewToday = null;
		}
		if (mViewCake != null) {
			mViewCake.release();
			mViewCake = null;
		}
	}

	private void closePopWindow() {

	}

	private void showPopWindow() {

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void reConnect() {
		// Attempts a reconnect only when every one of these holds: not already scanning, this is
		// the current activity, API 18 or later, the app service exists, the selected device is
		// disconnected, the BLE interface has no address in use, and the app is in the foreground.
		if (!mScanning && MyActivityManager.getScreenManager().currentActivity() == this && Build.VERSION.SDK_INT >= 18
				&& IdeaWakerApplication.myApp.mService != null && IdeaWakerApplication.getNowDevice() != null
				&& IdeaWakerApplication.getNowDevice().isDisConnected() && IdeaWakerApplication.getIBle().isEmptyAddress()
				&& IdeaWakerApplication.myApp.isRunningForeground()) {
			final BluetoothManager bluetoothManager = (BluetoothManager) IdeaWakerApplication.myApp.mService.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBtAdapter = bluetoothManager.getAdapter();
			if (mBtAdapter != null && mBtAdapter.isEnabled()) {
				closePopWindow();
				regBleReceive();
				if (IdeaWakerApplication.nowSelectDeviceIndex >= 0 && IdeaWakerApplication.nowSelectDeviceIndex < IdeaWakerApplication.vecMyDevice.size()) {
					// More than 60 s since the last scan starts a new 10 s scan on the UI thread.
					// A more recent scan goes straight to a connect request to save scan time.
					if (System.currentTimeMillis() - timeScanLast > 60 * 1000) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								scanLeDevice(true);
							}
						});
					} else {
						IdeaWakerApplication.getIBle().requestConnect(IdeaWakerApplication.getNowDevice().getAddress());
					}
				}
			} else {// 本地蓝牙未开启
				showPopWindow();
			}
		} else if (DeviceInfo.isDebugForLaiYuanfa) {
			if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()
					&& System.currentTimeMillis() - DeviceInfo.debuglaiyuanfa_timeS > 2 * 60 * 1000) {
				DeviceInfo.debuglaiyuanfa_timeS = System.currentTimeMillis();
				IdeaWakerApplication.getIBle().disconnect(IdeaWakerApplication.getNowDevice().getAddress());
			}
		} else if (!mScanning && Build.VERSION.SDK_INT >= 18 && IdeaWakerApplication.myApp.mService != null) {
			showPopWindow();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void AfOnResult(final int httpHandle, final int flag, final int code, int http_code, Object result, Object user_data) {
		IdeaWalk_Log.println("MainTodayActivity AfOnResult " + " flag=" + flag + " code=" + code + " result=" + result + " user_data=" + user_data);
		// Code 0 is success and is dispatched by request flag; code 4096 is ignored; any other
		// code is treated as a failure, where only flag 153 has handling.
		if (code == 4096) {
		} else if (code == 0) {
			switch (flag) {
			case 89:
				// The upload reply marks as uploaded every file that upLoadDayData flagged ready,
				// then saves the source: device files for a real device with an address, phone
				// files otherwise.
				for (int i = 0; i < tmpDeviceToUpload.getVecDataFiles().size(); i++) {
					if (tmpDeviceToUpload.getVecDataFiles().get(i).isReadyToUpload) {
						tmpDeviceToUpload.getVecDataFiles().get(i).setUploaded();
					}
				}
				if (!tmpDeviceToUpload.equals(IdeaWakerApplication.phoneDevice)
						&& !tmpDeviceToUpload.getAddress().equals(IdeaWakerApplication.phoneDevice.getAddress())
						&& tmpDeviceToUpload.getAddress() != null && tmpDeviceToUpload.getAddress().length() >= 1) {
					FileUtils.saveOneDevice_filedata(tmpDeviceToUpload, myUserInfo.afId);
				} else {
					FileUtils.savePhoneDevice_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
				}
				break;

			case 90: {
				System.out.println("REQ_FLAG_STATISTIC_DOWNLOAD  code=" + code);

				AfData _afdata = (AfData) result;
				// The target device is chosen once, from the first entry: a serial starting with
				// "00" means the phone, anything else is looked up by its MAC. Every later entry
				// is added to that same device.
				if (_afdata != null && !_afdata.sport_List.isEmpty()) {
					DeviceInfo _device = null;
					AfData.AfStatisticData _sdata = null;
					boolean isPhone = false;
					for (int i = 0; i < _afdata.sport_List.size(); i++) {
						_sdata = _afdata.sport_List.get(i);
						DayData _dayData = new DayData(_sdata);
						if (_device == null) {
							if (_sdata.sn.startsWith("00")) {
								_device = IdeaWakerApplication.phoneDevice;
								isPhone = true;
							} else {
								isPhone = false;
								_device = IdeaWakerApplication.getDevice(_sdata.btmac);
							}
						}
						if (_device != null) {
							_device.addOneDayData(_dayData);
						}
					}
					// reset day data
					if (isPhone) {// phone
						IdeaWakerApplication.phoneDevice.isNeedToDownload = false;
						FileUtils.savePhoneDevice_filedata(IdeaWakerApplication.phoneDevice, myUserInfo.afId);
						// Reloads today's data only when the phone is the live source (no
						// connected device and either phone-step mode or no devices), so a
						// download does not overwrite a connected device's data.
						if ((IdeaWakerApplication.getNowDevice() == null || !IdeaWakerApplication.getNowDevice().isConnected())
								&& (IdeaWakerApplication.isUsePhoneStep_inNotConnect || IdeaWakerApplication.vecMyDevice.isEmpty())) {
							IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(_device, myUserInfo.afId, getUtcTimeCurrent(), false);
							stepsValue = IdeaWakerApplication.myTodayData.getValueInt(0);
						}
					} else {// device
						if (_device != null) {
							FileUtils.saveOneDevice_filedata(_device, myUserInfo.afId);
							if (IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()
									&& IdeaWakerApplication.getNowDevice().getAddress().startsWith(_sdata.btmac)) {
								IdeaWakerApplication.getNowDevice().isDownLoadedData = true;
								FileUtils.saveMyDevices();

								IdeaWakerApplication.myApp.initPhoneOrDevice_fileData(_device, myUserInfo.afId, getUtcTimeCurrent(), false);
							}
						}
					}
				}
			}
				break;

			case 93: {
				System.out.println("REQ_FLAG_BT_LIST  code=" + code);
				if (result instanceof AfFriendInfo) {
					AfFriendInfo _fi = (AfFriendInfo) result;
					getServerNewDeviceList(_fi.devInfo);
				}

			}
				break;

			case 153: {

				LogUtils.println("Consts.REQ_LONGIN_1 user_data " + user_data);
				AfProfileInfo _myProfile = (AfProfileInfo) result;
				if (_myProfile != null) {
					BlogActivity.isNeedGetHis = true;

					IdeaWakerApplication.copyProfile(myUserInfo, _myProfile);
					CacheManager.getInstance().setMyProfile(myUserInfo);
					// For login types 14, 15 and 16 the account is stored as a third-party account
					// with the placeholder password "no", and only if an account exists. Every
					// other type is stored with type 2 and the real password.
					if (loginType == 14 || loginType == 15 || loginType == 16) {
						if (account != null && account.length() > 0) {
							AfLoginInfo afLoginInfo = new AfLoginInfo();
							afLoginInfo.third_account = account;
							afLoginInfo.afid = myUserInfo.afId;
							afLoginInfo.password = "no";
							afLoginInfo.cc = "86";
							afLoginInfo.fdsn = myUserInfo.fdsn;
							afLoginInfo.gpsn = myUserInfo.gpsn;
							afLoginInfo.type = loginType;
							IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);
						}
					} else {
						myUserInfo.password = password;
						AfLoginInfo afLoginInfo = new AfLoginInfo();
						afLoginInfo.afid = myUserInfo.afId;
						afLoginInfo.password = password;
						afLoginInfo.cc = "86";
						afLoginInfo.fdsn = myUserInfo.fdsn;
						afLoginInfo.gpsn = myUserInfo.gpsn;
						afLoginInfo.type = 2;
						IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);
					}
					// The profile is saved and the login follow-up runs for both account kinds,
					// once the profile reply is non-null.
					FileUtils.saveMyProfile(myUserInfo);
					doAfterLogin();
				} else {
					showToast("login error:" + code);
				}
			}
				break;
			default:
				break;
			}

		} else {
			switch (flag) {
			case 153:
				// Code -4 on login sends the user back to the login screen; any other failure
				// keeps the screen and shows the locally stored name and head image.
				if (code == -4) {
					intoLoginScreen();
					showToast("登录失效，请重新登录");
					IdeaWalk_Log.println("login error=" + code + " account=" + account + " logintype=" + loginType);
				} else {
					doWhileNotLogin();
				}
				break;
			default:
				break;
			}
		}
	}
}
