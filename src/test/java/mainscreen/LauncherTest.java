package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.core.AfProfileInfo;
import com.renmero.BaseActivity;

import signup.SignupOrLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithNoStoredAccountOpensSignupOrLogin() {
		BaseActivity.myUserInfo = new AfProfileInfo(); // static: no one logged in by an earlier test
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(MainTodayActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignupOrLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
