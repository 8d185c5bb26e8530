/*
 * Exercises AfCore, the app's shared request core, over real HTTP against a StubServer on a free
 * local port. Every request gets the one listener, which appends {flag, code, result} to results.
 * answer() then polls while idling the main looper, because that is where the core delivers
 * results, and pops the oldest entry, so answers are read in the order they arrive. setUp points
 * the "server" preference at the stub before any request is made.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.renmero.IdeaWakerApplication;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** The app's core (IdeaWakerApplication.mAfCore) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AfCoreTest {
	private StubServer server;
	private AfCore core;
	private final List<Object[]> results = new ArrayList<>(); // {flag, code, result}
	private final AfHttpResultListener listener = (handle, flag, code, http_code, result, user_data) -> results
			.add(new Object[] { flag, code, result });

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; port() reads it back for the address below.
		server = new StubServer(0).start();
		// The ordering test rewrites this address after setUp and still reaches its own server, so
		// the test relies on the core reading it when a request is sent.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginData_1", 0).edit()
				.putString("server", "http://127.0.0.1:" + server.port()).commit();
		core = IdeaWakerApplication.mAfCore;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// the next answer, run on the main looper as the app gets it
	private Object[] answer() throws InterruptedException {
		// This waits up to 1000 rounds of 10 ms, about ten seconds, and each idle runs callbacks
		// the core posted to the main looper. If nothing arrives, remove(0) throws and the test
		// fails.
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.remove(0);
	}

	private String register(String email, String password) throws InterruptedException {
		AfRegInfoParam p = new AfRegInfoParam();
		p.phone_or_email = email;
		p.password = password;
		p.name = "James";
		p.sex = 1;
		// The 7 passed here must come back as r[0], and the result is the new account's id, which
		// later tests compare with the profile.
		core.AfHttpRegister(p, 7, 0, listener);
		Object[] r = answer();
		assertEquals(7, r[0]);
		assertEquals(0, r[1]);
		return (String) r[2];
	}

	@Test
	public void registerThenLoginGivesTheStoredProfile() throws Exception {
		String afid = register("j@example.com", "secret");
		core.AfHttpLogin("j@example.com", "secret", "86", (byte) 4, 0, listener);
		Object[] r = answer();
		assertEquals(153, r[0]);
		assertEquals(0, r[1]);
		AfProfileInfo p = (AfProfileInfo) r[2];
		assertEquals(afid, p.afId);
		assertEquals("James", p.name);
		assertEquals(1, p.sex);
		assertEquals("j@example.com", p.email);
		assertTrue(core.haveSession());
	}

	@Test
	public void wrongPasswordGivesMinus4() throws Exception {
		register("j@example.com", "secret");
		core.AfHttpLogin("j@example.com", "wrong", "86", (byte) 4, 0, listener);
		assertEquals(-4, answer()[1]);
	}

	@Test
	public void serverDownGives4096AfterTheCallReturns() throws Exception {
		server.stop();
		core.AfHttpLogin("j@example.com", "secret", "86", (byte) 4, 0, listener);
		// Even a connection failure is not reported inside the call: the listener only runs later,
		// on the main looper.
		assertTrue(results.isEmpty());
		assertEquals(4096, answer()[1]);
	}

	@Test
	public void requestsAreSentOneAfterAnotherInTheOrderMade() throws Exception {
		// a server that takes its time over the first request it gets
		List<String> seen = Collections.synchronizedList(new ArrayList<>());
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool would let the server take both requests at once, so the order recorded
		// shows when the core sent them, not server queuing.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", x -> {
			seen.add("in " + x.getRequestURI().getPath());
			try {
				// Only the first request sleeps, because when it arrives seen holds just its own
				// "in" entry. If the upload were sent before the download finished, its "in" would
				// land between the download's two entries.
				Thread.sleep(seen.size() == 1 ? 300 : 0);
			} catch (InterruptedException e) {
			}
			seen.add("out " + x.getRequestURI().getPath());
			byte[] b = "{\"code\":0,\"records\":[]}".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		slow.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("loginData_1", 0).edit()
				.putString("server", "http://127.0.0.1:" + slow.getAddress().getPort()).commit();
		core.AfHttpDownloadStatistic("", "", "00", "00", "00", listener);
		core.AfHttpUploadStatistic("[]", "", "", "00", "00", listener);
		// Answers also come back in call order: flag 90 for the download, then 89 for the upload.
		assertEquals(90, answer()[0]);
		assertEquals(89, answer()[0]);
		slow.stop(0);
		assertEquals(List.of("in /api/stats/download", "out /api/stats/download", "in /api/stats/upload", "out /api/stats/upload"), seen);
	}

	@Test
	public void lostSessionIsRenewedFromTheLoadedAccount() throws Exception {
		String afid = register("j@example.com", "secret");
		core.AfHttpLogin("j@example.com", "secret", "86", (byte) 4, 0, listener);
		AfProfileInfo p = (AfProfileInfo) answer()[2];
		AfLoginInfo account = new AfLoginInfo();
		account.afid = afid;
		account.password = "secret";
		account.type = 2;
		// This gives the core credentials it can renew a session with, and dropSessions then makes
		// the server forget every session.
		core.AfLoadAccount(account);
		server.dropSessions();

		p.name = "Jim";
		core.AfHttpUpdateInfo(p, 0, listener);
		// The first request after the loss still fails with SESSION_LOST, but by the time its
		// answer arrives the core already holds a new session, so the retry succeeds unchanged.
		assertEquals(AfCore.SESSION_LOST, answer()[1]);
		assertTrue(core.haveSession());
		core.AfHttpUpdateInfo(p, 0, listener);
		Object[] r = answer();
		assertEquals(0, r[1]);
		assertEquals("Jim", ((AfProfileInfo) r[2]).name);
	}
}
