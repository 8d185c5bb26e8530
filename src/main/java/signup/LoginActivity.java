/*
 * Logs a user in with an account and password. findViews builds the screen and wires the clicks,
 * init pre-fills the saved account, and toLogin checks the input, picks a login type and starts
 * the asynchronous AfHttpLogin. AfOnResult handles the reply. On success it stores the profile in
 * memory, in the cache and on file, loads the account into mAfCore, saves account, password and
 * type to loginData_1, and opens MainTodayActivity. The fields account, password and loginType
 * carry values from toLogin to AfOnResult, so they must stay unchanged while a login is pending.
 */
package signup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;

import mainscreen.BlogActivity;
import mainscreen.MainTodayActivity;

import util.FileUtils;

/**
 * 账号密码登录。账号预填 loginData_1 中保存的 account，成功后保存账号并进入首页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private EditText account_EditText;
	private EditText password_EditText;
	private ImageView eye_Button;
	private Button login_Button;
	private TextView forgetPassword_TextView;

	/**
	 * Starts false, matching the masked password field, and is flipped on each tap of the eye
	 * button.
	 */
	private boolean isShowPassword;
	private String account;
	private String password;
	private int loginType;

	@Override
	public void findViews() {
		setContentView(R.layout.login);
		getActionBar().hide();
		isAfterLogin = false;

		account_EditText = (EditText) findViewById(R.id.login_editText_account);
		password_EditText = (EditText) findViewById(R.id.login_editText_password);
		eye_Button = (ImageView) findViewById(R.id.login_button_eye);
		login_Button = (Button) findViewById(R.id.Login_button_login);
		forgetPassword_TextView = (TextView) findViewById(R.id.login_TextView_fogetpassword);

		eye_Button.setOnClickListener(this);
		login_Button.setOnClickListener(this);
		forgetPassword_TextView.setOnClickListener(this);
	}

	@Override
	public void init() {
		// Empty when nothing was saved, so the field starts blank.
		account_EditText.setText(getSharedPreferences("loginData_1", 0).getString("account", ""));
	}

	@Override
	public void onClick(View v) {
		if (v == login_Button) {
			toLogin();
		} else if (v == eye_Button) {
			isShowPassword = !isShowPassword;
			if (isShowPassword) {
				// HideReturnsTransformationMethod shows the text as typed.
				// PasswordTransformationMethod in the other branch masks it again, and the icon
				// follows the state.
				password_EditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				eye_Button.setImageResource(R.drawable.icon_eye_h);
			} else {
				password_EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				eye_Button.setImageResource(R.drawable.icon_eye_n);
			}
		} else if (v == forgetPassword_TextView) {
			startActivity(new Intent(this, ForgetPasswordActivity.class));
		}
	}

	private void toLogin() {
		account = account_EditText.getText().toString().trim();
		// Only the account is trimmed, so spaces in a password are sent as typed.
		password = password_EditText.getText().toString();
		if (account.length() < 1) {
			showToast("账号不可为空");
			return;
		} else if (password.length() < 1) {
			showToast("密码不可为空");
			return;
		}

		// 登录方式：与保存的账号相同时沿用保存的方式；否则含@为邮箱(4)，全数字为手机(1)，其余为afId(2)
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		int savedType = sharedata.getInt("loginType", 0);
		// The saved type is reused only when it is one of 1, 2 or 4, so the default 0 falls
		// through to the checks below. An account containing "@" is type 4. "+8613800001234"
		// matches the digits pattern and is type 1. "walker01" is type 2.
		if (account.equals(sharedata.getString("account", null)) && (savedType == 1 || savedType == 2 || savedType == 4)) {
			loginType = savedType;
		} else if (account.contains("@")) {
			loginType = 4;
		} else if (account.matches("\\+?\\d+")) {
			loginType = 1;
		} else {
			loginType = 2;
		}
		// The prefix is stripped step by step. "+8613800001234" loses "+" to give "8613800001234",
		// then loses "86" to give "13800001234", which is sent together with cc "86".
		if (loginType == 1) {
			if (account.startsWith("+")) {
				account = account.substring(1);
			}
			if (account.startsWith("86")) {
				account = account.substring(2);
			}
		}

		// Dismissed in AfOnResult.
		showProgressDialog("登录中，请稍后");
		// The activity is the listener, so the reply arrives in AfOnResult with the fields set
		// just above.
		IdeaWakerApplication.mAfCore.AfHttpLogin(account, password, "86", (byte) loginType, 0, this);
	}

	private void toMain() {
		Intent tmpIntent = new Intent(this, MainTodayActivity.class);
		tmpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(tmpIntent);
		// REORDER_TO_FRONT brings an existing MainTodayActivity forward. Every other activity,
		// this one included, is then closed so only the home screen remains.
		MyActivityManager.getScreenManager().popAllActivityExceptOne(MainTodayActivity.class);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// Replies for which isNetError4096 returns true are left to that method, and the dialog is
		// not dismissed here.
		if (isNetError4096(code)) {
			return;
		}
		dismissProgressDialog();
		// Only flag 153 is handled. Any other flag is ignored once the dialog is closed.
		if (flag != 153) {
			return;
		}
		if (code != 0) {
			LogUtils.println("---login failed code = " + code);
			// This check comes first, so a code it accepts gets the session message even if it
			// equals -4, -52 or -55.
			if (IdeaWakerApplication.isNeedToRetry(code)) {
				showToast("与服务器的会话失效，请再操作一次");
			} else if (code == -4) {
				showToast("账号不存在或密码错误");
			} else if (code == -52) {
				showToast("此账号存在但未被绑定,无法登录");
			} else if (code == -55) {
				showToast("用户违反规定被列为黑名单, 无法登录");
			} else {
				showToast("login error=" + code);
			}
			return;
		}

		AfProfileInfo myProfile = (AfProfileInfo) result;
		// A success code with no profile still ends as an error, and nothing is saved.
		if (myProfile == null) {
			showToast("login error:" + code);
			return;
		}
		// The typed password replaces the reply's value before the profile is stored and written
		// to file below. myUserInfo is the shared BaseActivity.myUserInfo that FileUtils reads and
		// fills.
		myProfile.password = password;
		myUserInfo = myProfile;
		CacheManager.getInstance().setMyProfile(myProfile);

		AfLoginInfo afLoginInfo = new AfLoginInfo();
		afLoginInfo.afid = myProfile.afId;
		afLoginInfo.password = password;
		afLoginInfo.cc = "86";
		afLoginInfo.fdsn = myProfile.fdsn;
		afLoginInfo.gpsn = myProfile.gpsn;
		// Type 2 is the afId kind in toLogin's scheme. The account is loaded by afId whichever way
		// the user typed it.
		afLoginInfo.type = 2;
		IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);

		// This must follow the password assignment above, or myprofile.dat would get the reply's
		// password.
		FileUtils.saveMyProfile(myUserInfo);
		// The head image is fetched only when the head serial is longer than one character.
		if (myProfile.getSerialFromHead().length() > 1) {
			IdeaWakerApplication.myApp.loadMyHead(myProfile.afId, myProfile.getSerialFromHead());
		}

		SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
		// A phone account is saved in stripped form. Typing "+8613800001234" saves "13800001234",
		// which init pre-fills next time, and toLogin then matches it and reuses type 1.
		sharedata.putString("account", account);
		sharedata.putString("password", password);
		sharedata.putInt("loginType", loginType);
		// commit writes synchronously, before the screen is left.
		sharedata.commit();

		// 新账号的活动记录需重新获取
		BlogActivity.isNeedGetHis = true;
		toMain();
	}
}
