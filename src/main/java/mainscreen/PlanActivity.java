/*
 * Shows and edits a daily exercise plan. The user picks one of three goal cards, moves the goal
 * value in steps of 10, and edits sex, age, height and weight through dialogs. Changing a body
 * field recomputes all three cards with Share.CalGoal and selects card 1. The selected card index
 * lives in the static DeviceInfo.goalType and is also written to shared preferences. init reads
 * views that findViews binds, so findViews must run first. Saving copies the fields into
 * myUserInfo and sends AfHttpUpdateInfo with this activity as listener; AfOnResult then caches the
 * returned profile.
 */
package mainscreen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.constant.JsonConstant;

import java.util.Calendar;

import util.DeviceInfo;
import util.FileUtils;
import util.Share;

public class PlanActivity extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener,AfHttpResultListener{
	/**
	 * These are plain TextViews: tapping one opens a picker. Weight and height text is parsed back
	 * with Integer.parseInt, so it must stay a whole number; the birthday field shows an age, not
	 * a date.
	 */
	private TextView titleTextView,weight_EditText,height_EditText,sex_EditText,birthday_EditText;
	/**
	 * Indexed by card position 0..2, bound to the normal, big and small card labels;
	 * textViewArr_cal uses the same order.
	 */
	TextView[] textViewArr_steps=new TextView[3];
	TextView[] textViewArr_cal=new TextView[3];
	private ImageButton add_Button,reduce_Button,timeImageButton;
	/**
	 * Working goal shown in goalValue_TextView; isNeedUpdateProfile compares it with
	 * DeviceInfo.goalValue to spot unsaved edits.
	 */
	private int _goalValue;
	private TextView goalValue_TextView;
	private RelativeLayout plantype_layout;
	/**
	 * Maps a card index to its goal_Button slot and to the type passed to myGoalData; with {0,1,2}
	 * each index maps to itself.
	 */
	private int[] _changeV={0,1,2};
	private RelativeLayout[] goal_Button=new RelativeLayout[3];
	private Button button_CreatePlan;
	/**
	 * Two entries per card: i*2 holds steps and i*2+1 holds calories. For card 1, [2] is steps and
	 * [3] is calories.
	 */
	private int[] _goalArr=new int[6];//i*2 步数 卡路里
	/**
	 * Read from the KEY_ACTION extra: 1 recomputes the goal in findViews, and any nonzero value
	 * makes finish reopen MainTodayActivity.
	 */
	private int mAction;
	
	private long mkeyTime;
	DatePickerDialog mDatePicker;
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home closes the screen; other items do nothing, but true is returned for all of them.
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;			
		default:
			
