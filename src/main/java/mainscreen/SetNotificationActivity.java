/*
 * Screen for four on/off image switches and a time picker that save a notification plan. The
 * sound, vibration and receive flags live in static fields of IdeaWakerApplication and are written
 * to the "loginData_1" preferences on every toggle, while the time switch is held in isSetTime.
 * Pressing save stores the picked hour and minute, then sends an add or update plan request. Its
 * asynchronous reply arrives in AfOnResult, which merges the returned plan id, persists the
 * profile and closes the screen.
 */
package mainscreen;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.core.AfFriendInfo;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import util.FileUtils;

public class SetNotificationActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener{
	private ImageView 			back_ImageView;
	private ImageButton 		time_Button,vib_Button,sound_Button,recv_Button;
	private TimePicker			timePicker;
	private TextView            save_textView;
	/**
	 * Time switch state, true until init reads the first plan, where plan_status "1" means on and
	 * anything else off. Toggling it does not touch
	 * IdeaWakerApplication.set_isNotification_Intime, which is only copied from it in init and
	 * after a successful save.
	 */
	private boolean             isSetTime=true;
	/**
	 * First entry of myUserInfo.planList, set in init when the list is not empty and replaced by
	 * the server's plan after a save; reqUpdatePlan relies on it being set whenever the list is
	 * non-empty.
	 */
	private AfFriendInfo.AfPlanInfo mPlan;
	@Override
	public void findViews() { 
		// Every switch starts drawn as off; setBg, called from init, redraws them from the real
		// state, so init must run after findViews has assigned these views.
		setContentView(R.layout.setnotification);
		getActionBar().hide();
		back_ImageView=(ImageView)findViewById(R.id.all_titlebar_icon);		
		save_textView=(TextView)findViewById(R.id.set_textView_save);
		save_textView.setOnClickListener(this);
		back_ImageView.setOnClickListener(this);
		
		recv_Button = (ImageButton)findViewById(R.id.setnotification_button_recv);
		recv_Button.setImageResource(R.drawable.btn_off);
		recv_Button.setOnClickListener(this);
		
		sound_Button = (ImageButton)findViewById(R.id.setnotification_button_sound);
		sound_Button.setImageResource(R.drawable.btn_off);
		sound_Button.setOnClickListener(this);
		
		vib_Button = (ImageButton)findViewById(R.id.setnotification_button_vibrations);
		vib_Button.setImageResource(R.drawable.btn_off);
		vib_Button.setOnClickListener(this);
		
		time_Button = (ImageButton)findViewById(R.id.setnotification_button_time);
		time_Button.setImageResource(R.drawable.btn_off);
		time_Button.setOnClickListener(this);
		timePicker = (TimePicker) findViewById(R.id.setnotification_timePicker);
	}

	/**
	 * Writes the four application flags to the same preferences file that holds the saved hour and
	 * minute; commit writes synchronously. The "settime" key takes the application flag, not
	 * isSetTime, so after a time-switch toggle it still holds the value last copied in init or on
	 * save.
	 */
	private void changeSetting() {
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		SharedPreferences.Editor  _Editor = sharedata.edit();
		_Editor.putBoolean("sound", IdeaWakerApplication.set_sound);
		_Editor.putBoolean("vib", IdeaWakerApplication.set_vib);
		_Editor.putBoolean("recv", IdeaWakerApplication.set_recv);
		_Editor.putBoolean("settime", IdeaWakerApplication.set_isNotification_Intime);
		_Editor.commit();
	}
	
	@Override
	public void init() { 
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		// Falls back to 17:30 when no time has been saved yet.
		IdeaWakerApplication.set_time_hour=sharedata.getInt("time_hour", 17);
		IdeaWakerApplication.set_time_mins=sharedata.getInt("time_mins", 30);
		timePicker.setCurrentHour(IdeaWakerApplication.set_time_hour);
		timePicker.setCurrentMinute(IdeaWakerApplication.set_time_mins);
		// With no plans, isSetTime keeps its default of true and the application flag is left as
		// it was.
		if (!myUserInfo.planList.isEmpty()) {
			mPlan = myUserInfo.planList.get(0);
			// plan_status must be non-null here; only "1" turns the switch on.
			if(mPlan.plan_status.equals("1")){
				isSetTime=true;
			}else{
				isSetTime=false;
			}
			IdeaWakerApplication.set_isNotification_Intime=isSetTime;
		}
		
		setBg();
	}

