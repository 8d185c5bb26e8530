/*
 * Checks crash reporting end to end: TestinAgent.init installs a CrashHandler in front of the
 * default handler, and Backend's server records what is sent. Each crash is raised on its own
 * thread and must still reach the handler behind. A crash made with no active network is held back
 * and travels as a "cached" entry after the "submit" entry of the next crash. Once sent, it is not
 * sent again.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.testin.agent.TestinAgent;

import stubserver.StubServer;
import testutil.Backend;

/** An uncaught exception goes to the crash service, or is kept on the phone and sent with the next report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final Throwable[] passedOn = new Throwable[1];

	// the app starting again: a new CrashHandler, installed by TestinAgent.init, in front of the system's handler
	private void start(Application app) throws Exception {
		// CrashHandler keeps a static instance, and clearing it makes init build a new handler
		// rather than reuse the previous one.
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Set first so the new CrashHandler takes this recorder as the handler it passes
		// exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		TestinAgent.init(app);
	}

	private void crash(String message) throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join();
		assertEquals(message, passedOn[0].getMessage());
	}

	@Test
	public void crashKeptWhileOfflineIsSentWithTheNextOne() throws Exception {
		// Saved so the finally block can restore the runner's handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Application app = RuntimeEnvironment.getApplication();
		StubServer server = Backend.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		try {
			start(app);
			shadowOf(cm).setActiveNetworkInfo(null);
			crash("offline");
			assertEquals(0, server.crashes().size());

			start(app);
			shadowOf(cm).setActiveNetworkInfo(network);
			crash("online");
			assertEquals(1, server.crashes().size());
			JSONArray sent = new JSONArray(server.crashes().get(0));
			JSONObject now = sent.getJSONObject(0), kept = sent.getJSONObject(1);
			assertEquals("submit", now.getString("action"));
			assertTrue(now.getJSONObject("content").getString("stack").contains("online"));
			assertEquals("cached", kept.getString("action"));
			assertTrue(kept.getJSONArray("content").getJSONObject(0).getJSONObject("content").getString("stack").contains("offline"));

			start(app);
			crash("again");
			// The third report holds only its own crash, because the cached one was cleared once
			// delivered.
			assertEquals(1, new JSONArray(server.crashes().get(1)).length());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop();
		}
	}
}
