/*
 * Opens the challenges screen, AchmentActivity, from the home menu, first with no shoe bound,
 * where it must refuse with a dialog and close. It then opens it with a StubShoe whose challenge
 * counters are set. Each list row is read by building its view from the adapter. The shoe is
 * created against Ble.on() for each test and released with Ble.off().
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import stubserver.StubServer;
import stubshoe.StubShoe;
import testutil.Backend;
import testutil.Ble;

/** Challenges: the progress the shoe reports. */
@RunWith(RobolectricTestRunner.class)
public class AchmentActivityTest {
	private StubServer server;
	private StubShoe shoe;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// A new shoe for each test, with a fixed name and hardware address; it is connected only
		// by Ble.bind.
		shoe = new StubShoe(Ble.on(), "IdeaWalk-01", "C8:FD:19:00:00:01");
	}

	@After
	public void tearDown() throws Exception {
		Ble.off();
		server.stop();
	}

	private static AchmentActivity open(Activity from) {
		ListView menu = (ListView) from.findViewById(R.id.all_menu_lv);
		// Home menu row 3 starts the challenges screen, which is built here from that intent.
		Ble.click(menu, 3);
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AchmentActivity.class, i).setup().get();
	}

	private static String row(AchmentActivity a, int row, int id) {
		ListView l = (ListView) a.findViewById(R.id.achment_listView);
		// A new row view on each call, so the text shows the adapter's data at that moment, not a
		// view already on screen.
		View v = l.getAdapter().getView(row, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void challengesShowTheShoesProgress() {
		MainTodayActivity home = Ble.home();
		AchmentActivity none = open(home);
		assertEquals("只有在连接鞋子的情况下才能开启挑战功能！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(none::isFinishing);
		assertTrue(none.isFinishing());

		// The ten counters the shoe reports; the rows below show values and percentages the screen
		// derives from them.
		shoe.challenges = new int[] { 4500, 3000, 1200, 2600, 90, 200, 0, 0, 0, 0 };
		Ble.bind(shoe);
		AchmentActivity a = open(home);
		// The values arrive from the shoe asynchronously, so the test waits for the first row
		// before reading any.
		Backend.waitFor(() -> row(a, 0, R.id.listitem_achment_textView_value).equals("4500步"));
		assertEquals("每天18:00～21:00步数", row(a, 0, R.id.listitem_achment_textView_name));
		assertEquals("4500步", row(a, 0, R.id.listitem_achment_textView_value));
		assertEquals("90%", row(a, 0, R.id.listitem_achment_textView_percent));
		assertEquals("2600步", row(a, 3, R.id.listitem_achment_textView_value));
		assertEquals("100%", row(a, 3, R.id.listitem_achment_textView_percent));
		assertEquals("连续快走最长距离", row(a, 4, R.id.listitem_achment_textView_name));
		assertEquals("200米", row(a, 4, R.id.listitem_achment_textView_value));
		assertEquals("80%", row(a, 4, R.id.listitem_achment_textView_percent));

		// the statistics download replaces today's record: the challenges stay
		Backend.waitFor(() -> IdeaWakerApplication.getNowDevice().isDownLoadedData);
		assertTrue(IdeaWakerApplication.getNowDevice().isDownLoadedData);
		assertEquals("4500步", row(a, 0, R.id.listitem_achment_textView_value));
	}
}