	/**
	 * Only redraws, mapping each flag to btn_on or btn_off, and changes no state.
	 */
	private void setBg() {
		if(isSetTime){
			time_Button.setImageResource(R.drawable.btn_on);
		}else{
			time_Button.setImageResource(R.drawable.btn_off);
		}
		if(IdeaWakerApplication.set_sound){
			sound_Button.setImageResource(R.drawable.btn_on);
		}else{
			sound_Button.setImageResource(R.drawable.btn_off);
		}
		if(IdeaWakerApplication.set_vib){
			vib_Button.setImageResource(R.drawable.btn_on);
		}else{
			vib_Button.setImageResource(R.drawable.btn_off);
		}
		if(IdeaWakerApplication.set_recv){
			recv_Button.setImageResource(R.drawable.btn_on);
		}else{
			recv_Button.setImageResource(R.drawable.btn_off);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==time_Button){
			// Each branch flips one flag, redraws, then persists at once, so toggles are kept
			// without pressing save.
			isSetTime=!isSetTime?true:false;
			setBg();
			changeSetting();
		}else if(v==recv_Button){
			IdeaWakerApplication.set_recv=!IdeaWakerApplication.set_recv?true:false;
			setBg();
			changeSetting();
		}else if(v==sound_Button){
			IdeaWakerApplication.set_sound=!IdeaWakerApplication.set_sound?true:false;
			setBg();
			changeSetting();
		}else if(v==vib_Button){
			IdeaWakerApplication.set_vib=!IdeaWakerApplication.set_vib?true:false;
			setBg();
			changeSetting();
		}else if(v==back_ImageView){
			// Back sends nothing: toggles are already stored, but a changed time is not.
			finish();
		}else if(v==save_textView){
			reqUpdatePlan();
		}
	}

	private void reqUpdatePlan() {
		showProgressDialog("提交计划中,请稍后");
		// Hour and minute are joined without zero padding, so 9 and 5 give "9:5".
		String       _time = timePicker.getCurrentHour()	+":"+ timePicker.getCurrentMinute();
		SharedPreferences sharedata = getSharedPreferences("loginData_1", 0);
		SharedPreferences.Editor  _Editor = sharedata.edit();
		// The picked time is stored locally before the request, so it is kept even if the request
		// fails.
		_Editor.putInt("time_hour", timePicker.getCurrentHour());
		_Editor.putInt("time_mins", timePicker.getCurrentMinute());
		_Editor.commit();	
		// With no plan, action "A" is sent with an empty id and the switch's status. Otherwise "U"
		// updates plan 0, which init already took as mPlan.
		if (myUserInfo.planList.isEmpty()) {
			IdeaWakerApplication.mAfCore.AfHttpUpdatePlan("A", "", _time, isSetTime ? "1" : "0",this);
		} else {
			mPlan.plan_time = _time;
			if (isSetTime) {
				mPlan.plan_status ="1";
			} else {
				mPlan.plan_status="0";
			}
			IdeaWakerApplication.mAfCore.AfHttpUpdatePlan("U",myUserInfo.planList.get(0).plan_id,mPlan.plan_time,mPlan.plan_status, this);
		}
        
	}
	

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		System.out.println("dbg: AfOnResult: code  = " +code);
		// When isNetError4096 reports true, the handler returns before the progress dialog is
		// dismissed.
		if(isNetError4096(code)){
			return;
		}
		dismissProgressDialog();
		
		if(code==0){
			switch (flag) {
			// Flag 91 is the only reply handled; the first plan of the returned profile is
			// appended when there is no local plan, otherwise it only lends its plan_id to the
			// local first plan, whose time and status reqUpdatePlan already set.
			case 91:{
				AfFriendInfo myProfile = (AfFriendInfo)result;
				if(myProfile != null){
					// Assumes the returned profile holds at least one plan.
					mPlan = myProfile.planList.get(0);
					if(myUserInfo.planList.isEmpty()){
						myUserInfo.planList.add(mPlan);
					}else{
						myUserInfo.planList.get(0).plan_id=mPlan.plan_id;
					}
				}
				// Only a successful save copies the time switch into the application flag before
				// all four flags are persisted.
				IdeaWakerApplication.set_isNotification_Intime=isSetTime;
				changeSetting();
				FileUtils.saveMyProfile(myUserInfo);
				showToast("提交计划成功");
				finish();
				
				break;
			}	             
			default:
				break;
			}
		}else{  
			LogUtils.println("---Frd req Suc req failed flag=" + flag + "-code = "+code+"");
			// A retryable code resends the whole request, which shows the progress dialog again
			// and rewrites the stored time.
			if(IdeaWakerApplication.isNeedToRetry(code)){ 
				reqUpdatePlan();
				return; 
			}else{
				// The -19 toast says this time was already submitted and -21 shows success, yet
				// neither updates the local plan or closes the screen.
				if(code==-19){
					showToast("该计划时间已提交过，无需再次提交");
				}else if(code==-21){
					showToast("提交计划成功!");
				}
				else
			    {
				showToast("提交计划失败，请重试"+code);
			    }
				
			}
		}
	}
}
