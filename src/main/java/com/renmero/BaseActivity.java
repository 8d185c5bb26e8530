/*
 * Base class for the app's screens: onCreate registers the screen with MyActivityManager, forces
 * portrait, then calls the subclass's findViews and init. It gives subclasses a shared slide-out
 * left menu, a single reused loading dialog and toast, and page jumps. On resume it re-checks the
 * login session and refreshes menu profile data. Device callbacks, which may arrive off the UI
 * thread, are turned into Messages on mHandler_msg and dispatched to overridable hooks.
 */
package com.renmero;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bluemor.reddotface.view.DragLayout;
import com.core.AfProfileInfo;
import com.meg7.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mainscreen.AchmentActivity;
import mainscreen.BlogActivity;
import mainscreen.IdeaWalk_Log;
import mainscreen.MainTodayActivity;
import mainscreen.PlanActivity;
import mainscreen.RecordsActivity;
import mainscreen.SettingsActivity;

import util.CommonUtils;
import util.FileUtils;

/**
 * all activity 父类
 */
public abstract class BaseActivity extends Activity implements DialogInterface.OnKeyListener {

	/**
	 * Dialog id passed to showDialog/removeDialog for the loading dialog; DIALOG_RES is the Bundle
	 * key carrying its text, either a string resource id or a String.
	 */
	public static final int DIALOG_PROGRESS = 8;
	public static final String DIALOG_RES = "DIALOG_RES";

	private static final String TAG = BaseActivity.class.getCanonicalName();

	protected Context context;
	protected IdeaWakerApplication app;

	/** 加载框对象 */
	private Dialog dialog;

	/**
	 * Set to true by initLeftMenu; onResume only refreshes the menu's head image and name when it
	 * is set, because those views exist only after that call.
	 */
	protected int mHandler;

	/**
	 * Static, so it is shared by every screen; onResume and the menu read its name, afId and
	 * change flags.
	 */
	public static AfProfileInfo myUserInfo = new AfProfileInfo();

	/**
	 * Constants 0 to 4 match the left-menu list positions in order; VIEW_BLOG has no menu row.
	 */
	public final static int VIEW_TODAY = 0;
	public final static int VIEW_RECORD = 1;
	public final static int VIEW_PLAN = 2;
	public final static int VIEW_ACHMENT = 3;
	public final static int VIEW_SETTING = 4;
	public final static int VIEW_BLOG = 5;

	private boolean isHavLeftMenu;
	protected DragLayout dl;
	protected ListView menu_lv;
	protected CircleImageView head_ImgButton;
	protected ImageView titleBar_icon;
	private Toast toast;
	/**
	 * Each subclass sets this to its own VIEW_ constant; gotoView compares a tapped row with it to
	 * tell whether the tap targets the current screen.
	 */
	public int View_ID;
	/**
	 * Subclasses that run before login set this to false so onResume skips the session check and
	 * re-login.
	 */
	protected boolean isAfterLogin = true;

	private TextView version_TextView;
	protected TextView menu_username;

	private boolean hasMeasured;// 用户名宽度是否已设置
	private boolean isSetImgHead;

	/**
	 * Row labels in the same order as iconList and the VIEW_ constants, so position i opens view
	 * i.
	 */
	private static String straMainMenu[] = { "每日运动量", "数据中心", "锻炼计划", "挑战", "设置" };
	private int[] iconList = { R.drawable.icon_act, R.drawable.icon_data,
			R.drawable.icon_plan, R.drawable.icon_cha, R.drawable.icon_inst };
	private List<HashMap<String, Object>> list_mainMenu;

