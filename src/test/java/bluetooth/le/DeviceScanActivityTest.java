/*
 * Robolectric tests of the device-scan flow, run against StubServer and StubShoe. The first test
 * goes home → My devices → scan and checks that each address is listed once and that the list
 * empties on rescan. It then taps items to check that an unrecognised device is refused, that the
 * seven-device limit holds, and that a bind succeeds, connects and saves index 0. The second test
 * binds the shoe to another user first and expects a refusal dialog with nothing bound. tearDown
 * undoes setUp in reverse order.
 */
package bluetooth.le;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import mainscreen.MainTodayActivity;
import mainscreen.MyConnectedDevicesActivity;
import stubserver.StubServer;
import stubshoe.StubShoe;
import util.DeviceInfo;
import testutil.Backend;
import testutil.Ble;

/** Scanning for a shoe and binding it, from My devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
	/**
	 * The shoe under test. Both tests advertise it at this address.
	 */
	private static final String MAC = "C8:FD:19:00:00:01";
	private StubServer server;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		adapter = Ble.on();
	}

	@After
	public void tearDown() throws Exception {
		Ble.off();
		server.stop();
	}

	/**
	 * Asserts that the next started intent targets cls, then builds and sets up that activity with
	 * the same intent so its extras carry over.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void scanListsTheShoeAndTappingItBindsAndConnectsIt() {
		MainTodayActivity home = Ble.home();
		home.findViewById(R.id.today_titlebar_imagebutton_connect).performClick();
		MyConnectedDevicesActivity mine = next(home, MyConnectedDevicesActivity.class);
		mine.findViewById(R.id.myconnect_titlebar_imagebutton_add).performClick();
		DeviceScanActivity scan = next(mine, DeviceScanActivity.class);

		StubShoe shoe = new StubShoe(adapter, "IdeaWalk-01", MAC), band = new StubShoe(adapter, "Band-7", "C8:FD:19:00:00:02");
		band.advertise();
		shoe.advertise();
		// The shoe advertises twice, yet the list waits for only two entries, so repeated
		// advertisements from one address show as one row.
		shoe.advertise();
		Backend.waitFor(() -> Ble.list(scan).getCount() == 2);
		ListView list = Ble.list(scan);
		assertEquals(2, list.getCount());
		// The same button stops and starts scanning.
		scan.findViewById(R.id.adddevice_button_scan).performClick(); // stop
		scan.findViewById(R.id.adddevice_button_scan).performClick(); // scan again: the list starts empty
		assertEquals(0, list.getCount());
		band.advertise();
		shoe.advertise();
		Backend.waitFor(() -> list.getCount() == 2);
		// After the rescan the band advertised first, so the shoe sits at position 1.
		assertEquals(MAC, ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.listitem_adddevice_textView_address)).getText().toString());

		// Position 0 is the band. Tapping it gives the unrecognised-device toast and binds
		// nothing.
		Ble.click(list, 0); // not a shoe
		assertEquals("该设备无法识别！", ShadowToast.getTextOfLatestToast());
		assertTrue(IdeaWakerApplication.vecMyDevice.isEmpty());

		// Seven entries are added directly to reach the limit. They are cleared after the toast so
		// the next tap can bind.
		for (int k = 0; k < 7; k++) { // seven shoes bound already
			IdeaWakerApplication.vecMyDevice.add(new DeviceInfo("IdeaWalk-1" + k, "C8:FD:19:00:01:0" + k));
		}
		Ble.click(list, 1);
		assertEquals("最多只能添加七个设备,你可以删除一个不常用的设备再添加", ShadowToast.getTextOfLatestToast());
		IdeaWakerApplication.vecMyDevice.clear();

		Ble.click(list, 1);
		assertTrue(scan.isFinishing());
		assertEquals(1, IdeaWakerApplication.vecMyDevice.size());
		assertEquals(MAC, IdeaWakerApplication.getNowDevice().getAddress());
		Backend.waitFor(() -> IdeaWakerApplication.getNowDevice().isConnected());
		assertTrue(IdeaWakerApplication.getNowDevice().isConnected());
		// The first bound device is saved as index 0 in the backend preferences.
		assertEquals(0, Backend.prefs().getInt("deviceIndex", -1));
	}

	@Test
	public void aShoeBoundToAnotherUserIsRefused() {
		Ble.home();
		StubShoe shoe = new StubShoe(adapter, "IdeaWalk-02", MAC);
		// Marked as bound to another user before any scan starts.
		shoe.bind("someone else");
		// Built directly rather than through navigation, after Ble.home has set up the home
		// screen.
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		shoe.advertise();
		Backend.waitFor(() -> Ble.list(scan).getCount() == 1);
		Ble.click(Ble.list(scan), 0);
		// The refusal arrives asynchronously, so the wait covers both the empty list and the
		// dialog.
		Backend.waitFor(() -> IdeaWakerApplication.vecMyDevice.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前连接的智能鞋已经被其他用户绑定，无法连接。", shadowOf(refused).getMessage().toString());
		assertTrue(IdeaWakerApplication.vecMyDevice.isEmpty());
		// The refused address is not kept in IBle either.
		assertTrue(IdeaWakerApplication.getIBle().isEmptyAddress());
	}
}
