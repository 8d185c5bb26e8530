/*
 * Drives the launcher's home screen end to end on Robolectric against a stub server. Each test
 * signs a stored account in through launch, which shapes the server profile and writes the files
 * an earlier session would have left, then opens the activity and waits for the login home starts
 * itself. The helpers turn a view into what it draws (drawn) and feed synthetic touches (swipe,
 * tapDial) or menu picks into an activity. Application-wide statics are reset around each test
 * because every test changes them: the logged-in user, the activity stack, the cached avatar and
 * the default time zone.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.core.AfProfileInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MsgNotificationService;
import com.renmero.MyActivityManager;
import com.renmero.R;

import stubserver.StubServer;
import testutil.Backend;
import util.DayData;
import util.DeviceInfo;
import util.FileUtils;

/**
 * The home screen as the launcher opens it for a user who logged in before: the phone kept today and the day before
 * yesterday (yesterday has no record), the account on the stand-in server weighs 60 kg, is 170 cm tall and has a goal.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Credentials of the account Backend.storedAccount creates on the stub server; launch logs in
	 * with the same pair.
	 */
	private static final String EMAIL = "walker@example.com", PASSWORD = "secret1";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The default zone is captured at construction so tearDown can undo the shifted zone the
	 * reminder test installs.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private StubServer server;
	/**
	 * Id returned by Backend.storedAccount; the phone's day files are written under it, and launch
	 * compares it with the logged-in afId to know home's login has finished.
	 */
	private String me;
	private ActivityController<MainTodayActivity> controller;
	private MainTodayActivity home;

	@Before
	public void setUp() throws Exception {
		// Statics outlive an activity, so the user, the activity stack and the cached avatar are
		// cleared before the server starts; left over, they could already satisfy the waits in
		// launch and in the left-menu test.
		BaseActivity.myUserInfo = new AfProfileInfo();
		MyActivityManager.getActivityStack().clear();
		IdeaWakerApplication.imgMyHead = null;
		server = Backend.start();
		me = Backend.storedAccount(EMAIL, PASSWORD);
	}

	@After
	public void tearDown() {
		// Restoring the zone comes first, so a failure in the lifecycle calls below cannot leave
		// the shifted zone to the next test.
		TimeZone.setDefault(zone);
		// controller is still null when a test fails inside launch before the activity is built.
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
		BaseActivity.myUserInfo = new AfProfileInfo(); // no one logged in for the next test
		MyActivityManager.getActivityStack().clear();
	}

	// the account's answer to a request made as the profile pages would make it
	private static Object ask(java.util.function.Consumer<AfHttpResultListener> request) {
		// r[0] holds the result code and r[1] the result. The code doubles as the arrival flag, so
		// the wait returns once the listener has run, and any code other than 0 fails the test
		// instead of handing back a partial answer.
		Object[] r = new Object[2];
		request.accept((h, flag, code, http, result, u) -> {
			r[0] = code;
			r[1] = result;
		});
		Backend.waitFor(() -> r[0] != null);
		assertEquals(0, r[0]);
		return r[1];
	}

	/**
	 * Builds a stored day at the given offset from today. Steps are split into walk, quick and run
	 * with their sum last, and calories the same way in the unit the counters keep (90000 shows on
	 * screen as 90.0 kcal). The metres become the distance.
	 */
	private static DayData day(int daysAgo, int walk, int quick, int run, int walkCal, int quickCal, int runCal, int metres) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Calendar months start at 0, so 1 is added to get the month number DayData takes.
		DayData d = new DayData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		d.setTodaySteps(metres, walk, quick, run, 0, walk + quick + run);
		d.setTodayCalorie(walkCal, quickCal, runCal, 0, walkCal + quickCal + runCal);
		return d;
	}

	/**
	 * Title home shows for a past day, with the same 0-based month correction; a Calendar at month
	 * index 4, day 10 gives 5月9日 for daysAgo 1.
	 */
	private static String monthDay(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/** Profile (and avatar) on the server, the files an earlier session left, then the launcher; waits for the login. */
	private void launch(int goalKcal, boolean avatar) {
		// The login comes first so that the update below is made as this account. The profile the
		// server returns is edited, which keeps its other fields.
		AfProfileInfo p = (AfProfileInfo) ask(l -> IdeaWakerApplication.mAfCore.AfHttpLogin(EMAIL, PASSWORD, "86", (byte) 4, null, l));
		p.weight = 60;
		p.height = 170;
		// avg_steps carries the goal in kcal: with 150 the dial later shows 150 beside today's 180
		// kcal.
		p.avg_steps = goalKcal;
		if (avatar)
			ask(l -> IdeaWakerApplication.mAfCore.AfHttpHeadUpload("src/main/res/drawable/bg_headphoto_01.png", "head.png", "png", null, l, null));
		// The profile the server answers with is what gets saved, not p, so the file holds the
		// server's copy.
		FileUtils.saveMyProfile((AfProfileInfo) ask(l -> IdeaWakerApplication.mAfCore.AfHttpUpdateInfo(p, null, l)));
		IdeaWakerApplication.mAfCore.AfCoreSwitchAccount();
		// The phone keeps today (5000 steps, 180 kcal, 900 m) and two days ago (1000 steps, 32
		// kcal, 700 m); the gap at yesterday is what the day-browsing test expects to show as 0.
		DeviceInfo phone = new DeviceInfo("00", "00");
		phone.addOneDayData(day(0, 3000, 1500, 500, 90000, 60000, 30000, 900));
		phone.addOneDayData(day(2, 800, 200, 0, 24000, 8000, 0, 700));
		FileUtils.savePhoneDevice_filedata(phone, me);

		// Opens home with the launcher intent, as the system would; setup runs create, start and
		// resume.
		controller = Robolectric.buildActivity(MainTodayActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		home = controller.get();
		// Waits for the login home starts by itself: it needs both a session and the stored
		// account's id in the shared user info.
		Backend.waitFor(() -> IdeaWakerApplication.mAfCore.haveSession() && me.equals(BaseActivity.myUserInfo.afId));
		assertTrue(IdeaWakerApplication.mAfCore.haveSession());
		// Drops the activities home started while opening, so that started() later sees only
		// starts caused by a test action.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// what the view draws: its texts, then the description of the bitmaps
	private static List<String> drawn(View v) {
		// A Robolectric canvas records draw calls instead of pixels. Its text history gives the
		// strings, and its description names the bitmaps drawn. The description is appended last,
		// which is why callers read the final element to check icons.
		Canvas c = new Canvas();
		v.draw(c);
		ShadowCanvas sc = shadowOf(c);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++)
			texts.add(sc.getDrawnTextEvent(i).text);
		texts.add(sc.getDescription());
		return texts;
	}

	private static void touch(Activity a, int action, long down, float x, float y) {
		// Every event of one gesture shares the down time, and its event time is now;
		// MotionEvent.obtain hands out pooled objects, so each one is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	// a finger put on the view at (fx, 0.5) of it and moved sideways by dx in steps of 20 px
	private static void swipe(Activity a, View v, float fx, int dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates of the chosen point: fx 0.15 lands near the left edge and 0.85 near
		// the right, always on the vertical middle.
		float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(a, MotionEvent.ACTION_DOWN, down, x, y);
		// dx 200 gives 10 moves at +20, +40 through +200, and -200 gives the same leftward. dx 0
		// gives no move at all, which makes the gesture a tap. The looper is idled after the up so
		// that handlers and animations posted by the gesture run.
		for (int i = 1; i <= Math.abs(dx) / 20; i++)
			touch(a, MotionEvent.ACTION_MOVE, down, x + Integer.signum(dx) * 20 * i, y);
		touch(a, MotionEvent.ACTION_UP, down, x + dx, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a tap on the middle of the dial; it takes one tap per 200 ms
	private static void tapDial(MainTodayActivity a) throws InterruptedException {
		Thread.sleep(250);
		swipe(a, a.mViewToday, 0.5f, 0);
	}

	@Test
	public void todayShowsStepsKcalFoodGoalAndBreakdownAndTheDialCyclesItsFigure() throws Exception {
		launch(150, false);
		// Launched on the last stored day, the title reads 今天 and the totals are today's: 3000 +
		// 1500 + 500 steps and (90000 + 60000 + 30000) / 1000 kcal.
		assertEquals("今天", text(home, R.id.today_titlebar_textview_title));
		assertEquals("5000", text(home, R.id.today_imgbar_textView_walktotal));
		assertEquals("180.0", text(home, R.id.today_imgbar_textView_cal));
		// 180 kcal as chicken 390 / apple 44 / cake 300 / drink 145 / rice 150, whichever the icon shows now
		assertTrue(List.of("0.5只", "4.1个", "0.6块", "1.2杯", "1.2碗").contains(text(home, R.id.today_imgbar_textView_meats)));

		View dial = home.mViewToday;
		// The dial first shows steps with the goal label; each tap moves it on to the next figure,
		// kcal and then metres.
		assertTrue(drawn(dial).containsAll(List.of("5000", "步", "目标")));
		tapDial(home);
		List<String> kcal = drawn(dial);
		assertTrue(kcal.toString(), kcal.containsAll(List.of("180.0", "千卡", "150")));
		assertTrue("180 of 150 kcal: finished", kcal.get(kcal.size() - 1).contains("img_finished"));
		tapDial(home);
		assertTrue(drawn(dial).containsAll(List.of("900", "米")));

		View bar = home.findViewById(R.id.today_progressbar_view);
		// Each kind's share of the 5000 steps: 3000, 1500 and 500 show as 59.9%, 29.9% and 9.99%.
		assertTrue(drawn(bar).containsAll(List.of("59.9%", "29.9%", "9.99%")));
		// A tap on the bar, a swipe with dx 0, opens the per-kind breakdown text.
		swipe(home, bar, 0.5f, 0);
		List<String> breakdown = List.of("当天共走了5000步，分别为：", "慢走", "3000步", "90.0千卡", "快走", "1500步", "60.0千卡", "跑步",
				"500步", "30.0千卡");
		Backend.waitFor(() -> drawn(bar).containsAll(breakdown)); // the bars fade in one after another
		assertTrue(drawn(bar).containsAll(breakdown));
	}

	@Test
	public void arrowsAndDragsMoveThroughTheStoredDaysAndStopAtTheFirstAndLast() {
		launch(150, false);
		View left = home.findViewById(R.id.today_imagebutton_left), right = home.findViewById(R.id.today_imagebutton_right);
		TextView title = (TextView) home.findViewById(R.id.today_titlebar_textview_title);
		// today is the last stored day
		assertEquals(View.GONE, right.getVisibility());
		// A leftward drag from the right edge asks for a later day; today is the last stored day,
		// so the title stays.
		swipe(home, home.mViewToday, 0.85f, -200);
		assertEquals("今天", title.getText().toString());

		// A rightward drag from the left edge goes one day back, to yesterday. It has no stored
		// record, so it shows 0 steps, and the right arrow appears.
		swipe(home, home.mViewToday, 0.15f, 200);
		Backend.waitFor(() -> title.getText().toString().equals(monthDay(1)));
		assertEquals(monthDay(1), title.getText().toString());
		assertEquals("0", text(home, R.id.today_imgbar_textView_walktotal));
		assertEquals(View.VISIBLE, right.getVisibility());

		left.performClick();
		Backend.waitFor(() -> title.getText().toString().equals(monthDay(2)));
		assertEquals("1000", text(home, R.id.today_imgbar_textView_walktotal));
		// Two days ago: 800 + 200 steps and (24000 + 8000) / 1000 kcal.
		assertEquals("32.0", text(home, R.id.today_imgbar_textView_cal));
		// the first stored day
		assertEquals(View.GONE, left.getVisibility());
		// Another drag back from the first stored day leaves the title unchanged.
		swipe(home, home.mViewToday, 0.15f, 200);
		assertEquals(monthDay(2), title.getText().toString());

		// Forward again by a drag, then the right arrow reaches today and hides itself.
		swipe(home, home.mViewToday, 0.85f, -200);
		Backend.waitFor(() -> title.getText().toString().equals(monthDay(1)));
		right.performClick();
		Backend.waitFor(() -> title.getText().toString().equals("今天"));
		assertEquals("5000", text(home, R.id.today_imgbar_textView_walktotal));
		assertEquals(View.GONE, right.getVisibility());
	}

	private static Intent started(Class<?> cls) {
		// Takes the next start request from the application's queue and fails unless it targets
		// cls. Each call consumes one request, so the calls must follow the order of the starts.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void pick(Activity a, int row) {
		ListView menu = (ListView) a.findViewById(R.id.all_menu_lv);
		// performItemClick needs a row view, which the adapter builds afresh. The looper is idled
		// so that the drawer animation and any start the pick posts complete.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int mainLeft(Activity a) {
		// Child 1 of the drag layout is the page content; its left edge is above 0 while the
		// drawer is open and 0 once it is closed.
		return ((FrameLayout) a.findViewById(R.id.all_leftmenu_draglayout)).getChildAt(1).getLeft();
	}

	@Test
	public void leftMenuShowsAvatarNameAndVersionAndGoesToEachPageAndBack() {
		launch(150, true);
		Backend.waitFor(() -> IdeaWakerApplication.imgMyHead != null); // downloaded after the login
		home.findViewById(R.id.all_titlebar_icon).performClick();
		assertTrue(mainLeft(home) > 0);
		// The menu holds the very bitmap the app cached as the avatar, not an equal one.
		Bitmap head = ((BitmapDrawable) ((android.widget.ImageView) home.findViewById(R.id.all_menu_head)).getDrawable()).getBitmap();
		assertSame(IdeaWakerApplication.imgMyHead, head);
		assertEquals("James", text(home, R.id.all_menu_username));
		assertEquals("1.0", text(home, R.id.all_menu_version));

		Class<?>[] pages = { RecordsActivity.class, PlanActivity.class, AchmentActivity.class, SettingsActivity.class };
		// Rows 1 to 4 map in order to records, plan, achievements and settings; home stays alive
		// under each.
		for (int row = 1; row <= 4; row++) {
			pick(home, row);
			started(pages[row - 1]);
			assertFalse(home.isFinishing());
		}
		home.findViewById(R.id.all_titlebar_icon).performClick();
		pick(home, 0); // today on today: the drawer only closes
		assertEquals(0, mainLeft(home));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A page other than home, to check what the same menu rows do from there.
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, new Intent(app, RecordsActivity.class)).setup().get();
		records.findViewById(R.id.all_titlebar_icon).performClick();
		pick(records, 1); // the page's own entry only closes the drawer
		assertFalse(records.isFinishing());
		assertEquals(0, mainLeft(records));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		pick(records, 0); // today: the page closes over the home screen
		assertTrue(records.isFinishing());
		// Home, opened first, is again the top of the app's activity stack.
		assertSame(home, MyActivityManager.getScreenManager().currentActivity());
	}

	private static Sensor accelerometer(SensorManager sm) {
		// The emulated sensor manager may have no accelerometer; one is added so that the counting
		// service finds a sensor to listen to.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	// the service home asked for, created as the system would
	private ServiceController<MsgNotificationService> service() {
		// Scans the started-service queue, discarding other services, and builds the first
		// MsgNotificationService with the intent home used; startCommand(0, 1) passes no flags and
		// start id 1.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (MsgNotificationService.class.getName().equals(i.getComponent().getClassName()))
				return Robolectric.buildService(MsgNotificationService.class, i).create().startCommand(0, 1);
		throw new AssertionError("MsgNotificationService not started");
	}

	@Test
	public void phoneCountsStepsWhenNoShoeIsPairedAndTodayGrowsAndIsSavedUntilTheServiceStops() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor must exist before launch, so that the counting service home starts finds it.
		Sensor acc = accelerometer(sm);
		launch(150, false);
		ServiceController<MsgNotificationService> counting = service();
		// 12 steps, one every 1.1 s (a walk, 2000/1100 = 1 step per 2 s: a stride of height/5): a still phone, then a jolt
		for (int step = 0; step < 12; step++) {
			// The 1.1 s gap between steps uses the real clock, because the event timestamps come
			// from elapsedRealtimeNanos.
			if (step > 0)
				Thread.sleep(1100);
			// Each step is 20 still readings followed by a spike of 10 and then 5 on the x axis.
			for (float v : new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 5 })
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { v, 0, 0 })
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// the first 10 steps count once they are 10; 0.5 cal per kg and step
		assertEquals("5012", text(home, R.id.today_imgbar_textView_walktotal));
		// 12 steps at 0.5 cal per kg for 60 kg add 360 cal: 180000 + 360 = 180360, shown as 180.3.
		assertEquals("180.3", text(home, R.id.today_imgbar_textView_cal));
		tapDial(home);
		// The second tap moves the dial from kcal on to metres.
		tapDial(home);
		assertTrue(drawn(home.mViewToday).containsAll(List.of("901", "米"))); // 900 + 3 strides of 0.34 m

		// Pausing home writes today to the phone's files, which are read back here.
		controller.pause();
		DeviceInfo saved = new DeviceInfo("00", "00");
		FileUtils.loadPhone_filedata(saved, me);
		DayData today = saved.getVecDataFiles().lastElement();
		// Value 0 is the step total and value 2 the walking count, 3000 + 12, since all twelve
		// steps came at walking pace.
		assertEquals(5012, today.getValueInt(0));
		assertEquals(180360, today.getTotalCalorie_int());
		assertEquals(3012, today.getValueInt(2)); // all walking
		assertEquals(901, today.getDistanceInt());

		// the system stops the service: the sensor and the wake lock are let go
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The service holds the latest wake lock while it counts.
		assertTrue(lock.isHeld());
		counting.destroy();
		assertFalse(shadowOf(sm).hasListener(counting.get()));
		assertFalse(lock.isHeld());
	}

	@Test
	public void onANewPhoneTodayComesFromTheServerBeforeThePhonesEmptyTodayIsUploaded() throws Exception {
		// today as the account's other phone uploaded it; this phone keeps no days
		ask(l -> IdeaWakerApplication.mAfCore.AfHttpLogin(EMAIL, PASSWORD, "86", (byte) 4, null, l));
		// One day in the upload format: a JSON array holding the day's JSON.
		String today = new JSONArray().put(day(0, 3000, 1500, 500, 90000, 60000, 30000, 900).getJsonData()).toString();
		ask(l -> IdeaWakerApplication.mAfCore.AfHttpUploadStatistic(today, "", "", "00", "00", l));
		IdeaWakerApplication.mAfCore.AfCoreSwitchAccount();
		// Clearing the days the switch may have loaded leaves a phone with nothing stored, so the
		// 5000 home shows can only come from the server.
		IdeaWakerApplication.phoneDevice.getVecDataFiles().clear();

		controller = Robolectric.buildActivity(MainTodayActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		home = controller.get();
		// Waits until the fetched day replaces home's empty today.
		Backend.waitFor(() -> "5000".equals(text(home, R.id.today_imgbar_textView_walktotal)));
		assertEquals("5000", text(home, R.id.today_imgbar_textView_walktotal));
	}

	@Test
	public void dailyReminderComesAtTheSetTimeWithTodaysProgressAndOpensHome() throws Exception {
		Backend.prefs().edit().putBoolean("sound", false).commit(); // 提醒设置: no sound, vibration on
		launch(200, false);
		MsgNotificationService service = service().get();
		// a clock on the minute just begun, so that the 20 s check falls in the set minute
		long now = System.currentTimeMillis();
		// Shifts the default zone so the local clock sits at second 5 of a minute: with now %
		// 60000 at 42000, the offset drops by 37000 ms. The 20 s the looper then advances stay
		// inside that minute, which the prefs below set as the reminder time.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now) + (int) (5000 - now % 60000), "reminder"));
		Calendar c = Calendar.getInstance();
		Backend.prefs().edit().putInt("time_hour", c.get(Calendar.HOUR_OF_DAY)).putInt("time_mins", c.get(Calendar.MINUTE)).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		assertNotNull(n);
		// Of the sound and vibrate defaults, only vibration is set, following the sound preference
		// turned off above.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		// The notification carries a RemoteViews layout; applying it against the service inflates
		// real views whose texts can be read.
		View shown = n.contentView.apply(service, new FrameLayout(service));
		assertEquals("是时候运动运动一下了", ((TextView) shown.findViewById(R.id.notification_msg_textView_title)).getText().toString());
		// 180 of 200 kcal
		assertEquals("今天目标已完成89%，加油哦！", ((TextView) shown.findViewById(R.id.notification_msg_textView_msg)).getText().toString());

		// Sending the content intent starts home with the reorder flag, which brings an existing
		// instance to the front.
		n.contentIntent.send();
		Intent open = started(MainTodayActivity.class);
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void shareOpensABoardOverHomeRecordsAndChallengesThatBackOrLeavingCloses() {
		launch(150, false);
		View share = home.findViewById(R.id.today_titlebar_imagebutton_share);
		share.performClick();
		Dialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(board.isShowing());
		// The toast count before the two backs, to show the first back makes none.
		int toasts = ShadowToast.shownToastCount();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(board.isShowing());
		assertEquals("back only closed the board", toasts, ShadowToast.shownToastCount());
		// With the board gone, back reaches home's own handling, which shows this toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次后台运行", ShadowToast.getTextOfLatestToast());

		int[] buttons = { R.id.record_imagebutton_share, R.id.achment_titlebar_imagebutton_share };
		List<Class<? extends Activity>> pages = List.of(RecordsActivity.class, AchmentActivity.class);
		for (int i = 0; i < 2; i++) {
			// Records and achievements each have their own share button, matched by index with
			// buttons.
			Activity page = Robolectric.buildActivity(pages.get(i), new Intent(app, pages.get(i))).setup().get();
			page.findViewById(buttons[i]).performClick();
			board = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(board.isShowing());
			// Finishing the page must dismiss its board too.
			page.finish();
			assertFalse(board.isShowing());
		}
	}
}
