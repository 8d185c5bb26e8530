/*
 * Shows the signed-in user's profile from myUserInfo and handles sign-out. findViews binds the
 * views, hides the icon of each third-party account that is not bound, sizes the avatar and fills
 * the text fields; onResume refreshes the avatar or the text only when the matching change flag is
 * set. The logout button starts an HTTP logout whose result comes back through AfOnResult, which
 * leads to doLogOut. doLogOut saves the login preferences, closes this screen and calls intoLogin,
 * which opens the login screen and clears the in-memory user, device and blog data before the core
 * switches account.
 */
package mainscreen;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.MyActivityManager;
import com.renmero.R;
import com.renmero.constant.JsonConstant;
import com.meg7.widget.CircleImageView;

import signup.LoginActivity;

import util.Share;

/***
 * 个人基本信息
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener{
	
	/**
	 * Title-bar icon that works as a back button and just finishes this screen.
	 */
	private ImageView icon_ImageView;
	
	private ImageView trd3_weixin_ImageView;
	private ImageView trd3_sina_ImageView;
	private ImageView trd3_email_ImageView;
	private ImageView trd3_qq_ImageView;
	
	private TextView textView_uuid;
	private TextView textView_name;
	private TextView textView_gender;
	private TextView textView_weight;
	private TextView textView_birthday;
	private TextView textView_height;
	private TextView textView_place;
	private Button edit_Button;
	private Button logoutButton;//注销账号
	private CircleImageView head_ImageView;
	
	/**
	 * Read from preferences in init and checked in doLogOut to decide whether the saved account
	 * must be rewritten.
	 */
	private int loginType;
	
	
	public void onClick(View v) {
		if (v == edit_Button) {
			Intent it = new Intent(MyProfileActivity.this,EditProfileActivity.class);
			it.putExtra(JsonConstant.KEY_ACTION, 0);
			startActivity(it);
		}else if(v==icon_ImageView){
			finish();
		}else if(v==logoutButton){
			showProgressDialog("账号注销中...");
			// Every listener is removed before the logout call registers this activity, so
			// AfOnResult is what handles the logout result.
			IdeaWakerApplication.mAfCore.AfHttpRemoveAllListener();
			IdeaWakerApplication.mAfCore.AfHttpLogout(this);
		}
	}
	
	@Override
	public void findViews() {
		setContentView(R.layout.mypage);
		getActionBar().hide();
		logoutButton = (Button)findViewById(R.id.mypage_button_logout);
		head_ImageView = (CircleImageView) findViewById(R.id.mypage_imageView_head);
		trd3_weixin_ImageView = (ImageView)findViewById(R.id.mypage_3rdAccount_weixin);
		trd3_sina_ImageView = (ImageView)findViewById(R.id.mypage_3rdAccount_sina);
		trd3_email_ImageView = (ImageView)findViewById(R.id.mypage_3rdAccount_email);
		trd3_qq_ImageView = (ImageView)findViewById(R.id.mypage_3rdAccount_qq);
		// Each third-party icon stays visible only when its binding flag is true; for example, an
		// unbound QQ account removes its icon from the layout with GONE.
		if(!myUserInfo.is_bind_email){
			trd3_email_ImageView.setVisibility(View.GONE);
		}
		if(!myUserInfo.is_bind_wechat){
			trd3_weixin_ImageView.setVisibility(View.GONE);
		}
		if(!myUserInfo.is_bind_sina){
			trd3_sina_ImageView.setVisibility(View.GONE);
		}
		if(!myUserInfo.is_bind_qq){
			trd3_qq_ImageView.setVisibility(View.GONE);
		}
		
		// The avatar's width and height are both set to the application-wide head size, so the
		// circle view is square no matter what the layout declares.
		ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
		lp.width = IdeaWakerApplication.iMyHeadWH;
		lp.height = IdeaWakerApplication.iMyHeadWH;
		head_ImageView.setLayoutParams(lp);
		if(null != IdeaWakerApplication.imgMyHead){
			head_ImageView.setImageBitmap(IdeaWakerApplication.imgMyHead);
		}
		
		textView_uuid = (TextView) findViewById(R.id.mypage_uuid_textView);
		textView_name = (TextView) findViewById(R.id.mypage_name_textView);
		textView_gender = (TextView) findViewById(R.id.mypage_textView_gender);
		textView_weight = (TextView) findViewById(R.id.mypage_textView_weight);
		textView_height = (TextView) findViewById(R.id.mypage_textView_height);
		textView_birthday = (TextView) findViewById(R.id.today_textView_car_remain);
		textView_place = (TextView) findViewById(R.id.mypage_textView_place);
		edit_Button = (Button) findViewById(R.id.mypage_titlebar_button_edit);
		icon_ImageView = (ImageView) findViewById(R.id.all_titlebar_icon);

		edit_Button.setOnClickListener(this);
		icon_ImageView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		
		textView_uuid.setText(myUserInfo.afId);
		// A null or empty name falls back to the afId, so the name field never shows blank text.
		if (myUserInfo.name != null && myUserInfo.name.length() >= 1) {
			textView_name.setText(myUserInfo.name);
		} else {
			textView_name.setText(myUserInfo.afId);
		}
		// Only sex == 1 shows "女"; any other value, for example 0 or 2, shows "男".
		textView_gender.setText(myUserInfo.sex == 1 ? "女" : "男");
		textView_weight.setText(myUserInfo.weight + "公斤");
		textView_height.setText(myUserInfo.height + "厘米");
		textView_birthday.setText(myUserInfo.birth);
		textView_place.setText(myUserInfo.city);
		
		
	}

	@Override
	public void init() {
		// loginType defaults to 0 when no value was saved under "loginData_1".
		SharedPreferences sp = getSharedPreferences("loginData_1", MODE_PRIVATE);
		loginType = sp.getInt("loginType", 0);
	}

	@Override
    public void onResume() {
		super.onResume();
		// The flags are only read here, so the refresh repeats on every resume while a flag stays
		// true.
		if(myUserInfo.isPhoneChange){
			if(null != IdeaWakerApplication.imgMyHead){
				head_ImageView.setImageBitmap(IdeaWakerApplication.imgMyHead);
			}
		}
		if(myUserInfo.isChange){
			textView_uuid.setText(myUserInfo.afId);
			// Uses the same name fallback and gender mapping as findViews, so both paths show the
			// same text.
			textView_name.setText(myUserInfo.name != null && myUserInfo.name.length() >= 1 ? myUserInfo.name : myUserInfo.afId);
			textView_gender.setText(myUserInfo.sex == 1 ? "女" : "男");
			textView_weight.setText(String.valueOf(myUserInfo.weight)+"公斤");
			textView_height.setText(String.valueOf(myUserInfo.height)+"厘米");
			textView_birthday.setText(myUserInfo.birth);
			textView_place.setText(myUserInfo.city);
		}
		
	}
	
	/**
     * 退出到登录界面LoginActivity
     */
    private void intoLogin(){
    	//断开当前已连接的设备
    	if(null != IdeaWakerApplication.getNowDevice() && IdeaWakerApplication.getNowDevice().isConnected()){
    		// Disconnects the current device by address, but only when one exists and is
    		// connected.
    		IdeaWakerApplication.getIBle().disconnect(IdeaWakerApplication.getNowDevice().getAddress());
    	}
    	
    	IdeaWakerApplication.imgMyHead = null;
		Intent it = new Intent(this,LoginActivity.class);
		startActivity(it);
		// Starts the login screen first and then removes every other activity on the stack, so
		// Back cannot return to a signed-in screen.
		MyActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        //清空当前所有信息
		Share.myUserInfo.getVecDayData().clear();
		IdeaWakerApplication.vecMyDevice.clear();
		IdeaWakerApplication.phoneDevice.getVecDataFiles().clear();
		BlogActivity.vecBlog_his.clear();
		BlogActivity.vecBlog.clear();
    }

	/**
	 * 用户处理注销请求回调
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		
		// For code 4096 only flag 23 is acted on; the progress dialog is dismissed before leaving.
		if (code == 4096) {
			
			// Other flags that arrive with code 4096 are ignored, and the progress dialog is left
			// open for them.
			if( flag == 23){
				dismissProgressDialog();
				doLogOut();
			}
			
		} else {
		
			dismissProgressDialog();

			// With code 0, only flag 23 signs the user out; any other non-zero code signs out for
			// every flag, so a failed logout request still ends the session on this device.
			if( code == 0){
				
				switch (flag) {
				case 23:
					doLogOut();
					break;
				
					
				default:
					break;
				}
				
			} else {
				
				LogUtils.println("---Frd req Suc req failed flag=" + flag + "-code = " + code);
				
				doLogOut();
			}
		}
		
	}
	
	private void doLogOut(){
		SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
		// The saved password is always set to an empty string, so the next login cannot reuse it.
		sharedata.putString("password", "");
		
		//登录方式为14、15、16时，退出时把账号改为afId，登录方式改为2
		if(loginType == 14 || loginType == 15 || loginType == 16){
			sharedata.putString("account", myUserInfo.afId);
			sharedata.putInt("loginType", 2);
		}
		// commit writes synchronously, so the new values are stored before the screen changes.
		sharedata.commit();
		finish();
    	// intoLogin runs after finish, and the core account switch runs only after the local data
    	// has been cleared.
    	intoLogin();
    	IdeaWakerApplication.mAfCore.AfCoreSwitchAccount();
		
	}
	
}
