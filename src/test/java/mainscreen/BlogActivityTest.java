/*
 * Tests the group-activity screens against activities created directly on StubServer. activity()
 * posts a JSON record to /admin/activity, and a record that already carries its action_id changes
 * that activity, which is how tests move one activity before or after its start and end. Before
 * each test, the static lists, the saved position and the picture folder are cleared, and home is
 * built to log in from the stored account. Core requests the test makes itself go through call(),
 * which waits and demands code 0. openBlog sends a GPS fix, and detail() taps a row's picture.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.core.AfCore;
import com.core.AfData;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.blog.BlogDetialActivity;
import com.renmero.blog.BlogDetialMemberActivity;

import stubserver.StubServer;
import testutil.Backend;
import util.FileUtils;

/** Group activities, each job from BlogActivity started by intent, against activities put into the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BlogActivityTest {
	/**
	 * The fix sent to BlogActivity; on-site activities are placed 0.01 degree of latitude north of
	 * it.
	 */
	private static final double LAT = 22.5, LON = 113.9;
	private static final String ME = "me@example.com", BOB = "bob@example.com", PW = "secret1";
	/**
	 * A PNG from the app's resources, uploaded both as an activity picture and as an avatar.
	 */
	private static final String PICTURE = "src/main/res/drawable/ani_calorie.png";
	/**
	 * In seconds, the unit the records' start_time and end_time use.
	 */
	private final long now = System.currentTimeMillis() / 1000;
	private StubServer server;
	private AfCore core;
	private String me;

	@Before
	public void logIn() throws Exception {
		server = Backend.start();
		core = IdeaWakerApplication.mAfCore;
		me = Backend.storedAccount(ME, PW);
		BlogActivity.vecBlog.clear();
		BlogActivity.vecBlog_his.clear();
		// Once zeroed, BlogActivity has to wait for the fix openBlog sends before listing nearby
		// activities.
		for (String f : new String[] { "myLnt", "myLongit" }) { // forget the last position, so that each test locates
			Field x = BlogActivity.class.getDeclaredField(f);
			x.setAccessible(true);
			x.setDouble(null, 0);
		}
		// Otherwise a file from an earlier test would look as if it were already downloaded.
		File[] old = new File(FileUtils.IMAGE_PATH).listFiles(); // pictures and avatars are kept by id, and ids repeat in each test
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// Built only for its start-up login from the stored account.
		Robolectric.buildActivity(MainTodayActivity.class).setup();
		// Waits for both session and profile, since later requests and screen checks compare
		// against my afId.
		Backend.waitFor(() -> core.haveSession() && me.equals(BaseActivity.myUserInfo.afId));
	}

	@After
	public void stop() {
		server.stop();
	}

	private String post(String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		// setDoOutput makes HttpURLConnection send a POST, and reading the input stream throws an
		// IOException on an error status.
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Puts the activity in (again, when it has an action_id) and returns its id. */
	private String activity(JSONObject a) throws Exception {
		String id = new JSONObject(post("/admin/activity", a.toString().getBytes("UTF-8"))).getString("action_id");
		// Kept in the record, so the next call with this object changes the same activity instead
		// of adding one.
		a.put("action_id", id);
		return id;
	}

	private JSONObject onSite(long start) throws Exception {
		// A two-hour on-site activity with gathering, start and end sites and rewards, placed
		// north of the fix.
		return new JSONObject().put("title", "夜跑").put("sponsor_id", "跑团").put("sponser_type", "3").put("action_status", "2")
				.put("action_type", "1").put("latitude", String.valueOf(LAT + 0.01)).put("longitude", String.valueOf(LON))
				.put("start_time", String.valueOf(start)).put("end_time", String.valueOf(start + 7200)).put("gather_site", "北门")
				.put("start_site", "公园").put("end_site", "海边").put("action_credit", "10").put("action_coin", "5");
	}

	private JSONObject online(long start, long end) throws Exception {
		return new JSONObject().put("title", "万步").put("sponser_type", "1").put("action_status", "1").put("action_type", "2")
				.put("start_time", String.valueOf(start)).put("end_time", String.valueOf(end)).put("action_rule", "每天一万步");
	}

	/** One request of the app's core, answered without error; returns its result. */
	private Object call(Consumer<AfHttpResultListener> request) {
		// answer[0] stays null until the callback sets the code, and that is what waitFor checks.
		Object[] answer = new Object[2];
		request.accept((handle, flag, code, http_code, result, user_data) -> {
			answer[0] = code;
			answer[1] = result;
		});
		Backend.waitFor(() -> answer[0] != null);
		assertEquals(0, answer[0]);
		return answer[1];
	}

	/** Bob (male, with an avatar) joins the activity from his account; the core is then back on mine. */
	private String bobJoins(String id) {
		AfRegInfoParam p = new AfRegInfoParam();
		p.phone_or_email = BOB;
		p.password = PW;
		p.name = "Bob";
		p.sex = 0;
		// The order matters: the avatar upload and the join act as the BOB account, and the last
		// login puts the core back on mine.
		String bob = (String) call(l -> core.AfHttpRegister(p, 7, 0, l));
		call(l -> core.AfHttpLogin(BOB, PW, "86", (byte) 4, 0, l));
		call(l -> core.AfHttpHeadUpload(new File(PICTURE).getAbsolutePath(), "head.jpg", "jpg", 0, l, null));
		call(l -> core.AfHttpActivityOptions(3, id, l));
		call(l -> core.AfHttpLogin(ME, PW, "86", (byte) 4, 0, l));
		return bob;
	}

	private ArrayList<AfData.AfActivityMembers> members(String id) {
		// The first 20 members, more than any test activity gets.
		return ((AfData) call(l -> core.AfHttpGetActivityMembers(id, true, 0, 20, l))).activity_Members;
	}

	/** BlogActivity started by intent, located by the location stand-in, with its list of nearby activities. */
	private BlogActivity openBlog(int rows) {
		BlogActivity blog = Robolectric.buildActivity(BlogActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BlogActivity.class)).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		// Sent after setup, so the location listener is already registered when the fix arrives.
		shadowOf(blog.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Rows appear only once the activities near the fix have been downloaded.
		Backend.waitFor(() -> list(blog, R.id.blog_listView).getChildCount() == rows);
		assertEquals(rows, list(blog, R.id.blog_listView).getChildCount());
		return blog;
	}

	/** Taps the picture of a row of the nearby list. */
	private BlogDetialActivity detail(BlogActivity blog, int row) {
		return details(blog, row).get();
	}

	private ActivityController<BlogDetialActivity> details(BlogActivity blog, int row) {
		// Robolectric only records the started intent, so the details screen is built from it
		// here.
		list(blog, R.id.blog_listView).getChildAt(row).findViewById(R.id.listitem_blog_pic).performClick();
		Intent next = shadowOf(blog).getNextStartedActivity();
		assertEquals(BlogDetialActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BlogDetialActivity.class, next).setup();
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static Bitmap bitmap(View v, int id) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
	}

	private static Bitmap drawable(Activity a, int id) {
		return ((BitmapDrawable) a.getResources().getDrawable(id)).getBitmap();
	}

	@Test
	public void nearbyActivitiesShowTypeStatusMembersDateDistanceAndPicture() throws Exception {
		// The on-site activity gets sponser_type 2 and the online one keeps 1, so the two rows
		// show different sponsor labels.
		String site = activity(onSite(now + 86400).put("sponser_type", "2"));
		activity(online(now + 86400, now + 90000));
		post("/files/activity/" + site + ".jpg", Files.readAllBytes(new File(PICTURE).toPath()));

		ListView list = list(openBlog(2), R.id.blog_listView);
		View online = list.getChildAt(0), onSite = list.getChildAt(1);
		assertEquals("官方", text(online, R.id.listitem_blog_textView_sponser_type));
		assertEquals("待审核 ", text(online, R.id.listitem_blog_button));
		assertEquals("线上活动", text(online, R.id.listitem_blog_textView_distance));
		assertEquals("商家", text(onSite, R.id.listitem_blog_textView_sponser_type));
		assertEquals("进行中", text(onSite, R.id.listitem_blog_button));
		// Nobody has joined yet.
		assertEquals("0", text(onSite, R.id.listitem_blog_textView_joins));
		assertEquals("1.1公里", text(onSite, R.id.listitem_blog_textView_distance)); // 0.01 度纬度约 1113 米
		// Shows the start date, in the local time zone, without leading zeros.
		assertEquals(new SimpleDateFormat("yyyy-M-d").format((now + 86400) * 1000), text(onSite, R.id.listitem_blog_textView_time));
		// the picture is downloaded and the list refreshed to show it
		Backend.waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.listitem_blog_pic)).getDrawable() != null);
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.listitem_blog_pic)).getDrawable());
		// The downloaded picture is saved under blog_ plus the activity id.
		assertTrue(new File(FileUtils.IMAGE_PATH + "blog_" + site + ".JPEG").exists());
	}

	@Test
	public void myHistoryShowsTheActivitiesJoinedAndKeepsThemInTheFile() throws Exception {
		String joined = activity(onSite(now + 86400));
		activity(online(now + 86400, now + 90000));
		// Joined through the core before the screen opens, so the history must come from the
		// server, not from a join on this screen.
		call(l -> core.AfHttpActivityOptions(3, joined, l)); // joined earlier, say on another phone

		BlogActivity blog = openBlog(2);
		ListView his = list(blog, R.id.blog_listView_his);
		Backend.waitFor(() -> his.getChildCount() == 1);
		assertEquals(1, his.getChildCount());
		assertEquals("1", text(his.getChildAt(0), R.id.listitem_blog_textView_joins));
		assertEquals(View.GONE, blog.findViewById(R.id.blog_two_textView_norecord).getVisibility());
		BlogActivity.vecBlog_his.clear();
		// Reloads from the file the screen saved, after the list in memory was cleared.
		FileUtils.loadBlogHis(me);
		assertEquals(1, BlogActivity.vecBlog_his.size());
		assertEquals(joined, BlogActivity.vecBlog_his.get(0).action_id);
		// Status 3 is the same number passed to AfHttpActivityOptions to join.
		assertEquals(3, BlogActivity.vecBlog_his.get(0).status);
		// a file cut short in its last record (say the phone died while saving) loads without that record
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), me + "_bloghis.dat");
		byte[] kept = Files.readAllBytes(f.toPath());
		Files.write(f.toPath(), java.util.Arrays.copyOf(kept, kept.length - 2));
		FileUtils.loadBlogHis(me);
		// With only one record, dropping the damaged last one leaves none.
		assertEquals(0, BlogActivity.vecBlog_his.size());
	}

	@Test
	public void myHistoryKeptFromBeforeShowsItsPictureOnceDownloaded() throws Exception {
		String id = activity(onSite(now + 86400));
		post("/files/activity/" + id + ".jpg", Files.readAllBytes(new File(PICTURE).toPath()));
		// Puts the activity into my saved history without joining it on the server.
		FileUtils.addBlogHis(((AfData) call(l -> core.AfHttpActivityGetinfo(id, l))).activity_List.get(0));

		// not located yet, so only my history is listed: its picture is downloaded and the row refreshed to show it
		ListView his = list(Robolectric.buildActivity(BlogActivity.class).setup().get(), R.id.blog_listView_his);
		Backend.waitFor(() -> his.getChildCount() == 1 && ((ImageView) his.getChildAt(0).findViewById(R.id.listitem_blog_pic)).getDrawable() != null);
		assertNotNull(((ImageView) his.getChildAt(0).findViewById(R.id.listitem_blog_pic)).getDrawable());
	}

	@Test
	public void detailsShowOrganiserTimeRewardAndRouteThenJoinAndCheckIn() throws Exception {
		// Tomorrow at 14:30:00, so the shown times are fixed, and the end, two hours later, is
		// 16:30.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 14);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		JSONObject a = onSite(c.getTimeInMillis() / 1000);
		String id = activity(a);

		BlogDetialActivity d = detail(openBlog(1), 0);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		assertEquals("夜跑", text(d, R.id.blog_detial_titlebar_textview_title));
		assertEquals("跑团", text(d, R.id.blog_detial_textView_organizer));
		assertEquals(day + " 14:30 ~ " + day + " 16:30", text(d, R.id.blog_detial_textView_startTime));
		assertEquals("10积分,\n5金币", text(d, R.id.blog_detial_textView_award));
		// Built from gather_site, start_site and end_site.
		assertEquals("本次活动在北门集合,从公园出发，到海边结束", text(d, R.id.blog_detial_textView_path));
		assertEquals(View.VISIBLE, d.findViewById(R.id.blog_detial_mapView).getVisibility());

		TextView join = (TextView) d.findViewById(R.id.blog_detial_button_join);
		assertEquals("报名", join.getText().toString());
		join.performClick();
		// The button becomes check-in once the join answer arrives.
		Backend.waitFor(() -> join.getText().toString().equals("签到"));
		assertTrue(ShadowToast.showedToast("报名成功"));
		assertEquals(me, members(id).get(0).aaid);
		// Joining also writes the activity into my saved history with status 3.
		assertEquals(3, FileUtils.getBlogHis(id).status);

		// The same record now starts a minute ago, so pressing the button again checks in.
		activity(a.put("start_time", String.valueOf(now - 60))); // the activity has begun: check in on site
		join.performClick();
		Backend.waitFor(() -> join.getText().toString().equals("已签到"));
		assertTrue(ShadowToast.showedToast("签到成功"));
		// The server records the check-in on my membership.
		assertTrue(members(id).get(0).signed);
	}

	@Test
	public void leavingTheDetailsBeforeTheJoinIsAnsweredStillJoins() throws Exception {
		String id = activity(onSite(now + 86400));
		BlogActivity blog = openBlog(1);
		// The join press and the screen's destruction both happen while the lock is held, so the
		// answer can only arrive after the activity is gone.
		synchronized (server) { // the stand-in server answers only after the details are closed
			ActivityController<BlogDetialActivity> d = details(blog, 0);
			d.get().findViewById(R.id.blog_detial_button_join).performClick();
			d.pause().stop().destroy();
		}
		// members() is answered after the held join, which still counts, and my history is updated
		// without the screen.
		assertEquals(me, members(id).get(0).aaid);
		assertEquals(3, FileUtils.getBlogHis(id).status);
	}

	@Test
	public void joiningAfterTheStartIsRefused() throws Exception {
		// Started an hour ago and ends in an hour.
		String id = activity(online(now - 3600, now + 3600));

		BlogDetialActivity d = detail(openBlog(1), 0);
		assertEquals("活动规则", text(d, R.id.blog_detial_textView_path_title));
		assertEquals("每天一万步", text(d, R.id.blog_detial_textView_path));
		// An online activity shows its rule instead of a route and hides the map.
		assertEquals(View.GONE, d.findViewById(R.id.blog_detial_mapView).getVisibility());
		d.findViewById(R.id.blog_detial_button_join).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("活动已开始，不能报名"));
		assertTrue(ShadowToast.showedToast("活动已开始，不能报名"));
		// The refusal leaves the button unchanged and adds no member.
		assertEquals("报名", text(d, R.id.blog_detial_button_join));
		assertEquals(0, members(id).size());
	}

	@Test
	public void myResultUploadedDuringTheActivityIsRankedWithBobsAfterTheEnd() throws Exception {
		// Starts in one hour and ends in two, so joining is still open.
		JSONObject a = online(now + 3600, now + 7200);
		String id = activity(a);
		String bob = bobJoins(id);
		call(l -> core.AfHttpActivityOptions(3, id, l));
		// Moved so the activity is running, as the grade upload needs.
		activity(a.put("start_time", String.valueOf(now - 3600)).put("end_time", String.valueOf(now + 3600)));
		call(l -> core.AfHttpLogin(BOB, PW, "86", (byte) 4, 0, l));
		AfData.AfStatisticData g = new AfData().new AfStatisticData();
		g.grade = "5000";
		call(l -> core.AfHttpActivityUploadgrade(id, g, l));
		call(l -> core.AfHttpLogin(ME, PW, "86", (byte) 4, 0, l));

		BlogActivity blog = openBlog(1);
		BlogDetialActivity d = detail(blog, 0);
		View strip = d.findViewById(R.id.pagerindicator); // tap the middle title: 排行榜
		// A single ACTION_UP at the middle of the strip selects its middle title.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() / 2f, 1, 0));
		assertEquals(1, ((ViewPager) d.findViewById(R.id.pager)).getCurrentItem());
		Backend.waitFor(() -> ShadowToast.showedToast("活动未结束")); // no ranking before the end
		assertTrue(ShadowToast.showedToast("活动未结束"));
		// The step counts for today that the upload button sends.
		IdeaWakerApplication.myTodayData.setTodaySteps(0, 8000, 0, 0, 0, 8000); // today's steps so far
		d.findViewById(R.id.blog_detial_f_two_button_upload).performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("上传成功"));
		assertTrue(ShadowToast.showedToast("上传成功"));

		// Ended a minute ago, so a ranking exists; the details are opened again to load it.
		activity(a.put("start_time", String.valueOf(now - 7200)).put("end_time", String.valueOf(now - 60)));
		d = detail(blog, 0);
		ListView male = list(d, R.id.blog_detial_f_two_listView_male), female = list(d, R.id.blog_detial_f_two_listView_female);
		Bitmap placeholder = drawable(d, R.drawable.bg_headphoto_01);
		// Rankings are split by sex: the BOB account, registered with sex 0, is in the male list,
		// and mine is in the female one. The wait ends once its avatar has replaced the
		// placeholder and my row is filled.
		Backend.waitFor(() -> male.getChildCount() == 1 && female.getChildCount() == 1
				&& !bitmap(male.getChildAt(0), R.id.listitem_blog_gradelist_imageView_head).sameAs(placeholder)
				&& text(female.getChildAt(0), R.id.listitem_blog_gradelist_textView_name).equals("James"));
		assertEquals(1, male.getChildCount());
		assertEquals("Bob", text(male.getChildAt(0), R.id.listitem_blog_gradelist_textView_name));
		assertEquals("5000", text(male.getChildAt(0), R.id.listitem_blog_gradelist_textView_grade));
		assertEquals("1", text(female.getChildAt(0), R.id.listitem_blog_gradelist_textView_top));
		assertEquals("8000", text(female.getChildAt(0), R.id.listitem_blog_gradelist_textView_grade));
		assertFalse(placeholder.sameAs(bitmap(male.getChildAt(0), R.id.listitem_blog_gradelist_imageView_head)));
		assertTrue(placeholder.sameAs(bitmap(female.getChildAt(0), R.id.listitem_blog_gradelist_imageView_head))); // I have no avatar
		// Avatars are cached under the member's afId.
		assertTrue(new File(FileUtils.IMAGE_PATH + bob + ".JPEG").exists());
	}

	@Test
	public void membersShowNameSexAndAvatarAndIJoinFromThere() throws Exception {
		String id = activity(onSite(now + 86400));
		bobJoins(id);

		BlogDetialActivity d = detail(openBlog(1), 0);
		// The title bar's member button starts the member list, built here from its intent.
		d.findViewById(R.id.blog_titlebar_imagebutton_member).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(BlogDetialMemberActivity.class.getName(), next.getComponent().getClassName());
		BlogDetialMemberActivity m = Robolectric.buildActivity(BlogDetialMemberActivity.class, next).setup().get();
		ListView rows = list(m, R.id.blog_detial_member_listView);
		Bitmap placeholder = drawable(m, R.drawable.bg_headphoto_01);
		Backend.waitFor(() -> rows.getChildCount() == 1
				&& !bitmap(rows.getChildAt(0), R.id.listitem_blog_gradelist_imageView_head).sameAs(placeholder));
		assertEquals(1, rows.getChildCount());
		// Only the BOB account has joined so far.
		assertEquals("1人", text(m, R.id.blog_detial_member_textView_count));
		assertEquals("Bob", text(rows.getChildAt(0), R.id.listitem_blog_gradelist_textView_name));
		assertTrue(drawable(m, R.drawable.icon_activity_male).sameAs(bitmap(rows.getChildAt(0), R.id.listitem_blog_member_imageView_sex)));
		assertFalse(placeholder.sameAs(bitmap(rows.getChildAt(0), R.id.listitem_blog_gradelist_imageView_head)));

		View join = m.findViewById(R.id.blog_detial_member_button_join);
		join.performClick();
		// The join button hides once my join is answered, and the server then counts two members.
		Backend.waitFor(() -> join.getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast("报名成功"));
		assertEquals(2, members(id).size());
	}
}
