/*
 * Base for tests that start from a returning user. launch logs in through the core and saves the
 * profile the server returns, plus the phone's days when given. It then opens home with the
 * launcher intent and waits for home's own login. The static helpers read the started-activity
 * queue in order (started, open), pick left-menu rows and feed short touch strokes, all on the
 * application and main looper Robolectric shares. setUp and tearDown reset only the user info, the
 * activity stack and the stub server.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.core.AfProfileInfo;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;

import stubserver.StubServer;
import testutil.Backend;
import util.DeviceInfo;
import util.FileUtils;

/** A user who logged in before (the profile and the phone's days kept in files), home as the launcher opens it, and the pages it leads to. */
abstract class LoggedInPages {
	static final String EMAIL = "runner@example.com", PASSWORD = "secret2";
	final Application app = RuntimeEnvironment.getApplication();
	StubServer server;
	String me;
	MainTodayActivity home;

	@Before
	public void setUp() throws Exception {
		BaseActivity.myUserInfo = new AfProfileInfo();
		MyActivityManager.getActivityStack().clear();
		server = Backend.start();
		me = Backend.storedAccount(EMAIL, PASSWORD);
	}

	@After
	public void tearDown() {
		server.stop();
		BaseActivity.myUserInfo = new AfProfileInfo(); // no one logged in for the tests after
	}

	/** phone: its days, or null; waits for the login home makes */
	void launch(DeviceInfo phone) {
		// Only the result is kept, and it doubles as the arrival flag the wait polls.
		Object[] profile = new Object[1];
		IdeaWakerApplication.mAfCore.AfHttpLogin(EMAIL, PASSWORD, "86", (byte) 4, null, (h, f, code, http, result, u) -> profile[0] = result);
		Backend.waitFor(() -> profile[0] != null);
		FileUtils.saveMyProfile((AfProfileInfo) profile[0]);
		IdeaWakerApplication.mAfCore.AfCoreSwitchAccount();
		// With null, the phone files are left as they are.
		if (phone != null)
			FileUtils.savePhoneDevice_filedata(phone, me);
		home = Robolectric.buildActivity(MainTodayActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
				.setup().get();
		// Waits for home's own login: a session, plus the name from the server profile in the
		// shared user info.
		Backend.waitFor(() -> IdeaWakerApplication.mAfCore.haveSession() && "James".equals(BaseActivity.myUserInfo.name));
		// Empties the started-activity queue, so started() sees only the starts a test causes.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	/** a row of the page's left menu */
	static void pick(Activity page, int row) {
		ListView menu = (ListView) page.findViewById(R.id.all_menu_lv);
		// Unlike the HomeTest helper, this one does not idle the looper; callers do that when the
		// pick posts work.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
	}

	/** what the app asked to start: that screen */
	static Intent started(Class<?> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** the screen the app started, opened */
	static <T extends Activity> T open(Class<T> cls) {
		// The activity is built from the intent the app issued, so its extras reach it; visible
		// attaches the window so that layout and touches work.
		T a = Robolectric.buildActivity(cls, started(cls)).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** a finger put on the view at (x, y) of it, moved sideways by dx and lifted, through the screen */
	static void stroke(Activity a, View v, float x, float y, int dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		// A single move at half the distance, with events 20 ms apart; integer division makes dx
		// 25 move by 12 and then end at 25.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] + x + dx / 2, at[1] + y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