	/**
	 * Subclasses call this after their layout holding the all_menu_* and all_leftmenu_draglayout
	 * views is in place, because every findViewById here expects those ids. The name label shows
	 * the profile name when it is non-empty, otherwise the afId.
	 */
	protected void initLeftMenu() {
		isHavLeftMenu = true;
		head_ImgButton = (CircleImageView) findViewById(R.id.all_menu_head);
		menu_username = (TextView) findViewById(R.id.all_menu_username);
		version_TextView = (TextView) findViewById(R.id.all_menu_version);
		if (version_TextView != null) {
			version_TextView.setText(IdeaWakerApplication.myVersion);
		}
		if (myUserInfo.name != null && myUserInfo.name.length() >= 1) {
			menu_username.setText(myUserInfo.name);
		} else {
			menu_username.setText(myUserInfo.afId);
		}

		menu_username.setTextColor(Color.WHITE);

		// Sizes the round head image to a square of iMyHeadWH on each side.
		ViewGroup.LayoutParams lp = head_ImgButton.getLayoutParams();
		lp.width = IdeaWakerApplication.iMyHeadWH;
		lp.height = IdeaWakerApplication.iMyHeadWH;
		head_ImgButton.setLayoutParams(lp);

		if (IdeaWakerApplication.imgMyHead != null) {
			// Recording that the bitmap is set stops the drawer's onOpen from setting it again.
			isSetImgHead = true;
			head_ImgButton.setImageBitmap(IdeaWakerApplication.imgMyHead);
		}

		menu_lv = (ListView) findViewById(R.id.all_menu_lv);
		menu_lv.setAdapter(getMainMenuApapter());
		menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the current screen's row only closes the drawer; otherwise gotoView
				// starts the target. Every screen but the today screen then finishes itself, so
				// screens started from the menu do not stack up.
				if (gotoView(position)) {
					if (View_ID != VIEW_TODAY) {
						finish();// 不是第一页的切换中，关闭前当Activity
					}
				} else {
					dl.close();
				}

			}
		});
		titleBar_icon = (ImageView) findViewById(R.id.all_titlebar_icon);

		initDragLayout();
	}

	/**
	 * Builds the row maps once and caches them in list_mainMenu; each map holds an icon resource
	 * id under "img" and a label under "msg".
	 */
	private List<HashMap<String, Object>> getMenuListData() {
		if (list_mainMenu == null) {
			list_mainMenu = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < straMainMenu.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img", iconList[i]);
				map.put("msg", straMainMenu[i]);
				list_mainMenu.add(map);
			}
		}
		return list_mainMenu;
	}

	private SimpleAdapter getMainMenuApapter() {
		SimpleAdapter adapter = new SimpleAdapter(this, getMenuListData(),
				R.layout.listitem_img_title, new String[] { "img", "msg" },
				new int[] { R.id.listitem_img_title_imageView2,
						R.id.listitem_img_title_textView });

		// The binder only handles Bitmap values; the menu supplies Integer resource ids, so it
		// returns false and SimpleAdapter's default binding loads the icon.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else {
					return false;
				}
			}
		});
		return adapter;
	}

	/**
	 * Returns false when inx is already the current view. Picking VIEW_TODAY from another screen
	 * starts nothing, because the switch has no case for it, yet it still returns true, so the
	 * caller's finish() closes this screen.
	 */
	private boolean gotoView(int inx) {
		if (View_ID == inx) {
			return false;
		}
		// Only the today screen, which is not finished afterwards, closes its drawer before
		// leaving.
		if (View_ID == VIEW_TODAY)
			dl.close();
		switch (inx) {

		case VIEW_RECORD:// 记录
			Intent intent1 = new Intent(this, RecordsActivity.class);
			startActivity(intent1);
			break;

		case VIEW_PLAN:// 计划
			Intent intent2 = new Intent(this, PlanActivity.class);
			startActivity(intent2);
			break;
		case VIEW_ACHMENT:// 成就

			Intent intent3 = new Intent(this, AchmentActivity.class);
			startActivity(intent3);
			break;
		case VIEW_SETTING:// 设置
			Intent intent4 = new Intent(this, SettingsActivity.class);
			startActivity(intent4);
			break;
		case VIEW_BLOG:// 晒步
			Intent intent5 = new Intent(this, BlogActivity.class);
			startActivity(intent5);
			break;

		}
		return true;
	}

	/**
	 * Runs at the start of each drawer open, before the menu refreshes.
	 */
	protected void onLeftMenuOpen() {
		// 供子类重写
	}

	private void initDragLayout() {

		dl = (DragLayout) findViewById(R.id.all_leftmenu_draglayout);

		dl.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				onLeftMenuOpen();
				menu_lv.smoothScrollToPosition(new Random().nextInt(30));
				// we need init head Image
				if (IdeaWakerApplication.imgMyHead != null && !isSetImgHead) {
					isSetImgHead = true;
					head_ImgButton.setImageBitmap(IdeaWakerApplication.imgMyHead);
				}
				if (myUserInfo != null) {
					if (myUserInfo.name == null || myUserInfo.name.length() < 1) {
						menu_username.setText(myUserInfo.afId);
					}
					if (myUserInfo.afId != null && myUserInfo.afId != null) {
						myUserInfo.afId.length();
					}
				}

			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
			}
		});

		ViewTreeObserver vto = menu_username.getViewTreeObserver();
		// Returning true lets each draw go ahead; hasMeasured limits the resize to the first
		// pre-draw, when getLeft holds the laid-out position.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {

						// Width is the space from the label's left edge to 85% of the screen,
						// times 8/9, in integer math. For example SCREEN_W 1080 and left 200 give
						// (918 - 200) * 8 / 9 = 638.
						menu_username.getLayoutParams().width = (int) (IdeaWakerApplication.SCREEN_W*0.85f - menu_username.getLeft()) *8/9;
					IdeaWalk_Log.println("menu_username.getLayoutParams().width="
							+ menu_username.getLayoutParams().width);
					hasMeasured = true;
				}
				return true;
			}

		});
	}

	/**
	 * Runs before findViews and init, so subclasses can already use context, app and toast there.
	 */
	private void doBaseInit() {
		context = this;
		// One Toast is reused, so a new showToast replaces the shown text instead of queueing
		// another toast.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		app = (IdeaWakerApplication) getApplication();
		MyActivityManager.getScreenManager().pushActivity(this);
		// 强制竖屏

		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doBaseInit();
		findViews();
		init();
	}

	public abstract void init();

	public abstract void findViews();



	/**
	 * Skipped once the activity is finishing, since a dialog would need a live window.
	 */
	public void showProgressDialog(String msg) {
		if (!isFinishing()) {
			Bundle args = new Bundle();
			args.putString(DIALOG_RES, msg);
			// Dropping any managed copy (left by cancel or back) makes showDialog build a new one
			// through onCreateDialog, so it shows msg and is the one the field tracks.
			removeDialog(DIALOG_PROGRESS);
			showDialog(DIALOG_PROGRESS, args);
		}
	}

	/**
	 * Same as the String overload; the Integer in the Bundle makes onCreateDialog read it as a
	 * string resource.
	 */
	public final void showProgressDialog(int resId) {
		if (!isFinishing()) {
			Bundle args = new Bundle();
			args.putInt(DIALOG_RES, resId);
			removeDialog(DIALOG_PROGRESS);
			showDialog(DIALOG_PROGRESS, args);
		}
	}

	public void showToast(int resId) {
		if (toast != null) {
			toast.setText(resId);
			toast.show();
		}
	}

	public void showToast(String text) {
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * 判断是否是网络异常
	 * 
	 * @param code
	 *            : 网络返回码
	 * @return
	 */
	protected boolean isNetError4096(int code) {
		boolean res = false;
		if (code == 4096) {
			dismissProgressDialog();
			showToast("联网失败，请检查网络");
			res = true;
		}
		return res;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		@SuppressWarnings("unused")
		final Activity parent = getParent();
	
	}

	/**
	 * dismissAllDialog always clears the field, so each call builds a new no-title dialog that
	 * cannot be closed by touching outside. args must hold DIALOG_RES, which both
	 * showProgressDialog overloads put in.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		dismissAllDialog();
		if (dialog == null) {
			dialog = new Dialog(this);
			// The dialog's key events go to onKey, which returns false, so keys such as back get
			// the default handling.
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
		}
		Object obj = args.get(DIALOG_RES);
		if (obj instanceof Integer) {
			((TextView) dialog.findViewById(R.id.dialogloding_textview_tips))
					.setText((Integer) obj);
		} else {
			((TextView) dialog.findViewById(R.id.dialogloding_textview_tips))
					.setText(obj.toString());
		}
		return dialog;
	}

	/**
	 * 关闭所有Dialog
	 * */
	public void dismissAllDialog() {
		// Cancels the dialog and drops the Activity's managed copy, so a later showDialog calls
		// onCreateDialog again instead of reusing a stale dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			removeDialog(DIALOG_PROGRESS);
		}
		dialog = null;
	}

	public final void dismissProgressDialog() {
		dismissAllDialog();
	}

	public final void cancelProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			// Unlike dismissAllDialog, this leaves the dialog registered with the Activity; the
			// next showProgressDialog removes it before showing.
			dismissDialog(DIALOG_PROGRESS);
		}
		dialog = null;
	}

	@Override
	protected void onDestroy() {
		// Paired with pushActivity in doBaseInit; finish removes it too, so a screen leaves the
		// stack even when it is destroyed without finish.
		MyActivityManager.getActivityStack().remove(this);
		super.onDestroy();
	}

	/**
	 * 跳转功能
	 * 
	 * @param cls
	 *            : 目标类
	 * @param bundle
	 *            : 数据包
	 * @param isReturn
	 *            : 是否需要返回
	 * @param requestCode
	 *            : 请求码
	 * @param isFinish
	 *            : 是否直接结束掉当前界面
	 */
	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn,
			int requestCode, boolean isFinish) {
		// A null class does nothing. FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of
		// cls by closing the screens above it. requestCode is used only when isReturn is true, and
		// isFinish closes this screen after the start.
		if (cls != null) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			if (isReturn) {
				startActivityForResult(intent, requestCode);
			} else {
				// Only the plain start path catches failures; an error from startActivityForResult
				// propagates to the caller.
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isFinish) {
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		MyActivityManager.getActivityStack().remove(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	@Override	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		IdeaWalk_Log.i("DragLayer",
				"##view page=" + toString() + "----toal---- :"
						+ Debug.getNativeHeapSize() / 1024 + "k");
		IdeaWalk_Log.i("DragLayer",
				"  used" + Debug.getNativeHeapAllocatedSize() / 1024 / 1024
						+ "." + Debug.getNativeHeapAllocatedSize() / 1024
						% 1024 + "M bytes");
		// When the session is gone or the profile has no afId, the profile is reloaded from file
		// if it lacks an afId. If the network is up, the today screen found on the activity stack
		// is asked to log in again; without it, no login happens.
		if (isAfterLogin) {
			boolean isHaveSession = IdeaWakerApplication.mAfCore.haveSession();
			if (!isHaveSession || myUserInfo == null || myUserInfo.afId == null || myUserInfo.afId.length() < 1) {

				if (myUserInfo == null || myUserInfo.afId == null
						|| myUserInfo.afId.length() < 1) {
					IdeaWalk_Log
							.println("loadprofile by myUserInfo=" + myUserInfo);
					FileUtils.loadMyProfile();
				}

				if (CommonUtils.isNetworkAvailable(context)) {
					// 通过首页重新登录
					Activity activity = MyActivityManager.getScreenManager()
							.getBaseActivity(MainTodayActivity.class);
					if (activity != null
							&& activity instanceof MainTodayActivity) {
						IdeaWalk_Log.println("onResume login by isHaveSession="
								+ isHaveSession + " myUserInfo== " + myUserInfo);
						((MainTodayActivity) activity).login();
					}

				} else {
					IdeaWalk_Log.println("onResume Network UnAvailable");
				}
			}
		}
		// A changed head photo takes priority over a changed name, and only isPhoneChange is
		// cleared here.
		if (isHavLeftMenu) {
			// 修改个人信息后要反映在菜单界面
			if (myUserInfo.isPhoneChange) {
				myUserInfo.isPhoneChange = false;
				if (IdeaWakerApplication.imgMyHead != null) {
					head_ImgButton
							.setImageBitmap(IdeaWakerApplication.imgMyHead);
					isSetImgHead = true;
				}
			} else if (myUserInfo.isChange) {
				menu_username.setText(myUserInfo.name);
			}
		}
		IdeaWakerApplication.myApp.releaseBlogImg();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void setChangeByDeviceValue(int cmdType, String strReturn,
			byte[] data) {

	}

	/**
	 * Can be called from any thread; the data travels through mHandler_msg, so
	 * setChangeByDeviceValue runs on the thread that owns the handler.
	 */
	public void recvDataFromDevice(int reqCmdType, String strReturn, byte[] data) {

		Message msg = new Message();
		msg.what = HANDLE_MSG_CHANGEVALUE;
		Bundle b = new Bundle();
		b.putString("msg", strReturn);
		b.putInt("cmdType", reqCmdType);
		b.putByteArray("data", data);
		msg.setData(b);
		mHandler_msg.sendMessage(msg);
		System.out.println(" sendMessage =" + HANDLE_MSG_CHANGEVALUE);
	}

	public void sendmsgCloseProcessBar() {
		Message msg = new Message();
		msg.what = 101;// 关闭加载框
		mHandler_msg.sendMessage(msg);
	}

	/**
	 * Maps states 2, 1 and 0 to codes 201, 202 and 203, which the handler turns back into
	 * changConnectState(2), (1) and (0); any other type sends what 0, which the switch ignores.
	 */
	public void sendmsgChangeConnectState(int type) {
		Message msg = new Message();

		if (type == 2) {
			msg.what = 201;// 已连接
		} else if (type == 1) {
			msg.what = 202;// 连接中
		} else if (type == 0) {
			msg.what = 203;// 已断开
		}
		mHandler_msg.sendMessage(msg);
	}

	public void clearDeviceUserName(boolean isSuccess) {
		Message msg = new Message();
		if (isSuccess) {
			msg.what = 502;// 删除设备成功
		} else {
			msg.what = 503;// 删除设备失败
		}
		mHandler_msg.sendMessage(msg);

	}

	public void verficationFailed() {
		Message msg = new Message();
		msg.what = 501;// 设备已被其他用户绑定
		mHandler_msg.sendMessage(msg);
		
		
	}

	protected void changConnectState(int type) {

	}

	protected void changeGSensorSteps() {

	}

	public void sendHandlerMsg_showtoast(String strMsg) {
		Message msg = new Message();
		msg.what = 102;// 显示Toast
		Bundle b = new Bundle();
		b.putString("msg", strMsg);
		msg.setData(b);

		mHandler_msg.sendMessage(msg);

	}

	public final int HANDLE_MSG_CHANGEVALUE = 100;
	/**
	 * Created while the activity is being constructed, so it is bound to that thread's Looper, the
	 * main thread. The send methods above therefore reach the dialogs, toasts and hooks from any
	 * thread.
	 */
	public Handler mHandler_msg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 501:
				new AlertDialog.Builder(BaseActivity.this)
				.setTitle("提示")
				.setMessage("您当前连接的智能鞋已经被其他用户绑定，无法连接。")
				.setPositiveButton("确定", null).show();
				break;
			case 502:
				new AlertDialog.Builder(BaseActivity.this)
				.setTitle("提示").setMessage("你已经成功删除了该设备！")
				.setPositiveButton("确定", null).show();
				break;
			case 503:
				new AlertDialog.Builder(BaseActivity.this)
				.setTitle("提示").setMessage("删除设备失败，请重试！")
				.setPositiveButton("确定", null).show();
				break;
			case HANDLE_MSG_CHANGEVALUE:
				setChangeByDeviceValue(msg.getData().getInt("cmdType"), msg
						.getData().getString("msg"), msg.getData()
						.getByteArray("data"));
				break;
			case 102:
				Bundle b = msg.getData();
				showToast(b.getString("msg"));
				break;
			case 101:
				dismissProgressDialog();
				break;
			case 202:
				changConnectState(1);
				break;
			case 201:
				changConnectState(2);
				break;
			case 203:
				changConnectState(0);
				break;
			case 301:// G-Sensor 步数变化
				changeGSensorSteps();
				break;

			}
		}
	};
}
