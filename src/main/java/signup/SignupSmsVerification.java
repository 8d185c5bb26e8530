/*
 * Runs the last step of phone signup. The user types the SMS code, the activity registers the
 * account through IdeaWakerApplication.mAfCore, then logs in with the same account and password
 * and opens RegistCompleteActivity. Account, password and sex come in as intent extras read in
 * findViews. init then starts a once-a-second timer that counts remSecond down and updates the
 * resend button. Every server reply returns through AfOnResult, told apart by the request flag: 6
 * for register, 18 for a resent code and 153 for login.
 */
package signup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import broadcast.SmsSendReceiver;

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
import com.renmero.constant.JsonConstant;

import java.util.Timer;
import java.util.TimerTask;

import mainscreen.MainTodayActivity;

import util.FileUtils;

public class SignupSmsVerification extends BaseActivity implements View.OnClickListener,
		AfHttpResultListener, SmsSendReceiver.SMSRandomCodeListener {

	public static final String REG = "1";
	public static final String RESET = "2";
	public static final String BIND = "3";
	public static final String PROFILE = "4";
	public static final String TO_REG = "5";
		
	public static final int MSG_CODE_0 = 0;
	public static final int MSG_CODE_1 = 1;
	public static final int MSG_CODE_2 = 2;
	public static final int MSG_CODE_3 = 3;

	private Timer timer;
	/**
	 * Length of the resend countdown in seconds; remSecond is reset to it each time the resend
	 * button goes from enabled to disabled.
	 */
	private final int MAXTIME = 59;//单位s

	private String mAction;
	private String mAccount;
	private String mPassword;
	private byte mSex;

	
	private Button signupButton;
	
	private Button resendCodeButton; 
	private TextView tipsTextView;				
	private EditText codeEditText;   
	/**
	 * Shared by two threads: the Timer thread decrements it, and the UI thread resets it in
	 * setResendButton.
	 */
	private int remSecond = MAXTIME;
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;		
	}	
	
	/**
	 * Asks MyActivityManager to pop every activity except MainTodayActivity, then opens
	 * RegistCompleteActivity on top.
	 */
	private void toMain() {
		MyActivityManager.getScreenManager().popAllActivityExceptOne(MainTodayActivity.class);
        Intent intent = new Intent(this, RegistCompleteActivity.class);
		startActivity(intent);		
	}
	
	/**
	 * Both task and timer are checked because timer stays null until init calls startTimer, and
	 * finish can run before that.
	 */
	public void finish() {
		super.finish();
		if( (timer!=null) && (task != null)) {
			task.cancel();
			timer.cancel();
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		
		// When isNetError4096 reports true for the code, the reply is dropped here with no toast
		// and no dialog dismissal.
		if(isNetError4096(code)) return;
		
		if(code == 0) {
			switch (flag) {
			// The register result is the new afid; it is stored on myUserInfo before the automatic
			// login with the entered account and password.
			case 6: // register by phone
				String mRegisterAfid =(String) result;
				System.out.println("ywp: AfOnResult: REQ_REG_BY_PHONE afid  = " +mRegisterAfid);
				myUserInfo.afId = mRegisterAfid;
				
				 login();
				
				break;
			case 16:
				LogUtils.println("result  " + result);
				break;
			case 18: // sms code resent
				dismissProgressDialog();
				showToast("短信已发出，请查收");
				setResendButton(MAXTIME);
				break;
			// On a login reply, the profile replaces myUserInfo and the cached profile, and gets
			// the entered password, since that field is saved to preferences below.
			case 153: { // login
				dismissProgressDialog();
				LogUtils.println("Consts.REQ_LONGIN_1 user_data " +user_data);
				final AfProfileInfo myProfile = (AfProfileInfo)result;
				if(myProfile != null){ 
					myUserInfo = myProfile;
					CacheManager.getInstance().setMyProfile(myProfile);
					myProfile.password = mPassword;
					
					AfLoginInfo afLoginInfo = new AfLoginInfo();
					afLoginInfo.afid = myProfile.afId;
					afLoginInfo.password = mPassword;
					afLoginInfo.cc = "86";					
					afLoginInfo.fdsn = myProfile.fdsn;
					afLoginInfo.gpsn = myProfile.gpsn;
					afLoginInfo.type = 2;				
					IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);
					//save me to storage
					FileUtils.saveMyProfile(myUserInfo);
	
					//save local account data
					SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
					// commit writes the preferences synchronously, so they are stored before
					// toMain opens the next screen.
					sharedata.putString("account", mAccount);
					sharedata.putString("password", myProfile.password);
					sharedata.putInt("loginType", 1);
					sharedata.commit();			

					toMain();
				} else {
					showToast("login error:"+code);
				}
				} break;				
			}
			
		} else {
			LogUtils.println("---Frd req Suc req failed flag=" +flag +"-code = " +code);
			dismissProgressDialog();
			switch (flag) {
			case 6: {
				// For a failed register, -9 shows the bad-or-expired-code toast, and -100 is
				// handled like success by logging in with the entered credentials.
				if (code == -9) {
					showToast("短信验证码错误或失效");
					return;
				} else if (code == -100) {
					login();
					return;
				} else if (IdeaWakerApplication.isNeedToRetry(code)) {
					showToast("注册失败请重试");
					return;
				}
				// Any other register code falls through to the shared -8, -23 and generic handling
				// below.
				break;
				}
			}
			
			// These checks apply to every failed flag, including a resend (18): -8 is a resend too
			// soon and -23 is the daily request limit.
			if(code == -8){
				showToast("短信已发送, 须间隔50秒后才能重新发送");
				return;				
			}
			else if (code == -23) {
				showToast("每天申请验证码的次数不能超过3次");
				return;
			}

			showToast("注册失败="+code);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == signupButton) {		
			toRegister();
		} else if (v == resendCodeButton) {
			// The dialog stays up until AfOnResult gets flag 18 or an error for this request.
			showProgressDialog("重发短信中");
			IdeaWakerApplication.mAfCore.AfHttpGetSmsCode_To_Register(mAccount, "86", this);
		}		
	}

	// counts down the seconds until the sms code may be resent
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// At zero it stops decrementing, but the task keeps firing every second. The button
			// update is posted to the UI thread because TimerTask runs on the Timer's background
			// thread.
			if (remSecond > 0) {
				--remSecond;
				((Activity) context).runOnUiThread(new Runnable(){
					public void run() {
					   setResendButton(remSecond);
					}
				});				
			}
		}
	};

	/**
	 * Below 1 it re-enables the button. Otherwise it shows the seconds left and resets remSecond
	 * to MAXTIME only on the enabled-to-disabled change. Example: after flag 18 the call with 59
	 * disables the button and sets remSecond to 59; the timer then shows 58, 57, … and re-enables
	 * the button at 0.
	 */
	private void setResendButton(int second) {
		if (second < 1) {
			resendCodeButton.setText("重发短信");
			resendCodeButton.setEnabled(true);
		} else {
			resendCodeButton.setText(second + "秒后可重发短信");
			if (resendCodeButton.isEnabled()) { // true -> false
				resendCodeButton.setEnabled(false);
				remSecond = MAXTIME;				
			}
		}	
	}
	
	private void startTimer() {
		// Timer(true) uses a daemon thread; the first tick runs at once, then every 1000 ms.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	}
	
	@Override
	public void findViews() {
		Intent intent = getIntent();
		mAction = intent.getStringExtra(JsonConstant.KEY_ACTION);
		mAccount = intent.getStringExtra(JsonConstant.KEY_AFID);
		mPassword = intent.getStringExtra(JsonConstant.KEY_PASS);
		mSex = intent.getByteExtra(JsonConstant.KEY_SEX, (byte) 0);

		isAfterLogin = false;
		setContentView(R.layout.signup_smsverfication);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.Register);

		resendCodeButton = (Button) findViewById(R.id.signup_smsverification_button_resend);
		// The screen starts in the counting state, which matches the tip saying the code has
		// already been sent. This call disables the button and resets remSecond.
		setResendButton(MAXTIME);
		resendCodeButton.setEnabled(false);
		signupButton = (Button) findViewById(R.id.signup_smsverification_button_ok);
		
		tipsTextView = (TextView) findViewById(R.id.signup_smsverification_textView_tips);
		codeEditText = (EditText) findViewById(R.id.signup_smsverification_editText_code);
		

		resendCodeButton.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		tipsTextView.setText("短信验证码已发送到：" +mAccount);
	}

	/**
	 * Used after a register success and after register code -100; the reply is handled by the
	 * login branch of AfOnResult.
	 */
	private void login() {
    	//自动登录
		IdeaWakerApplication.mAfCore.AfHttpLogin(mAccount, mPassword, "86", (byte) 1, 0, this);
	}
	
	/**
	 * Only the length is checked locally (at least 6 characters); the server decides whether the
	 * code is valid and answers -9 if it is not.
	 */
	private void toRegister() {
		String _strCode = codeEditText.getText().toString(); 
		if(_strCode==null || _strCode.length() < 6 ) {
			showToast("请输入正确的验证码");
			
		} else {
			showProgressDialog("注册中...请稍后");
			AfRegInfoParam mParam = new AfRegInfoParam();
			mParam.cc = "86";
			mParam.imei = IdeaWakerApplication.getOsInfo().getImei();
			mParam.imsi = IdeaWakerApplication.getOsInfo().getImsi();
			mParam.sex = mSex;
			mParam.region = "Guangdong";
			mParam.birth = "1992-08-30";
			mParam.name = "aasdaslaaa";
			mParam.country = "China";
			mParam.city = "Shenzhen";			
			mParam.password = mPassword;		
			mParam.user_ip = null;			
			mParam.voip = null;
			
			mParam.sms_code = _strCode;
			mParam.phone_or_email = mAccount;
			
			LogUtils.println("mParam.region  " +mParam.region + "  mParam.country  " +mParam.country + "  mParam.city  " +mParam.city);
			// Flag 6 routes the reply to the register branch of AfOnResult; the returned handle is
			// kept in mHandler.
			mHandler = IdeaWakerApplication.mAfCore.AfHttpRegister(mParam, 6, 0, this);
		}
	}
	 	
    //判断两个时间差，是否<300秒
    public boolean diffBetweenTwoTime(long time1, long time2) {
        long diff;
        //获取时间差
        if (time1 > time2) {
            diff = time1 - time2;
        } else {
            diff = time2 - time1;
        }
        // The millisecond difference is truncated to whole seconds. Example: 0 and 299999 give 299
        // s and true, while 0 and 300000 give 300 s and false.
        long diffSecond = diff / (1000);
        return diffSecond < 5 * 60;
    }

	@Override
	public void init() {
		startTimer();
	}
	@Override
	public void isSend(boolean is_send, String content, String action) {
	}

}
