/*
 * Changes the account password. The old password is checked against the stored myUserInfo.password
 * and the new one against a length of 6 to 16, and then the change request goes to mAfCore with
 * this activity as its result listener. When the result reports success with flag 24, the account
 * is reloaded with the new password, the credentials are written to the "loginData_1" preferences
 * and the screen closes.
 */
package mainscreen;

import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.AfLoginInfo;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

public class ChangePasswordActivity extends BaseActivity  implements View.OnClickListener, AfHttpResultListener
{

	private ImageView titleicon_ImageView;
	private EditText oldpass_EditText;
	private EditText newpass_EditText;
	
	private Button ok_button;
	/**
	 * Kept in fields because AfOnResult needs newPassword after the asynchronous request returns.
	 */
	private String oldPassword;
	private String newPassword;
	
	@Override
	public void findViews() 
	{
		setContentView(R.layout.changepassword);
		getActionBar().hide();
		oldpass_EditText = (EditText)findViewById(R.id.changepassword_old_editText);
		newpass_EditText = (EditText)findViewById(R.id.changepassword_new_editText);
		// This transformation shows the new password as plain text while it is typed.
		newpass_EditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		ok_button = (Button)findViewById(R.id.changepassword_button);
		titleicon_ImageView = (ImageView)findViewById(R.id.all_titlebar_icon);
		ok_button.setOnClickListener(this);

		titleicon_ImageView.setOnClickListener(this);
	}

	@Override
	public void init() 
	{
	}
	private void changePassword()
	{
		oldPassword = oldpass_EditText.getText().toString();
		newPassword = newpass_EditText.getText().toString();
		if(oldPassword==null || oldPassword.length()<1)
		{
			showToast("请输入当前密码");
			return;
		}
		// The local comparison is skipped when no password is stored, so the request is then sent
		// with whatever was entered.
		if(myUserInfo.password!=null && !oldPassword.equals(myUserInfo.password))
		{
			showToast("当前密码不正确");
			return;
		}
		
		// Lengths 6 through 16 inclusive pass; for example, a 5-character entry is rejected before
		// any request is sent.
		if (newPassword==null || newPassword.length()<6 || newPassword.length()>16) 
		{
			showToast("密码必须是6-16位的字母或数字");
			return;
		}
		// The dialog is dismissed in AfOnResult once a result arrives.
		showProgressDialog("修改密码，请稍后");
		IdeaWakerApplication.mAfCore.AfHttpChangPwd(oldPassword, newPassword, "", this);
		
	}
	@Override
	public void onClick(View v) 
	{
		if(v== ok_button)
		{
			changePassword();
		}
		else if(v == titleicon_ImageView)
		{
			finish();
		}

	}
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int httpCode, Object result, Object userData)
	{
		System.out.println("dev: AfOnResult: code  = " + code);
		// Results for which the inherited isNetError4096 check is true end here, before the dialog
		// is dismissed.
		if(isNetError4096(code))
		{
			return;
		}
		dismissProgressDialog();
		if(code == 0)
		{
			switch(flag)
			{
			// Flag 24 is the only one handled. It reloads the session as an account-and-password
			// login (type 2) with the new password and saves the same credentials, so later logins
			// use them.
			case 24:
				AfLoginInfo afLoginInfo = new AfLoginInfo();
				afLoginInfo.afid = myUserInfo.afId;
				afLoginInfo.password = newPassword; 
				afLoginInfo.cc = "86";
				afLoginInfo.fdsn = myUserInfo.fdsn;
				afLoginInfo.gpsn = myUserInfo.gpsn;
				afLoginInfo.type = 2; //账号密码登陆
				IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);
				myUserInfo.password = newPassword;
				SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();	
				sharedata.putString("account", myUserInfo.afId);
				sharedata.putString("password", newPassword);
				sharedata.putInt("loginType", 2);
				sharedata.commit();
				showToast("密码修改成功");
				finish();
				break;				
			}			
		}
		else
		{
			// Code -4 gets its own wrong-password message; any other failure shows the raw code.
			if(code == -4)
			{
				showToast("你输入的密码不正确");
			}
			else
			{
				showToast("修改密码失败="+code);
			} 
			System.out.println("foget password error="+code);
		}
	}

}
