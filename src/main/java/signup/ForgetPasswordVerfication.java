/*
 * Second step of password recovery: takes the account from the intent extra, lets the user enter
 * the SMS code and a new password, and sends the change request. A one-second timer counts the
 * resend button down and re-enables it at zero. When the server confirms the change (flag 20), the
 * credentials are saved and a login starts. The login answer (flag 153) caches the profile, loads
 * the account and brings MainTodayActivity forward.
 */
package signup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

import java.util.Timer;
import java.util.TimerTask;

import mainscreen.MainTodayActivity;

import util.FileUtils;

public class ForgetPasswordVerfication extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private EditText code_EditText;
	
	private EditText password_EditText;
	
	private Button ok_Button;
	
	private Button resendCodeButton;
	
	private ImageView back_ImageView;
	
	private String phoneNumber;
	private String verCode;
	private String passWord;

	@Override
	public void findViews() {	
		Intent tmpIntent=this.getIntent();
		phoneNumber = tmpIntent.getStringExtra(JsonConstant.KEY_ACCOUNT);
		
		setContentView(R.layout.forgetpassword_verfication);
		isAfterLogin = false;
		getActionBar().hide();
		code_EditText = (EditText)findViewById(R.id.forgetpassword_ver_editText_code);
		password_EditText=(EditText)findViewById(R.id.forgetpassword_ver_editText_password);
		password_EditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		ok_Button = (Button)findViewById(R.id.forgetpassword_ver_button);
		
		resendCodeButton = (Button)findViewById(R.id.forgetpassword_ver_button_resend);
		// The button starts enabled, so this call disables it and sets remSecond to 59 before the
		// timer starts.
		setResendButton(MAXTIME);
		resendCodeButton.setEnabled(false);
		
		back_ImageView = (ImageView)findViewById(R.id.all_titlebar_icon);
		back_ImageView.setOnClickListener(this);
		resendCodeButton.setOnClickListener(this);
		ok_Button.setOnClickListener(this);
	}
	
	private Timer timer;
	private final int MAXTIME = 59;
	private int remSecond = MAXTIME;
	/**
	 * Runs on the timer thread: each tick lowers remSecond and posts the label update to the UI
	 * thread. At 0 it returns without posting but stays scheduled, so a later reset restarts the
	 * countdown.
	 */
	TimerTask task = new TimerTask(){   
	    public void run() {  
	    	
	    	if (remSecond > 0){
	    		remSecond -= 1;
	    	}else {
	    		return;
	    	}
	    	((Activity)context).runOnUiThread(new Runnable() {
	    		public void run() {
	    			setResendButton(remSecond);
	    		}
	    	});	
	     }   
	};
	
	@Override
	public void init() {
		startTimer();		
	}

	@Override
	public void finish() {
		super.finish();
		// Cancelling both the task and the daemon timer stops ticks that would keep updating the
		// finished screen's button.
		if(timer != null && task != null){
			task.cancel();
			timer.cancel();
		}
	}

	private void setResendButton(int second) {
		if(second < 1){
			resendCodeButton.setText("重发短信");
			resendCodeButton.setEnabled(true);
		}else {
			resendCodeButton.setText(second + "秒后可重发短信");
			// remSecond is reset only when the button was enabled, so the timer's per-tick calls
			// never restart the count. A successful resend arrives at 0 with the button enabled,
			// so it does restart it.
			if(resendCodeButton.isEnabled()){
				resendCodeButton.setEnabled(false);
				remSecond = MAXTIME;
			}
		}
	}

	private void startTimer() {
		timer = new Timer(true);  
	    // The first tick runs at once, so the label goes from 59 to 58 immediately and reaches 0
	    // about 58 seconds later.
	    timer.schedule(task, 0, 1000);  
	}
	
	@Override
	public void onClick(View view) {
		if (view == ok_Button){
			verCode = code_EditText.getText().toString();
			// The code must be exactly 6 characters and the password 6 to 16; the request also
			// carries country code 86.
			if(verCode==null || verCode.length() != 6){
				showToast("请输入6位验证码");
				return;
			}
			passWord = password_EditText.getText().toString();
			if (passWord==null || passWord.length() < 6 || passWord.length() > 16) {
				showToast("请输入6-16位密码");
				return;
			}
			showProgressDialog("联网中，请稍后");
			IdeaWakerApplication.mAfCore.AfHttpSmsCode_ChangePsw(passWord, verCode, phoneNumber, "86", "", this);
		}else if (view == resendCodeButton){
			showProgressDialog("重发短信中");
			IdeaWakerApplication.mAfCore.AfHttpGetSmsCode_To_ChangePsw(phoneNumber, "86", this);
		}else if (view == back_ImageView){
			finish();
		}
	
	}

	private void toMain(){
		Intent tmpIntent = new Intent(this, MainTodayActivity.class);
		// REORDER_TO_FRONT brings an existing MainTodayActivity forward instead of stacking a new
		// one; popAllActivityExceptOne is then called for that class.
		tmpIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		startActivity(tmpIntent);
		MyActivityManager.getScreenManager().popAllActivityExceptOne(MainTodayActivity.class);
	}
	
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		System.out.println("xyz: AfOnResult: code  = " + code);
		if(isNetError4096(code)){
			return;
		}
		dismissProgressDialog();
		if (code == 0) {			
			switch (flag) {
			case 19: // SMS code for password change sent again
				LogUtils.println("reg code:  " + result);
				showToast("短信已发出，请查收");
				setResendButton(MAXTIME);
				break;
			case 153: // login finished
			{
				LogUtils.println("Consts.REQ_LONGIN_1 user_data " + user_data);
				
				AfProfileInfo myProfile = (AfProfileInfo) result;
				// A null profile shows an error toast and returns, so no navigation happens.
				if (myProfile != null) {
					myProfile.password = passWord;
					myUserInfo=myProfile;
					CacheManager.getInstance().setMyProfile(myProfile);
					
					AfLoginInfo afLoginInfo = new AfLoginInfo();
					afLoginInfo.afid = myProfile.afId;
					afLoginInfo.password = passWord;
					afLoginInfo.cc = "86";
					afLoginInfo.fdsn = myProfile.fdsn;
					afLoginInfo.gpsn = myProfile.gpsn;
					afLoginInfo.type = 2;
					IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);
					
					FileUtils.saveMyProfile(myUserInfo);
					if (myProfile.getSerialFromHead().length() > 1) {
						IdeaWakerApplication.myApp.loadMyHead(myProfile.afId, myProfile.getSerialFromHead());
					}
				}else{
					showToast("login error:" + code);
					return;
				}				
			
				toMain();
			}			
				break;
				
			case 20: // password changed by SMS code, log in with the new one
			{
				showProgressDialog("密码修改成功,正在登录");
				// Stores the account, the new password and loginType 1 under loginData_1 before
				// logging in with them; the login answer comes back as flag 153.
				SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
				sharedata.putString("account", phoneNumber);
				sharedata.putString("password", passWord);
				sharedata.putInt("loginType", 1);
				sharedata.commit();
				
				IdeaWakerApplication.mAfCore.AfHttpLogin(phoneNumber, passWord, "86", (byte)1, 0, this);
			}
				break;
			default:
				break;
			}
			
		} else {
			// The code is checked without looking at flag, so resend, change and login failures
			// share these messages; only -9 skips the final log line.
			if (code == -4) {
				showToast("你输入的手机号没有被注册");
			} else if(code == -8) {
				showToast("短信已发送, 须间隔50秒后才能重新发送");
			}else if(code == -23){
				showToast("每天申请验证码的次数不能超过3次");
			}else if(code == -9){
				showToast("短信验证码错误或失效");
				return;
			}else { 					
				showToast(" error=" + code);
			}
			System.out.println("foget password error="+code);
		}		
		
	}
}
