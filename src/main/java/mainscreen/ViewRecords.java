/*
 * Draws a swipeable line chart of one user's step or calorie values, seven columns per page, for
 * daily, weekly or monthly periods. The day list from Share.myUserInfo is read directly for daily
 * mode, or rolled up into the week and month vectors by changePeriodType. setCurrentPageIndex
 * builds the date labels and drawNowWeek draws one page, recording its points in vecDataPoint.
 * onDraw draws the neighbouring pages beside the current one so moveX can slide them during the
 * animation steps. Touches then pick a point from vecDataPoint, whose value bubble drawBgRect
 * draws.
 */
package mainscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import util.DayData;
import util.Share;

public class ViewRecords extends View {
	/**1天*/
	public static final int PERIOD_DAY = 0;
	/**1周*/
	public static final int PERIOD_WEEK = 1;
	/**1月*/
	public static final int PERIOD_MONTH = 2;
	/**
	 * Pixels added to moveX per animation frame; reset to DEF_SPEED by setAniStart and grown by
	 * the move methods.
	 */
	private int speed = 50;
	private String[] daysName;
	public static String[] WEEK={"周日","周一","周二","周三","周四","周五","周六"};
	/**
	 * Time in milliseconds captured together with todayWeekIndex; every date label is computed
	 * backwards from it.
	 */
	static long currentDate;
	private final int DEF_SPEED=50;
	public static final int WEEKDAYS = 7;
	private RecordsActivity mRecordsActivity;
	public int periodType;
	private int pageIndex;
	private boolean isShowAni;
	private int aniDir;
	private int moveX;
	/**
	 * Points of the page drawn last, packed into Rect fields as explained in drawNowWeek;
	 * onTouchEvent hit-tests against them.
	 */
	private Vector<Rect> vecDataPoint = new Vector<Rect>();
	private int selectPointIndex;
	private boolean isInitSelectPointIndex;
	/**间距*/
	private int offxForNotLastpageAndNot7Count;
	private int dayCountInPerid;
	private int viewType;
	public Vector<DayData> vecWeekDay = new Vector<DayData>();
	public Vector<DayData> vecMonthDay = new Vector<DayData>();
	private Paint myPaint = new Paint();
	/**
	 * Value mapped to the top grid line; the y-axis labels and the height of every point are
	 * scaled against it.
	 */
	public int MAXVALUE = 40000;
	/**行列 个数*/
	public static final int COL_NUM = 7;
	public static final int ROW_NUM = 4;
	private int startRowLineX ;
	private int endRowLineX ;
	private int startRowLineY ;
	private int endRowLineY ;
	private int rowOffH;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	int rectH = 100;
	int rectW = 300;
	private int FONT_SMALL_SIZE = 30;
	PaintFlagsDrawFilter pfd=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
	/**
	 * -100 marks "not computed yet"; the checks use < -1, so any real index 0 to 6 or 0 to 30
	 * passes.
	 */
	static int todayWeekIndex = -100;
	static int todayMonthIndex = -100;
	private Bitmap imgRect ;
	private Bitmap imgArr ;
	private Bitmap imgNodeNormal ;
	private Bitmap imgNodeFocus ;
	private int NODE_WH ;
	/**
	 * Loads the four chart bitmaps once; NODE_WH, the node image width, later sets the touch
	 * radius around each point.
	 */
	public ViewRecords(Context context, AttributeSet attr) {
		super(context, attr);
		Resources res = getResources();
		imgRect = BitmapFactory.decodeResource(res, R.drawable.bg_period); 
		imgArr = BitmapFactory.decodeResource(res, R.drawable.arr_period); 
		imgNodeNormal = BitmapFactory.decodeResource(res, R.drawable.img_node_n); 
		imgNodeFocus = BitmapFactory.decodeResource(res, R.drawable.img_node_h); 
		NODE_WH = imgNodeFocus.getWidth();
		FONT_SMALL_SIZE = (int) getContext().getResources().getDimension(R.dimen.record_date);
		// On screens 800 pixels wide or less the bubble starts at 150 instead of 300 pixels;
		// drawBgRect can still widen it to fit text.
		if(IdeaWakerApplication.SCREEN_W<=800){
			rectW = rectW /2 ;
		}
	}

