/*
 * Every public AfHttp* method builds a Body lambda and an optional Reply lambda and passes them to
 * send. send assigns a handle, queues the work on the single pool thread and later posts the
 * outcome through mainHandler. Both lambdas run on the pool thread, so a reply parser that changes
 * session affects every request queued after it. Replies become result objects through fill,
 * friend and profile, which use reflection, or become AfData lists through values and activities.
 * A SESSION_LOST reply triggers renew, which logs in again with the account stored by
 * AfLoadAccount, and generation lets AfHttpRemoveAllListener drop the callbacks of requests
 * already sent.
 */
package com.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;

/**
 * 后端服务器的客户端。每个 AfHttp* 请求立即返回句柄，在后台线程上按发出的顺序逐个把 JSON POST 到服务器
 * （地址每次从 SharedPreferences "loginData_1" 的 "server" 读取），结果总是在主线程上、
 * 调用返回之后交给 AfHttpResultListener。连不上、非 200 或回复不是 JSON 时 code 为 4096。
 * 回复的 JSON 键与结果类的字段同名。
 */
public class AfCore {
	/** 服务器回复“会话失效”的代码：核心已用 AfLoadAccount 记下的账号重新登录，调用者可以再发一次 */
	public static final int SESSION_LOST = -6;
	/**
	 * Reported when the exchange fails: no connection, a non-200 status, a reply that isn't JSON,
	 * a missing "code" key, or an exception thrown by a Body, a Reply or renew.
	 */
	private static final int NET_ERROR = 4096;

	/**
	 * Static because request and AfTimeNtp use it without an instance. Each new AfCore replaces
	 * it, and request throws until one has been constructed.
	 */
	private static Context sContext;
	/**
	 * A slow request also holds back every request queued after it.
	 */
	private final ExecutorService pool = Executors.newSingleThreadExecutor(); // 先发的先到：下载今天的数据要在上传之前
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The first request gets handle 1, and each later call gets the next number.
	 */
	private final AtomicInteger handles = new AtomicInteger();
	/**
	 * Read on the main thread, when a posted result is about to be delivered.
	 */
	private volatile int generation; // AfHttpRemoveAllListener 之前发出的请求不再回调
	/**
	 * Sent as X-Af-Session. It is set by a successful login or renew reply and cleared by logout,
	 * renew and AfCoreSwitchAccount. It is written both on the pool thread and on callers'
	 * threads, hence volatile.
	 */
	private volatile String session;
	private volatile AfLoginInfo account;

	public AfCore(Context context) {
		sContext = context;
	}

	/**
	 * Runs on the pool thread, so captured objects are read when the request runs, not when the
	 * call is made. A throw sends nothing and reports 4096.
	 */
	interface Body {
		JSONObject make() throws Exception;
	}

	/**
	 * Runs on the pool thread, only for a reply whose code is 0, and finishes before the next
	 * queued request starts. A throw turns the code into 4096.
	 */
	interface Reply {
		Object parse(JSONObject r) throws Exception;
	}

	/**
	 * Overload for requests that have no progress listener.
	 */
	private int send(int flag, String path, Body body, Object user_data, AfHttpResultListener l, Reply reply) {
		return send(flag, path, body, user_data, l, reply, null);
	}

	private int send(final int flag, final String path, final Body body, final Object user_data, final AfHttpResultListener l,
			final Reply reply, final AfHttpProgressListener p) {
		// The handle and generation are taken on the caller's thread, so the returned handle
		// matches the callback and a later AfHttpRemoveAllListener can tell this request apart.
		final int handle = handles.incrementAndGet();
		final int gen = generation;
		pool.execute(() -> {
			int code = NET_ERROR, http = 0;
			Object result = null;
			try {
				// Keeps the exact session object that was sent, so renew can tell whether another
				// request has already replaced it.
				String used = session;
				JSONObject r = request(path, body.make(), used);
				// http stays 0 when request threw. Listeners can therefore tell a failed exchange
				// (0, 4096) from a 200 reply that couldn't be used (200, 4096).
				http = 200;
				code = r.getInt("code");
				// The -6 code and a null result go to the listener only after renew has tried to
				// log in again. If renew throws, the code becomes 4096 instead.
				if (code == SESSION_LOST) {
					renew(used);
				} else if (code == 0 && reply != null) {
					// Any other nonzero server code is passed through unchanged, with a null
					// result.
					result = reply.parse(r);
				}
			} catch (Exception e) {
				code = NET_ERROR;
			}
			final int c = code, h = http;
			final Object res = result;
			// The callback runs in a later main-loop message, so a caller on the main thread
			// always has the handle before its listener fires.
			mainHandler.post(() -> {
				// Requests sent before AfHttpRemoveAllListener still reached the server; only
				// their callbacks are dropped here.
				if (gen != generation) {
					return;
				}
				// Progress is not streamed. A listener gets a single 100 just before a successful
				// result and nothing on failure.
				if (p != null && c == 0) {
					p.AfOnProgress(handle, flag, 100, user_data);
				}
				if (l != null) {
					l.AfOnResult(handle, flag, c, h, res, user_data);
				}
			});
		});
		return handle;
	}

