/*
 * Drives the account flows end to end under Robolectric. Each test launches MainTodayActivity with
 * the launcher intent, follows the screens the app starts through next(), types and clicks by view
 * id, and checks the session in mAfCore, BaseActivity.myUserInfo and the loginData_1 preferences.
 * setUp resets the static user info and activity stack and starts a StubServer through Backend,
 * which also points the app at it; tearDown stops it. Server answers arrive on the main looper, so
 * every wait goes through Backend.waitFor. Accounts a test needs beforehand are registered
 * directly through mAfCore, without the screens.
 */
package signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.core.AfProfileInfo;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

import mainscreen.ChangePasswordActivity;
import mainscreen.MainTodayActivity;
import mainscreen.MyProfileActivity;
import mainscreen.PlanActivity;
import mainscreen.SettingsActivity;
import stubserver.StubServer;
import testutil.Backend;
import testutil.ManagedDialogs;

/** The account jobs, each from the launcher through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * A fresh server for each test; its lastMessage gives what it last sent to a number or
	 * address, which the tests use as the SMS code or the mailed password.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// myUserInfo and the activity stack are static, so without this reset one test's login and
		// screens would carry into the next.
		BaseActivity.myUserInfo = new AfProfileInfo();
		MyActivityManager.getActivityStack().clear();
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// the next screen of this class that the app starts (waiting for it), started as Android would
	private static <T extends Activity> T next(Class<T> cls) {
		// A one-element array, because the lambda can only capture effectively final locals.
		Intent[] found = new Intent[1];
		Backend.waitFor(() -> {
			// Drains the queue of started intents and drops those for other classes or with no
			// component, so screens opened on the way are skipped. The loop stops at the first
			// match, so any later intents stay queued for the next call.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		// The latest toast goes into the failure message to show what the app said when it did not
		// move on.
		assertTrue("not started: " + cls.getSimpleName() + ", toast: " + ShadowToast.getTextOfLatestToast(), found[0] != null);
		// The found intent is replayed through buildActivity(...).setup(), which runs create,
		// start and resume, so the returned screen sees the extras the app sent.
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	private static Activity launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// MainTodayActivity is built directly with the package's launch intent; which screen it
		// opens next depends on the account and password stored in preferences.
		return Robolectric.buildActivity(MainTodayActivity.class, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the listener at once; any server call it makes answers later on the
		// main looper, hence the waits in the callers.
		a.findViewById(id).performClick();
	}

	// a phone account registered on the stand-in, as the sign-up by phone does it, and stored as after a log out
	private String phoneAccount(String phone, String password) {
		Object[] answer = new Object[2];
		// Both requests below answer through this listener. Code 0 means success, and after
		// registering, result holds the afId that the helper returns.
		AfHttpResultListener l = (handle, flag, code, http_code, result, user_data) -> {
			answer[0] = code;
			answer[1] = result;
		};
		// Asks the server to send a registration code to the number with country code 86; the test
		// then reads the code back from the server instead of from a phone.
		IdeaWakerApplication.mAfCore.AfHttpGetSmsCode_To_Register(phone, "86", l);
		Backend.waitFor(() -> answer[0] != null);
		AfRegInfoParam p = new AfRegInfoParam();
		p.phone_or_email = phone;
		p.password = password;
		p.sms_code = server.lastMessage(phone);
		// Cleared so that the wait below sees the register answer and not the SMS answer still
		// stored.
		answer[0] = null;
		IdeaWakerApplication.mAfCore.AfHttpRegister(p, 6, 0, l);
		Backend.waitFor(() -> answer[0] != null);
		assertEquals(0, answer[0]);
		// An empty password with loginType 1 is what a log-out leaves, so launch() stops at
		// LoginActivity instead of logging in automatically.
		Backend.prefs().edit().putString("account", phone).putString("password", "").putInt("loginType", 1).commit();
		return (String) answer[1];
	}

	// logged in on the stand-in as this account
	private static void assertLoggedIn(String afId) {
		// waitFor gives up silently at its limit, so the assertion after it is what fails the
		// test.
		Backend.waitFor(() -> IdeaWakerApplication.mAfCore.haveSession());
		assertTrue(IdeaWakerApplication.mAfCore.haveSession());
		assertEquals(afId, BaseActivity.myUserInfo.afId);
	}

	@Test
	public void signUpByPhoneWithSmsCode() {
		launch();
		SignupOrLoginActivity start = next(SignupOrLoginActivity.class);
		click(start, R.id.signuporlogin_button_signup);
		click(start, R.id.signup_main_checkBox);
		click(start, R.id.signup_main_button_phone);
		SignupByPhoneActivity byPhone = next(SignupByPhoneActivity.class);
		// Typed with the +86 prefix; the checks below expect the national number 13800001111 to be
		// used for the SMS and the stored account.
		type(byPhone, R.id.signup_byPhone_editText_phone, "+8613800001111");
		type(byPhone, R.id.signup_byPhone_editText_password, "secret1");
		click(byPhone, R.id.signup_byphone_button_continue);
		SignupSmsVerification sms = next(SignupSmsVerification.class);
		type(sms, R.id.signup_smsverification_editText_code, server.lastMessage("13800001111"));
		click(sms, R.id.signup_smsverification_button_ok);
		next(RegistCompleteActivity.class);
		assertTrue(IdeaWakerApplication.mAfCore.haveSession()); // logged in with the number the code was sent to
		assertEquals("13800001111", Backend.prefs().getString("account", null));
		// 1 marks a phone login, as opposed to the 4 that Backend.storedAccount stores for an
		// e-mail account.
		assertEquals(1, Backend.prefs().getInt("loginType", 0));
	}

	@Test
	public void signUpByEmailThenRegistrationDetailsAndPlanToHome() {
		launch();
		SignupOrLoginActivity start = next(SignupOrLoginActivity.class);
		click(start, R.id.signuporlogin_button_signup);
		click(start, R.id.signup_main_checkBox);
		click(start, R.id.signup_main_button_email);
		SignupByEmailActivity byEmail = next(SignupByEmailActivity.class);
		type(byEmail, R.id.signupbyemail_editText_email, "amy@example.com");
		type(byEmail, R.id.signupbyemail_editText_password, "secret1");
		click(byEmail, R.id.signup_byemail_female);
		click(byEmail, R.id.signupbyemail_button_reg);

		RegistCompleteActivity details = next(RegistCompleteActivity.class);
		// Read straight after registration; the same afId must still be logged in once the plan
		// screen is left.
		String afId = BaseActivity.myUserInfo.afId;
		assertLoggedIn(afId);
		assertEquals("amy@example.com", Backend.prefs().getString("account", null));
		click(details, R.id.editpage_height_textView);
		pick(175);
		click(details, R.id.editpage_weight_textView);
		pick(60);
		click(details, R.id.editpage_birthday_editText);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 in DatePickerDialog, so month 4 is May, which the later check
		// expects as 1990-05-01.
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> true); // the button's click arrives through the main looper
		click(details, R.id.regist_complete_button);

		PlanActivity plan = next(PlanActivity.class);
		// The plan screen must have been opened with action 1 in its extras, as the details screen
		// starts it.
		assertEquals(1, plan.getIntent().getIntExtra(JsonConstant.KEY_ACTION, 0));
		assertEquals(175, BaseActivity.myUserInfo.height); // as the server now has it
		assertEquals(60, BaseActivity.myUserInfo.weight);
		assertEquals("1990-05-01", BaseActivity.myUserInfo.birth);
		// sex 1 comes from tapping the female button on the e-mail form.
		assertEquals(1, BaseActivity.myUserInfo.sex);
		// Back goes through onKeyDown, the handler under test; it must lead to MainTodayActivity
		// with the session still alive.
		plan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(MainTodayActivity.class);
		assertLoggedIn(afId);
	}

	private static void pick(int value) {
		// Works on the latest AlertDialog, so it must be called right after the tap that opened
		// the number picker.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.dialog_numberPicker_num)).setValue(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An always-true condition: waitFor still idles the main looper once, which delivers the
		// work the click posted.
		Backend.waitFor(() -> true);
	}

	@Test
	public void automaticLoginAtStartThenChangePassword() {
		// Stored together with its password, so launching logs in with no login screen.
		String afId = Backend.storedAccount("bob@example.com", "oldpass1");
		Activity home = launch();
		assertLoggedIn(afId);

		ListView menu = (ListView) home.findViewById(R.id.all_menu_lv);
		// Row 4 of the side menu opens SettingsActivity, and row 0 of the settings list opens the
		// password change.
		menu.performItemClick(null, 4, 4);
		SettingsActivity settings = next(SettingsActivity.class);
		ListView items = (ListView) settings.findViewById(R.id.Settings_listView);
		items.performItemClick(null, 0, 0);
		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		type(change, R.id.changepassword_old_editText, "oldpass1");
		type(change, R.id.changepassword_new_editText, "newpass1");
		click(change, R.id.changepassword_button);
		// The screen finishing marks a successful change; only then is the stored password
		// checked.
		Backend.waitFor(change::isFinishing);
		assertEquals("newpass1", Backend.prefs().getString("password", null));

		// the next start logs in with the new password
		IdeaWakerApplication.mAfCore.AfCoreSwitchAccount();
		BaseActivity.myUserInfo = new AfProfileInfo();
		launch();
		assertLoggedIn(afId);
	}

	@Test
	public void logOutThenLogInWithTheStoredAccount() {
		String afId = Backend.storedAccount("cat@example.com", "secret1");
		Activity home = launch();
		assertLoggedIn(afId);
		click(home, R.id.all_menu_head);
		MyProfileActivity profile = next(MyProfileActivity.class);
		click(profile, R.id.mypage_button_logout);

		LoginActivity login = next(LoginActivity.class);
		assertFalse(IdeaWakerApplication.mAfCore.haveSession());
		// Logging out keeps the account but blanks the password, and the login form comes
		// prefilled with that account.
		assertEquals("", Backend.prefs().getString("password", null));
		assertEquals("cat@example.com", ((EditText) login.findViewById(R.id.login_editText_account)).getText().toString());
		type(login, R.id.login_editText_password, "secret1");
		click(login, R.id.Login_button_login);
		next(MainTodayActivity.class);
		assertLoggedIn(afId);
		// A manual login stores the typed password again.
		assertEquals("secret1", Backend.prefs().getString("password", null));
	}

	/**
	 * ManagedDialogs lets the loading dialog that is built in onCreateDialog(id, args) actually
	 * show, so the test can press back on it.
	 */
	@Test
	@Config(shadows = ManagedDialogs.class)
	public void forgottenPasswordResetBySmsCode() {
		String afId = phoneAccount("13900002222", "oldpass1");
		launch();
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.login_TextView_fogetpassword);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.forgetpassword_editText, "+8613900002222");
		click(forget, R.id.forgetpassword_button);
		ForgetPasswordVerfication verify = next(ForgetPasswordVerfication.class);
		type(verify, R.id.forgetpassword_ver_editText_code, server.lastMessage("13900002222"));
		type(verify, R.id.forgetpassword_ver_editText_password, "newpass1");
		click(verify, R.id.forgetpassword_ver_button);
		ShadowDialog.getLatestDialog().onBackPressed(); // the user closes the loading dialog before the answer
		next(MainTodayActivity.class);
		assertLoggedIn(afId);
		assertEquals("newpass1", Backend.prefs().getString("password", null));
		// the login that follows shows its own loading text, and its dialog goes when the answer comes
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("密码修改成功,正在登录", ((TextView) loading.findViewById(R.id.dialogloding_textview_tips)).getText().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void forgottenPasswordMailedThenLogIn() {
		String afId = Backend.storedAccount("dan@example.com", "oldpass1");
		// Blanking the password leaves the account as after a log-out, so launch stops at
		// LoginActivity.
		Backend.prefs().edit().putString("password", "").commit();
		launch();
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.login_TextView_fogetpassword);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.forgetpassword_editText, "dan@example.com");
		click(forget, R.id.forgetpassword_button);
		// A mailed reset shows an alert instead of opening a screen, so the wait is for the
		// dialog.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("新的账号密码已发送到你的邮箱中"));
		// The title bar icon closes the reset screen; the test goes on with the LoginActivity
		// built earlier, which is still alive underneath.
		click(forget, R.id.all_titlebar_icon);

		// The server's last message to the address is the new password it mailed.
		type(login, R.id.login_editText_password, server.lastMessage("dan@example.com"));
		click(login, R.id.Login_button_login);
		next(MainTodayActivity.class);
		assertLoggedIn(afId);
	}

	@Test
	public void loginRefusesAnEmptyOrWrongPassword() {
		Backend.storedAccount("eve@example.com", "secret1");
		Backend.prefs().edit().putString("password", "").commit();
		launch();
		LoginActivity login = next(LoginActivity.class);
		// The toast is read without any wait, so the refusal of an empty password must happen
		// within the click itself.
		click(login, R.id.Login_button_login);
		assertEquals("密码不可为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_editText_password, "secret2");
		click(login, R.id.Login_button_login);
		// A wrong password is refused only on the server's answer, so this check needs the wait.
		Backend.waitFor(() -> "账号不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("账号不存在或密码错误", ShadowToast.getTextOfLatestToast());
		// Neither attempt may have started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
