/*
 * Runs as a background Android service that counts phone steps from the accelerometer and posts a
 * daily goal reminder. A handler re-posts a runnable every 20 seconds; each run reloads the
 * reminder time from shared preferences and posts a progress notification when the clock is in the
 * first 20 seconds of that minute. Accelerometer samples go through onSensorChanged, which removes
 * gravity with a low-pass filter, keeps a sliding window in the static vecCheck and turns falling
 * peaks into steps. Step totals live in static fields of MainTodayActivity, and counting only
 * proceeds while that activity and its ViewToday exist. showNotification relies on the
 * notification, views and intent that onStartCommand builds.
 */
package com.renmero;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Vector;

import mainscreen.MainTodayActivity;
import mainscreen.ViewToday;

import pedometer.MyAcc;

import util.DayData;
import util.DeviceInfo;
import util.FileUtils;

public class MsgNotificationService extends Service implements
		SensorEventListener {

	private String TAG = MsgNotificationService.class.getSimpleName();

	private Handler handler = new Handler();
	private Runnable runnableTimer;

	/**
	 * Seconds, used both as the timer period (times 1000 ms) and as the window inside the reminder
	 * minute, so usually one tick per minute falls in seconds 0 to 19 and one reminder is shown.
	 */
	private final int DELAYTIME = 20;

	private NotificationManager messageNotificatioManager = null;

	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;

	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private RemoteViews contentView = null;

	private Intent messageIntent_steps = null;
	private PendingIntent messagePendingIntent_steps = null;

	private int messageNotificationID_steps = 1000;
	private Notification messageNotification_steps = null;
	private RemoteViews contentView_steps = null;

	int debugLogC;

	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ------------------------------------------------------------------------STEP------------------------
	PowerManager.WakeLock mWakeLock;
	/**
	 * Time in ms of the last accepted step; it stays 0 until the first step, so that first
	 * interval is not recorded.
	 */
	long timeStepPoint;
	/**
	 * Holds at most the 10 latest step intervals in ms; the oldest is dropped once the size passes
	 * 9.
	 */
	public static Vector<Integer> vecStepTimes = new Vector<Integer>();
	/**
	 * Index where the peak scan starts while the window holds 21 to 40 samples; reset to 20 after
	 * each step.
	 */
	private int STARTTEST = 20;
	ViewToday mViewToday = null;
	MainTodayActivity maintodayAc = null;

	public static Vector<MyAcc> vecAcc = new Vector<MyAcc>();
	/**
	 * Sliding window of recent samples, capped near 40 and cleared after every peak candidate.
	 */
	public static Vector<MyAcc> vecCheck = new Vector<MyAcc>();
	/**
	 * Total of the previously scanned sample; a peak is seen when the current total drops below
	 * it.
	 */
	private float pointCheckValue;
	/**
	 * Low-pass filter state; it starts at zero, so the first samples are read almost entirely as
	 * motion.
	 */
	float[] gravity = new float[3];

	private int testWalkingCount_walk;
	private int testWalkingCount_qucikwalk;
	private int testWalkingCount_run;
	/**
	 * Stays false for a ten-step warm-up; while false, steps are held back and sorted into walk,
	 * quick-walk and run counters.
	 */
	private boolean isTrueWalking;

	private static SensorManager sensorManager = null;

	/**
	 * Candidate steps required before counting begins; they are credited in one go.
	 */
	private final int COUNT_STEPS = 10;
	/**
	 * Scaled peak threshold: total * 40 > 20 means a sample total above 0.5.
	 */
	public static final int MINSPOINT = 20;
	// ------------------------------------------------------------------------STEP-------------------------

	public void onCreate() {
		Log.e(TAG, "onCreate");
		super.onCreate();

		// The sensor listener and wake lock are set up before the timer starts.
		initSensor();// 在service就初始化

		startTimeNotification();
	}

	String _account, _password;

	private void startTimeNotification() {

		runnableTimer = new Runnable() {
			@Override
			public void run() {

				// Read on every tick so a changed reminder time applies without a restart;
				// defaults are 17:30.
				SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
				IdeaWakerApplication.set_time_hour = sharedata.getInt("time_hour", 17);
				IdeaWakerApplication.set_time_mins = sharedata.getInt("time_mins", 30);

				if (BaseActivity.myUserInfo == null
						|| BaseActivity.myUserInfo.afId == null
						|| BaseActivity.myUserInfo.afId.length() < 1) {
					FileUtils.loadMyProfile();
				}

				// Assumes loadMyProfile has filled myUserInfo when it was missing.
				DeviceInfo.goalValue = BaseActivity.myUserInfo.avg_steps;
				if (IdeaWakerApplication.set_isNotification_Intime) {
					int hour = IdeaWakerApplication.set_time_hour;
					int _mins = IdeaWakerApplication.set_time_mins;
					Calendar c = Calendar.getInstance();

					if (c.get(Calendar.HOUR_OF_DAY) == hour
							&& c.get(Calendar.MINUTE) == _mins
							&& c.get(Calendar.SECOND) < DELAYTIME) {

						// The +1 avoids division by zero for a goal of 0. Example: 4500 calories
						// and goal 5 give 450000 / 5001 = 89%.
						int _percent = (IdeaWakerApplication.myTodayData.getTotalCalorie_int() * 100)
								/ (DeviceInfo.goalValue * 1000 + 1);
						// Any positive calorie total that rounds down to 0 is shown as 1%, and
						// anything above 100 is capped.
						if (_percent > 100) {
							_percent = 100;
						} else if (_percent < 1
								&& IdeaWakerApplication.myTodayData
										.getTotalCalorie_int() > 0) {
							_percent = 1;
						}

						// After the cap, only exactly 100 takes this branch.
						if (_percent > 99) {
							showNotification(
									"\u5389\u5bb3\uff01\u4eca\u5929\u4f60\u5df2\u7ecf\u5b8c\u6210\u4e86\u8fd0\u52a8\u76ee\u6807",
									"\u660e\u5929\u7ee7\u7eed\u52a0\u6cb9\u54e6");
						} else {
							showNotification(
									"\u4eca\u5929\u76ee\u6807\u5df2\u5b8c\u6210"
											+ _percent
											+ "%\uff0c\u52a0\u6cb9\u54e6\uff01",
									"\u662f\u65f6\u5019\u8fd0\u52a8\u8fd0\u52a8\u4e00\u4e0b\u4e86");
						}
					}
				}

				// The runnable reschedules itself; the loop stops only when onDestroy removes it.
				handler.postDelayed(this, DELAYTIME * 1000);
			}
		};

		handler.postDelayed(runnableTimer, DELAYTIME * 1000);// 每隔20s执行
	}

	public void onDestroy() {
		Log.i(TAG, "MsgNotificationService-onDestroy");
		super.onDestroy();
		// Removing the callback keeps the runnable from firing on a destroyed service.
		handler.removeCallbacks(runnableTimer);
		unregisterSensorListener();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// Built lazily, so repeated start commands reuse one notification, view and intent.
		if (messageNotificatioManager == null) {
			messageNotificatioManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
		}

		if (messageNotification == null) {
			messageNotification = new Notification();
			messageNotification.icon = R.drawable.ic_launcher;// 通知栏显示所用的图片
			messageNotification.tickerText = "ideaWalk\uff1a\u8fd0\u52a8\u65f6\u95f4\u5230\u5566!";

			contentView = new RemoteViews(this.getPackageName(),
					R.layout.notificaiton_msg);
			messageNotification.contentView = contentView;
			messageNotification.defaults |= Notification.DEFAULT_SOUND;// 使用默认的声音
			messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
			messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
			messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			messageNotification.flags |= Notification.FLAG_ONGOING_EVENT;// 常驻在状态栏

			messageIntent = new Intent(this, MainTodayActivity.class);
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 再次进入时把已有的 MainTodayActivity 移到前台
		}

		// Called on each start command, but it builds its notification only on the first one.
		initShowStepStatus();

		Log.e(TAG, " startCommand");

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Needs onStartCommand to have run first, since contentView, messageIntent and the manager are
	 * created there.
	 */
	public void showNotification(String _msg, String _title) {

		contentView.setTextViewText(R.id.notification_msg_textView_msg, _msg);
		contentView.setTextViewText(R.id.notification_msg_textView_title,
				_title);

		messageIntent.putExtra("message", _msg);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the "message" extra always
		// holds the latest text.
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		messageNotification.contentIntent = messagePendingIntent;
		// 提醒设置里的声音、振动开关
		messageNotification.defaults = Notification.DEFAULT_LIGHTS | (IdeaWakerApplication.set_sound ? Notification.DEFAULT_SOUND : 0)
				| (IdeaWakerApplication.set_vib ? Notification.DEFAULT_VIBRATE : 0);

		// Reposting with the same ID updates the existing notification.
		messageNotificatioManager.notify(messageNotificationID,
				messageNotification);
	}

	/**
	 * Reads stored credentials; the first message depends on both account and password being
	 * non-empty.
	 */
	private void initShowStepStatus() {

		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		_account = sharedata.getString("account", null);
		_password = sharedata.getString("password", null);

		if (messageNotification_steps == null) {

			messageNotification_steps = new Notification();
			messageNotification_steps.icon = R.drawable.ic_launcher;// 通知栏显示所用的图片

			messageNotification_steps.tickerText = "ideaWalk";
			contentView_steps = new RemoteViews(this.getPackageName(),
					R.layout.notificaiton_msg);

			messageNotification_steps.contentView = contentView_steps;

			messageNotification_steps.flags |= Notification.FLAG_ONGOING_EVENT;// 常驻在状态栏

			messageIntent_steps = new Intent(this, MainTodayActivity.class);
			messageIntent_steps.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			if (_account != null && _account.length() > 0 && _password != null
					&& _password.length() > 0) {
				showNotification_steps("\u8bb0\u6b65\u5df2\u542f\u52a8");
			} else {
				showNotification_steps("\u8bf7\u5148\u767b\u5f55\u624d\u80fd\u5f00\u59cb\u8bb0\u6b65");
			}

			Log.e(TAG, " initShowStepStatus()");
		}

	}

	public void showNotification_steps(String _msg) {

	}

	/**
	 * The wake lock is only created here; onSensorChanged acquires and releases it.
	 */
	private void initSensor() {

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		registerSensorListener();

		PowerManager manager = (PowerManager) this
				.getSystemService(POWER_SERVICE);
		if (mWakeLock == null) {
			mWakeLock = manager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, TAG);// 保持程序处于运行状态，即使黑屏。
		}
	}

	private void registerSensorListener() {
		Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_GAME supplies the sample rate the window sizes and thresholds below work
		// with.
		sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	private void unregisterSensorListener() {
		sensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Signals the activity's handler with code 301 after each accepted step.
	 */
	private void sendStepChangeMsg(MainTodayActivity _ac) {
		Message msg = new Message();
		msg.what = 301;
		_ac.mHandler_msg.sendMessage(msg);
	}

	public void onSensorChanged(SensorEvent event) {
		// When the app has devices listed and phone stepping is off, phone counting pauses and the
		// wake lock is released once.
		if ((!IdeaWakerApplication.isUsePhoneStep_inNotConnect)
				&& !IdeaWakerApplication.vecMyDevice.isEmpty()) {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
				showNotification_steps("\u667a\u80fd\u978b\u8bb0\u6b65\u6a21\u5f0f");
			}

		} else {

			// Keeps the CPU running with the screen off while phone counting is active.
			if (mWakeLock != null && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}

			Activity _ac = MyActivityManager.getScreenManager().getBaseActivity(
					MainTodayActivity.class);

			if (_ac != null && _ac instanceof MainTodayActivity) {
				maintodayAc = (MainTodayActivity) _ac;
				mViewToday = maintodayAc.mViewToday;
			} else {
				maintodayAc = null;
			}

			// Without the activity or its view, the sample is dropped and neither the filter nor
			// the window is updated.
			if (mViewToday == null || maintodayAc == null) {
				return;
			}

			if (BaseActivity.myUserInfo == null
					|| BaseActivity.myUserInfo.afId == null
					|| BaseActivity.myUserInfo.afId.length() < 1) {
				FileUtils.loadMyProfile();
			}

			Sensor sensor = event.sensor;
			synchronized (this) {
				if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
					// 方向传感器的数据不参与计步
				} else {
					if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

						float vSun2 = 0;
						for (int i = 0; i < 3; i++)
							vSun2 += event.values[i];
						MyAcc _ma = new MyAcc();

						// 低通滤波求重力分量，再从原始值中去掉
						gravity[0] = 0.8f * gravity[0] + (1 - 0.8f) * event.values[0];
						gravity[1] = 0.8f * gravity[1] + (1 - 0.8f) * event.values[1];
						gravity[2] = 0.8f * gravity[2] + (1 - 0.8f) * event.values[2];
						// Subtracting the filtered gravity leaves linear acceleration; total is
						// the signed sum of the axes, not a magnitude.
						_ma.x = event.values[0] - gravity[0];
						_ma.y = event.values[1] - gravity[1];
						_ma.z = event.values[2] - gravity[2];
						_ma.total = _ma.x + _ma.y + _ma.z;
						vecAcc.add(_ma);
						vecCheck.add(_ma);
						// Example: at 30 samples, indexes 20 to 29 are scanned; at 41, the start
						// becomes 21 and the oldest is removed, so indexes 21 to 39 of the
						// remaining 40 are scanned.
						if (vecCheck.size() > 20) {
							int _si = STARTTEST;
							if (vecCheck.size() > 40) {
								_si = vecCheck.size() - STARTTEST;
								vecCheck.remove(0);
							}
							// A candidate is a drop from the previous total, within the last four
							// samples, with a total above 0.5; MyAcc.isSteps(40, 20) then decides
							// whether it counts.
							for (int i = _si; i < vecCheck.size(); i++) {
								// ---------------------先判为正数
								if (pointCheckValue > vecCheck.get(i).total
										&& (vecCheck.size() - i) < 5
										&& ((vecCheck.get(i).total * 40) > MINSPOINT)) {

									// 是一个点节点
									// 检测是不是节点往返走动
									if (vecCheck.get(i).isSteps(40, 20)) {
										// On the first step timeStepPoint is 0, so timec is huge
										// and triggers the reset below.
										long timec = System.currentTimeMillis()
												- timeStepPoint;
										if (timeStepPoint > 0) {
											if (vecStepTimes.size() > 9) {
												vecStepTimes.remove(0);
											}
											vecStepTimes.add((int) timec);
										}

										// A gap over 2 s restarts the warm-up; if steps were being
										// counted, the phone device data is saved first.
										if (timec > 2000) {
											MainTodayActivity.testWalkingCount = 0;
											mViewToday.stopScaleLightAni();
											if (isTrueWalking) {
												if (BaseActivity.myUserInfo != null) {
													FileUtils
															.savePhoneDevice_filedata(
																	IdeaWakerApplication.phoneDevice,
																	BaseActivity.myUserInfo.afId);
												}
											}
											isTrueWalking = false;
											testWalkingCount_walk = 0;
											testWalkingCount_qucikwalk = 0;
											testWalkingCount_run = 0;
										}

										// Counting happens only when no device is current or the
										// current one is not connected.
										if (IdeaWakerApplication.getNowDevice() == null
												|| !IdeaWakerApplication
														.getNowDevice()
														.isConnected()) {
											if (isTrueWalking) {
												MainTodayActivity.stepsValue++;
											} else {

												MainTodayActivity.testWalkingCount++;
												// Example: the tenth candidate within 2 s gaps adds
												// 10 to stepsValue at once and sets isTrueWalking.
												if (MainTodayActivity.testWalkingCount >= COUNT_STEPS) {

													MainTodayActivity.stepsValue += COUNT_STEPS;
													IdeaWakerApplication.myTodayData
															.setPedometerCal(BaseActivity.myUserInfo.weight * 9);
													isTrueWalking = true;

													mViewToday
															.stopScaleLightAni();

													IdeaWakerApplication.myTodayData
														.setPedometer_StepStyle(testWalkingCount_walk,testWalkingCount_qucikwalk,testWalkingCount_run, BaseActivity.myUserInfo.weight);

												} else {
													mViewToday.addScaleLightAni(MainTodayActivity.testWalkingCount);
													// 按步间隔区分走、快走、跑
													if (timec >= DayData.STEP_STYLE_WALK) {
														testWalkingCount_walk++;
													} else if (timec >= DayData.STEP_STYLE_QUICKW) {
														testWalkingCount_qucikwalk++;
													} else {
														testWalkingCount_run++;
													}

												}
											}
											// Once walking, each step updates the calorie and step
											// data and the view's step style.
											if (isTrueWalking) {
												showNotification_steps(MainTodayActivity.stepsValue + "步");


												IdeaWakerApplication.myTodayData
														.setPedometerCal(BaseActivity.myUserInfo.weight);
												mViewToday
														.changeStepStyle(IdeaWakerApplication.myTodayData
																.setPedometer(
																		MainTodayActivity.stepsValue,
																		(int) timec,
														BaseActivity.myUserInfo.height,
														BaseActivity.myUserInfo.weight
																		));
											}
										}
										// The time is recorded for every accepted step, even when
										// a connected device means no counting.
										timeStepPoint = System
												.currentTimeMillis();
										sendStepChangeMsg(maintodayAc);
										STARTTEST = 20;
										vecCheck.get(i).isSteps = true;
									}
									// The window is cleared after any candidate, accepted or not,
									// so the next peak is searched in fresh samples.
									vecCheck.removeAllElements();
									pointCheckValue = 0;
									break;
								} else {
									// Not a peak, so this total becomes the reference for the next
									// sample.
									pointCheckValue = vecCheck.get(i).total;
								}
							}
						}
						// vecAcc grows by one sample per event, and dropping the oldest keeps it
						// at 1000 or fewer.
						if (vecAcc.size() > 1000) {
							vecAcc.remove(0);
						}
					}
				}
			}
		}
	}
}
