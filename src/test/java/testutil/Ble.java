/*
 * Prepares the shoe tests around shared static state. on() resets the app's device list, user info
 * and BleService flags, enables Bluetooth LE in Robolectric's shadows, and starts a real
 * BleService with its sleepTime shortened by reflection. home() launches the logged-in home screen
 * and keeps its controller. bind() advertises a StubShoe, taps it on the scan screen and waits for
 * the connection. off() undoes on() and home() and belongs after every test that called them.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.core.AfProfileInfo;
import com.landatia.sdk.ble.BleService;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;

import bluetooth.le.DeviceScanActivity;
import mainscreen.MainTodayActivity;
import stubshoe.StubShoe;

/**
 * Test support for the shoe: Bluetooth LE on with the app's BleService running (its request loop made fast), a
 * home screen logged in on the stand-in server, and a shoe bound through the scan screen.
 */
public final class Ble {
	/**
	 * Kept so that off() can destroy the home screen; null when no home() call is waiting for
	 * cleanup.
	 */
	private static ActivityController<MainTodayActivity> home;

	private Ble() {
	}

	/** Turns Bluetooth LE on and starts the app's BleService; returns the adapter the shoe is found through. */
	public static BluetoothAdapter on() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resetting these statics makes each test start from the same device, scan and update
		// state instead of whatever the previous test left.
		IdeaWakerApplication.vecMyDevice.clear();
		IdeaWakerApplication.nowSelectDeviceIndex = 0;
		MyActivityManager.getActivityStack().clear();
		BaseActivity.myUserInfo = new AfProfileInfo();
		MainTodayActivity.timeScanLast = 0;
		BleService.cancelUpdatingModel();
		BleService.is2orMoreRecvCmd_towaitNextRecv = false;
		// The feature flag and adapter state exist only in Robolectric's shadows; no radio is
		// involved.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// sleepTime is a static field, hence the null target; it is set before setupService, so
		// the service sees it from its start.
		field("sleepTime").set(null, 20);
		// setupService runs onCreate, and the app reaches the service through myApp.mService, so
		// it is stored there.
		IdeaWakerApplication.myApp.mService = Robolectric.setupService(BleService.class);
		return adapter;
	}

	/** Stops the service's request loop and home's worker thread, which would otherwise go on into the next test. */
	public static void off() throws Exception {
		((Thread) field("mRequestTimeout").get(IdeaWakerApplication.myApp.mService)).interrupt();
		if (home != null) {
			// Destroying through the controller kept by home() runs the activity's own teardown.
			home.destroy();
			home = null;
		}
		// Cleared only after the interrupt above, which reaches the thread through this reference.
		IdeaWakerApplication.myApp.mService = null;
		IdeaWakerApplication.vecMyDevice.clear();
		MyActivityManager.getActivityStack().clear();
		BaseActivity.myUserInfo = new AfProfileInfo();
		BleService.cancelUpdatingModel();
	}

	/** The launcher's home screen with an e-mail account stored (one is made if none is), once it has logged in. */
	public static MainTodayActivity home() {
		// An account already in the preferences, such as one a test stored, is reused.
		if (Backend.prefs().getString("account", null) == null) {
			Backend.storedAccount("walker@example.com", "secret1");
		}
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		home = Robolectric.buildActivity(MainTodayActivity.class, i).setup();
		// The afId is required as well, so callers get a home screen whose user info is already
		// loaded.
		Backend.waitFor(() -> IdeaWakerApplication.mAfCore.haveSession() && BaseActivity.myUserInfo.afId != null);
		return home.get();
	}

	/** Binds the shoe as the scan screen does and waits until it is connected and its days are read. */
	public static void bind(StubShoe shoe) {
		DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		shoe.advertise();
		// The shoe appears in the list only after the scan has seen its advertisement.
		Backend.waitFor(() -> list(scan).getCount() > 0);
		click(list(scan), 0);
		Backend.waitFor(() -> IdeaWakerApplication.getNowDevice() != null && IdeaWakerApplication.getNowDevice().isConnected()
				&& IdeaWakerApplication.getNowDevice().getVecDataFiles().contains(IdeaWakerApplication.myTodayData));
		// waitFor does not fail on timeout, so the connection is asserted here.
		assertTrue(IdeaWakerApplication.getNowDevice().isConnected());
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(com.renmero.R.id.myconnectedDevices_listView);
	}

	/** Taps a row of a list, as a finger would. */
	public static void click(ListView l, int row) {
		// Builds the row's view through the adapter, so the listener receives a view and an id as
		// it would from a real tap.
		View v = l.getAdapter().getView(row, null, l);
		l.performItemClick(v, row, l.getAdapter().getItemId(row));
	}

	private static Field field(String name) throws Exception {
		// getDeclaredField finds only fields declared in BleService itself, private ones included,
		// but not inherited ones.
		Field f = BleService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