	/**
	 * 获取当今 是 一周的第几天
	 * @return 0:星期天，1:星期一 ......
	 */
	public int getTodaIndex(){
		// Lazily fills the today fields on first use; setCurrentPageIndex repeats the same guard,
		// so either call may come first.
		if(todayWeekIndex < -1){
			Date d = new Date();
			todayWeekIndex = DateToWeek(d); 
			todayMonthIndex = DayOfMonth(d);
			Calendar c  = Calendar.getInstance(); 
			currentDate =  c.getTimeInMillis();
		}
		// In week or month mode the column of the newest period is todayWeekIndex_PeriodOthers,
		// not the weekday.
		return periodType==PERIOD_DAY?todayWeekIndex:todayWeekIndex_PeriodOthers;
	}

	private void setRectH(){
		if(periodType == PERIOD_WEEK || periodType == PERIOD_MONTH){
			rectH = (int) getContext().getResources().getDimension(R.dimen.record_recth2);
		}else{
			rectH = (int) getContext().getResources().getDimension(R.dimen.record_recth);
		}
	}
	
	/**
	 * Column (0 to 6) in which the newest week or month is drawn on the last page, set by
	 * changePeriodType from the period count.
	 */
	private int todayWeekIndex_PeriodOthers;
	public void changePeriodType(int type){
		int _size = 0;
		if(type == PERIOD_WEEK){
			getWeekData();
			_size = vecWeekDay.size();
		}else if(type == PERIOD_MONTH){
			getMonthData();
			_size = vecMonthDay.size();
		}
		// Fewer periods push the newest one further left: 6 or more gives column 6, 5 gives 5, 2
		// to 4 give 4, and 0 or 1 give 3. For PERIOD_DAY _size stays 0, so the value is 3 but is
		// not read in that mode.
		if(_size >= 6){
			todayWeekIndex_PeriodOthers = 6;
		}else if(_size == 5){
			todayWeekIndex_PeriodOthers = 5;
		}else if(_size == 4){
			todayWeekIndex_PeriodOthers = 4;
		}else if(_size == 3){
			todayWeekIndex_PeriodOthers = 4;
		}else if(_size == 2){
			todayWeekIndex_PeriodOthers = 4;
		}else{
			todayWeekIndex_PeriodOthers = 3;
		}
		// Switching period always jumps back to the newest page; periodType is assigned only after
		// the vectors are rebuilt, and the activity reloads totals before the labels and bubble
		// height are recomputed.
		pageIndex = RecordsActivity.MAXPAGE - 1;
		mRecordsActivity.resetPageIndex();
		periodType = type;
		isInitSelectPointIndex = false;
		mRecordsActivity.getTotalData(pageIndex);
		setCurrentPageIndex(pageIndex, viewType);
		mRecordsActivity.changeViewType();
		setRectH();
		invalidate();
	}
	
	/**
	 * 获取当前周的数据
	 */
	private void getWeekData(){
		vecWeekDay.clear();
		// Depends on todayWeekIndex already being computed. The current week is the last
		// todayWeekIndex + 1 days, e.g. Wednesday (3) gives the last 4 entries.
		int _todayReduce = todayWeekIndex + 1;
		int _si = Share.myUserInfo.getVecDayData().size() - _todayReduce;
		if(_si < 0)_si = 0;
		int _ei = Share.myUserInfo.getVecDayData().size()-1;
		DayData _weekLast = new DayData();
		for(int i=_si;i<=_ei;i++){
			if(i == _si){
				_weekLast.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
			}else if(i == _ei){
				_weekLast.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
			}
			_weekLast.period_polyData(Share.myUserInfo.getVecDayData().get(i));
		}
		
		// Older days are grouped from the front: a partial block of the leftover days first, then
		// full 7-day blocks. With 20 days and Wednesday, 16 older days give blocks 0-1, 2-8 and
		// 9-15, and then the current week 16-19.
		if(Share.myUserInfo.getVecDayData().size() - _todayReduce  >0){
			int _Count = (Share.myUserInfo.getVecDayData().size() - _todayReduce ) / ViewRecords.WEEKDAYS;
			int _ssindex = (Share.myUserInfo.getVecDayData().size() - _todayReduce ) % ViewRecords.WEEKDAYS;
			DayData _week = new DayData();
			// The end date is set only when the block has more than one day, because the first
			// index takes the start branch.
			for(int i=0;i<_ssindex;i++){
				if(i == 0){
					_week.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
				}else if(i == _ssindex - 1){
					_week.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
				}
				_week.period_polyData(Share.myUserInfo.getVecDayData().get(i));
			}
			// The partial leading block is added only when the older days are not a whole number
			// of weeks.
			if(_ssindex > 0)vecWeekDay.add(_week);
			for(int m=0;m<_Count;m++){
				DayData _week1 = new DayData();
				for(int i=_ssindex + m * ViewRecords.WEEKDAYS ;i< m * ViewRecords.WEEKDAYS + _ssindex + ViewRecords.WEEKDAYS;i++){
					if(i == m * ViewRecords.WEEKDAYS + _ssindex){
						_week1.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
					}else if(i == m * ViewRecords.WEEKDAYS + _ssindex +ViewRecords.WEEKDAYS -1){
						_week1.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
					}
					_week1.period_polyData(Share.myUserInfo.getVecDayData().get(i));
				}
				vecWeekDay.add(_week1);
			}
		}
		// The current week is always appended last, even when it has only today, so the vector is
		// oldest-first with the newest period at the end.
		vecWeekDay.add(_weekLast);
	}
	
