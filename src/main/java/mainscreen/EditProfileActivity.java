/*
 * Shows the signed-in user's profile for editing and sends the changes to the server, and also
 * handles picking, scaling and uploading a new avatar. findViews reads the mode from the launching
 * Intent, fills the widgets from myUserInfo and hides the password row unless the mode is 2.
 * Height, weight and birthday are edited through dialogs that write back into the buttons' text,
 * and updateUserInfo later reads that text back. Avatar images arrive through onActivityResult or
 * a background download, pass through scaleSaveUpload or handler2, and are uploaded. Every server
 * reply comes back through AfOnResult, which updates cached profile state and closes the screen.
 */
package mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.core.AfLoginInfo;
import com.core.AfProfileInfo;
import com.core.AfRespAvatarInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpProgressListener;
import com.core.listener.AfHttpResultListener;
import com.example.testcore.LogUtils;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;
import com.renmero.constant.JsonConstant;
import com.meg7.widget.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import util.FileUtils;
import util.Share;

/**
 * The activity is its own click, date, HTTP-result and HTTP-progress listener, so each callback
 * tells its sources apart by comparing the view or the request flag.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener, DatePickerDialog.OnDateSetListener, AfHttpProgressListener {
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int NONE = 0;
	/**
	 * The gallery and the camera both use this request code, so onActivityResult has to tell them
	 * apart by what the returned Intent carries.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果

	private Button save_button;
	private ImageView icon_ImageView;

	private EditText name_EditText;
	private EditText place_EditText;
	private EditText password_EditText;
	private RadioButton female_RadioButton;
	private CircleImageView head_ImageView;

	private RadioButton male_RadioButton;
	private Button birthday_EditText;
	private Button weight_EditText;

	private Button height_EditText;
	private TextView uuid_TextView;

	/**
	 * Holds the password typed in mode 2 between updateUserInfo and the success branch of
	 * AfOnResult, which stores it for login.
	 */
	private String password;

	/**
	 * Avatar URL passed in by the launcher in mode 2; findViews downloads it only when it is
	 * longer than one character.
	 */
	private String third_imgUrl;

	private int mAction = 0; // mAction的定义为：
	// mAction=0表示自行登录时修改资料(仅作为资料修改)
	// mAction=1表示注册完后登录时修改资料(仅作为注册资料)
	// mAction=2表示自行登录时修改资料(可以修改密码)

	/**
	 * 上次修改的生日
	 */
	private String strModifyDate;
	DatePickerDialog mDatePicker;

	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;

	/*
	 * (非 Javadoc) Title: onClick Description: 点击事件处理
	 * 
	 * @param v
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == birthday_EditText) {
			// The date picker's month is zero-based, so the stored month is passed minus one here
			// and onDateSet adds one back.
			if (myUserInfo == null) {
				IdeaWalk_Log.println("error in show DatePircker myUserInfo==null");
			} else {
				// 修改myprofile的界面生日为出生的那一年或者上次修改的那天
				mDatePicker = new DatePickerDialog(this, this, myUserInfo.getYear(), myUserInfo.getMonth() - 1, myUserInfo.getDay());
				mDatePicker.show();
			}
		} else if (v == height_EditText) {
			// 高度选择对话框
			showHeightNum();
		} else if (v == weight_EditText) {
			// 体重选择对话框
			showWeightNum();
		} else if (v == head_ImageView) {
			// 头像设置对话框
			Dialog dialog = new AlertDialog.Builder(EditProfileActivity.this).setMessage("设置头像").setPositiveButton("图库", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 相册
					dialog.dismiss();
					// ACTION_GET_CONTENT returns the chosen picture as a Uri in the result's data,
					// which onActivityResult decodes through getImageFromDataUri.
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType(IMAGE_UNSPECIFIED);
					startActivityForResult(getAlbum, PHOTO_GRAPH);
				}
			}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 拍照
					dialog.dismiss();
					// With no output location given, the camera returns only a small thumbnail
					// under the "data" extra, which onActivityResult picks up when the result has
					// no Uri.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PHOTO_GRAPH);
				}
			}).create();
			dialog.show();
		} else if (v == save_button) {
			// 确定保存修改
			updateUserInfo();
		} else if (v == icon_ImageView) {
			// 返回按钮
			toBack();
		}
	}

	/**
	 * 返回处理
	 */
	private void toBack() {
		// Only mode 0 may leave freely; modes 1 and 2 stay on the screen with a prompt until the
		// profile is saved.
		if (mAction == 0) { // 退出编辑页面时，监测编辑过的信息
			boolean isSexChange = false;
			// Despite its name, isSexChange collects every detected change: sex, a newly entered
			// name and a changed city all set it.
			if ((myUserInfo.sex == 1 && !female_RadioButton.isChecked()) || (myUserInfo.sex == 0 && !male_RadioButton.isChecked())) {
				isSexChange = true;
			}
			// 用户名称为空时必须先输入用户名
			if ((myUserInfo.name == null || myUserInfo.name.length() < 1))

			{
				// When the stored name is empty, a typed name is required before leaving; it is
				// copied into myUserInfo right away and counted as a change.
				if (name_EditText.getText() == null || name_EditText.getText().toString().length() < 1) {
					showToast("请输入您的用户名");
					return;
				} else {
					myUserInfo.name = name_EditText.getText().toString();
					isSexChange = true;
				}
			}
			// The city is made non-null so that the equals call below cannot fail on a missing
			// value.
			if (myUserInfo.city == null || myUserInfo.city.length() < 1) {
				myUserInfo.city = "";
			}
			if (place_EditText.getText() == null || place_EditText.getText().toString() == null) {
				place_EditText.setText("");
			}
			if (!myUserInfo.city.equals(place_EditText.getText().toString())) {
				isSexChange = true;
			}
			// Leaves without asking only when name, sex, city, height, weight and birthday all
			// match myUserInfo; height and weight are compared by parsing the button text, so that
			// text has to be a plain integer.
			if (myUserInfo.name.equals(name_EditText.getText().toString())

			&&

			!isSexChange

			&& myUserInfo.height == Integer.parseInt(height_EditText.getText().toString())

			&& myUserInfo.weight == Integer.parseInt(weight_EditText.getText().toString())

			&& myUserInfo.birth.equals(birthday_EditText.getText().toString())) {
				this.finish();
			} else {
				// Offers three choices: save through updateUserInfo, which closes the screen once
				// the server replies, discard and finish, or cancel and stay.
				Dialog dialog = new AlertDialog.Builder(EditProfileActivity.this).setTitle("退出编辑个人资料").setMessage("你的个人资料已经修改，退出前要保存吗？").setPositiveButton("保存", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 确定保存修改
						updateUserInfo();
					}
				}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 不保存修改直接退出页面
						finish();
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		} else {
			showToast("请先完善您的资料！");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed here so that toBack decides whether the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 得到身高选择 Description
	 */
	private void showHeightNum() {
		AlertDialog.Builder builder;
		android.app.AlertDialog dialog;

		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(R.layout.dialog_numberpicker, null); // 弹出选择框view
		NumberPicker np = (NumberPicker) textEntryView.findViewById(R.id.dialog_numberPicker_num); // 找到号码picker
		// The picker covers 61 to 229 centimetres and starts at the current button text; the value
		// is written back only when the positive button is pressed.
		np.setMaxValue(229); // 设置最大值
		np.setMinValue(61); // 设置最小值
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 设置是否可被键盘输入
		np.setValue(Integer.parseInt(height_EditText.getText().toString()));

		TextView textView = (TextView) textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell);// 找到单位textView
		textView.setText("厘米");// 设置单位
		// 设置builder参数
		builder.setTitle("设置身高");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				height_EditText.setText(String.valueOf(np.getValue()));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		// 绑定dialog
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 得到体重选择 Description
	 */
	private void showWeightNum() {
		AlertDialog.Builder builder;
		android.app.AlertDialog dialog;

		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(R.layout.dialog_numberpicker, null); // 弹出选择框view
		NumberPicker np = (NumberPicker) textEntryView.findViewById(R.id.dialog_numberPicker_num); // 找到号码picker
		// Same dialog layout as the height picker, with a range of 26 to 204 kilograms.
		np.setMaxValue(204); // 设置最大值
		np.setMinValue(26); // 设置最小值
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 设置是否可被键盘输入
		np.setValue(Integer.parseInt(weight_EditText.getText().toString()));

		TextView textView = (TextView) textEntryView.findViewById(R.id.dialog_numberPicker_textView_cell);// 找到单位textView
		textView.setText("公斤");// 设置单位
		// 设置builder参数
		builder.setTitle("设置体重");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				weight_EditText.setText(String.valueOf(np.getValue()));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		// 绑定dialog
		dialog = builder.create();
		dialog.show();
	}

	/*
	 * (非 Javadoc) Title: onCreateOptionsMenu Description: 加载菜单
	 * 
	 * @param menu
	 * 
	 * @return
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editpage_menu, menu);
		return true;
	}

	/*
	 * (非 Javadoc) Title: onMenuItemSelected Description: 菜单的响应事件
	 * 
	 * @param featureId
	 * 
	 * @param item
	 * 
	 * @return
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Always returns true; the home item only closes the screen in mode 0, and the edit item
		// saves.
		switch (item.getItemId()) {
			case android.R.id.home:
				if (mAction == 0) {
					finish();

				}
				break;
			case R.id.editpage_edit:
				updateUserInfo();
				break;
			default:
				break;
		}
		return true;
	}
	@Override
	public void findViews() {
		// uuid_TextView is null only before the first run, so views are looked up and filled at
		// most once even if findViews is called again.
		if (uuid_TextView == null) {
			Intent intent = getIntent();
			// A missing extra defaults to mode 0, plain profile editing.
			mAction = intent.getIntExtra(JsonConstant.KEY_ACTION, 0); // 获取请求编辑的类别
			if (mAction == 2) // 若为第三方登陆
			{
				third_imgUrl = intent.getStringExtra(JsonConstant.KEY_AVATAR_URL);
			}

			setContentView(R.layout.editprofile);
			icon_ImageView = (ImageView) findViewById(R.id.all_titlebar_icon); // 返回图标
			save_button = (Button) findViewById(R.id.editprofile_titlebar_button_save); // 完成按钮
			save_button.setOnClickListener(this);
			icon_ImageView.setOnClickListener(this);
			getActionBar().hide();
			// The password row is shown only in mode 2, which is also the only mode in which
			// updateUserInfo reads and checks the password.
			if (mAction != 2) {
				LinearLayout password_Layout = (LinearLayout) findViewById(R.id.editpage_password_layout);
				View password_View = findViewById(R.id.editpage_password_view);
				password_View.setVisibility(View.GONE);
				password_Layout.setVisibility(View.GONE);
			}
			password_EditText = (EditText) findViewById(R.id.editpage_password_editView);
			uuid_TextView = (TextView) findViewById(R.id.editpage_uuid_textView);
			birthday_EditText = (Button) findViewById(R.id.editpage_birthday_editText);
			weight_EditText = (Button) findViewById(R.id.editpage_weight_textView);
			height_EditText = (Button) findViewById(R.id.editpage_height_textView);
			weight_EditText.setEnabled(true);
			name_EditText = (EditText) findViewById(R.id.editpage_name_textView);
			place_EditText = (EditText) findViewById(R.id.editpage_place_textView);
			female_RadioButton = (RadioButton) findViewById(R.id.editpage_female_radiobutton);
			male_RadioButton = (RadioButton) findViewById(R.id.editpage_male_radiobutton);
			head_ImageView = (CircleImageView) findViewById(R.id.editprofile_imghead); // 头像图片框

			// 设置头像，设置头像大小
			head_ImageView.setOnClickListener(this);
			// A cached avatar is shown at the size stored in the application; otherwise the
			// layout's default image and size stay in place.
			if (IdeaWakerApplication.imgMyHead != null) {
				ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
				lp.width = IdeaWakerApplication.iMyHeadWH;
				lp.height = IdeaWakerApplication.iMyHeadWH;
				head_ImageView.setLayoutParams(lp);
				head_ImageView.setImageBitmap(IdeaWakerApplication.imgMyHead);
			}

			// Height and weight go into the buttons as plain integers, the form that toBack, the
			// pickers and updateUserInfo parse back.
			weight_EditText.setText(String.valueOf(myUserInfo.weight));
			height_EditText.setText(String.valueOf(myUserInfo.height));
			birthday_EditText.setText(myUserInfo.birth);
			place_EditText.setText(myUserInfo.city);
			// Mode 1 starts with an empty name field, so the user must type a name before saving.
			if (mAction == 1) {
				name_EditText.setText("");
			} else {
				name_EditText.setText(myUserInfo.name);
			}
			uuid_TextView.setText(myUserInfo.afId);
			// Sex value 1 checks the female button; any other value checks the male button.
			if (myUserInfo.sex == 1) {
				female_RadioButton.setChecked(true);
			} else {
				male_RadioButton.setChecked(true);
			}
			birthday_EditText.setOnClickListener(this);
			weight_EditText.setOnClickListener(this);
			height_EditText.setOnClickListener(this);

			if (third_imgUrl != null && third_imgUrl.length() > 1)
				loadImage_fromHttp(third_imgUrl);

		}

	}

	/**
	 * 设置用户资料
	 */
	private void updateUserInfo() {
		// Validation comes first: an empty name, or in mode 2 a password that is empty or shorter
		// than six characters, shows a toast and sends nothing.
		if (name_EditText.getText() == null || name_EditText.getText().length() < 1) {
			showToast("用户名不能为空");
			return;
		} else {
			if (mAction == 2) {
				password = password_EditText.getText().toString();
				if (password == null || password.length() < 1) {
					showToast("请您输入的密码");
					return;
				} else if (password.length() < 6) {
					showToast("密码必须是6-16位之间的数字或英文字母");
					return;
				}
			}
			// The progress dialog stays up until AfOnResult dismisses it when the reply arrives.
			showProgressDialog("正在提交修改,请稍后");
			if (female_RadioButton.isChecked()) {
				myUserInfo.sex = 1;
			} else {
				myUserInfo.sex = 0;
			}
			myUserInfo.name = name_EditText.getText().toString();
			if (myUserInfo.name == null || myUserInfo.name.length() < 1) {
				myUserInfo.name = "";
			}
			myUserInfo.birth = birthday_EditText.getText().toString();
			// Parsing the button text can only succeed because the pickers and findViews write
			// plain integers into it.
			myUserInfo.weight = Integer.parseInt(weight_EditText.getText().toString());
			myUserInfo.height = Integer.parseInt(height_EditText.getText().toString());
			myUserInfo.city = place_EditText.getText().toString();
			if (myUserInfo.city == null || myUserInfo.city.length() < 1) {
				myUserInfo.city = "";
			}

			// Mode 2 sends the profile through the password-update call, with the password carried
			// in attr2; other modes use the plain update.
			if (mAction == 2) {
				myUserInfo.attr1 = "nonononono";
				myUserInfo.attr2 = password;
				IdeaWakerApplication.mAfCore.AfHttpUpdateInfo_psw(myUserInfo, 0, EditProfileActivity.this);
			} else {
				IdeaWakerApplication.mAfCore.AfHttpUpdateInfo(myUserInfo, 0, EditProfileActivity.this);
			}
			// Runs straight after the request is started, with the values just copied into
			// myUserInfo, without waiting for the server's reply.
			Share.CalGoal(myUserInfo);
		}
	}

	@Override
	public void init() {

	}
	@Override
	public void finish() {
		super.finish();
		// For modes 1 and 2 the main screen is brought forward after finishing; REORDER_TO_FRONT
		// moves an existing instance in the task to the top instead of stacking a new one.
		if (mAction != 0) {

			Intent intent = new Intent(EditProfileActivity.this, MainTodayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// When isNetError4096 reports the code, the method returns before anything else, so the
		// progress dialog is left as it is.
		if (isNetError4096(code)) {
			return;
		}
		dismissProgressDialog();
		if (code == 0) {
			switch (flag) {
				case 59:
				case 60:
					LogUtils.println("Consts.REQ_LONGIN_1 user_data " + user_data);
					// isPhoneChange is read before copyProfile and written back after it, so its
					// value from before the copy survives.
					boolean isPhotoChange = myUserInfo.isPhoneChange;
					AfProfileInfo _myProfile = (AfProfileInfo) result;
					if (_myProfile != null) {
						IdeaWakerApplication.copyProfile(myUserInfo, _myProfile);
						CacheManager.getInstance().setMyProfile(myUserInfo);
						myUserInfo.isChange = true;
						myUserInfo.isPhoneChange = isPhotoChange;
						FileUtils.saveMyProfile(myUserInfo);

						// On flag 60 the password is kept in memory and in the "loginData_1"
						// preferences together with the account and login type 2, and the account
						// is loaded again with the same credentials.
						if (flag == 60) {
							myUserInfo.password = password;
							SharedPreferences.Editor sharedata = getSharedPreferences("loginData_1", 0).edit();
							sharedata.putString("account", myUserInfo.afId);
							sharedata.putString("password", password);
							sharedata.putInt("loginType", 2);
							sharedata.commit();

							AfLoginInfo afLoginInfo = new AfLoginInfo();
							afLoginInfo.afid = myUserInfo.afId;
							afLoginInfo.password = password;
							afLoginInfo.cc = "86";
							afLoginInfo.fdsn = myUserInfo.fdsn;
							afLoginInfo.gpsn = myUserInfo.gpsn;
							afLoginInfo.type = 2;
							IdeaWakerApplication.mAfCore.AfLoadAccount(afLoginInfo);

						}
					}
					showToast("修改资料成功");
					// The screen closes even when the result is null, so the success toast and
					// finish do not depend on the returned profile.
					this.finish();
					break;
				case 124:
					// Flag 124 carries an AfRespAvatarInfo; the current avatar bitmap is saved
					// again under the file name "<serial>.JPEG", and the profile is marked as
					// having a changed picture.
					AfRespAvatarInfo _afrai = (AfRespAvatarInfo) result;
					FileUtils.saveBitmap(bmp, _afrai.serial + ".JPEG");
					if (myUserInfo != null) {
						myUserInfo.isPhoneChange = true;
					}
					showToast("上传头像成功");
					break;
				default:
					break;
			}
		} else {
			LogUtils.println("EditProfileActivity---Frd req Suc req failed flag=" + flag + "-code = " + code);
			// A failed avatar upload always offers a retry; a failed profile update is sent again
			// automatically only when isNeedToRetry accepts the code, and any other failure shows
			// the raw code.
			if (flag == 124) {
				resendHeadPic();
			} else if (IdeaWakerApplication.isNeedToRetry(code)) {
				if (flag == 59 || flag == 60) {

					updateUserInfo();
				}
			} else {
				showToast(" error=" + code);
			}
		}

	}

	/**
	 * 监听返回的生日日期
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		try {
			// The month is made one-based and the year is held between 1931 and 2009, so the
			// birthday can never fall outside that range.
			int month = monthOfYear + 1;
			// 修改生日的时间固定在1931年至2009年之间
			if (year < 1931)
				year = 1931;
			if (year > 2009)
				year = 2009;
			// Month and day are padded to two digits, so year 1925, monthOfYear 2 and day 5 give
			// "1931-03-05".
			String _month;
			if (month > 9)
				_month = String.valueOf(month);
			else
				_month = "0" + month;
			String _day;
			if (dayOfMonth > 9)
				_day = String.valueOf(dayOfMonth);
			else
				_day = "0" + dayOfMonth;

			strModifyDate = year + "-" + _month + "-" + _day;
			if (strModifyDate != null && strModifyDate.length() > 0) {
				birthday_EditText.setText(strModifyDate);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			IdeaWalk_Log.println("error in onDateSet ==" + ex.toString());
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored entirely, including
		// the call to super.
		if (resultCode == Activity.RESULT_OK) {
			// 读取相册缩放图片
			if (requestCode == PHOTO_GRAPH) {
				// A result with a Uri comes from the gallery and is decoded from that Uri; one
				// without comes from the camera and carries a thumbnail bitmap in its extras.
				if (data != null) {
					Bitmap _img;
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {

						try {
							_img = getImageFromDataUri(mImageCaptureUri);
							if (_img != null) {
								scaleSaveUpload(_img);
							} else {
								showToast("读取图片失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("读取图片失败");
						}

					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap image = extras.getParcelable("data");
							if (image != null) {
								scaleSaveUpload(image);
							}
						}

					}
				}
			} else if (requestCode == PHOTO_RESOULT) {
				// A crop result returns the cropped bitmap under the "data" extra; it is shown and
				// kept in bmp and the application cache.
				Bundle extras = data.getExtras();
				if (extras != null) {
					bmp = extras.getParcelable("data");
					if (bmp != null) {
						ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
						lp.width = head_ImageView.getWidth();
						lp.height = head_ImageView.getHeight();
						head_ImageView.setLayoutParams(lp);
						IdeaWakerApplication.imgMyHead = bmp;
						head_ImageView.setImageBitmap(bmp);
						showProgressDialog("头像上传中...请稍后");
					}

				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private Bitmap getImageFromDataUri(Uri mImageCaptureUri) throws FileNotFoundException {
		String encodedPath = mImageCaptureUri.getEncodedPath();

		String scheme = mImageCaptureUri.getScheme();

		String auth = mImageCaptureUri.getAuthority();

		int _inx;

		String mpath = mImageCaptureUri.getPath();

		// Asks the content provider for the file path and the stored rotation; either column may
		// be absent, and then that value stays null.
		Cursor cursor = getContentResolver().query(mImageCaptureUri, null, null, null, null);
		String filePath = null;
		InputStream is;
		Bitmap image = null;
		String orientation = null;
		if (cursor != null) {
			cursor.moveToFirst();
			_inx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (_inx >= 0) {
				filePath = cursor.getString(_inx);
			}
			_inx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			if (_inx >= 0) {
				orientation = cursor.getString(_inx);
			}
			cursor.close();
		}
		// A known file path is read straight from disk; otherwise the content resolver opens a
		// stream for the Uri.
		if (filePath != null) {
			is = new FileInputStream(filePath);
		} else {
			is = getContentResolver().openInputStream(mImageCaptureUri);
		}
		if (is != null) {
			// RGB_565 takes two bytes per pixel and inSampleSize 4 decodes a quarter of the width
			// and height, so a 4000x3000 photo becomes 1000x750 in memory.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 4;
			opts.inInputShareable = true;

			image = BitmapFactory.decodeStream(is, null, opts);
			int angle = 0;
			// The provider's orientation is in degrees; for example 90 turns the bitmap a quarter
			// turn so it appears upright.
			if (orientation != null && !"".equals(orientation))
				angle = Integer.parseInt(orientation);
			if (angle != 0) {
				// 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
				Matrix m = new Matrix();
				int width = image.getWidth();
				int height = image.getHeight();
				m.setRotate(angle); // 旋转angle度
				image = Bitmap.createBitmap(image, 0, 0, width, height, m, true);// 从新生成图片
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Shrinks the picture to fit 800x800, crops it to a centered square, saves it as picfilename,
	 * starts the upload and shows it right away.
	 */
	private void scaleSaveUpload(Bitmap img) {
		int _wp, _hp;

		int dw = 800;
		int dh = 800;
		// Pictures already within 800 on both sides are used unchanged and not cropped.
		if (img.getWidth() > dw || img.getHeight() > dh) {
			_wp = img.getWidth() * 100 / dw;
			_hp = img.getHeight() * 100 / dh;
			if (_wp > _hp) {
				_wp = dw;
				_hp = img.getHeight() * dw / img.getWidth();
			} else {
				_wp = img.getWidth() * dh / img.getHeight();
				_hp = dh;
			}
			// The longer side becomes 800 and the other keeps the ratio: 1600x1200 gives 800x600,
			// and 900x1800 gives 400x800.
			Bitmap _img = Bitmap.createScaledBitmap(img, _wp, _hp, true);
			// crop to a centered square
			if (_wp != _hp) {
				Bitmap _img2;
				Canvas canvas;
				if (_wp > _hp) {
					// wide
					_img2 = Bitmap.createBitmap(_hp, _hp, Bitmap.Config.RGB_565);
					canvas = new Canvas(_img2);
					// For a wide image the x offset becomes negative: 800x600 gives a 600x600
					// square with offset -200, halved to -100, which drops 100 pixels from each
					// side.
					_wp = _hp - _wp;
					_hp = 0;

				} else {
					// tall
					_img2 = Bitmap.createBitmap(_wp, _wp, Bitmap.Config.RGB_565);
					canvas = new Canvas(_img2);
					// For a tall image the y offset becomes negative: 400x800 gives a 400x400
					// square drawn at y -200.
					_hp = _wp - _hp;
					_wp = 0;
				}

				// Shifting right by one halves each offset, so the scaled image is centered on the
				// square canvas.
				canvas.drawBitmap(_img, _wp >> 1, _hp >> 1, null);
				_img = _img2;
			}
			img = _img;

		}
		// bmp must hold the uploaded picture, because the flag 124 success branch of AfOnResult
		// saves it again under the server's serial.
		bmp = img;
		FileUtils.saveBitmap(img, picfilename);

		// The upload reads the file saved just above, so the save has to come first.
		IdeaWakerApplication.mAfCore.AfHttpHeadUpload(FileUtils.IMAGE_PATH + picfilename, picfilename, "JPEG", 0, EditProfileActivity.this, this);

		ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
		lp.width = head_ImageView.getWidth();
		lp.height = head_ImageView.getHeight();
		head_ImageView.setLayoutParams(lp);
		IdeaWakerApplication.imgMyHead = bmp;
		head_ImageView.setImageBitmap(bmp);
		showProgressDialog("头像上传中...请稍后");
	}

	/**
	 * 裁剪图片方法实现,在这里要结合图片压缩进行处理裁剪,否则图片过大
	 */

	public void startPhotoZoom() {
		// Crops the saved picfilename through the system crop action to a 1:1 area of 600x600,
		// with the bitmap returned in the result and handled under PHOTO_RESOULT.
		Uri uri = Uri.fromFile(new File(FileUtils.IMAGE_PATH, picfilename));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX,aspectY裁剪的宽和高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY裁剪的宽和高的尺寸
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);

	}

	/**
	 * The one temporary file name shared by every save and upload path, so each new avatar
	 * overwrites the previous one.
	 */
	String picfilename = "_tmp.JPEG";

	/**
	 * Latest avatar bitmap, written by the picker paths and the download thread and read by
	 * handler2 and the upload success branch.
	 */
	private Bitmap bmp;

	/**
	 * 
	 * 解析第三方登录返回图片路径
	 * 
	 * 
	 * 
	 * @param url
	 * 
	 */

	private void loadImage_fromHttp(final String url) {
		// The download runs off the main thread; only handler2 touches views afterwards.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				// try-with-resources closes the stream, and on an IOException the drawable stays
				// null, so the thread logs and returns.
				try (InputStream in = (new URL(url)).openStream()) {
					drawable = Drawable.createFromStream(in, "image.gif");
				} catch (IOException e) {
					Log.d("test", e.getMessage());
				}
				if (drawable == null) {
					Log.d("test", "null drawable");
					return;
				} else {
					Log.d("test", "not null drawable");
				}
				// The cast assumes the decoded drawable is a BitmapDrawable.
				BitmapDrawable bd = (BitmapDrawable) drawable;
				// 得到Bitmap对象，之后就可以将该Bitmap对象保存到额你SDcard
				bmp = bd.getBitmap();
				if (bmp != null) {
					FileUtils.saveBitmap(bmp, picfilename);

					IdeaWakerApplication.mAfCore.AfHttpHeadUpload(FileUtils.IMAGE_PATH + picfilename, picfilename, "JPEG", 0, EditProfileActivity.this, EditProfileActivity.this);

					IdeaWakerApplication.imgMyHead = bmp;
					// Views can only be changed on the main thread, so the thread sends an empty
					// message and handler2 updates the avatar there.
					Message message = handler2.obtainMessage();
					handler2.sendMessage(message);
				}
			}
		};
		thread.start();

	}

	/**
	 * Created while the activity is being built on the main thread, so the handler is bound to
	 * that looper and its messages run on the UI thread.
	 */
	final Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fixes the avatar view at its current size before swapping in the downloaded bitmap,
			// then shows the upload progress until AfOnResult replies.
			ViewGroup.LayoutParams lp = head_ImageView.getLayoutParams();
			lp.width = head_ImageView.getWidth();
			lp.height = head_ImageView.getHeight();
			head_ImageView.setLayoutParams(lp);
			head_ImageView.setImageBitmap(bmp);
			showProgressDialog("头像上传中...请稍后");
		}
	};

	@Override
	public void AfOnProgress(int httpHandle, int flag, int progress, Object user_data) {
		// Upload progress is only printed; the progress dialog is not updated from here.
		System.out.println("progress===========" + progress + "  flag=" + flag);

	}

	/**
	 * 重新发送头像
	 */
	private void resendHeadPic() {
		// Retrying re-uploads the same picfilename, so it sends whatever avatar was saved last.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("头像上传失败，请重试").setPositiveButton("重新上传", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (picfilename != null && picfilename.length() > 0) {
					dialog.dismiss();
					showProgressDialog("头像上传中...请稍后");
					IdeaWakerApplication.mAfCore.AfHttpHeadUpload(FileUtils.IMAGE_PATH + picfilename, picfilename, "JPEG", 0, EditProfileActivity.this, EditProfileActivity.this);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

}
