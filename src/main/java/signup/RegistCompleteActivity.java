/*
 * Runs the last sign-up step, where the user sets a birthday, height and weight and sends them to
 * the server as the profile update. Three buttons show the current values taken from myUserInfo,
 * and each opens a dialog (a DatePickerDialog, or a NumberPicker inside an AlertDialog) that
 * writes its choice back into the button text only. updateUserInfo, reached from the go button or
 * the back key, copies the button texts into myUserInfo and starts the update request. AfOnResult
 * then stores the returned profile, opens PlanActivity and closes this screen.
 */
package signup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

import mainscreen.IdeaWalk_Log;
import mainscreen.PlanActivity;

import util.FileUtils;

public class RegistCompleteActivity extends BaseActivity implements 
View.OnClickListener,DatePickerDialog.OnDateSetListener, AfHttpResultListener{

	/**
	 * A new dialog is built on every birthday tap, so this holds the latest one, seeded from the
	 * profile's date.
	 */
	DatePickerDialog mDatePicker;	
	private Button birthday_EditText;
	private Button goButton;
	private Button height_EditText;
	private Button weight_EditText;
	/**
	 * Holds the last date built by onDateSet, in the yyyy-MM-dd form that is also written to the
	 * birthday button.
	 */
	private String strModifyDate;
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in findViews, and clicks from any
		// other view are ignored.
		if (v == birthday_EditText) {
			try {
				if (null==myUserInfo) {
					IdeaWalk_Log.println("error in show DatePircker myUserInfo==null");
				} else {
					// DatePickerDialog counts months from 0 while the profile counts from 1, so
					// one is subtracted here and onDateSet adds it back.
					mDatePicker = new DatePickerDialog(this, this, myUserInfo.getYear(),myUserInfo.getMonth()-1 , myUserInfo.getDay());
					mDatePicker.show();
					IdeaWalk_Log.println("regcomplete mDatePicker.show() "+myUserInfo.getYear()+"_"+(myUserInfo.getMonth()-1)+"_"+myUserInfo.getDay());
				}
			}catch (Exception e) {
				e.printStackTrace();
				IdeaWalk_Log.println("mDatePicker.show() "+e.toString());
			}
		} else if (v==height_EditText) {
			showHeightNum();
		} else if (v==weight_EditText) {
			showWeightNum();
		} else if (v == goButton) {
			updateUserInfo();
		}
	}
	
	
	/**
	 * Opens a whole-number picker limited to 61–229 and seeded from the height button's text.
	 */
	private void showHeightNum() {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_numberpicker, null);
		final NumberPicker np = (NumberPicker) textEntryView.findViewById(R.id.dialog_numberPicker_num);
		np.setMaxValue(229);
		np.setMinValue(61);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The button text must parse as an integer; findViews fills it from myUserInfo.height, and
		// the OK button writes back only picker values.
		np.setValue(Integer.parseInt(height_EditText.getText().toString()));
		TextView textView = (TextView) textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell);
		textView.setText("厘米");
		builder.setTitle("设置身高");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only OK writes the value, and only to the button; myUserInfo is not changed
				// until updateUserInfo runs.
				height_EditText.setText(String.valueOf(np.getValue()));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Follows the same steps as showHeightNum, with a range of 26–204 and the weight button as
	 * source and target.
	 */
	private void showWeightNum() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_numberpicker, null);
		final NumberPicker np = (NumberPicker) textEntryView.findViewById(R.id.dialog_numberPicker_num);
		np.setMaxValue(204);
		np.setMinValue(26);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setValue(Integer.parseInt(weight_EditText.getText().toString()));
		TextView textView = (TextView) textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell);
		textView.setText("公斤");
		builder.setTitle("设置体重");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				weight_EditText.setText(String.valueOf(np.getValue()));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
	

	@Override
	public void findViews() {
		
		setContentView(R.layout.regist_complete);
		getActionBar().hide();
		birthday_EditText = (Button) findViewById(R.id.editpage_birthday_editText);
		weight_EditText = (Button) findViewById(R.id.editpage_weight_textView);
		height_EditText = (Button) findViewById(R.id.editpage_height_textView);
		
		birthday_EditText.setText(myUserInfo.birth);
		weight_EditText.setText(String.valueOf(myUserInfo.weight));
		height_EditText.setText(String.valueOf(myUserInfo.height));

		birthday_EditText.setOnClickListener(this);
		weight_EditText.setOnClickListener(this);
		height_EditText.setOnClickListener(this);
		
		goButton = (Button) findViewById(R.id.regist_complete_button);
		goButton.setOnClickListener(this);
	}
	
	/**
	 * Copies the three button texts into myUserInfo in place and sends it; the reply comes back
	 * through AfOnResult on this activity.
	 */
	private void updateUserInfo() {
		showProgressDialog("正在提交修改,请稍后");
		// If a parse fails, the exception is caught and logged, and no request is sent.
		try {
			myUserInfo.birth = birthday_EditText.getText().toString();
			myUserInfo.weight = Integer.parseInt(weight_EditText.getText().toString());
			myUserInfo.height = Integer.parseInt(height_EditText.getText().toString());
			IdeaWakerApplication.mAfCore.AfHttpUpdateInfo(myUserInfo, 0, this);
		} catch (Exception e) {
			e.printStackTrace();
			IdeaWalk_Log.println("error in regComplete updateUserInfo myUserInfo== "+myUserInfo+"birthday_EditText="+birthday_EditText);
		}
	}

	@Override
	public void init() {
		
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		try {
			// The picker's 0-based month becomes the 1-based form used in the stored date.
			month = month + 1;
			// birth year is clamped to 1931..2009
			if (year < 1931)
				year = 1931;
			if (year > 2009)
				year = 2009;
			String strMonth = null;
			String strday = null;
			// Month and day are padded to two digits. For example, a picked 1925, month index 2
			// and day 7 gives month 3, year clamped to 1931, and "1931-03-07".
			if (month > 9) {
				strMonth = String.valueOf(month);
			} else {
				strMonth = "0" + month;
			}
			if (dayOfMonth > 9) {
				strday = String.valueOf(dayOfMonth);
			} else {
				strday = "0" + dayOfMonth;
			}
			strModifyDate = String.valueOf(year) + "-" + strMonth + "-" +  strday;
			
			if (strModifyDate != null && strModifyDate.length() > 0) {
				birthday_EditText.setText(strModifyDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			IdeaWalk_Log.println("error in regComplete onDateSet =="+e.toString());
		}
		
	}

	@Override
	public void AfOnResult(int httpHandle,int flag,int code,int http_code,Object result,Object user_data) {
		// When isNetError4096 is true, nothing here runs, so the progress dialog stays up.
		// Otherwise the dialog is closed before any other step.
		if(!isNetError4096(code))
		{
			dismissProgressDialog();
			if(0!=code)
			{
				// The try-again message appears only for flags 59 and 60 when isNeedToRetry
				// accepts the code; every other failure shows the raw code.
				if((59 == flag || 60 == flag) 
						&& IdeaWakerApplication.isNeedToRetry(code))
				{
					showToast(IdeaWakerApplication.strPleaseTryAgain);
				} else {
					LogUtils.println("---Frd req Suc req failed flag=" +flag+"-code = "+code);
					showToast(" error="+code);
				}
				return ;
			}
			AfProfileInfo myProfile = null;
			switch(flag)
			{
				case 59:
				case 60:
					// A non-null profile replaces myUserInfo and is pushed to both the cache and
					// the saved file so that later screens read the same data.
					myProfile=(AfProfileInfo)result;
					if(null!=myProfile)
					{
						myUserInfo = myProfile;
						CacheManager.getInstance().setMyProfile(myUserInfo);
						FileUtils.saveMyProfile(myUserInfo);
					}
					// PlanActivity is started even when the result is null, and finish() removes
					// this screen from the back stack.
					Intent intent = new Intent(RegistCompleteActivity.this, PlanActivity.class);
					intent.putExtra(JsonConstant.KEY_ACTION, 1);
					startActivity(intent);
					finish();
					break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the screen; it sends the update instead, and the screen closes only
		// when a successful result arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			updateUserInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