	/**
	 * 获取当前 月 的数据
	 */
	private void getMonthData(){
		vecMonthDay.clear();
		// Same grouping as getWeekData, but in 30-day blocks. The current month is the last
		// todayMonthIndex + 1 days, so the day of month decides its length.
		int _todayReduce = todayMonthIndex + 1;
		int _si = Share.myUserInfo.getVecDayData().size() - _todayReduce ;
		if(_si < 0)_si = 0;
		int _ei = Share.myUserInfo.getVecDayData().size()-1;
		DayData _monthLast = new DayData();
		for(int i=_si;i<=_ei;i++){
			if(i == _si){
				_monthLast.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
			}else if(i == _ei){
				_monthLast.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
			}
			_monthLast.period_polyData(Share.myUserInfo.getVecDayData().get(i));
		}
		
		if(Share.myUserInfo.getVecDayData().size() - _todayReduce  >0){
			// Blocks are fixed at 30 days, not calendar months, so older "months" need not line up
			// with month boundaries.
			int _Count = (Share.myUserInfo.getVecDayData().size() - _todayReduce ) / 30;
			int _ssindex = (Share.myUserInfo.getVecDayData().size() - _todayReduce ) % 30;
			DayData _month = new DayData();
			for(int i=0;i<_ssindex;i++){
				if(i == 0){
					_month.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
				}else if(i == _ssindex - 1){
					_month.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
				}
				_month.period_polyData(Share.myUserInfo.getVecDayData().get(i));
			}
			if(_ssindex > 0)vecMonthDay.add(_month);
			for(int m=0;m<_Count;m++){
				DayData _month1 = new DayData();
				for(int i=_ssindex + m * 30 ;i< m * 30 + _ssindex + 30;i++){
					if(i == m * 30 + _ssindex){
						_month1.period_setDateStart(Share.myUserInfo.getVecDayData().get(i));
					}else if(i == m * 30 + _ssindex + 30 -1){
						_month1.period_setDateEnd(Share.myUserInfo.getVecDayData().get(i));
					}
					_month1.period_polyData(Share.myUserInfo.getVecDayData().get(i));
				}
				vecMonthDay.add(_month1);
			}
		}
		vecMonthDay.add(_monthLast);
	}

	public void setViewType(int _viewType){
		viewType = _viewType;
	}