	// 会话失效：用记下的账号重新登录，新会话留给调用者重发的请求；其间已换了会话（别的登录）时不动它
	private synchronized void renew(String used) throws Exception {
		// This is an identity comparison with the session the failed request sent. Example: two
		// queued requests both get -6 with session S. The first renews to T; the second then sees
		// T differs from S and returns without logging in again.
		if (session != used) {
			return;
		}
		// Cleared before logging in, so later requests go out without the stale session when no
		// account is stored or the login fails.
		session = null;
		AfLoginInfo a = account;
		if (a != null) {
			// Same body as AfHttpLogin. It is called directly rather than queued because renew
			// already runs on the pool thread. Type 2 logs in by afid; every other type logs in by
			// third_account.
			JSONObject r = request("/api/login", json("type", a.type, "account", a.type == 2 ? a.afid : a.third_account,
					"password", a.password, "cc", a.cc), null);
			// A nonzero login code leaves session null without throwing. Exceptions propagate to
			// send.
			if (r.getInt("code") == 0) {
				session = r.getString("session");
			}
		}
	}

	// 一次 HTTP 交换：body 为 null 时 GET，否则 POST JSON；回复须为 200 和 JSON
	static JSONObject request(String path, JSONObject body, String session) throws IOException, JSONException {
		// The address is read on every call, so a changed preference takes effect with the next
		// request. The default is used when nothing is stored.
		String server = sContext.getSharedPreferences("loginData_1", 0).getString("server", "http://127.0.0.1:8088");
		HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
		// Connect and read each time out after 15 s, and every later queued request waits in the
		// meantime.
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (session != null) {
			c.setRequestProperty("X-Af-Session", session);
		}
		// A null body means GET, which AfTimeNtp uses. Every AfCore request has a body, even
		// logout's empty object.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Any status other than 200 becomes an IOException before the body is read.
		if (c.getResponseCode() != 200) {
			throw new IOException("HTTP " + c.getResponseCode());
		}
		// The whole reply is buffered and decoded as UTF-8. Text that is not a JSON object throws
		// JSONException.
		return new JSONObject(new String(readAll(c.getInputStream()), "UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until end of stream and then closes it. It serves both HTTP replies and avatar
		// files.
		for (int n; (n = in.read(buf)) != -1;) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	/**
	 * Takes alternating keys and values. For example, json("type", 2, "sn", "A1") gives
	 * {"type":2,"sn":"A1"}. Keys must be Strings, an odd count throws on the last key, and no
	 * arguments give an empty object, as logout sends.
	 */
	static JSONObject json(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	// 按字段名从 JSON 填入公共的 String/int/byte/boolean 字段，JSON 里没有的字段不动
	private static <T> T fill(T obj, JSONObject o) throws Exception {
		// getFields includes inherited public fields, so for AfProfileInfo it also visits devInfo,
		// devVer and planList. These match no branch here and are left to friend.
		for (Field f : obj.getClass().getFields()) {
			String k = f.getName();
			// A field whose key is absent keeps its current value.
			if (!o.has(k)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(obj, o.getString(k));
			} else if (t == int.class) {
				f.setInt(obj, o.getInt(k));
			} else if (t == byte.class) {
				// The value is read as an int and truncated, so 300 becomes 44.
				f.setByte(obj, (byte) o.getInt(k));
			} else if (t == boolean.class) {
				f.setBoolean(obj, o.getBoolean(k));
			}
		}
		return obj;
	}

	/**
	 * Handles the nested parts that fill skips. devInfo is filled into the existing object. devVer
	 * is replaced only when the reply has one, so a fresh object keeps null otherwise. Plans are
	 * appended to planList, after any earlier entries.
	 */
	private static <T extends AfFriendInfo> T friend(T f, JSONObject r) throws Exception {
		if (r.optJSONObject("devInfo") != null) {
			fill(f.devInfo, r.getJSONObject("devInfo"));
		}
		if (r.optJSONObject("devVer") != null) {
			f.devVer = fill(new AfFriendInfo.AfDeviceVer(), r.getJSONObject("devVer"));
		}
		JSONArray a = r.optJSONArray("planList");
		for (int i = 0; a != null && i < a.length(); i++) {
			f.planList.add(fill(new AfFriendInfo.AfPlanInfo(), a.getJSONObject(i)));
		}
		return f;
	}

	/**
	 * Flat fields first, then the nested parts from the same JSON object.
	 */
	private static AfProfileInfo profile(JSONObject j) throws Exception {
		return friend(fill(new AfProfileInfo(), j), j);
	}

	/**
	 * Order matters: key i is passed as argument i of AfData.add_ActivityData. Keys may only be
	 * added or moved in step with that method's 24 parameters.
	 */
	private static final String[] ACTIVITY = { "action_id", "sponsor_id", "sponser_type", "action_status", "action_type",
			"action_limit", "longitude", "latitude", "title", "publish_time", "start_time", "end_time", "country", "province",
			"city", "gather_site", "start_site", "end_site", "action_img", "action_rule", "action_credit", "action_coin",
			"join_total", "like_total" };

	/**
	 * Key i is passed as argument i of AfData.add_StatisticData, which takes 25 values in this
	 * order.
	 */
	private static final String[] STATISTIC = { "servertime", "date", "walk_fuel", "walk_cals", "walk_steps", "jogging_fuel",
			"jogging_cals", "jogging_steps", "run_fuel", "run_cals", "run_steps", "stair_fuel", "stair_cals", "stair_steps",
			"climb_fuel", "climb_cals", "climb_steps", "bike_fuel", "bike_cals", "bike_steps", "swim_fuel", "swim_cals",
			"swim_steps", "btmac", "sn" };

	/**
	 * Returns one string per key, in the same order. Absent keys give optString's default instead
	 * of throwing.
	 */
	private static String[] values(JSONObject o, String[] keys) {
		String[] v = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			v[i] = o.optString(keys[i]);
		}
		return v;
	}

	// 活动列表；my_status 为本账号在该活动的状态（3 已报名，4 已签到）
	private static AfData activities(JSONArray a) throws JSONException {
		AfData d = new AfData();
		// Cleared first, so entry i of activity_List is the one just added for array element i;
		// the status line below relies on that.
		d.clear_ActivityData();
		for (int i = 0; i < a.length(); i++) {
			String[] v = values(a.getJSONObject(i), ACTIVITY);
			d.add_ActivityData(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14],
					v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23]);
			// A missing my_status gives 0.
			d.activity_List.get(i).status = (byte) a.getJSONObject(i).optInt("my_status");
		}
		return d;
	}

	// ---- 账号与资料 ----

	public int AfHttpLogin(String account, String password, String cc, byte type, Object user_data, AfHttpResultListener l) {
		// type is widened to int so it goes out as a JSON number. The reply sets session on the
		// pool thread, so requests queued after the login already carry it.
		return send(153, "/api/login", () -> json("type", (int) type, "account", account, "password", password, "cc", cc),
				user_data, l, r -> {
					session = r.getString("session");
					return profile(r.getJSONObject("profile"));
				});
	}

	/** regType 6 手机注册，7 邮箱注册；结果为新账号的 afid */
	public int AfHttpRegister(AfRegInfoParam p, int regType, Object user_data, AfHttpResultListener l) {
		// The flag is regType itself, so the listener sees 6 or 7. p's fields are read when the
		// request runs, not at this call.
		return send(regType, "/api/register", () -> json("type", regType, "cc", p.cc, "phone_or_email", p.phone_or_email,
				"password", p.password, "sms_code", p.sms_code, "name", p.name, "sex", (int) p.sex, "birth", p.birth, "city",
				p.city), user_data, l, r -> r.getString("afid"));
	}

	public int AfHttpGetSmsCode_To_Register(String phone, String cc, AfHttpResultListener l) {
		// The result is always null; only the code tells the outcome.
		return send(18, "/api/sms/register_code", () -> json("cc", cc, "phone", phone), null, l, null);
	}

	public int AfHttpGetSmsCode_To_ChangePsw(String phone, String cc, AfHttpResultListener l) {
		return send(19, "/api/sms/change_psw_code", () -> json("cc", cc, "phone", phone), null, l, null);
	}

	public int AfHttpSmsCode_ChangePsw(String newPassword, String smsCode, String phone, String cc, Object user_data,
			AfHttpResultListener l) {
		return send(20, "/api/password/reset_by_sms", () -> json("cc", cc, "phone", phone, "sms_code", smsCode,
				"new_password", newPassword), user_data, l, null);
	}

	// 服务器给绑定的邮箱发新密码
	public int AfHttpCheckBindEmail(String email, String cc, AfHttpResultListener l) {
		return send(21, "/api/password/reset_by_email", () -> json("email", email, "cc", cc), null, l, null);
	}

	public int AfHttpChangPwd(String oldPassword, String newPassword, Object user_data, AfHttpResultListener l) {
		return send(24, "/api/password/change", () -> json("old_password", oldPassword, "new_password", newPassword),
				user_data, l, null);
	}

	public int AfHttpLogout(AfHttpResultListener l) {
		// The reply clears session only when the server answers 0. The assignment yields null,
		// which becomes the result.
		return send(23, "/api/logout", () -> json(), null, l, r -> session = null);
	}

	public int AfHttpUpdateInfo(AfProfileInfo p, Object user_data, AfHttpResultListener l) {
		return updateInfo(59, p, null, user_data, l);
	}

	// 第三方账号设密码：新密码在 attr2
	public int AfHttpUpdateInfo_psw(AfProfileInfo p, Object user_data, AfHttpResultListener l) {
		// Flag 60 sends attr2 as new_password, while flag 59 passes null there.
		return updateInfo(60, p, p.attr2, user_data, l);
	}

	private int updateInfo(int flag, AfProfileInfo p, String newPassword, Object user_data, AfHttpResultListener l) {
		// Unlike the other requests, p's fields are copied at call time, so later changes to p
		// don't alter what is sent.
		final Object[] kv = { "name", p.name, "sex", (int) p.sex, "birth", p.birth, "weight", p.weight, "height", p.height,
				"city", p.city, "avg_steps", p.avg_steps, "new_password", newPassword };
		// p itself is left unchanged; the result is a new AfProfileInfo built from the reply.
		return send(flag, "/api/profile/update", () -> json(kv), user_data, l, r -> profile(r.getJSONObject("profile")));
	}

	public int AfHttpHeadUpload(String localFile, String fileName, String fileType, Object user_data, AfHttpResultListener l,
			AfHttpProgressListener p) {
		// The file is read whole and Base64-encoded on the pool thread. A missing or unreadable
		// file reports 4096 without contacting the server.
		return send(124, "/api/avatar/upload", () -> json("type", fileType, "data",
				Base64.encodeToString(readAll(new FileInputStream(localFile)), Base64.NO_WRAP)), user_data, l, r -> {
					AfRespAvatarInfo a = new AfRespAvatarInfo();
					a.serial = r.getString("serial");
					return a;
				}, p);
	}

	/** 下载头像写到 savePath 后才回调；serial 为 null 时取当前头像 */
	public int AfHttpAvatarDownload(String afid, String savePath, String serial, String size, int i0, boolean b,
			Object user_data, AfHttpResultListener l, AfHttpProgressListener p) {
		// Runs on the pool thread and writes the file before the listener is called, so the
		// listener can open savePath at once.
		return send(125, "/api/avatar/download", () -> json("afid", afid, "serial", serial, "size", size), user_data, l, r -> {
			File f = new File(savePath);
			// savePath needs a parent directory part; any missing directories are created.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(Base64.decode(r.getString("data"), Base64.DEFAULT));
			out.close();
			AfRespAvatarInfo a = new AfRespAvatarInfo();
			a.serial = r.getString("serial");
			return a;
		});
	}

	public int AfHttpGetBatchUserInfo(String[] ids, Object user_data, AfHttpResultListener l) {
		// The result array keeps the reply's order, with one AfProfileInfo per entry.
		return send(56, "/api/users/batch", () -> json("ids", new JSONArray(Arrays.asList(ids))), user_data, l, r -> {
			JSONArray a = r.getJSONArray("users");
			AfProfileInfo[] users = new AfProfileInfo[a.length()];
			for (int i = 0; i < users.length; i++) {
				users[i] = profile(a.getJSONObject(i));
			}
			return users;
		});
	}

	// ---- 设备、统计、计划、固件 ----

	/** 设置设备槽 slot（"1".."7"）；btmac 为空时清空该槽。结果的 devInfo 是全部槽 */
	public int AfHttpBtlistInfo(String action, String slot, String btmac, String sn, AfHttpResultListener l) {
		// The result is a new AfFriendInfo holding whatever devInfo, devVer and planList the reply
		// carries.
		return send(93, "/api/devices/slot", () -> json("action", action, "slot", slot, "btmac", btmac, "sn", sn), null, l,
				r -> friend(new AfFriendInfo(), r));
	}

	/** jsonArray 为每天一条的统计 */
	public int AfHttpUploadStatistic(String jsonArray, String from, String to, String btmac, String sn, AfHttpResultListener l) {
		// jsonArray is parsed on the pool thread. Text that is not a JSON array reports 4096
		// without sending.
		return send(89, "/api/stats/upload", () -> json("data", new JSONArray(jsonArray), "from", from, "to", to, "btmac",
				btmac, "sn", sn), null, l, null);
	}

	public int AfHttpDownloadStatistic(String from, String to, String btmac, String bindName, String sn, AfHttpResultListener l) {
		return send(90, "/api/stats/download", () -> json("from", from, "to", to, "btmac", btmac, "bind_name", bindName, "sn",
				sn), null, l, r -> {
					// Each record becomes one statistic row, built through STATISTIC's key order.
					JSONArray a = r.getJSONArray("records");
					AfData d = new AfData();
					d.clear_StatisticData();
					for (int i = 0; i < a.length(); i++) {
						String[] v = values(a.getJSONObject(i), STATISTIC);
						d.add_StatisticData(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
								v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24]);
					}
					return d;
				});
	}

