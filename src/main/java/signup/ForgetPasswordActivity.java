/*
 * First step of password recovery: validates an entered phone number or e-mail address and sends
 * the matching server request, whose answer arrives in AfOnResult. Flag 19 answers the SMS-code
 * request; on success, or on code -8, it moves to ForgetPasswordVerfication with the account. Flag
 * 21 answers the e-mail check and shows a dialog saying a new password was sent to the mailbox.
 */
package signup;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

import mainscreen.IdeaWalk_Log;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private EditText phone_EditText;
	private ImageView back_ImageView;
	
	private Button ok_Button;
	
	private String _phone;
	
	@Override
	public void findViews() {
		setContentView(R.layout.forgetpassword);
		getActionBar().hide();
		isAfterLogin = false;
		phone_EditText = (EditText)findViewById(R.id.forgetpassword_editText);
		
		back_ImageView=(ImageView)findViewById(R.id.all_titlebar_icon);
		back_ImageView.setOnClickListener(this);
		
		ok_Button = (Button)findViewById(R.id.forgetpassword_button);
		ok_Button.setOnClickListener(this);
	}

	@Override
	public void init() {
		
	}

	@Override
	public void onClick(View view) {
		if (view == ok_Button){
			_phone = phone_EditText.getText().toString();
			if (_phone==null || _phone.length() < 1) {
				showToast("手机号码/Email不可为空");
				return;
			}
			// Any text containing @ is handled as e-mail and needs at least 4 characters; country
			// code 86 is still passed.
			if (_phone.contains("@")) {
				if (_phone.length() < 4) {
					showToast("请输入正确的Email账号");
					return;
				}
				this.showProgressDialog("联网中，请稍后");
				IdeaWakerApplication.mAfCore.AfHttpCheckBindEmail(_phone, "86", this);
				return;
			}
			// Length is checked before prefixes are stripped: +8612345678901 passes with 14
			// characters, loses + and then 86, and 12345678901 is sent.
			if (_phone.length() < 10){
				showToast("请输入正确的手机号/Email");
				return;
			}
			if(_phone.startsWith("+")){
				_phone = _phone.substring(1);
			}
			if(_phone.startsWith("86")){
				_phone = _phone.substring(2);
			}
			this.showProgressDialog("联网中，请稍后");
			IdeaWakerApplication.mAfCore.AfHttpGetSmsCode_To_ChangePsw(_phone, "86", this);
		}else if (view == back_ImageView){
			finish();
		}
	
	}
	
	private void toSmsVerification(){
		Intent tmpIntent = new Intent(this, ForgetPasswordVerfication.class);
		// _phone holds the stripped number set in onClick, so the verification screen receives
		// that form.
		tmpIntent.putExtra(JsonConstant.KEY_ACCOUNT, _phone);
		startActivity(tmpIntent);
		finish();
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		System.out.println("xyz: AfOnResult: code  = " + code);
		// When isNetError4096 reports true, the method returns before the progress dialog is
		// dismissed.
		if(isNetError4096(code)){
			return;
		}
		dismissProgressDialog();
		if (code == 0) {			
			switch (flag) {
			case 19: // SMS code for password change requested
				LogUtils.println("reg code:  " + result);
				toSmsVerification();
				break;
			case 21: // bound e-mail checked
			{
				String tips="新的账号密码已发送到你的邮箱中，请登录邮箱查看邮件";
				new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle("提示")
				.setMessage(tips).setPositiveButton("确定", null)
				.show();
			}
				break;
			default:
				break;
			}
			
		} else {
			switch (flag) {
			case 19:
				if (code == -4) {
					showToast("你输入的手机号没有被注册");
				} else if(code == -8) {
					showToast("短信已发送, 须间隔50秒后才能重新发送");
					// With -8 a code has already been sent, so the user still goes on to enter it.
					toSmsVerification();
				}else if(code == -23){
					showToast("每天申请验证码的次数不能超过3次");
				}else if(code == -3){
					showToast("请输入正确的手机号码或Email");
				} else { 					
					showToast(" error=" + code);
				}
				IdeaWalk_Log.println("REQ_FLAG_SMS_GET_CHANGE_PSW_CODE  ="+code);	
				break;
			case 21:
				// Other e-mail error codes are only logged, without a toast.
				if(code == -4){
					showToast("你输入的Email没有被注册");
				}else if(code == -13){
					showToast("你输入的Email未被绑定，无法找回密码");
				}
				IdeaWalk_Log.println("REQ_FLAG_CHK_BIND_EMAIL  ="+code);	
				break;
			default:
				break;
			}
			
		}
		
		
	}

}
