/*
 * A Robolectric test that uploads two seeded firmware images to StubServer under version 0.2 and
 * binds a StubShoe. It then goes home → Settings → UpdateDevice, presses OK and waits for the
 * success text. Finally it checks that the shoe received image B byte for byte and that the
 * current device shows as disconnected.
 */
package bluetooth.le;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import mainscreen.MainTodayActivity;
import mainscreen.SettingsActivity;
import stubserver.StubServer;
import stubshoe.StubShoe;
import testutil.Backend;
import testutil.Ble;

/** Updating the shoe's firmware from Settings with a release on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDeviceTest {
	private StubServer server;
	private StubShoe shoe;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		shoe = new StubShoe(Ble.on(), "IdeaWalk-01", "C8:FD:19:00:00:01");
	}

	@After
	public void tearDown() throws Exception {
		Ble.off();
		server.stop();
	}

	private byte[] release(String file, long seed) throws Exception {
		byte[] b = new byte[1024];
		new Random(seed).nextBytes(b);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/files/firmware/0.2/" + file)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Closing the stream ends the request body before the response code is read.
		try (OutputStream os = c.getOutputStream()) {
			os.write(b);
		}
		assertEquals(200, c.getResponseCode());
		return b;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void updateWritesTheServersReleaseToTheShoe() throws Exception {
		release("APPA.BIN", 1);
		byte[] appB = release("APPB.BIN", 2);
		MainTodayActivity home = Ble.home();
		Ble.bind(shoe);
		// Position 4 of the home menu must open SettingsActivity, because next asserts the started
		// class.
		Ble.click((ListView) home.findViewById(R.id.all_menu_lv), 4);
		SettingsActivity settings = next(home, SettingsActivity.class);
		Ble.click((ListView) settings.findViewById(R.id.Settings_listView), 4);
		UpdateDevice update = next(settings, UpdateDevice.class);
		TextView status = (TextView) update.findViewById(R.id.updatedevice_textView_status);

		update.findViewById(R.id.updatedevice_button_ok).performClick();
		Backend.waitFor(() -> status.getText().toString().startsWith("恭喜"));
		assertEquals("恭喜！设备更新成功,需要重新连设备。", status.getText().toString());
		assertArrayEquals(appB, shoe.firmware); // the shoe ran A, so B was written
		// Matches the status text asking for a reconnect: after the update the current device is
		// left disconnected.
		assertTrue(IdeaWakerApplication.getNowDevice().isDisConnected());
	}
}