	/** action "A" 新增、"U" 修改；结果的 planList 第一项是改动的计划 */
	public int AfHttpUpdatePlan(String action, String planId, String planTime, String planStatus, AfHttpResultListener l) {
		// The result is built as in AfHttpBtlistInfo, from the reply's devInfo, devVer and
		// planList.
		return send(91, "/api/plan/update", () -> json("action", action, "plan_id", planId, "plan_time", planTime,
				"plan_status", planStatus), null, l, r -> friend(new AfFriendInfo(), r));
	}

	/** 结果的 devVer 为 null 表示已是最新固件 */
	public int AfHttpCheckBtsnVersion(String sn, String fwVersion, AfHttpResultListener l) {
		return send(92, "/api/firmware/check", () -> json("sn", sn, "version", fwVersion), null, l,
				r -> friend(new AfFriendInfo(), r));
	}

	/** 固件校验，返回十进制的 "crc:checksum"：CRC-16/CCITT-FALSE 和无符号字节和的低 16 位（须与鞋的固件一致） */
	public static String AfBtsn_Verify(byte[] data) {
		// Starts at 0xFFFF and processes bits most significant first with polynomial 0x1021. Empty
		// data gives "65535:0".
		int crc = 0xFFFF, sum = 0;
		for (byte b : data) {
			// Masking with 0xFF counts bytes as unsigned, so 0xFF adds 255, not -1.
			sum += b & 0xFF;
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				// Bits pushed above bit 15 by the shifts never affect bit 15 or anything below it,
				// so masking once per byte is enough.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		// Only the low 16 bits of the sum are kept; a sum of 70000 gives 4464.
		return crc + ":" + (sum & 0xFFFF);
	}

	// ---- 活动 ----

	public int AfHttpGetActivityList(String longitude, String latitude, boolean refresh, int start, int count,
			AfHttpResultListener l) {
		// The result is an AfData whose activity_List is filled and whose entries have their
		// status set from my_status.
		return send(94, "/api/activity/list", () -> json("longitude", longitude, "latitude", latitude, "refresh", refresh,
				"start", start, "count", count), null, l, r -> activities(r.getJSONArray("activities")));
	}

	/** 本账号参加过的活动 id */
	public int AfHttpGetActivityHistorylist(String type, AfHttpResultListener l) {
		// The result is an ArrayList of the ids, in reply order.
		return send(102, "/api/activity/history_ids", () -> json("type", type), null, l, r -> {
			JSONArray a = r.getJSONArray("ids");
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < a.length(); i++) {
				ids.add(a.getString(i));
			}
			return ids;
		});
	}

