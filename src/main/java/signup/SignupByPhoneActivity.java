/*
 * Starts registration by phone number. It checks the number and password, strips a leading "+" and
 * "86" from the number, and asks the server to send an SMS code. When the request succeeds, or
 * when the server reports that a code was already sent, it opens SignupSmsVerification and passes
 * the number, the password and the chosen sex. Other failure codes show a message and leave the
 * user on this screen.
 */
package signup;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

public class SignupByPhoneActivity extends BaseActivity implements View.OnClickListener,AfHttpResultListener {

	private Button signupPhoneButton;
	private EditText phoneEditText;
	private EditText passwordEditText;
	private String phoneNumber ;
	private String password;
	private RelativeLayout male_RelativeLayout;
	private RelativeLayout female_RelativeLayout;
	/**
	 * The value is 0 when male is chosen and 1 when female is chosen; findViews sets 0 as the
	 * default.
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

	private void toRegister() {

		phoneNumber = phoneEditText.getText().toString();
		password = passwordEditText.getText().toString();

		// The length checks run on the raw input, before the prefix is removed, so "+86" counts
		// toward the 10-character minimum.
		if (phoneNumber == null || phoneNumber.length() < 1) {
			showToast("手机号码不可为空");
			return;
		} else if (phoneNumber == null || phoneNumber.length() < 10) {
			showToast("请输入正确的手机号");
			return;
		} else if (password == null || password.length() < 6 || password.length() > 16) {
			showToast("密码必须是6-16位的字母或数字");
			return;
		}
		// Stripping happens in two steps. For example, "+8613812345678" becomes "8613812345678"
		// and then "13812345678". A number typed without "+" that starts with "86" also loses
		// those two digits.
		if (phoneNumber.startsWith("+")) {
			phoneNumber = phoneNumber.substring(1);
		}
		if (phoneNumber.startsWith("86")) {
			phoneNumber = phoneNumber.substring(2);
		}
		showProgressDialog("联网中请稍后");
		IdeaWakerApplication.mAfCore.AfHttpGetSmsCode_To_Register(phoneNumber, "86", this);
	}

	@Override
	public void onClick(View v) {
		if (v == signupPhoneButton) {
			toRegister();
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

	private void toSmsVerification() 
	{
		// The stripped number is sent as the KEY_AFID extra, and the password is read again from
		// the field rather than taken from the saved copy.
		Intent intent1 = new Intent(SignupByPhoneActivity.this, SignupSmsVerification.class);
		intent1.putExtra(JsonConstant.KEY_ACTION, SignupSmsVerification.REG);
		intent1.putExtra(JsonConstant.KEY_AFID, phoneNumber);
		intent1.putExtra(JsonConstant.KEY_PASS, passwordEditText.getText().toString());
		// sex is a byte, so the receiving screen must read it back as a byte extra.
		intent1.putExtra(JsonConstant.KEY_SEX, sex);
		startActivity(intent1);
	}

	@Override
	public void findViews() {
		setContentView(R.layout.signup_byphone);
		isAfterLogin = false;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.back);
		phoneEditText = (EditText) findViewById(R.id.signup_byPhone_editText_phone);
		passwordEditText = (EditText) findViewById(R.id.signup_byPhone_editText_password);
		signupPhoneButton = (Button) findViewById(R.id.signup_byphone_button_continue);
		signupPhoneButton.setOnClickListener(this);
		passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		// The sex toggles use the same view ids as the email sign-up layout.
		male_RelativeLayout = (RelativeLayout) findViewById(R.id.signup_byemail_male);
		female_RelativeLayout = (RelativeLayout) findViewById(R.id.signup_byemail_female);
		
		male_RelativeLayout.setOnClickListener(this);
		female_RelativeLayout.setOnClickListener(this);
		sex = 0;
	}

	@Override
	public void init() {
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (!isNetError4096(code)) {
			dismissProgressDialog();
			if (0 != code) {
				LogUtils.println("---Frd req Suc req failed flag=" + flag + "-code = " + code);
				// The retry message is used only when flag 18 failed with a code that
				// isNeedToRetry accepts. Every other failure goes through the code-specific
				// messages below.
				if (IdeaWakerApplication.isNeedToRetry(code) && flag == 18) {
					showToast("注册失败请重试");
				} else {
					if (code == -50) {
						showToast("该手机号已被注册");
					} else if (code == -52) {
						showToast("此账号存在但未被绑定,无法登录");
					} else if (code == -55) {
						showToast("用户违反规定被列为黑名单");
					} else if(code==-8){
						showToast("短信已发送, 须间隔50秒后才能重新发送");
						// Code -8 shows the "already sent, wait 50 seconds" message, then still
						// moves on to verification so that the code already sent can be entered.
						toSmsVerification();
					}else if(code==-23){
						showToast("每天申请验证码的次数不能超过3次");
					}else {
						showToast("REQ_GET_REG_RANDOM error=" + code);
					}
					System.out.println("REQ_GET_REG_RANDOM" + code);
				}
				return;
			}
			switch (flag) {

			case 18:
				LogUtils.println("reg code:  " + result);
				// Flag 18 is the only flag handled on success, and the result is only logged
				// before verification opens.
				toSmsVerification();
				break;

			}
		}
	}

}
