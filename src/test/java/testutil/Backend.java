/*
 * Holds what the account and shoe tests share. start() runs a StubServer and writes its address
 * into the loginData_1 preferences. storedAccount() registers through mAfCore and fills those
 * preferences as a login would. waitFor() pumps the main looper, where server answers are
 * delivered.
 */
package testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.core.param.AfRegInfoParam;
import com.renmero.IdeaWakerApplication;

import stubserver.StubServer;

/** Test support: the stand-in server in-process, the app pointed at it, and an account stored as after a login. */
public final class Backend {
	private Backend() {
	}

	public static StubServer start() throws Exception {
		// Started on port 0 and then addressed through server.port(), so the app is pointed at
		// whichever port the server got.
		StubServer server = new StubServer(0).start();
		// the first start's brand choice and guide are done (SwitchBrandTest goes through them)
		prefs().edit().putString("server", "http://127.0.0.1:" + server.port()).putBoolean("isShowGuide", false).commit();
		return server;
	}

	/** Registers the e-mail account on the server and stores it in "loginData_1" as a login would; returns the afId. */
	public static String storedAccount(String email, String password) {
		AfRegInfoParam p = new AfRegInfoParam();
		p.phone_or_email = email;
		p.password = password;
		p.name = "James";
		p.sex = 1;
		final Object[] answer = new Object[2];
		IdeaWakerApplication.mAfCore.AfHttpRegister(p, 7, 0, (handle, flag, code, http_code, result, user_data) -> {
			answer[0] = code;
			answer[1] = result;
		});
		waitFor(() -> answer[0] != null);
		assertEquals(0, answer[0]);
		// loginType 4 with the password kept is what an e-mail login leaves, so the next launch
		// logs in automatically.
		prefs().edit().putString("account", email).putString("password", password).putInt("loginType", 4).commit();
		return (String) answer[1];
	}

	/** Runs the main looper until the condition holds (answers of the server arrive there), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is tested before each round. On timeout the method just returns, so the
		// failure is left to the caller's assertion.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives the server and client threads time to produce answers between
				// idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs whatever the last answer posted, even when the condition held at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginData_1", Context.MODE_PRIVATE);
	}
}