	/** ids 以逗号分隔 */
	public int AfHttpActivityGetinfo(String ids, AfHttpResultListener l) {
		return send(101, "/api/activity/info", () -> json("ids", ids), null, l, r -> activities(r.getJSONArray("activities")));
	}

	/** option 3 报名（flag 97），4 签到（flag 98） */
	public int AfHttpActivityOptions(int option, String actionId, AfHttpResultListener l) {
		// Since the flag is 94 + option, listeners tell registration (97) from check-in (98) only
		// by the flag.
		return send(94 + option, "/api/activity/option", () -> json("option", option, "action_id", actionId), null, l, null);
	}

	public int AfHttpActivityUploadgrade(String actionId, AfData.AfStatisticData g, AfHttpResultListener l) {
		// g's fields are read when the request runs on the pool thread.
		return send(100, "/api/activity/upload_grade", () -> json("action_id", actionId, "grade", g.grade, "walk_fuel",
				g.walk_fuel, "walk_cals", g.walk_cals, "walk_steps", g.walk_steps, "jogging_cals", g.jogging_cals,
				"jogging_steps", g.jogging_steps, "run_cals", g.run_cals, "run_steps", g.run_steps), null, l, null);
	}

	public int AfHttpGetActivityGradelist(String actionId, AfHttpResultListener l) {
		return send(103, "/api/activity/grades", () -> json("action_id", actionId), null, l, r -> {
			AfData d = new AfData();
			// sex 0 takes the male array and 1 the female one, matching AfProfileInfo.sex. A
			// missing array makes the whole reply report 4096.
			for (int sex = 0; sex < 2; sex++) {
				JSONArray a = r.getJSONArray(sex == 0 ? "male" : "female");
				d.clear_ActivityGrade(sex);
				for (int i = 0; i < a.length(); i++) {
					d.add_ActivityGrade(a.getJSONObject(i).getString("aaid"), a.getJSONObject(i).getString("grade"), sex);
				}
			}
			return d;
		});
	}