	/**
	 * Also clears the selection flag so the next draw of this page selects its newest point again.
	 */
	public void setCurrentPageIndex(int inx,int _viewType){
		isInitSelectPointIndex = false;
		pageIndex = inx;
		viewType = _viewType;
		if(todayWeekIndex < -1){
			Date d = new Date();
			todayWeekIndex = DateToWeek(d); 
			todayMonthIndex = DayOfMonth(d);
			Calendar c  = Calendar.getInstance(); 
			currentDate =  c.getTimeInMillis();
		}

		daysName = new String[WEEK.length];
		// On the newest page column i is the weekday i of the current week, found by moving
		// (todayWeekIndex - i) days from now. Columns after today get future dates.
		if(pageIndex == RecordsActivity.MAXPAGE-1){
			for(int i = 0 ; i< WEEK.length;i++){
				long l = currentDate - (todayWeekIndex - i )*24*3600*1000;
				Date d = new Date(l);
				{
					// yyyyMMdd is cut into month and day, and only a leading zero of the month is
					// stripped, e.g. month 03 and day 05 give "3月05".
					daysName[i] = sdf.format(d).substring(4, 6) +"月" + sdf.format(d).substring(6);
					if(daysName[i].startsWith("0")){
						daysName[i] = daysName[i].substring(1);
					}
				}
			}
		}else{
			int _pageFlip = RecordsActivity.MAXPAGE - 1 - pageIndex;
			for(int i = WEEK.length-1; i>=0 ; i--){
				// For older pages, going back _pageFlip weeks plus the weekday offset finds column
				// i. With today at index 3 and one page back, column 0 is 10 days ago, the Sunday
				// of last week.
				long _ta = ((_pageFlip * WEEKDAYS  - i + todayWeekIndex)*24*3600l)*1000;
				long l = currentDate - _ta;
				Date d = new Date(l);
				String _dateS = sdf.format(d);
				{
					daysName[i] = _dateS.substring(4, 6) +"月" + _dateS.substring(6);
					if(daysName[i].startsWith("0")){
						daysName[i] = daysName[i].substring(1);
					}
				}
			}
		}
	}

