/*
 * Entry screen offering login or signup. Choosing signup swaps this activity's own layout to the
 * signup_main chooser rather than starting a new activity. Both layouts share one onClick, which
 * tells buttons apart by reference. Phone and email signup start only when the agree box is
 * checked. Back from the chooser calls findViews again, which restores the first layout and
 * rebinds its buttons.
 */
package signup;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.renmero.BaseActivity;
import com.renmero.R;

/**
 * 首次启动：选择注册或登录。注册时在本界面换成 signup_main（手机/邮箱注册，须勾选同意）。
 */
public class SignupOrLoginActivity extends BaseActivity implements View.OnClickListener {

	private Button login_Button;
	private Button signup_Button;

	private Button phone_Button;
	private Button email_Button;
	private CheckBox agree_CheckBox;

	/** true while the signup_main chooser is shown; Back then returns to the first layout. */
	private boolean isShowSignupMain;

	@Override
	public void findViews() {
		setContentView(R.layout.signup_or_login);
		getActionBar().hide();
		isAfterLogin = false;
		isShowSignupMain = false;

		login_Button = (Button) findViewById(R.id.signuporlogin_button_login);
		signup_Button = (Button) findViewById(R.id.signuporlogin_button_signup);
		login_Button.setOnClickListener(this);
		signup_Button.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	private void showSignupMain() {
		// Replacing the content view takes the first layout's buttons off screen. The fields still
		// refer to them, but they can no longer be clicked.
		setContentView(R.layout.signup_main);
		isShowSignupMain = true;

		phone_Button = (Button) findViewById(R.id.signup_main_button_phone);
		email_Button = (Button) findViewById(R.id.signup_main_button_email);
		agree_CheckBox = (CheckBox) findViewById(R.id.signup_main_checkBox);
		phone_Button.setOnClickListener(this);
		email_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == login_Button) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v == signup_Button) {
			showSignupMain();
		} else if (v == phone_Button || v == email_Button) {
			// agree_CheckBox is set only in showSignupMain, which is also the only place
			// phone_Button and email_Button get this listener, so it is non-null here.
			if (!agree_CheckBox.isChecked()) {
				showToast("请先勾选同意条款");
				return;
			}
			if (v == phone_Button) {
				startActivity(new Intent(this, SignupByPhoneActivity.class));
			} else {
				startActivity(new Intent(this, SignupByEmailActivity.class));
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isShowSignupMain) {
			// findViews sets isShowSignupMain back to false, so a second Back leaves the activity.
			findViews();
		} else {
			super.onBackPressed();
		}
	}
}