	public int AfHttpGetActivityMembers(String actionId, boolean refresh, int start, int count, AfHttpResultListener l) {
		return send(104, "/api/activity/members", () -> json("action_id", actionId, "refresh", refresh, "start", start,
				"count", count), null, l, r -> {
					JSONArray a = r.getJSONArray("members");
					AfData d = new AfData();
					d.clear_ActivityMembers();
					for (int i = 0; i < a.length(); i++) {
						// A member without a signed key throws, and the reply reports 4096.
						d.add_ActivityMembers(a.getJSONObject(i).getString("aaid"), a.getJSONObject(i).getBoolean("signed"));
					}
					return d;
				});
	}

	// ---- 只在手机上 ----

	public boolean haveSession() {
		// True after a successful login or renew, until logout, a failed renew or
		// AfCoreSwitchAccount.
		return session != null;
	}

	/** 记下账号，会话失效时用它重新登录 */
	public void AfLoadAccount(AfLoginInfo info) {
		// Only renew reads it; storing null turns automatic re-login off.
		account = info;
	}

	/** 之前发出的请求的结果不再回调；之后发出的照常 */
	public void AfHttpRemoveAllListener() {
		// Queued requests still run. Their callbacks compare the generation they captured with
		// this new value on the main thread and are dropped.
		generation++;
	}

	public void AfCoreSwitchAccount() {
		// Clearing account as well stops renew from logging the old account back in. Requests
		// already queued still run and report, and a queued login reply would set a new session.
		session = null;
		account = null;
		CacheManager.getInstance().setMyProfile(null);
	}
}
