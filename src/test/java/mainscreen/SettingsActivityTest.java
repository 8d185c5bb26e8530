/*
 * Checks the settings list from left-menu entry 4 and the screens its rows open. row() clicks a
 * list row with a freshly made view, and on() tells a switch's state by the drawable resource it
 * was made from. One test maps each row to the activity it starts. Another saves a reminder to
 * preferences and to the server as a plan, then edits the same plan again. The last checks that
 * the FAQ keeps only one answer open and that help's left menu opens when dragged from the edge.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.core.AfFriendInfo;
import com.renmero.BaseActivity;
import com.renmero.R;
import com.renmero.guide.SwitchBrand;

import bluetooth.le.UpdateDevice;
import testutil.Backend;

/** Settings from the left menu, the screens its rows open, and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends LoggedInPages {

	private SettingsActivity settings() {
		launch(null);
		pick(home, 4);
		return open(SettingsActivity.class);
	}

	private static void row(SettingsActivity settings, int row) {
		ListView rows = (ListView) settings.findViewById(R.id.Settings_listView);
		// Position and id are both passed as the row index.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	private static boolean on(SetNotificationActivity page, int id) {
		return shadowOf(((ImageButton) page.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.btn_on;
	}

	@Test
	public void eachRowOpensItsScreen() {
		SettingsActivity settings = settings();
		// Indexed by row position; null means the row starts nothing.
		Class<?>[] opens = { ChangePasswordActivity.class, SetNotificationActivity.class, NormalQusetionActivity.class, null,
				UpdateDevice.class, SwitchBrand.class };
		for (int i = 0; i < opens.length; i++) {
			row(settings, i);
			// getNextStartedActivity consumes the intent, so each row is checked only against what
			// it started itself.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (opens[i] == null) // feedback: Umeng's conversation screen can't be had, its stand-in opens nothing
				assertNull(next);
			else
				assertEquals(opens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void remindersAreKeptInPrefsAndSentAsAPlan() {
		row(settings(), 1);
		SetNotificationActivity page = open(SetNotificationActivity.class);
		assertTrue(on(page, R.id.setnotification_button_time) && on(page, R.id.setnotification_button_sound));
		page.findViewById(R.id.setnotification_button_sound).performClick();
		// The preference read uses a default of true, so it passes only once the click has written
		// false.
		assertTrue(!on(page, R.id.setnotification_button_sound) && !Backend.prefs().getBoolean("sound", true));
		page.findViewById(R.id.setnotification_button_time).performClick();
		TimePicker time = (TimePicker) page.findViewById(R.id.setnotification_timePicker);
		time.setCurrentHour(7);
		time.setCurrentMinute(5);
		page.findViewById(R.id.set_textView_save).performClick();
		Backend.waitFor(page::isFinishing);
		assertEquals("提交计划成功", ShadowToast.getTextOfLatestToast());
		assertEquals(7, Backend.prefs().getInt("time_hour", 0));
		assertEquals(5, Backend.prefs().getInt("time_mins", 0));
		assertTrue(!Backend.prefs().getBoolean("settime", true));
		// the server's plan: the time, off as the switch
		AfFriendInfo.AfPlanInfo plan = BaseActivity.myUserInfo.planList.get(0);
		// The time is stored unpadded, "7:5", and the status is 0 because the time switch was
		// turned off before saving.
		assertEquals("7:5 0", plan.plan_time + " " + plan.plan_status);

		// next time: the switch as the plan says, turned on again
		page = Robolectric.buildActivity(SetNotificationActivity.class).setup().get();
		assertTrue(!on(page, R.id.setnotification_button_time));
		page.findViewById(R.id.setnotification_button_time).performClick();
		page.findViewById(R.id.set_textView_save).performClick();
		Backend.waitFor(page::isFinishing);
		assertEquals("7:5 1", BaseActivity.myUserInfo.planList.get(0).plan_time + " " + BaseActivity.myUserInfo.planList.get(0).plan_status);
		// Saving again updates the plan with the same plan_id rather than adding one.
		assertEquals(plan.plan_id, BaseActivity.myUserInfo.planList.get(0).plan_id);
		assertTrue(Backend.prefs().getBoolean("settime", false));
	}

	@Test
	public void faqOpensOneAnswerAtATimeAndHelpOpensItsMenuFromTheEdge() {
		row(settings(), 2);
		NormalQusetionActivity faq = open(NormalQusetionActivity.class);
		ListView list = (ListView) faq.findViewById(R.id.normalqustion_listView);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, answer(list, 0).getVisibility());
		// Clicking row 2 closes row 0's answer and opens row 2's, so only one answer shows at a
		// time.
		list.performItemClick(null, 2, 2);
		assertEquals(View.GONE, answer(list, 0).getVisibility());
		assertEquals(View.VISIBLE, answer(list, 2).getVisibility());

		// help: started by intent, no menu leads to it
		HelpMainActivity help = Robolectric.buildActivity(HelpMainActivity.class).setup().visible().get();
		View content = help.findViewById(R.id.help_content), menu = help.findViewById(R.id.all_leftmenu_draglayout);
		// The menu starts hidden by a negative left margin; a drag from x = 10 over two thirds of
		// the content's width slides it to 0.
		assertTrue(((RelativeLayout.LayoutParams) menu.getLayoutParams()).leftMargin < 0);
		stroke(help, content, 10, content.getHeight() / 2f, content.getWidth() * 2 / 3);
		Backend.waitFor(() -> ((RelativeLayout.LayoutParams) menu.getLayoutParams()).leftMargin == 0);
		assertEquals(0, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
	}

	private static View answer(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.listitem_normalquest_textView_answer);
	}
}