	/**
	 * 将指定的日期转换成星期
	 * */
	public static int DateToWeek(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives the 0 to 6
		// indexes used by WEEK.
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayIndex < 1 || dayIndex > 7){
			return 0;
		}
		return dayIndex - 1;
	}
	
	/**
	 * 获取这个 月 天数 index
	 */
	public static int DayOfMonth(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayIndex = calendar.get(Calendar.DAY_OF_MONTH);
		if (dayIndex < 1){
			return 0;
		}
		return dayIndex - 1;
	}

	public String getToday(){
		Date d = new Date();
		String date = sdf.format(d);
		return date;
	}
	
	public String getCurrentMonth(){
		Date d = new Date();
		String m = sdf.format(d).substring(4,6);
		return m;
	}
	
	public String getCurrentYear(){
		Date d = new Date();
		String y = sdf.format(d).substring(0,4);
		return y;
	}
	
	public String getDateOfYesterday(){
		Calendar c  = Calendar.getInstance(); 
		long l = c.getTimeInMillis();
		// Subtracts exactly 24 hours of milliseconds from the current time rather than a calendar
		// day.
		Date d = new Date(l-24*3600000);
		String s = sdf.format(d);
		return s;
	}
	
	/**
	 * 获取上个月 第一天 日期
	 */
	public String getFirstDayOfLastMonth(){
		Calendar lastDate = Calendar.getInstance();
		lastDate.set(Calendar.DATE, 1);//设为当前月的1号
		lastDate.add(Calendar.MONTH, -1);//减一个月，变为上月的1号
		return sdf.format(lastDate.getTime());
	}

	/**
	 * Draws the value bubble for the selected point: a vertical marker at x, the background
	 * clamped at least 10 pixels inside the view edges, and an arrow pointing down at the column.
	 */
	private void drawBgRect(Canvas g,int value,int x,int _moveX,DayData _day){
		String _strV2 = "";
		setRectH();
		int fontSize = 0;
		if(periodType == PERIOD_MONTH){
			if(_day.period_date_end != null ){
				_strV2 = _day.period_date_end;
			}else{
				_strV2 = _day.period_date_start;
			}
			int _inxs = _strV2.indexOf("/");
			if(_inxs >0)_strV2 = _strV2.substring(0,_inxs)+"月" ;
			fontSize = rectH / 3;
		}else if(periodType == PERIOD_WEEK){
			if(_day.period_date_end != null){
				_strV2 = _day.period_date_start +"-"+ _day.period_date_end ;
			}else{
				_strV2 = _day.period_date_start;
			}
			fontSize = rectH / 3;
		}else{
			fontSize = rectH / 2;
		}
		String _strV ;
		// viewType 1 shows thousands by integer division, so 2500 shows as 2千卡; other types show
		// the raw value as steps.
		if(viewType == 1){
			_strV = (value/1000 )+"千卡";
		}else
			_strV = value +"步";
		if(_strV2 == null )_strV2 = "";
		myPaint.setTextSize(fontSize);
		int _textW = (int) myPaint.measureText(_strV);
		int _textW2 = (int) myPaint.measureText(_strV2);
		if(_textW < _textW2 )_textW = _textW2;
		// rectW is a field and only grows, so one wide label keeps later bubbles at least that
		// wide.
		if(rectW<_textW + 60 ){
			rectW  = _textW + 60;
		}
		int ax = x;
		myPaint.setColor(0xffFF6961);
		myPaint.setStrokeWidth(1);
		g.drawLine(_moveX + ax, startRowLineY, _moveX + ax, endRowLineY , myPaint);

		// The bubble is centred on the point, then shifted to stay within the left and right
		// margins.
		int i = x - rectW/2;
		if(i < 10){
			i = 10;
		}else if(rectW+ i > getWidth() - 10){
			i =  getWidth()  - 10 - rectW;
		}
		g.drawBitmap(imgRect,new Rect(0,0,imgRect.getWidth(),imgRect.getHeight()) , new Rect(_moveX+ i,0,_moveX+i + rectW,rectH) , myPaint);
		myPaint.setColor(0xFF00ffff);

		if(periodType == PERIOD_WEEK|| periodType==PERIOD_MONTH){
			g.drawText(_strV2 , _moveX+i + (rectW - _textW)/2 , rectH/2, myPaint);
			g.drawText(_strV , _moveX + i+ (rectW - (int) myPaint.measureText(_strV))/2 , rectH/2 + fontSize, myPaint);
			g.drawBitmap(imgArr, _moveX + ax - imgArr.getWidth() / 2,rectH - imgArr.getHeight()/2,myPaint);
		}else{
			g.drawText(_strV , _moveX+i + (rectW - _textW)/2 , (rectH  - fontSize)/2+fontSize, myPaint);
			g.drawBitmap(imgArr, _moveX + ax - imgArr.getWidth() / 2,rectH - imgArr.getHeight()/3,myPaint);
		}
	}

	public void setRecordAct(RecordsActivity _r){
		mRecordsActivity = _r;
	}
	/**
	 * Draws one page at horizontal offset _x. It sets the grid bounds from the view size, so
	 * startRowLineY and endRowLineY used by drawBgRect are fresh only after this has run.
	 */
	private void drawNowWeek(Canvas g,int _x,int _pageIndex){
		myPaint.setTextSize(FONT_SMALL_SIZE);
		startRowLineX = FONT_SMALL_SIZE*2;
		startRowLineY = rectH +  imgArr.getHeight() + 20;
		endRowLineY = getHeight() - FONT_SMALL_SIZE*4;
		endRowLineX = getWidth() - startRowLineX ;
		int _colOffWidth = (getWidth() - startRowLineX * 2 ) / COL_NUM;
		rowOffH = (endRowLineY - startRowLineY)/ROW_NUM;
		myPaint.setStrokeWidth(2);
		// Five lines bound four rows; the fifth, thicker line is the zero baseline. The labels run
		// MAXVALUE down to 0 in quarters, e.g. 40000, 30000, 20000, 10000, 0.
		for(int i=0;i<5;i++){
			if(i == 4){
				myPaint.setStrokeWidth(5);
			}
			myPaint.setColor(0xffA8E3EE);
			g.drawLine(startRowLineX + _x, startRowLineY + rowOffH * i, endRowLineX +_x, startRowLineY + rowOffH * i, myPaint);
			myPaint.setColor(0xff77CCFF);
			g.drawText(String.valueOf(MAXVALUE - MAXVALUE / 4 * i), FONT_SMALL_SIZE/4, startRowLineY + rowOffH * i + FONT_SMALL_SIZE+2, myPaint);
		}
		myPaint.setStrokeWidth(2);
		myPaint.setColor(0xff000000);
		if(periodType == PERIOD_DAY){
			for(int i=0;i<WEEKDAYS;i++){
				g.drawText(daysName[i], startRowLineX +_x+ _colOffWidth * i +(_colOffWidth - (int)myPaint.measureText(daysName[i]))/2, endRowLineY + FONT_SMALL_SIZE * 2, myPaint);
				g.drawText(WEEK[i],startRowLineX +_x+ _colOffWidth * i +(_colOffWidth - (int)myPaint.measureText(WEEK[i]))/2, endRowLineY + FONT_SMALL_SIZE * 3, myPaint);
			}
		}

		myPaint.setTextSize(FONT_SMALL_SIZE);
		int _todayIndex = todayWeekIndex;
		Vector<DayData> _vecData = null;
		if(periodType == PERIOD_DAY){
			_vecData = Share.myUserInfo.getVecDayData(); 
		}else if(periodType == PERIOD_WEEK){
			_vecData = vecWeekDay;
			_todayIndex = todayWeekIndex_PeriodOthers;
		}else if(periodType == PERIOD_MONTH){
			_vecData = vecMonthDay;
			_todayIndex = todayWeekIndex_PeriodOthers;
		}
		
		
		int _si, _ei,_pageFlip = 1;
		if(_pageIndex == RecordsActivity.MAXPAGE-1){
			_pageFlip = 1;
		}else{
			_pageFlip = RecordsActivity.MAXPAGE - _pageIndex ;
		}
		
		// _weekReduce counts the empty columns after the newest entry. The newest page shows
		// entries size-7+_weekReduce to size-1, older pages shift back 7 entries per page.
		int _weekReduce = WEEKDAYS - _todayIndex -1;
		// Example with 20 entries and today at column 3: _weekReduce is 3, the newest page takes
		// entries 16 to 19, and the page before takes 9 to 15.
		if(_pageIndex == RecordsActivity.MAXPAGE-1){
			_si = _vecData.size() - _pageFlip * WEEKDAYS + _weekReduce;
			_ei = _vecData.size();
		}else{
			_pageFlip = RecordsActivity.MAXPAGE - _pageIndex ;
			_si = _vecData.size() - _pageFlip * WEEKDAYS +_weekReduce;
			_ei = _vecData.size() - (_pageFlip - 1) * WEEKDAYS + _weekReduce;
		}
		System.out.println("si="+_si+"  ei="+_ei+ "  _pageFlip="+_pageFlip + "  _pageIndex="+_pageIndex);
		if(_si < 0)_si = 0;
		if(_ei > 0){
			int _perV = -1;
			int _offxForNotLastpageAndNot7Count = 0;
			{
				myPaint.setColor(0xff66CCFF);
			}

			myPaint.setStrokeWidth(7);
			int index = 0;
			vecDataPoint.clear();
			for(int i=_si ; i< _ei; i++){
				DayData _d = _vecData.elementAt(i);
				// The multiply is done in long so large values times the pixel height cannot
				// overflow int; the result is then flipped so bigger values sit higher.
				int _v = (int) ((long) _d.getValueInt(viewType) * (endRowLineY - startRowLineY) / MAXVALUE);
				_v = endRowLineY - startRowLineY - _v + startRowLineY;
				// A short page is right-aligned on older pages (offset 7 - count). On the newest
				// page it is aligned so its last point lands in column _todayIndex.
				if(_pageFlip > 1 && _ei-_si < WEEKDAYS){
					_offxForNotLastpageAndNot7Count = WEEKDAYS -( _ei-_si )  ;
				}else if(_pageFlip <= 1 && _ei-_si < WEEKDAYS){
					_offxForNotLastpageAndNot7Count = _todayIndex + 1 - (_ei-_si ) ;
				}
				if(_perV >= 0){
					g.drawLine(
						startRowLineX +_x+ (index + _offxForNotLastpageAndNot7Count) * _colOffWidth + _colOffWidth / 2
						, _v
						, startRowLineX +_x+ (index  - 1 + _offxForNotLastpageAndNot7Count ) * _colOffWidth + _colOffWidth / 2
						,_perV,myPaint);
				}
				// left = x, top = y, right = value, bottom = index into _vecData
				vecDataPoint.add(new Rect(startRowLineX + (index + _offxForNotLastpageAndNot7Count) * _colOffWidth + _colOffWidth / 2
				,_v
				,_d.getValueInt(viewType)
				,i
				));
				_perV = _v;
				index++;
			}
			// The newest point is selected by default only when drawing the current page, not its
			// neighbours.
			if(isInitSelectPointIndex == false && _pageIndex == pageIndex){
				selectPointIndex = vecDataPoint.size() - 1;
				isInitSelectPointIndex = true;
			}
			// selectPointIndex is shared, so the neighbouring pages drawn during a slide also
			// highlight and show a bubble at that same position.
			for(int i = 0 ; i< vecDataPoint.size();i++){
				Rect _point = vecDataPoint.get(i);
				if(selectPointIndex == i){
					drawBgRect(g, _point.right ,_point.left,_x,_vecData.elementAt(_point.bottom));
					g.drawBitmap(imgNodeFocus, _point.left +_x- imgNodeFocus.getWidth()/2, _point.top - imgNodeFocus.getHeight() / 2, myPaint);
				}else{
					g.drawBitmap(imgNodeNormal, _point.left +_x- imgNodeNormal.getWidth()/2, _point.top - imgNodeNormal.getHeight() / 2, myPaint);
				}
			}
			// These fields keep the counts of the page drawn last, which is always the current
			// page.
			dayCountInPerid = index;
			offxForNotLastpageAndNot7Count = _offxForNotLastpageAndNot7Count;
		}
	}

	@Override
	protected void onDraw(Canvas g) {
		g.setDrawFilter(pfd);  
		// The neighbours are drawn one view width to each side so that moving moveX slides them
		// into sight.
		if(pageIndex > 0 ){
			drawNowWeek(g,moveX - getWidth(),pageIndex - 1);
		}
		if(pageIndex < RecordsActivity.MAXPAGE-1){
			drawNowWeek(g,moveX + getWidth(), pageIndex + 1);
		}
		// The current page goes last so it paints on top and leaves its own points in vecDataPoint
		// for touch handling.
		drawNowWeek(g, moveX, pageIndex);
	}

	public boolean isAniPre(){
		return aniDir == 1;
	}
	public void setAniStart(boolean isPre ){
		if(isPre)
			aniDir = 1;
		else
			aniDir = 0;
		speed = DEF_SPEED;
		this.isShowAni = true;
	}

	public boolean isAnimatinIng(){
		return isShowAni;
	}

	/**
	 * After the first frame the step jumps to at least five times DEF_SPEED and then doubles each
	 * frame. Once the page has moved more than one width, the offset resets and the activity
	 * switches to the previous page.
	 */
	public void moveAniPre(){
		moveX += speed;
		if(speed >0){
			speed *=2;
			if(speed < DEF_SPEED * 5)speed = DEF_SPEED * 5;
		}else{
			speed /=2;
			if(speed < DEF_SPEED )speed = DEF_SPEED;
		}
		// postInvalidate rather than invalidate lets these frame methods be called off the UI
		// thread.
		if(moveX > getWidth()){
			isShowAni = false;
			actionUp();
			mRecordsActivity.changeWeek(pageIndex - 1);
		}
		postInvalidate();
	}

	public void moveAniNext(){
		moveX -= speed;
		if(speed >0){
			speed *=2;
			if(speed < DEF_SPEED * 5)speed = DEF_SPEED * 5;
		}else{
			speed /=2;
			if(speed < DEF_SPEED )speed = DEF_SPEED;
		}
		if(moveX < -getWidth() ){
			isShowAni = false;
			actionUp();
			mRecordsActivity.changeWeek(pageIndex + 1);
		}
		postInvalidate();
	}

	public void actionUp(){
		isInitSelectPointIndex = false;
		moveX = 0;
	}

	/**
	 * Both edges are inclusive.
	 */
	private boolean isInRect(int x,int y,int dx,int dy,int dr,int db){
		if(x >= dx && x<=dr && y >= dy && y<= db)return true;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double _x = event.getX();
		double _y = event.getY();
		System.out.println(" View Records onTouchEvent ="+event.getAction());
		int _colOffWidth = (getWidth() - startRowLineX * 2 ) / COL_NUM;
		// Each point has a square hit area reaching NODE_WH pixels on every side. A later matching
		// point in the loop overrides an earlier one, and a redraw happens only when the selection
		// changes.
		for(int pointIndex = 0 ; pointIndex< vecDataPoint.size();pointIndex++){
			Rect _point = vecDataPoint.get(pointIndex);
			if(isInRect((int)_x,(int) _y,(int) (_point.left - NODE_WH ),(int) (_point.top - NODE_WH ),(int) (_point.left + NODE_WH),(int) (_point.top +NODE_WH))
					&& selectPointIndex != pointIndex){
				selectPointIndex = pointIndex;
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}
}
