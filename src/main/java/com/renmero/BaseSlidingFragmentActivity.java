/*
 * Abstract base for portrait screens that adds a left drag-layout menu, a single reusable progress
 * dialog and a message handler for device callbacks. onCreate makes sure a shared profile object
 * exists, registers the activity with the activity manager, then calls the subclass hooks
 * findViews and init in that order. Subclasses call initLeftMenu once their layout holds the menu
 * views; it fills the menu list and wires the drag layout. Calls from any thread post codes to
 * mHandler_msg, which runs on the thread that created the activity and dispatches to overridable
 * hooks such as setChangeByDeviceValue and changConnectState.
 */
package com.renmero;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bluemor.reddotface.view.DragLayout;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.meg7.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mainscreen.AchmentActivity;
import mainscreen.HelpMainActivity;
import mainscreen.MainMenuListFrgment;
import mainscreen.PlanActivity;
import mainscreen.RecordsActivity;
import mainscreen.SettingsActivity;

public abstract class BaseSlidingFragmentActivity extends
		SlidingFragmentActivity implements DialogInterface.OnKeyListener{

	private static final String TAG = BaseActivity.class.getCanonicalName();

	// Data
	protected IdeaWakerApplication app;

	// UI
	private boolean isHavLeftMenu;
	public SlidingMenu sm;
	protected ListView menu_lv;
	protected TextView menu_username;
	protected ImageView titleBar_icon;
	protected Context context;
	private Toast toast;

	// 左菜单
	protected CircleImageView head_ImgButton;
	protected DragLayout dl;
	/**
	 * Records whether the cached head bitmap has been applied, so the menu's onOpen applies it at
	 * most once if it only becomes available after initLeftMenu.
	 */
	private boolean isSetImgHead;
	/**
	 * Static, so every subclass shares it; onCreate creates and registers it when null, and
	 * initLeftMenu and onResume dereference it, so they rely on onCreate having run first.
	 */
	public static AfProfileInfo myUserInfo;

	// 主界面页面类型
	public static final int VIEW_TODAY = 0;
	public static final int VIEW_RECORD = 1;
	public static final int VIEW_PLAN = 2;
	public static final int VIEW_ACHMENT = 3;
	public static final int VIEW_SETTING = 4;
	public static final int VIEW_HELP = 5;
	/**
	 * Page this activity represents; left at 0 (VIEW_TODAY) unless set, and gotoView compares the
	 * clicked position with it.
	 */
	public int View_ID;

	private int nowViewState;
	protected int reqFlag;
	protected int mHandler;

	public static final String DIALOG_RES = "DIALOG_RES";

	public abstract void findViews();

	public abstract void init();

	private SlidingMenu.CanvasTransformer mTransformer;

	private void initAnimation() {
		this.mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Maps percentOpen 0 to 0.75, 0.5 to 0.875 and 1 to 1.0, so the menu grows from
				// three quarters to full size about the canvas centre as it opens.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		};
	}

	/**
	 * The null check on sm makes setup run once; the zoom effect also needs initAnimation to have
	 * run first, otherwise mTransformer is still null here.
	 */
	private void initSlidingMenu() {

		if (sm == null) {
			setBehindContentView(R.layout.mainmenu_menu_frame);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MainMenuListFrgment())
					.commit();

			// customize the SlidingMenu
			sm = getSlidingMenu();
			sm.setShadowWidthRes(R.dimen.shadow_width); // 设置阴影图片的宽度
			sm.setShadowDrawable(R.drawable.shadow); // 设置阴影图片
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset); // SlidingMenu划出时主页面显示的剩余宽度
			sm.setFadeDegree(0.35f); // SlidingMenu滑动时的渐变程度
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// A scroll scale of 0 keeps the behind view still while the front slides, leaving the
			// canvas transformer as its only motion.
			sm.setBehindScrollScale(0f);
			sm.setBehindCanvasTransformer(this.mTransformer);
			setSlidingActionBarEnabled(true); // 不自定义ActionBar时设置为true,SlidingMenu划出时主页面不显示ActionBar

		}

	}

	/**
	 * Labels pair with iconList by index; getMenuListData reads iconList[i] for each label, so a
	 * shorter iconList throws ArrayIndexOutOfBoundsException.
	 */
	private static String straMainMenu[] = { "每日运动量", "数据中心", "锻炼计划", "挑战", "设置" };
	private List<HashMap<String, Object>> list_mainMenu;

	/**
	 * Must run after the content view holding these ids is set; setting isHavLeftMenu lets
	 * onResume refresh the head and name later. An empty or null name falls back to afId.
	 */
	protected void initLeftMenu() {
		isHavLeftMenu = true;
		// == 个人信息部分========

		head_ImgButton = (CircleImageView) this.findViewById(R.id.all_menu_head);
		menu_username = (TextView) this.findViewById(R.id.all_menu_username);

		if (null != myUserInfo.name && myUserInfo.name.length() >= 1)
			menu_username.setText(myUserInfo.name);
		else
			menu_username.setText(myUserInfo.afId);

		menu_username.setTextColor(Color.BLACK);
		// 设置头像的显示大小
		ViewGroup.LayoutParams lp = head_ImgButton.getLayoutParams();
		lp.width = IdeaWakerApplication.iMyHeadWH;
		lp.height = IdeaWakerApplication.iMyHeadWH;
		head_ImgButton.setLayoutParams(lp);

		if (IdeaWakerApplication.imgMyHead != null) {
			isSetImgHead = true;
			head_ImgButton.setImageBitmap(IdeaWakerApplication.imgMyHead);
		}
		// =============================================
		menu_lv = (ListView) this.findViewById(R.id.all_menu_lv);
		menu_lv.setAdapter(getMainMenuApapter());
		menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					// Tapping the current page's position only closes the drawer. Otherwise a new
					// screen starts and, unless this is the today page, this one finishes: on
					// Records (1) tapping Plan (2) opens Plan and closes Records, while tapping
					// Records again just closes the drawer.
					if (gotoView(position)) {
						if (View_ID != VIEW_TODAY)
							finish();
					} else
						dl.close();
			}
		});

		titleBar_icon = (ImageView) this.findViewById(R.id.all_titlebar_icon);

		initDragLayout();
	}

	private int[] iconList = new int[] { R.drawable.icon_act,
			R.drawable.icon_data, R.drawable.icon_plan, R.drawable.icon_cha,
			R.drawable.icon_inst };

	private List<HashMap<String, Object>> getMenuListData() {
		// Built lazily once per activity instance and reused by later adapter builds.
		if (null == list_mainMenu) {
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
		// The "img" values are Integer resource ids, not Bitmaps, so this binder returns false for
		// them and SimpleAdapter's default binding sets the image resource.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);

					return true;
				} else
					return false;
			}
		});

		return adapter;

	}

		private boolean gotoView(int inx) {
			if (View_ID == inx) {
				return false;
			}
			// The today page stays alive under the new screen, so its drawer is closed first;
			// other pages finish instead in the click listener.
			if (View_ID == VIEW_TODAY) {
				dl.close();
			}
			// 保存当前的显示的界面
			nowViewState = inx;
			// Position 0 (VIEW_TODAY) starts nothing but still returns true, so from another page
			// the click listener simply finishes the current page.
			switch (inx) {
			case VIEW_RECORD:{
			Intent intent = new Intent(this, RecordsActivity.class);
			startActivity(intent);
			}
				break;
			case VIEW_PLAN: {
			Intent intent = new Intent(this, PlanActivity.class);
			startActivity(intent);
			}
				break;
			case VIEW_ACHMENT: {
			Intent intent = new Intent(this, AchmentActivity.class);
			startActivity(intent);
			}
				break;
			case VIEW_SETTING:
			{
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				}
				break;
			case VIEW_HELP: {
			Intent intent = new Intent(this, HelpMainActivity.class);
			startActivity(intent);
			}
				break;
			default:
				break;
			}
			return true;

		}

	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.all_leftmenu_draglayout);
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {

				// Picks a new random target index from 0 to 29 on every open.
				menu_lv.smoothScrollToPosition(new Random().nextInt(30));
				// 如果之前未设置用户头像，再次进行设置
				if (null != IdeaWakerApplication.imgMyHead && !isSetImgHead) {
					isSetImgHead = true;
					head_ImgButton
							.setImageBitmap(IdeaWakerApplication.imgMyHead);

				}

				// Re-checked on each open so a name cleared since initLeftMenu still falls back to
				// afId.
				if (myUserInfo.name == null || myUserInfo.name.length() < 1)
					menu_username.setText(myUserInfo.afId);

			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (myUserInfo == null)
		{	myUserInfo = new AfProfileInfo();
			CacheManager.getInstance().setMyProfile(myUserInfo);}
		// =====
		context = this;
		// One toast is kept and reused by both showToast overloads, so a new message replaces the
		// visible text instead of queuing another toast.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// ====获取APP对象
		app = (IdeaWakerApplication) getApplication();
		MyActivityManager.getScreenManager().pushActivity(this);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Subclass hooks run only after the orientation is fixed, app is set and the profile
		// exists.
		findViews();
		init();

	}



	public void showProgressDialog(String msg) {
		if (!isFinishing()) {
			Bundle data = new Bundle();
			data.putString(DIALOG_RES, msg);
			// Dropping any managed copy (left by cancel or back) makes showDialog build a new one
			// through onCreateDialog, so it shows msg and is the one the field tracks.
			this.removeDialog(DIALOG_PROGRESS);
			this.showDialog(DIALOG_PROGRESS, data);
		}
	}

	/**
	 * Same flow as the String overload; onCreateDialog tells the two apart by whether the
	 * DIALOG_RES value is an Integer.
	 */
	public final void showProgressDialog(int resId) {
		if (!isFinishing()) {
			Bundle data = new Bundle();
			data.putInt(DIALOG_RES, resId);
			this.removeDialog(DIALOG_PROGRESS);
			this.showDialog(DIALOG_PROGRESS, data);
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
	 * Code 4096 is the only value treated as a network failure: it closes the progress dialog,
	 * shows a toast and returns true so the caller can stop.
	 */
	protected boolean isNetError4096(int code) {
		if (code == 4096) {
			dismissProgressDialog();
			showToast("联网失败，请检查网络");
			return true;
		}
		return false;
	}

	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	getParent();
    }

	private Dialog dialog;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// dismissAllDialog always nulls the field, so the null check below always passes and a
		// fresh Dialog is built on each call. args must carry DIALOG_RES; both showProgressDialog
		// overloads supply it.
		dismissAllDialog();
		if (dialog == null) {
			dialog = new Dialog(this);
			dialog.setOnKeyListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_loading);
		}
		Object obj = args.get(DIALOG_RES);
		// An Integer is taken as a string resource id through setText(int); any other value is
		// shown through toString().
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
	 * removeDialog after cancel drops the managed copy so the next showDialog rebuilds it; the
	 * field is cleared even when nothing was showing.
	 */
	public void dismissAllDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			this.removeDialog(DIALOG_PROGRESS);
		}
		dialog = null;
	}

	public final void dismissProgressDialog() {
		dismissAllDialog();
	}

	/**
	 * Unlike dismissProgressDialog, dismissDialog keeps the managed instance cached;
	 * showProgressDialog removes it before showing again.
	 */
	public final void cancelProgressDialog() {
		if (dialog != null && dialog.isShowing())
			this.dismissDialog(DIALOG_PROGRESS);
		dialog = null;
	}

	protected void onDestroy() {
		MyActivityManager.getActivityStack().remove(this);
		super.onDestroy();
	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn,
			int requestCode, boolean isFinish) {
		if (cls != null) {
			Intent intent = new Intent();
			// If cls already runs in this task, the activities above it are cleared and that
			// instance is reused.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// With isReturn the result comes back under requestCode; the plain start swallows and
			// prints any exception. isFinish closes this screen after either start, and a null cls
			// does nothing at all.
			if (isReturn) {
				startActivityForResult(intent, requestCode);
			} else {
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
	public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
		// Returning false leaves key handling to the dialog itself, so back still cancels it.
		return false;
	}

	public final static int DIALOG_PROGRESS = 8;
	public final int HANDLE_MSG_CHANGEVALUE = 100; // 设备返回，改变主界面值

	// ===回调===设备线程 =====
	public Handler mHandler_msg = new Handler() {
		// Codes: 100 passes device data to setChangeByDeviceValue, 101 closes the progress dialog,
		// 102 shows the bundled text, 201/202/203 report connect state 2/1/0 and 301 calls
		// changeGSensorSteps. Other codes are ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_CHANGEVALUE:
				setChangeByDeviceValue(msg.getData().getInt("cmdType"), msg
						.getData().getString("msg"), msg.getData()
						.getByteArray("data"));
				break;
			case 101:
				dismissProgressDialog();
				break;
			case 102:
				Bundle b = msg.getData();
				showToast(b.getString("msg"));
				break;
			case 201:
				changConnectState(2);
				break;
			case 202:
				changConnectState(1);
				break;
			case 203:
				changConnectState(0);
				break;
			case 301:
				changeGSensorSteps();
				break;

			}
		}
	};

	// ====Device===============

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A changed head takes precedence: when isPhoneChange and isChange are both true, only the
		// head is refreshed this time and isChange is left as it is.
		if (isHavLeftMenu)// 是否存在 左菜单
		{
			if (myUserInfo.isPhoneChange) {// 是否修改了用户头像
				myUserInfo.isPhoneChange = false;
				if (IdeaWakerApplication.imgMyHead != null) {
					head_ImgButton
							.setImageBitmap(IdeaWakerApplication.imgMyHead);
					isSetImgHead = true;
				}
			} else if (myUserInfo.isChange)
				menu_username.setText(myUserInfo.name);
		}
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
    }

	/**
	 * Empty hook for subclasses; receives the fields recvDataFromDevice packed, on the handler's
	 * thread.
	 */
	protected void setChangeByDeviceValue(int cmdType, String strReturn,
			byte[] data) {
	}

	/**
	 * Packing the values into a Bundle and posting code 100 lets this be called from a thread
	 * other than the one owning the views.
	 */
	public void recvDataFromDevice(int reqCmdType, String strReturn, byte data[]) {
		android.os.Message msg = new android.os.Message();
		msg.what = HANDLE_MSG_CHANGEVALUE;
		Bundle b = new Bundle();
		b.putString("msg", strReturn);
		b.putInt("cmdType", reqCmdType);
		b.putByteArray("data", data);
		msg.setData(b);
		mHandler_msg.sendMessage(msg);

		System.out.println(" sendMessage =100");

	}

	public void sendmsgCloseProcessBar() {
		android.os.Message msg = new android.os.Message();
		msg.what = 101;
		mHandler_msg.sendMessage(msg);
	}

	/**
	 * Type 2 sends 201, 1 sends 202 and 0 sends 203; any other value sends what 0, which the
	 * handler ignores.
	 */
	public void sendmsgChangeConnectState(int type){// 0 未连接，1 已连接，2无设备
	android.os.Message msg = new android.os.Message();
	if(type==2)
	msg.what = 201;
	else if(type==1)
			msg.what = 202;
	else if(type==0)
		msg.what=203;
	mHandler_msg.sendMessage(msg);
	}
	
	/**
	 * Only type 0 shows a long toast here; subclasses override to react to the other states.
	 */
	protected void changConnectState(int type) {// 0 未连接，1 已连接，2无设备
		if(type==0)
			Toast.makeText(BaseSlidingFragmentActivity.this, "连接设备失败，切换到手机计步模式", Toast.LENGTH_LONG)
			.show();
	};
	
	/**
	 * Hook run when the handler receives code 301.
	 */
	protected void changeGSensorSteps(){};

	/**
	 * Posting code 102 lets a toast be requested from any thread; the handler shows it through the
	 * shared toast.
	 */
	public void sendHandlerMsg_showtoast(String strMsg) {
		android.os.Message msg = new android.os.Message();
		msg.what = 102;
		Bundle b = new Bundle();
		b.putString("msg", strMsg);
		msg.setData(b);
		mHandler_msg.sendMessage(msg);
	}

}
