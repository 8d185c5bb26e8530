/*
 * Covers the device list that home's connect button opens, with the stub server holding the
 * account's bound shoes and stub shoes on an emulated Bluetooth adapter. The first test puts two
 * shoes into the account's server slots. It then drives the list through connecting, switching,
 * details and deleting, waiting on the shared device list in IdeaWakerApplication because
 * connections finish asynchronously. The second test fills the static device list and the server
 * slot map directly. It checks which slot delete removes when the activity's Debug flag is on.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import stubserver.StubServer;
import stubshoe.StubShoe;
import testutil.Backend;
import testutil.Ble;
import util.DeviceInfo;

/** My devices: the shoes with their states, connecting and switching by a tap, the shoe's details, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MyConnectedDevicesActivityTest {
	/**
	 * The two stub shoes' Bluetooth addresses, used as keys both in the device list and in the
	 * server slot map.
	 */
	private static final String MAC_A = "C8:FD:19:00:00:0A", MAC_B = "C8:FD:19:00:00:0B";
	private StubServer server;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Ble.on gives the emulated adapter the stub shoes run on; tearDown turns it off before
		// the server stops.
		adapter = Ble.on();
	}

	@After
	public void tearDown() throws Exception {
		Ble.off();
		server.stop();
	}

	private static String text(MyConnectedDevicesActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view and returns the resource id its state icon was created from. Before
	 * connecting this is icon_nav_i_n, and for the connected shoe icon_nav_i_h.
	 */
	private static int state(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return shadowOf(((ImageView) v.findViewById(R.id.listitem_myconnecteddevice_imageView_state)).getDrawable())
				.getCreatedFromResId();
	}

	/** Taps the delete icon of a row in edit mode and confirms. */
	private static void delete(MyConnectedDevicesActivity mine, int row) {
		// The row's delete button opens a confirm dialog; its positive button is pressed, and the
		// looper then runs the work that follows.
		ListView list = Ble.list(mine);
		list.getAdapter().getView(row, null, list).findViewById(R.id.listitem_myconnecteddevice_imageButton_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listConnectSwitchDetailsAndDelete() {
		// two shoes this account bound on another phone: they are in its server slots 1 and 2
		Backend.storedAccount("walker@example.com", "secret1");
		// done counts listener calls; each request waits for the count to reach its own number, so
		// the three requests run one after another.
		int[] done = new int[1];
		AfHttpResultListener l = (h, flag, code, hc, r, u) -> done[0]++;
		// The login must finish first, because the slot uploads are made as this account.
		IdeaWakerApplication.mAfCore.AfHttpLogin("walker@example.com", "secret1", "86", (byte) 4, 0, l);
		Backend.waitFor(() -> done[0] == 1);
		StubShoe a = new StubShoe(adapter, "IdeaWalk-0A", MAC_A), b = new StubShoe(adapter, "IdeaWalk-0B", MAC_B);
		b.sn = "010102001145200999";
		a.bind(MAC_A);
		b.bind(MAC_B);
		// "U" with slot 1 and then 2 records each shoe's address and serial in that slot of the
		// account.
		IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", "1", MAC_A, a.sn, l);
		Backend.waitFor(() -> done[0] == 2);
		IdeaWakerApplication.mAfCore.AfHttpBtlistInfo("U", "2", MAC_B, b.sn, l);
		Backend.waitFor(() -> done[0] == 3);

		MainTodayActivity home = Ble.home();
		home.findViewById(R.id.today_titlebar_imagebutton_connect).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		MyConnectedDevicesActivity mine = Robolectric.buildActivity(MyConnectedDevicesActivity.class, i).setup().get();
		ListView list = Ble.list(mine);
		assertEquals(2, list.getCount());
		// Row order follows the app's device list, which may hold either shoe first. ia and ib are
		// the rows of a and b: if a is at index 1, b is at 0.
		int ia = IdeaWakerApplication.getDevice(0).getAddress().equals(MAC_A) ? 0 : 1, ib = 1 - ia;
		assertEquals("GOGYM[0216]", ((TextView) list.getAdapter().getView(ia, null, list)
				.findViewById(R.id.listitem_myconnecteddevice_textView_name)).getText().toString());
		assertEquals(R.drawable.icon_nav_i_n, state(list, ia));

		Ble.click(list, ia);
		// Connecting finishes asynchronously; waiting also for the firmware text makes sure the
		// details panel has been filled before it is read.
		Backend.waitFor(() -> IdeaWakerApplication.getDevice(ia).isConnected() && text(mine, R.id.myconnecteddevice_textView_fwv).endsWith("V0.1"));
		assertEquals(R.drawable.icon_nav_i_h, state(list, ia));
		assertEquals(MAC_A, ((TextView) list.getAdapter().getView(ia, null, list)
				.findViewById(R.id.listitem_myconnecteddevice_textView_address)).getText().toString()); // rows rebuilt on connecting
		assertEquals("设备剩余电量:80%", text(mine, R.id.today_goal_textView_car));
		assertEquals("设备SN:" + a.sn, text(mine, R.id.mypage_textView_gender));
		assertEquals("设备蓝牙地址:" + MAC_A, text(mine, R.id.myconnectedDevices_textView_mac));
		assertEquals("固件版本号：V0.1", text(mine, R.id.myconnecteddevice_textView_fwv));
		// The shoe's year is shown as two digits, year - 2000, followed by month and day without
		// padding.
		assertTrue(text(mine, R.id.myconnectedDevices_textView_time).startsWith("设备当前时间:" + (a.clock().getYear() - 2000) + "年"
				+ a.clock().getMonthValue() + "月" + a.clock().getDayOfMonth() + "日 "));

		Ble.click(list, ib); // switch to the other shoe
		// Connecting b must also disconnect a, so both states are awaited.
		Backend.waitFor(() -> IdeaWakerApplication.getDevice(ib).isConnected() && IdeaWakerApplication.getDevice(ia).isDisConnected());
		assertTrue(IdeaWakerApplication.getDevice(ib).isConnected());
		assertTrue(IdeaWakerApplication.getDevice(ia).isDisConnected());
		assertEquals(R.drawable.icon_nav_i_n, state(list, ia));
		assertEquals(R.drawable.icon_nav_i_h, state(list, ib));

		// Edit mode shows the delete buttons that delete() taps.
		mine.findViewById(R.id.myconnect_titlebar_imagebutton_edit).performClick();
		delete(mine, ia); // not connected: kept
		assertEquals("必须在连接设备的情况下才能删除该设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, IdeaWakerApplication.vecMyDevice.size());

		delete(mine, ib);
		// The removal empties bt2, the slot b was in, in the shared user info, while a keeps bt1.
		Backend.waitFor(() -> "".equals(BaseActivity.myUserInfo.devInfo.bt2));
		assertEquals("你已经成功删除了该设备！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Arrays.equals(new byte[32], b.user));
		assertEquals(1, IdeaWakerApplication.vecMyDevice.size());
		assertEquals(MAC_A, BaseActivity.myUserInfo.devInfo.bt1);
		// The list picks up the removal only when the window regains focus.
		mine.onWindowFocusChanged(true);
		assertEquals(1, list.getCount());
	}

	@Test
	public void inTheTestBuildDeleteDropsTheTappedShoesServerSlot() {
		// Rows go straight into the static list, and the server slot map ties each address to its
		// slot.
		IdeaWakerApplication.vecMyDevice.add(new DeviceInfo("IdeaWalk-0A", MAC_A)); // the selected one
		IdeaWakerApplication.vecMyDevice.add(new DeviceInfo("IdeaWalk-0B", MAC_B));
		MainTodayActivity.server_Devices.put(MAC_A, "1");
		MainTodayActivity.server_Devices.put(MAC_B, "2");
		MyConnectedDevicesActivity mine = Robolectric.buildActivity(MyConnectedDevicesActivity.class).setup().get();
		// Debug is set after setup and before edit mode and the delete.
		mine.Debug = true;
		mine.findViewById(R.id.myconnect_titlebar_imagebutton_edit).performClick();
		// Row 1 is b. Afterwards MAC_A's slot 1 must be all that remains, so removing it leaves
		// the map empty.
		delete(mine, 1);
		assertEquals("1", MainTodayActivity.server_Devices.remove(MAC_A));
		assertTrue(MainTodayActivity.server_Devices.isEmpty());
	}
}
