/*
 * Shows an activity-history screen: it totals and peaks the stored per-day records that fall in
 * one page of a period (day, week or month series), shows the totals, and scales the ViewRecords
 * chart to the peak of the selected measure. findViews builds the UI and calls initRecordView,
 * which adds today's record if missing, computes the newest page and sets the chart scale. Spinner
 * picks go through switchViewType, and period taps go to changePeriodType. init starts a thread
 * that advances the chart's page animation every 100 ms, and changeWeek recomputes totals on the
 * UI thread. The static getTitle labels a page by month and week-of-month.
 */
package mainscreen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import util.DayData;
import util.Share;

public class RecordsActivity extends BaseActivity implements
		View.OnClickListener, Runnable {

	/**
	 * These values serve both as spinner positions (the item array in findViews is in the same
	 * order) and as the DayData.getValueInt index summed for that measure in getTotalData.
	 */
	public static final int TYPE_STEPS_ALL = 0;
	public static final int TYPE_CAL_ALL = 1;
	public static final int TYPE_STEPS_WALK = 2;
	public static final int TYPE_QUICKSTEPS_WALK = 3;
	public static final int TYPE_RUN_STEPS = 4;

	private ViewRecords mViewRecord;
	private Spinner mSpinnerViewType;

	private ImageButton share_ImageButton;
	private TextView record_TextView;
	/**
	 * Indexed 0, 1, 2 by the day, week and month period buttons in onClick.
	 */
	private String straAbout[] = { "按日查看运动量，显示的是您最近7天里每天的汇总数据",
			"按周查看运动量，显示的是您最近7周里，每周的汇总数据",
			"按月查看运动量，显示的是您最近7个月里，每个月的汇总数据" };
	/**
	 * Set to this in findViews.
	 */
	RecordsActivity mRecordActivity;

	private TextView allStepsInPer_TextView;
	private TextView allCalInPer_TextView;
	private int allStepsInPeriod;
	private int allCalorieInPeriod;
	private int walkStepsInPeriod;
	private int quickwalkStepsInPeriod;
	private int runStepsInPeriod;
	/**
	 * Page being shown, from 0 to MAXPAGE - 1, where MAXPAGE - 1 is the newest page, the one
	 * holding today.
	 */
	private int pageIndex;
	private Button period1_Button;
	private Button period2_Button;
	private Button period3_Button;

	private TextView period1_TextView;
	private TextView period2_TextView;
	private TextView period3_TextView;
	private int viewType;
	/**
	 * 当前日期
	 */
	static long currentDate = -1;
	private static SimpleDateFormat sdf;

	private Thread myThread;

	private GestureDetector mGestureDetector;

	// 最多显示100页

	public static int MAXPAGE = 100;
	/**
	 * Per-period peaks of each measure, filled by getTotalData and read by changeViewType to size
	 * the chart, so getTotalData must run first.
	 */
	private int maxStepsInPeriod;
	private int maxCalorieInPeriod;
	private int maxWalkStepsInPeriod;
	private int maxMaxQuickWalkStepsPeriod;
	private int maxMaxRunStepsInPeriod;

	public void resetViewPager() {
	}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recordmenu, menu);
		return true;
	}

	public static String getTitle(int position) {
		// Today's time is taken on the first call and then kept in the static field, so every
		// later title counts back from that same moment.
		if (currentDate == -1) {
			Calendar c = Calendar.getInstance();
			currentDate = c.getTimeInMillis();
		}
		// Each page step back is one week, e.g. position 97 gives pageFlip 2 and an offset of 2 *
		// 7 * 24 * 3600 * 1000 = 1,209,600,000 ms. The 3600L literal makes the product long before
		// it could overflow int.
		int pageFlip = MAXPAGE - 1 - position;
		long offset = pageFlip * 7 * 24 * 3600L * 1000L;
		long time = currentDate - offset;

		Date d = new Date(time);
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(d);
		int week = calendar.get(Calendar.WEEK_OF_MONTH);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK is 1 for Sunday, so a Sunday is counted in the previous week-of-month
		// number.
		if (day == 1)// 如果是星期天
			week = week - 1;
		else
			day = day - 1;

		// sdf is created in findViews, so this needs findViews to have run. With the yyyyMMdd
		// pattern, chars 0-3 are the year and 4-5 the month.
		String t = sdf.format(d);
		String m = t.substring(4, 6);
		String y = t.substring(0, 4);
		return m + "月" + "  第" + week + "周";
	}

	public void resetPageIndex() {
		// Jumps back to the newest page without recomputing totals.
		pageIndex = MAXPAGE - 1;
	}

	private void initRecordView() {
		// 按周查看，往前7周
		pageIndex = MAXPAGE - 1;

		// Makes sure today's live record is in the per-day list so the newest page counts it, and
		// contains stops it being added twice.
		if (!Share.myUserInfo.getVecDayData().contains(
				IdeaWakerApplication.myTodayData)) {
			Share.myUserInfo
					.addOneDayData(IdeaWakerApplication.myTodayData);
		}

		mViewRecord = (ViewRecords) findViewById(R.id.record_View);
		getTotalData(pageIndex);

		changeViewType();
		mViewRecord.setCurrentPageIndex(pageIndex, viewType);
		ViewTreeObserver vto = mViewRecord.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// startDragY is 0 only until the first draw that reaches this listener, so the
				// view's top and bottom are handed to dl once, after layout gives them real
				// values.
				if (startDragY == 0) {
					startDragY = mViewRecord.getTop();
					endDragY = mViewRecord.getBottom();
					dl.setDragYPos(startDragY, endDragY);
				}
				return true;
			}
		});
	}

	/**
	 * 
	 * 获得当前View中的所有数据，然后才能展示出来！
	 * 
	 * @param pageIndex
	 */
	void getTotalData(int pageIndex) {

		Vector<DayData> vecData = null;
		// Day mode reads the per-day list, while week and month read series built inside the chart
		// view. Every later index refers to whichever vector is chosen here.
		if (mViewRecord.periodType == ViewRecords.PERIOD_DAY) {
			vecData = Share.myUserInfo.getVecDayData();
		} else if (mViewRecord.periodType == ViewRecords.PERIOD_WEEK) {
			vecData = mViewRecord.vecWeekDay;
		} else if (mViewRecord.periodType == ViewRecords.PERIOD_MONTH) {
			vecData = mViewRecord.vecMonthDay;
		}
		int pageFlip = 1;
		if (pageIndex != MAXPAGE - 1)
			pageFlip = MAXPAGE - pageIndex;
		Date d = new Date();
		// 算出今天在整个星期是第几天
		int todayWeekIndex = mViewRecord.getTodaIndex();

		// 从今天 往后退7天，就是这个星期！
		// 最后一个星期不足7天的，数据就按照0计算即可！
		int weekReduce = ViewRecords.WEEKDAYS - todayWeekIndex - 1;

		int startIndex;
		int endIndex;
		if (pageIndex == MAXPAGE - 1) {
			startIndex = vecData.size() - pageFlip * ViewRecords.WEEKDAYS + weekReduce;
			endIndex = vecData.size();
		} else {
			pageFlip = MAXPAGE - pageIndex;
			startIndex = vecData.size() - pageFlip * ViewRecords.WEEKDAYS + weekReduce;
			endIndex = vecData.size() - (pageFlip - 1) * ViewRecords.WEEKDAYS + weekReduce;
		}
		// Pages older than the data are clipped at the start, and a page with endIndex at or below
		// 0 gets zero totals in the else branch.
		if (startIndex < 0) {
			startIndex = 0;
		}
		DayData dayData = null;
		if (endIndex > 0) {
			allStepsInPeriod = 0;
			allCalorieInPeriod = 0;
			walkStepsInPeriod = 0;
			quickwalkStepsInPeriod = 0;
			runStepsInPeriod = 0;
			maxStepsInPeriod = 0;
			maxCalorieInPeriod = 0;
			maxWalkStepsInPeriod = 0;
			maxMaxQuickWalkStepsPeriod = 0;
			maxMaxRunStepsInPeriod = 0;
			for (int i = startIndex, j = 0; i < endIndex; i++, j++) {
				dayData = vecData.elementAt(i);
				allStepsInPeriod += dayData.getValueInt(0);
				if (maxStepsInPeriod < dayData.getValueInt(0))
					maxStepsInPeriod = dayData.getValueInt(0);
				allCalorieInPeriod += dayData.getValueInt(1);
				if (maxCalorieInPeriod < dayData.getValueInt(1))
					maxCalorieInPeriod = dayData.getValueInt(1);
				walkStepsInPeriod += dayData.getValueInt(2);
				if (maxWalkStepsInPeriod < dayData.getValueInt(2))
					maxWalkStepsInPeriod = dayData.getValueInt(2);
				quickwalkStepsInPeriod += dayData.getValueInt(3);
				if (maxMaxQuickWalkStepsPeriod < dayData.getValueInt(3))
					maxMaxQuickWalkStepsPeriod = dayData.getValueInt(3);
				runStepsInPeriod += dayData.getValueInt(4);
				if (maxMaxRunStepsInPeriod < dayData.getValueInt(4))
					maxMaxRunStepsInPeriod = dayData.getValueInt(4);
			}
			allStepsInPer_TextView.setText(String.valueOf(allStepsInPeriod));
			// Calories are summed in thousandths and shown with integer division, e.g. 45,600
			// shows as 45.
			allCalInPer_TextView.setText(String.valueOf(allCalorieInPeriod
					/ 1000));
		} else {
			allStepsInPeriod = 0;
			allCalorieInPeriod = 0;
			walkStepsInPeriod = 0;
			quickwalkStepsInPeriod = 0;
			runStepsInPeriod = 0;
			allStepsInPer_TextView.setText(String.valueOf(allStepsInPeriod));
			allCalInPer_TextView.setText(String.valueOf(allCalorieInPeriod
					/ 1000));
		}

	}

	/**
	 * 改变viewType 以让它自动根据当前操作的内容 设定几个刻度
	 */
	public void changeViewType() {

		// Rounds the chart maximum up to a whole number of cells, with at least one cell. Steps
		// use 400-step cells, e.g. a peak of 1,050 gives 1050 / 400 = 2 with remainder 250, so 3
		// cells and 1,200. A peak of 0 gives 400.
		int cellValue = 0;
		switch (viewType) {
		case TYPE_STEPS_ALL:// 全部步数
			mViewRecord.MAXVALUE = maxStepsInPeriod;
			cellValue = 400;

			break;
		case TYPE_CAL_ALL:// 全部卡路里
			mViewRecord.MAXVALUE = maxCalorieInPeriod;
			// Calorie values are in the same thousandths as the total display, so one cell is 40
			// shown units.
			cellValue = 40 * 1000;
			break;
		case TYPE_STEPS_WALK:// 走路步数
			mViewRecord.MAXVALUE = maxWalkStepsInPeriod;
			cellValue = 400;
			break;
		case TYPE_QUICKSTEPS_WALK: // 快走步数
			mViewRecord.MAXVALUE = maxMaxQuickWalkStepsPeriod;
			cellValue = 400;
			break;
		case TYPE_RUN_STEPS:// 跑步步数
			mViewRecord.MAXVALUE = maxMaxRunStepsInPeriod;
			cellValue = 400;
			break;
		default:
			break;
		}
		if (mViewRecord.MAXVALUE < cellValue) {
			mViewRecord.MAXVALUE = cellValue;
		} else {

			int value = mViewRecord.MAXVALUE / cellValue;
			if (mViewRecord.MAXVALUE % cellValue > 0) {
				value++;
			}
			mViewRecord.MAXVALUE = value * cellValue;
		}
	}

	public void switchViewType(int typeIndex) {
		// Spinner callbacks can fire before the chart exists, and those are ignored. A new maximum
		// is computed before the view is told to redraw.
		if (mViewRecord != null) {
			viewType = typeIndex;
			changeViewType();
			mViewRecord.setViewType(viewType);
			mViewRecord.invalidate();
		}
	}

	@Override
	public void findViews() {
		mRecordActivity = this;
		setContentView(R.layout.records);
		// setContentView must come before each findViewById below. View_ID tells the base class
		// which screen this is.
		View_ID = VIEW_RECORD;
		initLeftMenu();
		share_ImageButton = (ImageButton) findViewById(R.id.record_imagebutton_share);

		record_TextView = (TextView) findViewById(R.id.record_bottom_TextView_about);
		record_TextView.setText(straAbout[0]);
		allStepsInPer_TextView = (TextView) findViewById(R.id.record_big_textView_steps);
		allCalInPer_TextView = (TextView) findViewById(R.id.record_bigtext_textView_calories);

		period1_Button = (Button) findViewById(R.id.record_bottom_period_button1);
		period2_Button = (Button) findViewById(R.id.record_bottom_period_button2);
		period3_Button = (Button) findViewById(R.id.record_bottom_period_button3);

		period1_TextView = (TextView) findViewById(R.id.record_bottom_period_textview1);
		period2_TextView = (TextView) findViewById(R.id.record_bottom_period_textview2);
		period3_TextView = (TextView) findViewById(R.id.record_bottom_period_textview3);

		period1_TextView.setOnClickListener(this);
		period2_TextView.setOnClickListener(this);
		period3_TextView.setOnClickListener(this);

		period1_Button.setOnClickListener(this);
		period2_Button.setOnClickListener(this);
		period3_Button.setOnClickListener(this);

		share_ImageButton.setOnClickListener(this);
		head_ImgButton.setOnClickListener(this);
		titleBar_icon.setOnClickListener(this);
		// Created before initRecordView because getTitle, reached from the chart, formats with it.
		sdf = new SimpleDateFormat("yyyyMMdd");
		getActionBar().hide();
		// 初始化记录视图
		initRecordView();

		// 切换显示类型//根据扩展类型（卡路里，里程等等）进行切换显示属性
		mSpinnerViewType = (Spinner) findViewById(R.id.record_spinner);
		// 建立数据源
		String[] mItems = new String[] { "总步数", "总卡路里", "走 路", "快 走",
				"慢 跑" };
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> ad = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, mItems);
		// 绑定 Adapter到控件
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerViewType.setAdapter(ad);

		mSpinnerViewType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switchViewType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mGestureDetector = new GestureDetector(this, new LearnGestureListener());

	}

	@Override
	public void init() {
		// The thread polls the chart, so mViewRecord must already exist. findViews sets it through
		// initRecordView.
		myThread = new Thread(this);
		myThread.start();
		mViewRecord.setRecordAct(this);
	}

	private class NavigationListenerImpl implements ActionBar.OnNavigationListener {
		@Override
		public boolean onNavigationItemSelected(int position, long id) {
			System.out.println(" onNavigationItemSelected ");
			return false;
		}
	}

	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onShowPress(MotionEvent ev) {
			Log.d("onShowPress", ev.toString());
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			Log.d("onLongPress", ev.toString());
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			Log.d("velocityX", String.valueOf(velocityX));
			Log.d("velocityXY", String.valueOf(velocityY));

			// A leftward fling moves pageIndex up to the newest page at most and starts the
			// forward animation. A rightward fling on any page above 0 starts the backward
			// animation without changing pageIndex here.
			if (velocityX < 0) {// 向左划切换
				if (pageIndex < MAXPAGE - 1) {
					pageIndex = pageIndex + 1;
					mViewRecord.setAniStart(false);
				}
			} else if (velocityX > 0) {
				if (pageIndex > 0) {
					mViewRecord.setAniStart(true);
				}

			}
			dl.close(true);
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 距离左边界不足1/9屏幕宽度时，不交给手势识别，
		// 而交给系统处理。
		if (event.getX() > IdeaWakerApplication.SCREEN_W / 9) {// 超过1/9屏幕宽度，交给手势识别
			if (mGestureDetector.onTouchEvent(event))
				return false;
		}

		return super.onTouchEvent(event);
	}

	/** 在UI线程中切换星期 */
	public void changeWeek(final int newPageIndex) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				pageIndex = newPageIndex;
				getTotalData(pageIndex);
				mViewRecord.setCurrentPageIndex(pageIndex, viewType);
				changeViewType();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == head_ImgButton) {
			Intent intent = new Intent(this, MyProfileActivity.class);
			startActivity(intent);
		} else if (v == titleBar_icon) {
			dl.open();
		} else if (v == period1_Button || v == period1_TextView) {
			// The chosen period's button is disabled and the other two enabled, so the disabled
			// button marks the current period.
			period1_Button.setEnabled(false);
			period2_Button.setEnabled(true);
			period3_Button.setEnabled(true);
			mViewRecord.changePeriodType(ViewRecords.PERIOD_DAY);
			record_TextView.setText(straAbout[0]);
		} else if (v == period2_Button || v == period2_TextView) {
			period2_Button.setEnabled(false);
			period1_Button.setEnabled(true);
			period3_Button.setEnabled(true);
			mViewRecord.changePeriodType(ViewRecords.PERIOD_WEEK);
			record_TextView.setText(straAbout[1]);
		} else if (v == period3_Button || v == period3_TextView) {
			period3_Button.setEnabled(false);
			period2_Button.setEnabled(true);
			period1_Button.setEnabled(true);
			mViewRecord.changePeriodType(ViewRecords.PERIOD_MONTH);
			record_TextView.setText(straAbout[2]);
		} else if (v == share_ImageButton)
		{
			IdeaWakerApplication.myApp.gotoShare(this);
		}

	}

	@Override
	public void finish() {

		// Closes the share board first so it does not outlive this screen, including when the home
		// item calls finish.
		IdeaWakerApplication.myApp.closeShareBoard();
		super.finish();
	}

	@Override
	public void run() {
		while (true) {
			try {
				// Checks every 100 ms and steps the chart's animation in the current direction
				// until the view reports it has stopped.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mViewRecord.isAnimatinIng()) {
				if (mViewRecord.isAniPre()) {
					mViewRecord.moveAniPre();
				} else {
					mViewRecord.moveAniNext();
				}

			}
		}

	}

	/**
	 * Chart top and bottom in pixels, set once by the pre-draw listener. A value of 0 means not
	 * yet measured.
	 */
	private int startDragY, endDragY;
}
