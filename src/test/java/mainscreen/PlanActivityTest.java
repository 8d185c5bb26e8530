/*
 * Checks the plan page, whose three cards give a step and calorie figure each, derived from the
 * profile, and whose chosen goal is sent to the server and remembered. CARDS fixes the reading
 * order: normal, big, small, steps before calories; cards() joins their texts so one string
 * comparison covers all six. weigh() changes the weight through the number-picker dialog, after
 * which the cards are recomputed. The page is reached from home's menu entry 2 or from the last
 * page of registration.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmero.BaseActivity;
import com.renmero.R;

import signup.RegistCompleteActivity;
import testutil.Backend;
import util.DeviceInfo;

/** The exercise plan of the account (female, no weight or height yet: the goals of 170 cm, born 1985). */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest extends LoggedInPages {
	private static final int[] CARDS = { R.id.plan_card_normal_textView_steps, R.id.plan_card_normal_textView_cal,
			R.id.plan_card_big_textView_steps, R.id.plan_card_big_textView_cal, R.id.plan_card_small_textView_steps,
			R.id.plan_card_small_textView_cal };

	private static String cards(PlanActivity plan) {
		StringBuilder s = new StringBuilder();
		for (int id : CARDS)
			s.append(text(plan, id)).append(' ');
		// trim drops the space left after the last card.
		return s.toString().trim();
	}

	private static void weigh(PlanActivity plan, int kg) {
		plan.findViewById(R.id.editpage_weight_textView).performClick();
		AlertDialog weight = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((NumberPicker) weight.findViewById(R.id.dialog_numberPicker_num)).setValue(kg);
		weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's confirm work so the cards are current when read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardsFollowTheProfileAndTheChosenGoalIsSavedAndKeptAtRestart() {
		launch(null);
		pick(home, 2);
		PlanActivity plan = open(PlanActivity.class);
		// The goal starts at 107, the big card's calories.
		assertEquals("1784 50 3569 107 5354 142", cards(plan));
		assertEquals("107", text(plan, R.id.plan_goal_value_textView));

		weigh(plan, 204); // the picker's heaviest
		assertEquals("10476 299 20953 628 31429 838", cards(plan));
		weigh(plan, 80);
		// new cards, the fitness card picked
		assertEquals("4960 141 9921 297 14881 396", cards(plan));
		// After a weight change the goal follows the big card's calories, here 297.
		assertEquals("你的每日最佳运动量：297千卡", text(plan, R.id.today_goal_textView_text0));
		assertEquals("297", text(plan, R.id.plan_goal_value_textView));

		plan.findViewById(R.id.plan_min_button).performClick(); // the normal card
		assertEquals("141", text(plan, R.id.plan_goal_value_textView));
		plan.findViewById(R.id.plan_goal_value_add_imagebutton).performClick();
		plan.findViewById(R.id.plan_goal_value_add_imagebutton).performClick();
		plan.findViewById(R.id.plan_goal_value_reduce_imagebutton).performClick();
		// 141 + 10 + 10 - 10 = 151: each add or reduce click moves the goal by 10.
		assertEquals("151", text(plan, R.id.plan_goal_value_textView));

		plan.findViewById(R.id.plan_button_create).performClick();
		Backend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The create button is hidden once the plan has been saved.
		assertEquals(View.GONE, plan.findViewById(R.id.plan_button_create).getVisibility());
		// the server's answer: the profile as it keeps it
		assertEquals(80, BaseActivity.myUserInfo.weight);
		// The chosen goal comes back from the server in avg_steps: 151.
		assertEquals(151, BaseActivity.myUserInfo.avg_steps);

		// Setting goalType to 1 before building a fresh home shows that home restores 0 from what
		// was saved rather than keeping the static value left in memory.
		DeviceInfo.goalType = 1;
		Robolectric.buildActivity(MainTodayActivity.class).setup();
		assertEquals("the normal card, again at restart", 0, DeviceInfo.goalType);
	}

	@Test
	public void afterRegistrationThePlanLeadsHome() {
		launch(null);
		// the last page of signing up sends the profile and opens the plan
		RegistCompleteActivity complete = Robolectric.buildActivity(RegistCompleteActivity.class).setup().get();
		complete.findViewById(R.id.regist_complete_button).performClick();
		Backend.waitFor(complete::isFinishing);
		PlanActivity plan = open(PlanActivity.class);
		assertEquals("107", text(plan, R.id.plan_goal_value_textView));
		assertEquals(107, BaseActivity.myUserInfo.avg_steps);

		plan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the plan starts home with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing home is
		// brought forward rather than stacked again.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(MainTodayActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}
}
