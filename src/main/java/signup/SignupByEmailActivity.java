/*
 * Registers a new account with an email address and password, then logs in with the same
 * credentials. onClick checks the input, and regist sends the registration request with the chosen
 * sex and fixed profile values. AfOnResult works as a small state machine keyed on the flag. A
 * successful registration stores the returned id and calls login. A successful login stores the
 * profile in memory, the cache, the account loader, a file and SharedPreferences, then goes on to
 * RegistCompleteActivity. The email and password fields keep the values last submitted, and the
 * later login steps read them again.
 */
package signup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.core.param.AfRegInfoParam;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;

import mainscreen.MainTodayActivity;

import util.FileUtils;

public class SignupByEmailActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private Button signupButton;
	private EditText emailTextView;
	private EditText passwordTextView;
	private String email;
	private String password;
	private RelativeLayout male_RelativeLayout;
	private RelativeLayout female_RelativeLayout;
	/**
	 * The value is 0 when male is chosen and 1 when female is chosen; findViews resets it to 0,
	 * matching male as the default.
	 */
	private byte sex;


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == signupButton) {
			email = emailTextView.getText().toString();
			password = passwordTextView.getText().toString();
			// The checks run in order: empty, then shorter than 4 characters or without "@", then
			// a password length outside 6–16. Only the length of the password is checked, not
			// which characters it contains.
			if (email == null || email.length() < 1) {
				showToast("邮箱地址不能为空");
				return;
			} else if (email == null || email.length() < 4 || !email.contains("@")) {
				showToast("请输入正确的邮箱地址");
				return;
			} else if (password == null || password.length() < 6 || password.length() > 16) {
				showToast("密码必须是6-16位的字母或数字");
				return;
			} else {
				// The progress dialog stays up through both the registration and the login that
				// follows it, and is closed only on an error or after the login result.
				showProgressDialog("注册中，请稍后");
				regist();
			}
		} else if (v == male_RelativeLayout) {
			male_RelativeLayout.setBackgroundResource(R.drawable.btn_select_left_h);
			female_RelativeLayout.setBackgroundResource(R.drawable.btn_select_right_n);
			sex = 0;
		} else if (v == female_RelativeLayout) {
			male_RelativeLayout.setBackgroundResource(R.drawable.btn_select_left_n);
			female_RelativeLayout.setBackgroundResource(R.drawable.btn_select_right_h);
			sex = 1;
		}
	}

	@Override
	public void findViews() {
		setContentView(R.layout.signup_byemail);
		isAfterLogin = false;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.signupbyemail);

		signupButton = (Button) findViewById(R.id.signupbyemail_button_reg);
		emailTextView = (EditText) findViewById(R.id.signupbyemail_editText_email);
		passwordTextView = (EditText) findViewById(R.id.signupbyemail_editText_password);

		// This transformation shows the password characters as typed instead of masking them.
		passwordTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

		signupButton.setOnClickListener(this);

		
		male_RelativeLayout = (RelativeLayout) findViewById(R.id.signup_byemail_male);
		female_RelativeLayout = (RelativeLayout) findViewById(R.id.signup_byemail_female);
		
		male_RelativeLayout.setOnClickListener(this);
		female_RelativeLayout.setOnClickListener(this);
		sex = 0;
	}

	/**
	 * Reuses the email and password saved by onClick; AfOnResult calls this after a successful
	 * registration and also for code -100.
	 */
	private void login() {
		IdeaWakerApplication.mAfCore.AfHttpLogin(email, password, "86", (byte) 4, 0, this);
	}

	private void regist() {
		System.out.println("regist()-----------------");
		AfRegInfoParam mParam = new AfRegInfoParam();
		mParam.cc = "86";
		mParam.imei = IdeaWakerApplication.getOsInfo().getImei();
		mParam.imsi = IdeaWakerApplication.getOsInfo().getImsi();
		// Only the password, the email and the selected sex come from the user; the other profile
		// fields are fixed values.
		mParam.sex = sex;
		mParam.region = "Guangdong";
		mParam.birth = "1992-08-30";
		mParam.name = "James";
		mParam.country = "China";
		mParam.city = "Shenzhen";
		mParam.password = password;
		mParam.user_ip = null;
		mParam.voip = null;
		mParam.phone_or_email = email;
		LogUtils.println("mParam.region  "+mParam.region+"  mParam.country  "+mParam.country + "  mParam.city  " +mParam.city );
		// Flag 7 passed here is the case AfOnResult handles to read the new account id.
		IdeaWakerApplication.mAfCore.AfHttpRegister(mParam, 7, 0, this);
		if(IdeaWakerApplication.mAfCore == null) {
			System.out.println("deaWakerApplication.mAfCore==null-----------------");
		}
	}

	@Override
	public void init() {
	}

	private void toMain() {
		// Clears the activity stack down to MainTodayActivity before opening
		// RegistCompleteActivity, so back navigation skips the sign-up screens.
		MyActivityManager.getScreenManager().popAllActivityExceptOne(MainTodayActivity.class);
		Intent intent = new Intent(this, RegistCompleteActivity.class);
		startActivity(intent);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		System.out.println("dev: AfOnResult: code  = " + code);
		// Error codes are mapped to specific messages. Code -100 also starts a login, and because
		// of the early return nothing further happens for any failure.
		if (!isNetError4096(code)) {
			if (0 != code) {
				LogUtils.println("---Frd req Suc req failed flag=" + flag + "-code = " + code);
				dismissProgressDialog();
				if (IdeaWakerApplication.isNeedToRetry(code)) {
					showToast("与服务器的会话失效，请再操作一次");
				} else if (code == -50) {
					showToast("此帐号已被注册, 请重新注册或直接用此帐号登入");
				} else if (code == -3) {
					showToast("请输入正确格式的email账号");
				} else if (code == -52) {
					showToast("此账号存在但未被绑定,无法登录");
				} else if (code == -55) {
					showToast("用户违反规定被列为黑名单, 无法登录");
				} else if (code == -68) {
					showToast("非法用户");
				} else if (code == -100) {
					showToast("注册成功但登录失败, 请登录");
					login();
				} else {
					showToast("regist error=" + code);
				}
				return;
			}

			switch (flag) {
			case 7:
				// The result for this flag is cast to a String id and stored before login runs, so
				// myUserInfo must be non-null here.
				String mRegisterAfid = (String) result;
				System.out.println("dev: AfOnResult: REQ_REG_BY_PHONE afid  = " + mRegisterAfid);
				myUserInfo.afId = mRegisterAfid;
				login();
				break;
			case 16:
				LogUtils.println("result  "+result);
				break;
			case 153:
				LogUtils.println("Consts.REQ_LONGIN_1" + " user_data " + user_data);
				AfProfileInfo myProfile = (AfProfileInfo) result;
				if (null != myProfile) {
					myUserInfo = myProfile;
					CacheManager.getInstance().setMyProfile(myProfile);
					// The password typed here is copied onto the profile so that the
					// SharedPreferences write below stores it together with the email.
					myProfile.password = password;
					AfLoginInfo afLoginInfo = new AfLoginInfo();

					afLoginInfo.afid = myProfile.afId;
					afLoginInfo.password = password;
					afLoginInfo.cc = "86";
					afLoginInfo.fdsn = myProfile.fdsn;
					afLoginInfo.gpsn = myProfile.gpsn;
					// The loader receives the profile's own id, fdsn and gpsn along with the
					// password that was typed.
					afLoginInfo.type = 2;
					IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);

					FileUtils.saveMyProfile(myUserInfo);

					SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
					sharedata.putString("account", myProfile.email);
					sharedata.putString("password", myProfile.password);
					sharedata.putInt("loginType", 4);
					// commit writes synchronously, so the stored credentials are on disk before
					// the next screen starts.
					sharedata.commit();
					toMain();

					dismissProgressDialog();
				} else {
					dismissProgressDialog();
					showToast("login error:" + code);
				}
				break;
			}

		}
	}
}
