/*
 * Runs home against a StubShoe over Robolectric's Bluetooth and a StubServer. setUp starts the
 * server, turns Bluetooth on and gives the shoe 800 + 300 + 110 = 1210 steps in walk, quick and
 * run; tearDown turns Bluetooth off and stops the server. Tests bind the shoe to home and poll
 * with Backend.waitFor until the asynchronous sync shows in the shoe's fields, the device's
 * DayData list and home's texts. day() finds one DayData by date, returning null when it is
 * absent.
 */
package mainscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landatia.sdk.ble.BleService;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import stubserver.StubServer;
import stubshoe.StubShoe;
import testutil.Backend;
import testutil.Ble;
import util.DayData;
import util.DeviceInfo;
import util.FileUtils;

/** What home does with a connected shoe: the sync after connecting, live steps, reconnecting and a new day. */
@RunWith(RobolectricTestRunner.class)
public class ShoeSyncTest {
	/**
	 * The same MAC names the shoe, the upload made for another phone, and the bound device in the
	 * profile.
	 */
	private static final String MAC = "C8:FD:19:00:00:01";
	private StubServer server;
	private BluetoothAdapter adapter;
	private StubShoe shoe;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		adapter = Ble.on();
		shoe = new StubShoe(adapter, "IdeaWalk-01", MAC);
		shoe.walk(StubShoe.WALK, 800);
		shoe.walk(StubShoe.QUICK, 300);
		shoe.walk(StubShoe.RUN, 110);
	}

	@After
	public void tearDown() throws Exception {
		Ble.off();
		server.stop();
	}

	private static String text(MainTodayActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static DayData day(DeviceInfo d, LocalDate date) {
		for (DayData day : d.getVecDataFiles()) {
			// The date is compared through isSameDay against a fresh DayData, one entry at a time.
			if (day.isSameDay(new DayData(date.getYear(), date.getMonthValue(), date.getDayOfMonth()))) {
				return day;
			}
		}
		return null;
	}

	@Test
	public void syncAfterConnectingPutsTheShoesFiguresOnHome() throws Exception {
		MainTodayActivity home = Ble.home();
		// The profile is set before binding so the sync sends it to the shoe; the shoe's copies
		// are checked below.
		BaseActivity.myUserInfo.birth = "1990-05-20";
		BaseActivity.myUserInfo.weight = 62;
		BaseActivity.myUserInfo.height = 168;
		BaseActivity.myUserInfo.sex = 1;
		// The shoe's clock runs 5 hours behind; after the sync it must be within 2 minutes of the
		// phone's time.
		shoe.clockOffset = Duration.ofHours(-5);
		// Two days on either side of a month's end; a day's value 0 is the sum of its first three
		// counters, so 2025-02-01 gives 4000 + 500 = 4500.
		shoe.days.put(LocalDate.of(2025, 1, 31), new int[] { 3000, 0, 0, 0, 9000, 0, 0, 0, 2100 });
		shoe.days.put(LocalDate.of(2025, 2, 1), new int[] { 4000, 500, 0, 0, 12000, 1950, 0, 0, 3200 });
		// a day this shoe counted that another phone uploaded before
		DayData earlier = new DayData(2025, 1, 15);
		earlier.setTodaySteps(1500, 2000, 0, 0, 0, 2000);
		int[] uploaded = new int[1];
		IdeaWakerApplication.mAfCore.AfHttpUploadStatistic(new JSONArray().put(earlier.getJsonData()).toString(), "", "", MAC,
				shoe.sn, (h, flag, code, hc, r, u) -> uploaded[0] = 1);
		Backend.waitFor(() -> uploaded[0] == 1);

		Ble.bind(shoe);
		DeviceInfo d = IdeaWakerApplication.getNowDevice();
		// after 5 s with nothing to send the shoe is put on auto-sync: upload (89), a server slot (93), history (90)
		for (int i = 0; i < 2; i++) {
			Backend.waitFor(() -> MainTodayActivity.isInServer(MAC) && d.isDownLoadedData);
		}
		assertTrue(shoe.autoSync);
		assertTrue(Math.abs(Duration.between(LocalDateTime.now(), shoe.clock()).toMinutes()) < 2);
		assertEquals(shoe.sn, d.getSN());
		assertEquals("V0.1", d.getFWVERSION());
		assertEquals("80%", d.getBattery());
		assertEquals(1990, shoe.birthYear);
		assertEquals(5, shoe.birthMonth);
		assertEquals(20, shoe.birthDay);
		assertEquals(62, shoe.weight);
		assertEquals(168, shoe.height);
		assertEquals(0x46, shoe.gender);

		assertEquals("1210", text(home, R.id.today_imgbar_textView_walktotal));
		assertEquals("42.3", text(home, R.id.today_imgbar_textView_cal)); // kcal with the shoe's weight before the sync
		assertEquals(3000, day(d, LocalDate.of(2025, 1, 31)).getValueInt(0));
		assertEquals(4500, day(d, LocalDate.of(2025, 2, 1)).getValueInt(0)); // both sides of the month's end
		assertEquals("19.5", day(d, LocalDate.of(2025, 2, 1)).getQuickWalkCalorie());
		assertEquals(2000, day(d, LocalDate.of(2025, 1, 15)).getValueInt(0));
		assertTrue(day(d, LocalDate.of(2025, 1, 31)).isUpload());
		assertEquals(MAC, BaseActivity.myUserInfo.devInfo.bt1);

		// Live steps reach home without another sync: 1210 + 100 = 1310.
		shoe.walk(StubShoe.RUN, 100);
		Backend.waitFor(() -> text(home, R.id.today_imgbar_textView_walktotal).equals("1310"));
		assertEquals("1310", text(home, R.id.today_imgbar_textView_walktotal));
	}

	@Test
	public void homeReconnectsALostShoeAndStartsANewDayAtMidnight() {
		MainTodayActivity home = Ble.home();
		Ble.bind(shoe);
		Backend.waitFor(() -> text(home, R.id.today_imgbar_textView_walktotal).equals("1210"));

		// Dropping the link marks the device disconnected at once; home then reconnects without
		// being asked.
		shoe.dropLink();
		assertTrue(IdeaWakerApplication.getNowDevice().isDisConnected());
		Backend.waitFor(() -> IdeaWakerApplication.getNowDevice().isConnected());
		assertTrue(IdeaWakerApplication.getNowDevice().isConnected());

		// the day began yesterday, on the phone and on the shoe
		LocalDate y = LocalDate.now().minusDays(1);
		// Putting both the phone's day and the shoe's day back to yesterday makes home start a new
		// day: yesterday's record keeps 1210, the shoe's three counters add to 1210, and today
		// shows 0.
		IdeaWakerApplication.myTodayData.setDay(y.getYear(), y.getMonthValue(), y.getDayOfMonth());
		shoe.day = y;
		DeviceInfo d = IdeaWakerApplication.getNowDevice();
		Backend.waitFor(() -> shoe.days.containsKey(y) && day(d, y) != null
				&& day(d, y).getValueInt(0) == 1210
				&& !IdeaWakerApplication.myTodayData.isNeedAddNewDay(Calendar.getInstance())
				&& text(home, R.id.today_imgbar_textView_walktotal).equals("0"));
		assertEquals(1210, day(d, y).getValueInt(0));
		assertEquals(1210, shoe.days.get(y)[0] + shoe.days.get(y)[1] + shoe.days.get(y)[2]);
		assertEquals("0", text(home, R.id.today_imgbar_textView_walktotal));
	}

	@Test
	public void aRequestWaitsForTheRestOfAReplyAFileNameGoesOnceAndTheLoopEndsWithTheService() throws Exception {
		Ble.home();
		Ble.bind(shoe);
		Backend.waitFor(() -> shoe.autoSync); // nothing left to send
		Thread.sleep(300); // and the replies are in
		DeviceInfo d = IdeaWakerApplication.getNowDevice();
		shoe.battery = 55;
		// While this static flag is set, the service waits for the reply's second packet; after
		// sleeping past the timeout the link must still be up.
		BleService.is2orMoreRecvCmd_towaitNextRecv = true; // the first packet of a reply in two is in
		d.reqBatteryData();
		Thread.sleep(1500); // longer than the request timeout of 30 passes
		assertTrue(d.isConnected());
		BleService.is2orMoreRecvCmd_towaitNextRecv = false; // and the second one
		Backend.waitFor(() -> "55%".equals(d.getBattery()));
		assertEquals("55%", d.getBattery());

		BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
		// The expected request is "RFILE" padded with zeros to 20 bytes, with the three date bytes
		// passed to reqFileData at offsets 5 to 7.
		byte[] rfile = Arrays.copyOf("RFILE".getBytes(), 20);
		rfile[5] = 25;
		rfile[6] = 1;
		rfile[7] = 31;
		d.reqFileData(new byte[] { 25, 1, 31 }); // the day 2025-01-31
		Backend.waitFor(() -> Arrays.equals(rfile, shadowOf(gatt).getLatestWrittenBytes()));
		assertArrayEquals(rfile, shadowOf(gatt).getLatestWrittenBytes());

		BleService service = IdeaWakerApplication.myApp.mService;
		// mRequestTimeout is private, so reflection fetches its thread; onDestroy must end it
		// within 2 s.
		Field f = BleService.class.getDeclaredField("mRequestTimeout");
		f.setAccessible(true);
		Thread monitor = (Thread) f.get(service);
		service.onDestroy();
		monitor.join(2000);
		assertFalse(monitor.isAlive());
	}

	@Test
	public void theNewest300DaysAreReloaded() {
		DeviceInfo d = new DeviceInfo("IdeaWalk-01", MAC), loaded = new DeviceInfo("IdeaWalk-01", MAC);
		LocalDate first = LocalDate.of(2024, 1, 1);
		// 350 days from 2024-01-01 are saved; loading keeps the newest 300, days 50 to 349, so day
		// 349 is found and day 49 is not.
		for (int i = 0; i < 350; i++) {
			LocalDate t = first.plusDays(i);
			d.addOneDayData(new DayData(t.getYear(), t.getMonthValue(), t.getDayOfMonth()));
		}
		FileUtils.saveOneDevice_filedata(d, "a10001");
		FileUtils.loadOneDevice_filedata(loaded, "a10001");
		assertEquals(300, loaded.getVecDataFiles().size());
		assertNotNull(day(loaded, first.plusDays(349)));
		assertNull(day(loaded, first.plusDays(49)));
	}
}
