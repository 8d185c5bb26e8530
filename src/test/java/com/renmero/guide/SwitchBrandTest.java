/*
 * Drives the brand picker, SwitchBrand, in two flows: from the home menu through Settings, and on
 * a first start, where home opens it before the guide and the signup screen. Robolectric only
 * records started activities, so next() takes each started intent off the application's queue and
 * builds the matching activity itself. tap() turns a honeycomb cell position into touch
 * coordinates from the size of the cell bitmap. setUp resets static state and starts Backend's
 * server for each test.
 */
package com.renmero.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.core.AfProfileInfo;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;

import mainscreen.MainTodayActivity;
import mainscreen.SettingsActivity;
import signup.SignupOrLoginActivity;
import stubserver.StubServer;
import testutil.Backend;

/** Switching the brand from Settings, and the guide SwitchBrand opens on a first run. */
@RunWith(RobolectricTestRunner.class)
public class SwitchBrandTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// These fields are static, so building fresh activities does not reset them, and brand 0
		// is the state the first test switches away from.
		BaseActivity.myUserInfo = new AfProfileInfo();
		MyActivityManager.getActivityStack().clear();
		IdeaWakerApplication.brand_type = 0;
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * This drains started intents until one names cls, and intents for other classes are dropped.
	 * After that, an activity started before the found one can no longer be picked up.
	 */
	private static <T extends Activity> T next(Class<T> cls) {
		Intent[] found = new Intent[1];
		Backend.waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		assertTrue("not started: " + cls.getSimpleName(), found[0] != null);
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	// taps the honeycomb cell of ViewSwitchBrand that lies (right, down) cells from the skap cell,
	// at (fx, 0.5) of the cell's box, where onDraw puts it
	private static void tap(View v, int right, int down, float fx) {
		Bitmap cell = BitmapFactory.decodeResource(v.getResources(), R.drawable.bg_brand);
		// ox is the step between columns, three quarters of a cell plus a margin, and oy the step
		// between rows, the height rounded down to even plus a margin. For a 90×80 cell, ox = 66 +
		// 5 = 71 and oy = 80 + 4 = 84.
		int w = cell.getWidth(), h = cell.getHeight(), ox = w / 4 * 3 + w / 18, oy = h / 2 * 2 + w / 20;
		// Enough cells to cover the view, plus two. With a 720×1000 view and that cell, col = 12
		// and row = 13, so i = 5 + down and j = 6 + right.
		int col = v.getWidth() / ox + 2, row = v.getHeight() / oy + 2;
		int i = row / 2 - 1 + down, j = col / 2 + right;
		// Odd columns are shifted down half a cell. With the numbers above, right 0, down 0 and fx
		// 0.5, x = -45 + 426 + 45 = 426 and y = -60 + 420 + 0 + 40 = 400.
		float x = -w / 2 + ox * j + w * fx, y = -h * 3 / 4 + oy * i + (j % 2 == 1 ? h / 2 : 0) + h / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the delayed handling of the tap before the next tap is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void switchingTheBrandSavesItAndChangesHome() {
		Backend.storedAccount("j@example.com", "secret");
		MainTodayActivity home = Robolectric.buildActivity(MainTodayActivity.class, launch()).setup().get();
		Backend.waitFor(() -> BaseActivity.myUserInfo.afId != null);
		assertEquals(View.GONE, home.findViewById(R.id.brandskap_imgview).getVisibility());

		ListView menu = home.findViewById(R.id.all_menu_lv);
		// Home menu row 4 opens Settings, and Settings row 5 opens SwitchBrand.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		SettingsActivity settings = next(SettingsActivity.class);
		ListView list = settings.findViewById(R.id.Settings_listView);
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		SwitchBrand switchBrand = next(SwitchBrand.class);
		View cells = switchBrand.findViewById(R.id.view1);
		tap(cells, 0, 0, 0.85f); // skap, right of its middle
		tap(cells, 0, 1, 0.5f); // confirm, one row below

		assertTrue(switchBrand.isFinishing());
		assertEquals(1, IdeaWakerApplication.brand_type);
		assertEquals(1, Backend.prefs().getInt("brand", 0));
		// home was never rebuilt, so the image now being shown means it reacted to the switch
		// while running.
		assertEquals(View.VISIBLE, home.findViewById(R.id.brandskap_imgview).getVisibility());
	}

	@Test
	public void firstStartShowsBrandChoiceAndGuideThenHomeSendsToSignupAndSecondStartGoesStraightThere() {
		Backend.prefs().edit().remove("isShowGuide").commit(); // nothing stored but the server's address
		Robolectric.buildActivity(MainTodayActivity.class, launch()).setup();
		// On a first start, home does not register in the stack and forwards to SwitchBrand
		// instead.
		assertTrue(MyActivityManager.getScreenManager().getBaseActivity(MainTodayActivity.class) == null);
		SwitchBrand switchBrand = next(SwitchBrand.class);
		assertEquals(View.GONE, switchBrand.findViewById(R.id.all_titlebar_icon).getVisibility());
		View cells = switchBrand.findViewById(R.id.view1);
		tap(cells, -1, -1, 0.5f); // ideawalk
		tap(cells, 0, 1, 0.5f); // confirm

		GuideActivity guide = next(GuideActivity.class);
		View page = guide.findViewById(R.id.guide_view);
		Canvas screen = new Canvas();
		// each 30 ms frame is drawn as the display would (Robolectric draws nothing by itself), then a swipe left
		for (int n = 0; n < 2000 && !guide.isFinishing(); n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			page.draw(screen);
			long t = SystemClock.uptimeMillis();
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		}
		assertTrue(guide.isFinishing());
		assertFalse(Backend.prefs().getBoolean("isShowGuide", true));
		// After the guide, home is started again and, with no stored account, sends on to signup.
		next(MainTodayActivity.class);
		next(SignupOrLoginActivity.class);

		// Second start: the stored guide flag sends home straight to signup.
		Robolectric.buildActivity(MainTodayActivity.class, launch()).setup();
		assertEquals(SignupOrLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The launcher intent of the app's own package, the one the system starts the app with.
	 */
	private static Intent launch() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}
}