			break;	
		}
		
		return true;
	}
	
	private void showHeightNum(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_numberpicker, null);
		final NumberPicker np=(NumberPicker)textEntryView.findViewById(R.id.dialog_numberPicker_num);				
		// Height is limited to 61..229 cm.
		np.setMaxValue(229);
		np.setMinValue(61);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setValue(Integer.parseInt(height_EditText.getText().toString()));
		((TextView)textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell)).setText("厘米");
		builder.setTitle("设置身高");
	    builder.setView(textEntryView);
	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				height_EditText.setText(String.valueOf(np.getValue()));
				// isPlanChanged returns true on every call, so each confirm reveals the save
				// button and recomputes the cards.
				if(isPlanChanged())
					reCaculeGoal();
			}
		});
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			  
			}
			});
			builder.create().show();
	}
	
	private void showWeightNum(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_numberpicker, null);
		final NumberPicker np=(NumberPicker)textEntryView.findViewById(R.id.dialog_numberPicker_num);				
		// Weight is limited to 26..204 kg.
		np.setMaxValue(204);
		np.setMinValue(26);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setValue(Integer.parseInt(weight_EditText.getText().toString()));
		((TextView)textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell)).setText("公斤");
		builder.setTitle("设置体重");
	    builder.setView(textEntryView);
	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				weight_EditText.setText(String.valueOf(np.getValue()));
				if(isPlanChanged())
					reCaculeGoal();
			}
		});
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			  
			}
			});
			
			
			builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		// Each card sets the shared goal type, then redraws with isInit false, which loads that
		// card's calories into _goalValue and persists the type.
		if(v==goal_Button[0]){
			DeviceInfo.goalType=0;
			setGoalButtonBg(false);
		}else if(v==goal_Button[1]){
			DeviceInfo.goalType=1;
			setGoalButtonBg(false);
		}else if(v==goal_Button[2]){
			DeviceInfo.goalType=2;
			setGoalButtonBg(false);
		}else if(v==titleBar_icon){
			toBack(true);
		}else if(v==head_ImgButton){
			Intent intent=new Intent(this,MyProfileActivity.class);
			startActivity(intent);
		}else if(v==timeImageButton){
			Intent intent=new Intent(this,SetNotificationActivity.class);
			startActivity(intent);
		}else if(v==add_Button){
			// Steps by 10 while below 10000, so 9990 becomes 10000 and the next tap hides this
			// button; reduce mirrors this down to 20. Each step shows the opposite button again
			// and does not recompute the cards.
			if(_goalValue<10000){
				_goalValue+=10;
				goalValue_TextView.setText(String.valueOf(_goalValue));
				isPlanChanged();				
				resetProgress(_goalValue);
				if(reduce_Button.getVisibility()==View.GONE)
					reduce_Button.setVisibility(View.VISIBLE);
			}else{
				if(add_Button.getVisibility()==View.VISIBLE)
					add_Button.setVisibility(View.GONE);
			}
		}else if(v==reduce_Button){
			if(_goalValue>20){
				_goalValue-=10;
				resetProgress(_goalValue);
				goalValue_TextView.setText(String.valueOf(_goalValue));
				isPlanChanged();	
				if(add_Button.getVisibility()==View.GONE)
					add_Button.setVisibility(View.VISIBLE);
			}else{
				if(reduce_Button.getVisibility()==View.VISIBLE)
					reduce_Button.setVisibility(View.GONE);
			}
		}else if(v==birthday_EditText){
			if(myUserInfo==null){
				IdeaWalk_Log.println("error in show DatePircker myUserInfo==null");
				return;
			}
			// Starts on the last chosen birthday if one is set, else on the profile's. Stored
			// months are 1-based while DatePickerDialog takes 0-based months, hence the -1.
			if(birthday_yy>0)
				mDatePicker=new DatePickerDialog(this, this, birthday_yy, birthday_mm-1, birthday_dd);
			else
				mDatePicker=new DatePickerDialog(this, this, myUserInfo.getYear(), myUserInfo.getMonth()-1, myUserInfo.getDay());
			mDatePicker.show();
		}else if(v==height_EditText){
			showHeightNum();				
		}else if(v==weight_EditText){
			showWeightNum();
		}else if(v==sex_EditText){
			int sexIndex;
			// Recovers the index from the shown text: female maps to 1 and anything else to 0, the
			// same mapping the profile's byte sex uses.
			if(sex_EditText.getText().toString().equals(getResources().getString(R.string.female)))
				sexIndex=1;
			else
				sexIndex=0;
			new AlertDialog.Builder(this).setTitle("修改性别")  
			.setIcon(android.R.drawable.ic_dialog_info)  
			.setSingleChoiceItems(new String[] {getResources().getString(R.string.male),getResources().getString(R.string.female)}, 
					sexIndex,   
					new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(which==1)
					sex_EditText.setText(getResources().getString(R.string.female));
				else 
					sex_EditText.setText(getResources().getString(R.string.male));
				if(isPlanChanged())
					reCaculeGoal();
				dialog.dismiss();  									
				}  
			}  
			).setNegativeButton("取消", null).show();
		}else if(v==button_CreatePlan){
			// Create saves at once, without the confirm dialog toBack shows.
			updateUserInfo();
		}
	}
	
	/**
	 * Highlights the card at DeviceInfo.goalType and brings it in front of the others. With isInit
	 * false it also replaces _goalValue with that card's calories and persists the type; with
	 * isInit true it keeps the current _goalValue.
	 */
	private void setGoalButtonBg(boolean isInit){
		
		for(int i=0;i<goal_Button.length;i++){
			if(i==DeviceInfo.goalType)
				goal_Button[_changeV[i]].setBackgroundResource(R.drawable.bg_plan_h);
			else
				goal_Button[_changeV[i]].setBackgroundResource(R.drawable.bg_plan_n);
		}
		
		goal_Button[_changeV[DeviceInfo.goalType]].bringToFront();
		// Layout and redraw are requested so the new drawing order shows.
		plantype_layout.requestLayout();
		plantype_layout.invalidate();
		int _value=_goalArr[DeviceInfo.goalType*2+1];
		if(!isInit){
			_goalValue=_value;
			// 选中的卡片保存下来，首页 init 读 "goaltype"
			getSharedPreferences("loginData_1", 0).edit().putInt("goaltype", DeviceInfo.goalType).commit();
		}
		String _v=String.valueOf(_goalValue);		
		goalValue_TextView.setText(_v);
		
		resetProgress(_goalValue);
	}

	private void resetProgress(int _value){
		float ratio=(float)IdeaWakerApplication.myGoalData.getGoalSteps_For3Type(DeviceInfo.goalType)/(float)IdeaWakerApplication.myGoalData.getGoalCal_For3Type(DeviceInfo.goalType);
		
	}
	
	@Override
	public void finish() {
		// After closing, a launch with an action brings MainTodayActivity forward;
		// REORDER_TO_FRONT reuses an existing instance instead of stacking a new one.
		super.finish();
		
		if(mAction!=0)
		{
			Intent intent = new Intent(this,MainTodayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);		
		}
	
	}
	@Override
	public void findViews() {
		
		Intent intent=getIntent();
		mAction=intent.getIntExtra(JsonConstant.KEY_ACTION, 0);
		// Computes the goal from the profile before any view reads it, so init starts _goalValue
		// from this value.
		if(mAction==1)
			myUserInfo.avg_steps = DeviceInfo.goalValue = Share.CalGoal(myUserInfo);
		
		setContentView(R.layout.plan);
		View_ID=VIEW_PLAN;
		timeImageButton=(ImageButton)findViewById(R.id.plan_titlebar_imagebutton_time);
		timeImageButton.setOnClickListener(this);
		initLeftMenu();
		titleBar_icon.setOnClickListener(this);	
		head_ImgButton.setOnClickListener(this);			
		plantype_layout=(RelativeLayout)findViewById(R.id.plan_type_layout);
		add_Button=(ImageButton)findViewById(R.id.plan_goal_value_add_imagebutton);
		reduce_Button=(ImageButton)findViewById(R.id.plan_goal_value_reduce_imagebutton);
		add_Button.setOnClickListener(this);
		reduce_Button.setOnClickListener(this);
		button_CreatePlan=(Button)findViewById(R.id.plan_button_create);
		button_CreatePlan.setOnClickListener(this);
		// Stays hidden until an edit calls isPlanChanged.
		button_CreatePlan.setVisibility(View.GONE);
		sex_EditText=(TextView)findViewById(R.id.editpage_sex_editText);
		birthday_EditText=(TextView)findViewById(R.id.editpage_birthday_editText);
		weight_EditText=(TextView)findViewById(R.id.editpage_weight_textView);		
		height_EditText=(TextView)findViewById(R.id.editpage_height_textView);
		sex_EditText.setText(myUserInfo.sex==1?getResources().getString(R.string.female):getResources().getString(R.string.male));
		weight_EditText.setText(String.valueOf(myUserInfo.weight));
		height_EditText.setText(String.valueOf(myUserInfo.height));
		Calendar _d2=Calendar.getInstance();
		// the birthday field shows the age in years
		birthday_EditText.setText(String.valueOf(_d2.get(Calendar.YEAR)-myUserInfo.getYear()));
		
		sex_EditText.setOnClickListener(this);
		birthday_EditText.setOnClickListener(this);
		weight_EditText.setOnClickListener(this);
		height_EditText.setOnClickListener(this);
		textViewArr_steps[0]=(TextView)findViewById(R.id.plan_card_normal_textView_steps);
		textViewArr_steps[1]=(TextView)findViewById(R.id.plan_card_big_textView_steps);
		textViewArr_steps[2]=(TextView)findViewById(R.id.plan_card_small_textView_steps);
		textViewArr_cal[0]=(TextView)findViewById(R.id.plan_card_normal_textView_cal);
		textViewArr_cal[1]=(TextView)findViewById(R.id.plan_card_big_textView_cal);
		textViewArr_cal[2]=(TextView)findViewById(R.id.plan_card_small_textView_cal);		
		goalValue_TextView=(TextView)findViewById(R.id.plan_goal_value_textView);
		titleTextView=(TextView)findViewById(R.id.today_goal_textView_text0);
		// Card slots are bound as min, max and def buttons, while the text arrays follow the
		// normal, big and small labels.
		goal_Button[0]=(RelativeLayout)findViewById(R.id.plan_min_button);
		goal_Button[1]=(RelativeLayout)findViewById(R.id.plan_max_button);
		goal_Button[2]=(RelativeLayout)findViewById(R.id.plan_def_button);
		goal_Button[0].setOnClickListener(this);
		goal_Button[1].setOnClickListener(this);
		goal_Button[2].setOnClickListener(this);
		
	}

	@Override
	public void init() {
		// Working birthday fields start from the profile; isNeedUpdateProfile later compares them
		// with the profile.
		birthday_yy=myUserInfo.getYear();
		birthday_mm=myUserInfo.getMonth();
		birthday_dd=myUserInfo.getDay();
		getActionBar().hide();
		_goalValue=DeviceInfo.goalValue;
		// With isInit true the selected card's value is not used, so this can run before
		// changeGoalTypesValue fills _goalArr.
		setGoalButtonBg(true);		
		changeGoalTypesValue(true);
	}

	/**
	 * With isInit true, fills _goalArr from myGoalData for each type; otherwise shows the values
	 * already in _goalArr, as set by reCaculeGoal. The title always shows _goalArr[3], card 1's
	 * calories.
	 */
	private void changeGoalTypesValue(boolean isInit)
	{		
		goalValue_TextView.setText(String.valueOf(_goalValue));
		for(int i=0;i<3;i++)
		{
			if(isInit)
			{
				_goalArr[i*2]=IdeaWakerApplication.myGoalData.getGoalSteps_For3Type(_changeV[i]);
				_goalArr[i*2+1]=IdeaWakerApplication.myGoalData.getGoalCal_For3Type(_changeV[i]);			
			}
			textViewArr_steps[i].setText(String.valueOf(_goalArr[i*2]));
			textViewArr_cal[i].setText(String.valueOf(_goalArr[i*2+1]));
		}
		titleTextView.setText("你的每日最佳运动量："+_goalArr[3]+"千卡");
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.plan_menu, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is routed through toBack(false) and consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			toBack(false);
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * True if the goal, height, weight, any birthday part or sex differs from DeviceInfo.goalValue
	 * or myUserInfo; sex text maps female to 1 and otherwise to 0.
	 */
	private boolean isNeedUpdateProfile(){
		return _goalValue!=DeviceInfo.goalValue||(!(myUserInfo.height==Integer.parseInt(height_EditText.getText().toString())))||(!(myUserInfo.weight==Integer.parseInt(weight_EditText.getText().toString())))||
				(!(myUserInfo.getYear()==birthday_yy))||(!(myUserInfo.getMonth()==birthday_mm))||(!(myUserInfo.getDay()==birthday_dd))||
				(!(myUserInfo.sex==(sex_EditText.getText().toString().equals(getResources().getString(R.string.female))?(byte)1:(byte)0)));
	}
	
	private boolean isPlanChanged()
	{
			// Reveals the save button on the first edit and returns true on every call.
			if(button_CreatePlan.getVisibility()==View.GONE)
				button_CreatePlan.setVisibility(View.VISIBLE);
			return true;
	}
	
	/**
	 * With unsaved changes, asks whether to save. Save uploads and keeps the screen open; discard,
	 * or no changes at all, opens the drawer dl or finishes, depending on isOpenLeftMenu.
	 */
	private void toBack(final boolean isOpenLeftMenu){
		final boolean isProfileModify=isNeedUpdateProfile();
		if(isProfileModify){
			Dialog dialog=new AlertDialog.Builder(PlanActivity.this).setTitle("").setMessage("是否保存修改？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is built only when isProfileModify is true, so Save reaches
					// updateUserInfo.
					if(isProfileModify){
						updateUserInfo();	
					}else{
						if(isOpenLeftMenu)
							dl.open();
						else
							finish();
					}
				}
			}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(isOpenLeftMenu)
						dl.open();
					else
						finish();
				}
			}).create();
			dialog.show();
		}else{
			if(isOpenLeftMenu)
				dl.open();
			else
				finish();
		}
	}
	
	private void updateUserInfo(){
		// Builds a zero-padded birth date: a month of 3 and a day of 7 give "-03-07" after the
		// year.
		showProgressDialog("正在提交修改,请稍后");
		String _month;
		if(birthday_mm>9)
			_month=String.valueOf(birthday_mm);
		else
			_month="0"+birthday_mm;
		
		String _day;
		if(birthday_dd>9)
			_day=String.valueOf(birthday_dd);
		else
			_day="0"+birthday_dd;
		String strModifyDate=birthday_yy+"-"+_month+"-"+_day;
		myUserInfo.birth=strModifyDate;
		myUserInfo.weight=Integer.parseInt(weight_EditText.getText().toString());
		myUserInfo.sex=sex_EditText.getText().toString().equals(getResources().getString(R.string.female))?(byte)1:(byte)0;
		myUserInfo.height=Integer.parseInt(height_EditText.getText().toString());
		// Setting DeviceInfo.goalValue makes isNeedUpdateProfile see no goal change after saving;
		// the fields are written into myUserInfo before the request is sent.
		myUserInfo.avg_steps = DeviceInfo.goalValue = _goalValue;
		// This activity is the listener, so the reply arrives in AfOnResult.
		IdeaWakerApplication.mAfCore.AfHttpUpdateInfo(myUserInfo, 0, this);
		Share.CalGoal(myUserInfo);
	}

	/**
	 * The month here is 1-based, unlike the DatePicker's month.
	 */
	private int birthday_yy;
	private int birthday_mm;
	private int birthday_dd;
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,int dayOfMonth) {
		try{
				int displayMonth=monthOfYear+1;
				// Birth year is clamped to 1931..2009 before storing; the month is stored 1-based.
				if(year<1931)
					year=1931;
				if(year>2009)
					year=2009;
				String _month,_day;
				if(displayMonth>9)
					_month=String.valueOf(displayMonth);
				else
					_month="0"+displayMonth;
				
				if(dayOfMonth>9)
					_day=String.valueOf(dayOfMonth);
				else
					_day="0"+dayOfMonth;
				
				birthday_yy=year;
				birthday_mm=displayMonth;
				birthday_dd=dayOfMonth;
				Calendar _d2=Calendar.getInstance();
				// Shows the age as the current year minus the chosen year, then recomputes the
				// cards.
				birthday_EditText.setText(String.valueOf(_d2.get(Calendar.YEAR)-birthday_yy));
				if(isPlanChanged())
					reCaculeGoal();
		}catch(Exception e){
			e.printStackTrace();
			IdeaWalk_Log.println("error in onDateSet ==" + e.toString());
		}
	}

	/**
	 * CalGoal returns six ints in _goalArr's layout. Card 1's calories become the goal and card 1
	 * is selected; setGoalButtonBg then reads index 1*2+1 = 3, the same value. A parse error is
	 * only logged.
	 */
	private void reCaculeGoal(){
		try{
			int sexCode=sex_EditText.getText().toString().equals(getResources().getString(R.string.female))?(byte)1:(byte)0;
			_goalArr=Share.CalGoal(Integer.parseInt(weight_EditText.getText().toString()), Integer.parseInt(height_EditText.getText().toString()), birthday_yy, sexCode);
			_goalValue=_goalArr[3];
			DeviceInfo.goalType=1;
			setGoalButtonBg(false);
			changeGoalTypesValue(false);
		}catch(Exception e){
			IdeaWalk_Log.println(e.toString());
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,Object result, Object user_data) {
		// When isNetError4096 returns true, this returns before the progress dialog is dismissed.
		if(isNetError4096(code)){
			return;
		}
		dismissProgressDialog();
		// Code 0 means success. For flag 59 the returned profile is copied into myUserInfo, cached
		// and saved to file, and the save button is hidden.
		if(code==0){
			switch(flag){
			case 59:
				AfProfileInfo _myProfile = (AfProfileInfo) result;
				if (_myProfile != null) {
					IdeaWakerApplication.copyProfile(myUserInfo, _myProfile);
					CacheManager.getInstance().setMyProfile(myUserInfo);
					FileUtils.saveMyProfile(myUserInfo);
				}
				if(button_CreatePlan.getVisibility()!=View.GONE)
				button_CreatePlan.setVisibility(View.GONE);
				showToast("修改成功");
				break;
			}
		}else{
			// Retryable codes for flag 59 show a please-retry message; any other failure shows the
			// raw code.
			if(flag==59&&IdeaWakerApplication.isNeedToRetry(code))
				showToast(IdeaWakerApplication.strPleaseTryAgain);
			else
				showToast(" error="+code);
		}
	}
}
