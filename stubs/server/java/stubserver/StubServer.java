// Stand-in for the backend server that the app reaches through com.core.AfCore (the real server can't be had).
// Plain HTTP on one port: POST /api/... with a JSON body and a JSON reply {"code":0,...}; the keys of the
// replies are the field names of the com.core result classes. Everything is kept in memory: accounts and
// sessions, SMS codes, profiles, avatars, the 7 device slots, day statistics, plans, group activities with
// their members, check-ins and grades, firmware files and crash reports. There is no SMS or mail gateway:
// each code or new password it would send is printed and kept (lastMessage). Group activities are put in
// with POST /admin/activity; pictures and firmware files are put in with POST to the /files/... path that
// a plain GET then serves (a release is /files/firmware/<version>/APPA.BIN and APPB.BIN).
// Run: main(port), default 8088. Tests: new StubServer(0).start(), then port().
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.core.AfCore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	interface Api {
		void handle(Account me, JSONObject in, JSONObject out) throws Exception;
	}

	static class Account {
		String password, phone, email;
		JSONObject profile = new JSONObject(); // the AfProfileInfo fields kept by the server
		JSONObject devInfo = new JSONObject();
		List<JSONObject> plans = new ArrayList<>();
		byte[] avatar;
		int serial;
	}

	static class Sms {
		String code, day;
		long sent;
		int today;
	}

	// paths reached without a session
	private static final Set<String> OPEN = Set.of("/api/sms/register_code", "/api/register", "/api/login",
			"/api/sms/change_psw_code", "/api/password/reset_by_sms", "/api/password/reset_by_email", "/api/time",
			"/admin/activity");

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<>();
	private final Random random = new Random();
	private int seq = 10000;
	private String host, token; // of the request being handled
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>(); // purpose + phone
	private final Map<String, String> outbox = new HashMap<>(); // last message to each address
	private final List<String> crashes = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JSONObject> stats = new TreeMap<>(); // afid|btmac|date
	private final Map<String, JSONObject> activities = new LinkedHashMap<>();
	private final Map<String, Map<String, JSONObject>> members = new HashMap<>(); // action_id -> afid -> member

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088).start();
		System.out.println("stand-in server on port " + s.port());
	}

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::exchange);
		apis.put("/api/sms/register_code", this::smsRegisterCode);
		apis.put("/api/register", this::register);
		apis.put("/api/login", this::login);
		apis.put("/api/logout", (me, in, out) -> sessions.remove(token));
		apis.put("/api/profile/update", this::profileUpdate);
		apis.put("/api/password/change", this::passwordChange);
		apis.put("/api/sms/change_psw_code", this::smsChangePswCode);
		apis.put("/api/password/reset_by_sms", this::resetBySms);
		apis.put("/api/password/reset_by_email", this::resetByEmail);
		apis.put("/api/avatar/upload", this::avatarUpload);
		apis.put("/api/avatar/download", this::avatarDownload);
		apis.put("/api/users/batch", this::usersBatch);
		apis.put("/api/devices/slot", this::deviceSlot);
		apis.put("/api/stats/upload", this::statsUpload);
		apis.put("/api/stats/download", this::statsDownload);
		apis.put("/api/plan/update", this::planUpdate);
		apis.put("/api/firmware/check", this::firmwareCheck);
		apis.put("/api/activity/list", this::activityList);
		apis.put("/api/activity/history_ids", this::historyIds);
		apis.put("/api/activity/info", this::activityInfo);
		apis.put("/api/activity/option", this::activityOption);
		apis.put("/api/activity/upload_grade", this::uploadGrade);
		apis.put("/api/activity/grades", this::grades);
		apis.put("/api/activity/members", this::activityMembers);
		apis.put("/api/time", (me, in, out) -> out.put("time", System.currentTimeMillis()));
		apis.put("/admin/activity", this::addActivity);
	}

	public StubServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code or e-mailed password sent to this phone number or e-mail address. */
	public synchronized String lastMessage(String to) {
		return outbox.get(to);
	}

	public synchronized List<String> crashes() {
		return new ArrayList<>(crashes);
	}

	/** Forgets every session, as a restarted server would. */
	public synchronized void dropSessions() {
		sessions.clear();
	}

	private synchronized void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] reply;
		int status = 200;
		if (path.startsWith("/files/")) {
			if (ex.getRequestMethod().equals("POST")) {
				files.put(path, body);
			}
			reply = files.getOrDefault(path, new byte[0]);
			status = files.containsKey(path) ? 200 : 404;
		} else if (path.equals("/cpi/crash")) {
			// the crash agent posts a JSON array of report bodies (its own errors as {"et":...}) and reads "en", 0 = kept
			String report = new String(body, StandardCharsets.UTF_8);
			crashes.add(report);
			System.out.println("[stand-in server] crash report (" + ex.getRequestHeaders().getFirst("X-Kind") + "): " + report);
			reply = "{\"en\":0}".getBytes(StandardCharsets.UTF_8);
		} else if (!apis.containsKey(path)) {
			reply = new byte[0];
			status = 404;
		} else {
			host = ex.getRequestHeaders().getFirst("Host");
			token = ex.getRequestHeaders().getFirst("X-Af-Session");
			JSONObject out = new JSONObject();
			try {
				JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
				out.put("code", 0);
				Account me = token == null ? null : sessions.get(token);
				if (me == null && !OPEN.contains(path)) {
					out.put("code", AfCore.SESSION_LOST);
				} else {
					apis.get(path).handle(me, in, out);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 400;
			}
			reply = out.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply);
		}
	}

	// ---- accounts ----

	private Account find(String field, String value) {
		for (Account a : accounts) {
			String v = field.equals("phone") ? a.phone : field.equals("email") ? a.email : a.profile.optString("afId");
			if (value.equals(v)) {
				return a;
			}
		}
		return null;
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static boolean isEmail(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	// a 6-digit code, at most one per 50 s and 3 a day per phone and purpose, valid 10 minutes
	private void sendSms(String purpose, String phone, JSONObject out) throws JSONException {
		Sms s = sms.get(purpose + phone);
		long now = System.currentTimeMillis();
		String day = LocalDate.now().toString();
		if (s != null && now - s.sent < 50_000) {
			out.put("code", -8);
			return;
		}
		int today = s != null && s.day.equals(day) ? s.today : 0;
		if (today >= 3) {
			out.put("code", -23);
			return;
		}
		s = new Sms();
		s.code = String.format("%06d", random.nextInt(1_000_000));
		s.sent = now;
		s.day = day;
		s.today = today + 1;
		sms.put(purpose + phone, s);
		send(phone, "SMS", s.code);
	}

	private boolean useSmsCode(String purpose, String phone, String code) {
		Sms s = sms.get(purpose + phone);
		if (s == null || s.code == null || !s.code.equals(code) || System.currentTimeMillis() - s.sent > 600_000) {
			return false;
		}
		s.code = null;
		return true;
	}

	private void send(String to, String kind, String text) {
		outbox.put(to, text);
		System.out.println("[stand-in server] " + kind + " to " + to + ": " + text);
	}

	private void smsRegisterCode(Account me, JSONObject in, JSONObject out) throws JSONException {
		String phone = in.optString("phone");
		if (!isPhone(phone)) {
			out.put("code", -3);
		} else if (find("phone", phone) != null) {
			out.put("code", -50);
		} else {
			sendSms("reg", phone, out);
		}
	}

	private void register(Account me, JSONObject in, JSONObject out) throws JSONException {
		boolean byPhone = in.optInt("type") == 6;
		String id = in.optString("phone_or_email");
		if (byPhone ? !isPhone(id) : !isEmail(id)) {
			out.put("code", -3);
		} else if (find(byPhone ? "phone" : "email", id) != null) {
			out.put("code", -50);
		} else if (byPhone && !useSmsCode("reg", id, in.optString("sms_code"))) {
			out.put("code", -9);
		} else {
			Account a = new Account();
			a.password = in.optString("password");
			a.phone = byPhone ? id : null;
			a.email = byPhone ? null : id;
			String afid = "a" + ++seq;
			a.profile.put("afId", afid).put("name", in.optString("name")).put("sex", in.optInt("sex"))
					.put("birth", in.optString("birth")).put("city", in.optString("city")).put("email", byPhone ? "" : id)
					.put("weight", 0).put("height", 0).put("avg_steps", 0).put("head", "").put("is_bind_email", !byPhone)
					.put("is_bind_wechat", false).put("is_bind_sina", false).put("is_bind_qq", false);
			for (int i = 1; i <= 7; i++) {
				a.devInfo.put("bt" + i, "").put("bt" + i + "sn", "");
			}
			a.devInfo.put("extbt", "").put("num", 0);
			accounts.add(a);
			out.put("afid", afid);
		}
	}

	private JSONObject profile(Account a) throws JSONException {
		return new JSONObject(a.profile.toString()).put("devInfo", a.devInfo).put("planList", new JSONArray(a.plans));
	}

	// type 1 phone, 2 afid, 4 e-mail
	private void login(Account me, JSONObject in, JSONObject out) throws JSONException {
		int type = in.optInt("type");
		String account = in.optString("account");
		Account a = type == 1 || type == 2 || type == 4 ? find(type == 1 ? "phone" : type == 2 ? "afid" : "email", account) : null;
		if (a == null || !a.password.equals(in.optString("password"))) {
			out.put("code", -4);
		} else {
			String s = UUID.randomUUID().toString();
			sessions.put(s, a);
			out.put("session", s).put("profile", profile(a));
		}
	}

	private void profileUpdate(Account me, JSONObject in, JSONObject out) throws JSONException {
		for (String k : new String[] { "name", "sex", "birth", "weight", "height", "city", "avg_steps" }) {
			if (in.has(k)) {
				me.profile.put(k, in.get(k));
			}
		}
		if (in.has("new_password")) {
			if (in.getString("new_password").isEmpty()) {
				out.put("code", -1);
				return;
			}
			me.password = in.getString("new_password");
		}
		out.put("profile", profile(me));
	}

	private void passwordChange(Account me, JSONObject in, JSONObject out) throws JSONException {
		if (!me.password.equals(in.optString("old_password"))) {
			out.put("code", -4);
		} else {
			me.password = in.optString("new_password");
		}
	}

	private void smsChangePswCode(Account me, JSONObject in, JSONObject out) throws JSONException {
		String phone = in.optString("phone");
		if (!isPhone(phone)) {
			out.put("code", -3);
		} else if (find("phone", phone) == null) {
			out.put("code", -4);
		} else {
			sendSms("psw", phone, out);
		}
	}

	private void resetBySms(Account me, JSONObject in, JSONObject out) throws JSONException {
		Account a = find("phone", in.optString("phone"));
		if (a == null) {
			out.put("code", -4);
		} else if (!useSmsCode("psw", a.phone, in.optString("sms_code"))) {
			out.put("code", -9);
		} else {
			a.password = in.optString("new_password");
		}
	}

	// mails a new random password to the account's e-mail
	private void resetByEmail(Account me, JSONObject in, JSONObject out) throws JSONException {
		Account a = find("email", in.optString("email"));
		if (a == null) {
			out.put("code", -4);
		} else {
			a.password = Integer.toString(100000 + random.nextInt(900000));
			send(a.email, "mail (new password)", a.password);
		}
	}

	// ---- avatars and other users ----

	private void avatarUpload(Account me, JSONObject in, JSONObject out) throws JSONException {
		me.avatar = Base64.getDecoder().decode(in.getString("data"));
		// the app takes a head of one character for no avatar: the serial is the afid and a count
		me.profile.put("head", me.profile.getString("afId") + "-" + ++me.serial);
		out.put("serial", me.profile.getString("head"));
	}

	private void avatarDownload(Account me, JSONObject in, JSONObject out) throws JSONException {
		Account a = find("afid", in.optString("afid"));
		if (a == null || a.avatar == null) {
			out.put("code", -7);
		} else {
			out.put("afid", in.optString("afid")).put("serial", a.profile.getString("head"))
					.put("data", Base64.getEncoder().encodeToString(a.avatar));
		}
	}

	private void usersBatch(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONArray ids = in.getJSONArray("ids"), users = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			Account a = find("afid", ids.getString(i));
			if (a != null) {
				JSONObject p = a.profile;
				users.put(new JSONObject().put("afId", p.get("afId")).put("name", p.get("name")).put("sex", p.get("sex"))
						.put("head", p.get("head")));
			}
		}
		out.put("users", users);
	}

	// ---- devices, statistics, plans, firmware ----

	// an empty btmac empties the slot
	private void deviceSlot(Account me, JSONObject in, JSONObject out) throws JSONException {
		String slot = in.optString("slot");
		if (!in.optString("action").equals("U") || !slot.matches("[1-7]")) {
			out.put("code", -1);
			return;
		}
		me.devInfo.put("bt" + slot, in.optString("btmac")).put("bt" + slot + "sn", in.optString("sn"));
		int num = 0;
		for (int i = 1; i <= 7; i++) {
			num += me.devInfo.getString("bt" + i).isEmpty() ? 0 : 1;
		}
		out.put("devInfo", me.devInfo.put("num", num));
	}

	// one record per account, device and day; a day sent again replaces the old one
	private void statsUpload(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONArray data = in.getJSONArray("data");
		String btmac = in.optString("btmac");
		for (int i = 0; i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			stats.put(me.profile.getString("afId") + "|" + btmac + "|" + d.getString("date"), d.put("btmac", btmac)
					.put("sn", in.optString("sn")).put("servertime", Long.toString(System.currentTimeMillis() / 1000)));
		}
		out.put("count", data.length());
	}

	private void statsDownload(Account me, JSONObject in, JSONObject out) throws JSONException {
		String prefix = me.profile.getString("afId") + "|" + in.optString("btmac") + "|";
		String sn = in.optString("sn"), from = in.optString("from"), to = in.optString("to");
		JSONArray records = new JSONArray();
		for (Map.Entry<String, JSONObject> e : stats.entrySet()) {
			String date = e.getValue().getString("date");
			if (e.getKey().startsWith(prefix) && (sn.isEmpty() || sn.equals(e.getValue().getString("sn")))
					&& (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
				records.put(e.getValue());
			}
		}
		out.put("records", records);
	}

	// "A" adds a plan (-19 if one has this time already), "U" changes one; the changed plan comes first
	private void planUpdate(Account me, JSONObject in, JSONObject out) throws JSONException {
		String time = in.optString("plan_time");
		JSONObject plan = null;
		for (JSONObject p : me.plans) {
			if (in.optString("action").equals("A") ? p.getString("plan_time").equals(time)
					: p.getString("plan_id").equals(in.optString("plan_id"))) {
				plan = p;
			}
		}
		if (in.optString("action").equals("A")) {
			if (plan != null) {
				out.put("code", -19);
				return;
			}
			plan = new JSONObject().put("plan_id", "p" + ++seq);
			me.plans.add(plan);
		} else if (plan == null) {
			out.put("code", -1);
			return;
		}
		plan.put("plan_time", time).put("plan_status", in.optString("plan_status"));
		JSONArray list = new JSONArray().put(plan);
		for (JSONObject p : me.plans) {
			if (p != plan) {
				list.put(p);
			}
		}
		out.put("planList", list);
	}

	// the newest release (both files posted) with a higher dotted version than the device's
	private void firmwareCheck(Account me, JSONObject in, JSONObject out) throws JSONException {
		String best = null;
		for (String f : files.keySet()) {
			String[] p = f.split("/"); // "", files, firmware, <version>, APPA.BIN
			if (p.length == 5 && p[2].equals("firmware") && p[4].equals("APPA.BIN")
					&& files.containsKey("/files/firmware/" + p[3] + "/APPB.BIN") && newer(p[3], in.optString("version"))
					&& (best == null || newer(p[3], best))) {
				best = p[3];
			}
		}
		if (best == null) {
			return;
		}
		JSONObject ver = new JSONObject();
		for (String ab : new String[] { "a", "b" }) {
			String path = "/files/firmware/" + best + "/APP" + ab.toUpperCase() + ".BIN";
			String[] v = AfCore.AfBtsn_Verify(files.get(path)).split(":");
			ver.put(ab + "_url", "http://" + host + path).put(ab + "_crc", Integer.toHexString(Integer.parseInt(v[0])))
					.put(ab + "_checksum", Integer.toHexString(Integer.parseInt(v[1])));
		}
		out.put("devVer", ver);
	}

	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int number(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i]);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- group activities ----

	// the 24 AfActivityData fields as sent; action_id, publish_time and action_img are filled if missing;
	// an action_id sent again changes that activity and keeps its members
	private void addActivity(Account me, JSONObject in, JSONObject out) throws JSONException {
		String id = in.optString("action_id", "act" + ++seq);
		in.put("action_id", id).put("publish_time", in.optString("publish_time", Long.toString(System.currentTimeMillis() / 1000)))
				.put("action_img", in.optString("action_img", "http://" + host + "/files/activity/" + id + ".jpg"));
		activities.put(id, in);
		members.putIfAbsent(id, new LinkedHashMap<>());
		out.put("action_id", id);
	}

	private JSONObject activity(Account me, String id) throws JSONException {
		JSONObject m = members.get(id).get(me.profile.getString("afId"));
		return new JSONObject(activities.get(id).toString()).put("join_total", Integer.toString(members.get(id).size()))
				.put("like_total", activities.get(id).optString("like_total", "0"))
				.put("my_status", m == null ? 0 : m.getBoolean("signed") ? 4 : 3);
	}

	private void activityList(Account me, JSONObject in, JSONObject out) throws JSONException {
		List<String> ids = new ArrayList<>(activities.keySet());
		JSONArray list = new JSONArray();
		for (int i = in.optInt("start"); i < ids.size() && i < in.optInt("start") + in.optInt("count", 20); i++) {
			list.put(activity(me, ids.get(i)));
		}
		out.put("activities", list);
	}

	private void historyIds(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONArray ids = new JSONArray();
		for (String id : activities.keySet()) {
			if (members.get(id).containsKey(me.profile.getString("afId"))) {
				ids.put(id);
			}
		}
		out.put("ids", ids);
	}

	private void activityInfo(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : in.optString("ids").split(",")) {
			if (activities.containsKey(id)) {
				list.put(activity(me, id));
			}
		}
		out.put("activities", list);
	}

	private static long seconds(JSONObject act, String key) {
		return Long.parseLong(act.optString(key, "0"));
	}

	// option 3 joins (before the start), 4 signs in (between start and end, once joined)
	private void activityOption(Account me, JSONObject in, JSONObject out) throws JSONException {
		String id = in.optString("action_id");
		JSONObject act = activities.get(id);
		if (act == null) {
			out.put("code", -25);
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		String afid = me.profile.getString("afId");
		JSONObject m = members.get(id).get(afid);
		int option = in.optInt("option");
		if (option == 3) {
			if (now >= seconds(act, "start_time")) {
				out.put("code", -26);
			} else if (m == null) {
				members.get(id).put(afid, new JSONObject().put("aaid", afid).put("signed", false));
			}
		} else if (option == 4) {
			out.put("code", m == null ? -28 : now < seconds(act, "start_time") ? -34 : now > seconds(act, "end_time") ? -27 : 0);
			if (m != null && out.getInt("code") == 0) {
				m.put("signed", true);
			}
		} else {
			out.put("code", -1);
		}
	}

	private void uploadGrade(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONObject act = activities.get(in.optString("action_id"));
		JSONObject m = act == null ? null : members.get(in.optString("action_id")).get(me.profile.getString("afId"));
		if (act == null) {
			out.put("code", -25);
		} else if (m == null) {
			out.put("code", -28);
		} else if (System.currentTimeMillis() / 1000 < seconds(act, "start_time")) {
			out.put("code", -29);
		} else {
			m.put("grade", in.optString("grade")).put("record", in);
		}
	}

	// once the activity has ended: members with a grade, by sex, highest grade first
	private void grades(Account me, JSONObject in, JSONObject out) throws JSONException {
		JSONObject act = activities.get(in.optString("action_id"));
		if (act == null) {
			out.put("code", -25);
			return;
		}
		if (System.currentTimeMillis() / 1000 < seconds(act, "end_time")) {
			out.put("code", -30);
			return;
		}
		List<JSONObject> graded = new ArrayList<>();
		for (JSONObject m : members.get(in.optString("action_id")).values()) {
			if (m.has("grade")) {
				graded.add(m);
			}
		}
		graded.sort((a, b) -> Long.compare(number(b), number(a)));
		JSONArray male = new JSONArray(), female = new JSONArray();
		for (JSONObject m : graded) {
			(find("afid", m.getString("aaid")).profile.optInt("sex") == 1 ? female : male)
					.put(new JSONObject().put("aaid", m.getString("aaid")).put("grade", m.getString("grade")));
		}
		out.put("male", male).put("female", female);
	}

	private static long number(JSONObject m) {
		try {
			return Long.parseLong(m.optString("grade"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void activityMembers(Account me, JSONObject in, JSONObject out) throws JSONException {
		Map<String, JSONObject> all = members.get(in.optString("action_id"));
		if (all == null) {
			out.put("code", -25);
			return;
		}
		List<JSONObject> list = new ArrayList<>(all.values());
		JSONArray page = new JSONArray();
		for (int i = in.optInt("start"); i < list.size() && i < in.optInt("start") + in.optInt("count", 20); i++) {
			page.put(new JSONObject().put("aaid", list.get(i).getString("aaid")).put("signed", list.get(i).getBoolean("signed")));
		}
		out.put("members", page);
	}
}
