/*
 * A custom view that draws a ring-shaped progress dial for one day's activity and shows the
 * selected value (steps, calories or distance) with its goal below. Dimmed dials for the older and
 * newer neighbouring days sit to the left and right, and the dials slide between days by swipe or
 * animation. The view keeps its animation state in fields, and outside callers advance it one tick
 * per call (changeWalkingAni, stepLightAni, scaleLightAni, changeFinishedAni,
 * moveChangeDayAni_Release, moveAniPre/moveAniNext), then call setRefresh to redraw only while
 * something is moving. dayIndex counts back from the last entry of
 * Share.myUserInfo.getVecDayData(), with 0 meaning that last entry. Bitmaps decoded in the
 * constructor and setBrand are freed by release().
 */
package mainscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import util.DayData;
import util.DeviceInfo;
import util.Share;

public class ViewToday extends View {

	public final static float DetectorLineY = 20F;
	private long timeClick;
	private long timeScalLight;
	private int scaleLightFrameIndex;
	private int scaleLight_size;
	private int scaleAni_Status;//0 none;1 shrinking;2 growing
	private Rect scalLingRectSrc;
	private long timeWalkingStart;
	private boolean isWalkingAni;
	private boolean isScaleLightAni;
	private int stepAniFrameIndex;
	private boolean isShowStepAni;
	private int walkingAniIndex;
	private boolean isFinished;
	public Bitmap imgC_focus;
	public Bitmap imgC_focus_alpha;
	private Bitmap[] imgStepLightArr;
	/**
	 * One row of frames per step style (index stepStyle); rows are filled by setBrand and may
	 * differ in length, so walkingAniIndex must be wrapped per row.
	 */
	private Bitmap[][] imgWalkAni = new Bitmap[3][];
	private boolean isShowAni;
	/**
	 * Number of days back from the newest list entry; 0 selects the last element of
	 * getVecDayData(), 1 the one before it, and so on.
	 */
	private int dayIndex;
	private float px;
	private boolean isPressed;
	private DayData mDay;
	private DayData mNextDay;
	private DayData mPerDay;
	/**
	 * Static, so one decoded bitmap is shared by every instance; the constructor decodes it only
	 * while it is null, and release() clears it for all instances.
	 */
	public static Bitmap imgC;
	public final static float offV2 = 40.0F;
	float offV = 25.0F;
	private int fontSize = 30;
	private String strM = "米";
	private int showType;//[0,1,2]: Step Cal  Distance
	private Bitmap imgCalAni;
	private Bitmap imgMileAni;
	private boolean isShowFinishedAni;
	/**
	 * Scale factor of the finished badge while it zooms in; setFinishedAniStart sets it to 2.0 and
	 * changeFinishedAni shrinks it toward 1.
	 */
	private float finishAniZoom = 2.5F;
	private final float MAXZOOM = 1.7F;
	PaintFlagsDrawFilter pfd;
	private String strGogym = "NORTHWIND";
	private String strSkap = "CONTOSO";
	MainTodayActivity myMainTodayActivity;
	public static int ARC_WH;
	public void release(){
		if(imgCalAni!=null && !imgCalAni.isRecycled())
			imgCalAni.recycle();
		imgCalAni = null;
		
		if(imgMileAni!=null && !imgMileAni.isRecycled())
			imgMileAni.recycle();
		imgMileAni = null;
		
		if(imgWalkAni!= null){
			for(int i=0; i<imgWalkAni.length; i++){
				for(int j=0; j < imgWalkAni[i].length;j++){
					if(imgWalkAni[i][j] != null && !imgWalkAni[i][j].isRecycled())
						imgWalkAni[i][j].recycle();
					imgWalkAni[i][j] = null;
				}
			}
			
			imgWalkAni = null;
		}
	
		if(imgC != null && !imgC.isRecycled())
			imgC.recycle();
		imgC = null;
		
		if(imgC_focus != null && !imgC_focus.isRecycled())
			imgC_focus.recycle();
		imgC_focus = null;
		
		if(imgC_focus_alpha != null && !imgC_focus_alpha.isRecycled())
			imgC_focus_alpha.recycle();
		imgC_focus_alpha = null;
		
		if(imgBg != null && !imgBg.isRecycled())
			imgBg.recycle();
		imgBg = null;
		
		if(imgFinished != null && !imgFinished.isRecycled())
			imgFinished.recycle();
		imgFinished = null;
		
		if(imgStepLightArr!= null){
			for(int i=0; i<imgStepLightArr.length;i++){
				if(imgStepLightArr[i] != null && !imgStepLightArr[i].isRecycled())
					imgStepLightArr[i].recycle();
				imgStepLightArr[i] = null;
			}
			imgStepLightArr = null;
		}
	}
	
	private Rect finishSrcRect;

	private float zoomScaleplate=1.0F;
	private int rx;
	private int ry;
	private String strGoal;
	private String strKillCal;
	private String strStep;
	private String strKilM;
	private boolean isShowChangeDay_releaseTouch;
	private Bitmap imgFinished;
	private Bitmap imgBg;
	private int speed;
	private int stepStyle;
	private int temp_brandtype;
	private int ARC_OFFW;
	private int IMG_SCALC_W;
	private int DEFALUT_SPEED ;
	private boolean isShowChangeDay_NeedChange;
	/**
	 * Horizontal pixel offset added to all three dials during a drag or slide; positive values
	 * push the dials right so the older day comes into view.
	 */
	private int moveX;
	private int speed_ChangeDayAni = 4;
	private int aniDir;

	/**
	 * Step order matters: imgStepLightArr must be allocated before setBrand fills it, and
	 * imgFinished, imgC_focus_alpha and imgBg must be decoded before their sizes feed
	 * finishSrcRect, IMG_SCALC_W, fontSize and ARC_WH.
	 */
	public ViewToday(Context context, AttributeSet attr) {
		super(context, attr);
		DEFALUT_SPEED = 60;
		speed = DEFALUT_SPEED;
		// Slide speed by screen width: 1080 px gives 1080/18 = 60, widths from 720 to 999 give 30,
		// smaller screens give 10; the initial 60 is overwritten in every case.
		if(IdeaWakerApplication.SCREEN_W>=1000){
			DEFALUT_SPEED = IdeaWakerApplication.SCREEN_W/18;
		}else if(IdeaWakerApplication.SCREEN_W>=720){
			DEFALUT_SPEED = 30;
		}else {
			DEFALUT_SPEED = 10;
		}
		speed = DEFALUT_SPEED;
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Resources res = getResources();
		// imgC is shared and static, so a second instance reuses the bitmap already decoded by the
		// first.
		if(imgC == null)
			imgC = BitmapFactory.decodeResource(res,
				R.drawable.img_scaleplate_n);
		imgC_focus = BitmapFactory.decodeResource(res,
				R.drawable.img_scaleplate_h);
		imgC_focus_alpha = BitmapFactory.decodeResource(res,
				R.drawable.img_scaleplate_light_01);
		

		// Three slots for the breathing-light frames; setBrand writes slots 0 to 2 directly, so
		// this array must exist first.
		imgStepLightArr = new Bitmap[3];
		temp_brandtype = IdeaWakerApplication.brand_type;
		setBrand();
		
		imgFinished = BitmapFactory.decodeResource(res,
				R.drawable.img_finished);
		finishSrcRect = new Rect(0,0,imgFinished.getWidth(),imgFinished.getHeight());
		IMG_SCALC_W = imgC_focus_alpha.getWidth();
		imgBg = BitmapFactory.decodeResource(res,
				R.drawable.img_scaleplate_bg);
		// A release or tap slide must travel IMG_SCALC_W pixels, so this step finishes it in about
		// ten ticks.
		speed_ChangeDayAni = (IMG_SCALC_W/10);
		fontSize = imgBg.getHeight()/5;
		ARC_WH = imgBg.getWidth();
		// Half of the leftover space on each side, used as the gap between neighbouring dials: a
		// 1080 px screen with a 600 px dial gives (1080-600)/2/2 = 120.
		ARC_OFFW = (IdeaWakerApplication.SCREEN_W - ARC_WH)/2/2;


		strGoal = IdeaWakerApplication.myApp.getString(R.string.goal);
		strKillCal = IdeaWakerApplication.myApp.getString(R.string.kilocalories);
		strStep = IdeaWakerApplication.myApp.getString(R.string.Step);
		strKilM = IdeaWakerApplication.myApp.getString(R.string.KM);
		
		 // Starts on today's data; this also fills mPerDay and mNextDay for dayIndex 0.
		 changeDay(IdeaWakerApplication.myTodayData);

		 imgCalAni = BitmapFactory.decodeResource(res,
					R.drawable.ani_calorie);
		imgMileAni = BitmapFactory.decodeResource(res,
					R.drawable.ani_mileage);
	}
	
	/**
	 * Re-reads today's data only while today is on screen, so a newer day object does not replace
	 * a past day the user has moved to.
	 */
	public void isResetToday(){
		if(dayIndex==0)
		changeDay(IdeaWakerApplication.myTodayData);
	}
	
	public void connectedtoDevice(){  //pair reset to today
		dayIndex=0;
		changeDay(IdeaWakerApplication.myTodayData);
		myMainTodayActivity.setDayString(dayIndex,true,MainTodayActivity.mDayData);
	}
	
	public void disConnectToPhone(){
		dayIndex=0;
		changeDay(IdeaWakerApplication.myTodayData);
		myMainTodayActivity.setDayString(dayIndex,true,MainTodayActivity.mDayData);
	}
	
	/**
	 * Cycles the displayed measure 0 → 1 → 2 → 0 (steps, calories, distance) and redraws.
	 */
	public void changeShowType(){
		showType++;
		if(showType>2)
			showType = 0;
		invalidate();
	}
	
	/**
	 * Frame resources per style: 24 walking frames, 24 striding frames and 18 jogging frames; the
	 * alternate table below has the same shape for brand type 1.
	 */
	private int[][] walkAni = {{
				R.drawable.anim_walking_01,R.drawable.anim_walking_02,R.drawable.anim_walking_03,R.drawable.anim_walking_04,R.drawable.anim_walking_05,R.drawable.anim_walking_06,R.drawable.anim_walking_07,R.drawable.anim_walking_08,R.drawable.anim_walking_09,R.drawable.anim_walking_10,R.drawable.anim_walking_11,R.drawable.anim_walking_12,
				R.drawable.anim_walking_13,R.drawable.anim_walking_14,R.drawable.anim_walking_15,R.drawable.anim_walking_16,R.drawable.anim_walking_17,R.drawable.anim_walking_18,R.drawable.anim_walking_19,R.drawable.anim_walking_20,R.drawable.anim_walking_21,R.drawable.anim_walking_22,R.drawable.anim_walking_23,R.drawable.anim_walking_24},{
				R.drawable.anim_striding_01,R.drawable.anim_striding_02,R.drawable.anim_striding_03,R.drawable.anim_striding_04,R.drawable.anim_striding_05,R.drawable.anim_striding_06,R.drawable.anim_striding_07,R.drawable.anim_striding_08,R.drawable.anim_striding_09,R.drawable.anim_striding_10,R.drawable.anim_striding_11,R.drawable.anim_striding_12,
				R.drawable.anim_striding_13,R.drawable.anim_striding_14,R.drawable.anim_striding_15,R.drawable.anim_striding_16,R.drawable.anim_striding_17,R.drawable.anim_striding_18,R.drawable.anim_striding_19,R.drawable.anim_striding_20,R.drawable.anim_striding_21,R.drawable.anim_striding_22,R.drawable.anim_striding_23,R.drawable.anim_striding_24},{
				R.drawable.anim_jogging_01,R.drawable.anim_jogging_02,R.drawable.anim_jogging_03,R.drawable.anim_jogging_04,R.drawable.anim_jogging_05,R.drawable.anim_jogging_06,R.drawable.anim_jogging_07,R.drawable.anim_jogging_08,R.drawable.anim_jogging_09,R.drawable.anim_jogging_10,R.drawable.anim_jogging_11,R.drawable.anim_jogging_12,
				R.drawable.anim_jogging_13,R.drawable.anim_jogging_14,R.drawable.anim_jogging_15,R.drawable.anim_jogging_16,R.drawable.anim_jogging_17,R.drawable.anim_jogging_18
			}};
	
	private int[][] walkAni_skap = {{
		R.drawable.anim_walking_01_skap,R.drawable.anim_walking_02_skap,R.drawable.anim_walking_03_skap,R.drawable.anim_walking_04_skap,R.drawable.anim_walking_05_skap,R.drawable.anim_walking_06_skap,R.drawable.anim_walking_07_skap,R.drawable.anim_walking_08_skap,R.drawable.anim_walking_09_skap,R.drawable.anim_walking_10_skap,R.drawable.anim_walking_11_skap,R.drawable.anim_walking_12_skap,
		R.drawable.anim_walking_13_skap,R.drawable.anim_walking_14_skap,R.drawable.anim_walking_15_skap,R.drawable.anim_walking_16_skap,R.drawable.anim_walking_17_skap,R.drawable.anim_walking_18_skap,R.drawable.anim_walking_19_skap,R.drawable.anim_walking_20_skap,R.drawable.anim_walking_21_skap,R.drawable.anim_walking_22_skap,R.drawable.anim_walking_23_skap,R.drawable.anim_walking_24_skap},{
		R.drawable.anim_striding_01_skap,R.drawable.anim_striding_02_skap,R.drawable.anim_striding_03_skap,R.drawable.anim_striding_04_skap,R.drawable.anim_striding_05_skap,R.drawable.anim_striding_06_skap,R.drawable.anim_striding_07_skap,R.drawable.anim_striding_08_skap,R.drawable.anim_striding_09_skap,R.drawable.anim_striding_10_skap,R.drawable.anim_striding_11_skap,R.drawable.anim_striding_12_skap,
		R.drawable.anim_striding_13_skap,R.drawable.anim_striding_14_skap,R.drawable.anim_striding_15_skap,R.drawable.anim_striding_16_skap,R.drawable.anim_striding_17_skap,R.drawable.anim_striding_18_skap,R.drawable.anim_striding_19_skap,R.drawable.anim_striding_20_skap,R.drawable.anim_striding_21_skap,R.drawable.anim_striding_22_skap,R.drawable.anim_striding_23_skap,R.drawable.anim_striding_24_skap},{
		R.drawable.anim_jogging_01_skap,R.drawable.anim_jogging_02_skap,R.drawable.anim_jogging_03_skap,R.drawable.anim_jogging_04_skap,R.drawable.anim_jogging_05_skap,R.drawable.anim_jogging_06_skap,R.drawable.anim_jogging_07_skap,R.drawable.anim_jogging_08_skap,R.drawable.anim_jogging_09_skap,R.drawable.anim_jogging_10_skap,R.drawable.anim_jogging_11_skap,R.drawable.anim_jogging_12_skap,
		R.drawable.anim_jogging_13_skap,R.drawable.anim_jogging_14_skap,R.drawable.anim_jogging_15_skap,R.drawable.anim_jogging_16_skap,R.drawable.anim_jogging_17_skap,R.drawable.anim_jogging_18_skap
	}};
	
	
	/**
	 * Loads the walking frames and breathing-light frames for the current brand type into
	 * imgWalkAni and imgStepLightArr, replacing each row and slot.
	 */
	public void setBrand(){
		// Old bitmaps are recycled only when the brand type differs from the one last loaded; on
		// the first call from the constructor the two match, so nothing is freed.
		if(temp_brandtype != IdeaWakerApplication.brand_type){
			temp_brandtype = IdeaWakerApplication.brand_type;
			if(imgWalkAni != null){
				for(int i=0; i<imgWalkAni.length;i++){
					for(int j=0; j<imgWalkAni[i].length; j++){
						if(imgWalkAni[i][j] != null && !imgWalkAni[i][j].isRecycled())
							imgWalkAni[i][j].recycle();
						imgWalkAni[i][j] = null;
					}
				}
			}
			if(imgStepLightArr != null){
				for(int i=0;i<imgStepLightArr.length;i++){
					if(imgStepLightArr[i] != null && !imgStepLightArr[i].isRecycled()){
						imgStepLightArr[i].recycle();
					}
					imgStepLightArr[i] = null;
				}
			}
			
		}
        // Brand type 1 uses the alternate frame set; any other value uses the default set.
        Resources res = getResources();
					if(IdeaWakerApplication.brand_type==1){
						for(int i=0; i<walkAni_skap.length; i++){
							imgWalkAni[i] = new Bitmap[walkAni_skap[i].length];
							for(int j=0; j<walkAni_skap[i].length; j++){
								imgWalkAni[i][j] = BitmapFactory.decodeResource(res, walkAni_skap[i][j]);
							}
						}
						imgStepLightArr[0] = BitmapFactory.decodeResource(res,
								R.drawable.img_breathe_light_01_skap);
						imgStepLightArr[1] = BitmapFactory.decodeResource(res,
								R.drawable.img_breathe_light_02_skap);
						imgStepLightArr[2] = BitmapFactory.decodeResource(res,
								R.drawable.img_breathe_light_03_skap);
					}else{
							for(int i=0; i<walkAni.length; i++){
								imgWalkAni[i] = new Bitmap[walkAni[i].length];
								for(int j=0; j<walkAni[i].length; j++){
									imgWalkAni[i][j] = BitmapFactory.decodeResource(res, walkAni[i][j]);
								}
							}
							imgStepLightArr[0] = BitmapFactory.decodeResource(res,
									R.drawable.img_breathe_light_01);
							imgStepLightArr[1] = BitmapFactory.decodeResource(res,
									R.drawable.img_breathe_light_02);
							imgStepLightArr[2] = BitmapFactory.decodeResource(res,
									R.drawable.img_breathe_light_03);
					}
		}
	/**
	 * Only a day that is not equal to the current one triggers an update, and the neighbours are
	 * looked up from dayIndex, so callers must set dayIndex before calling this.
	 */
	public void changeDay(DayData _day){
		if(mDay == null || !mDay.equals(_day)){
			mDay = _day;
			getPerDay();
			getNextDay();
		}
	}
	
	public void setMainToday(MainTodayActivity _mt){
		myMainTodayActivity = _mt;
	}
	
	/**
	 * Draws one frame of the breathing light centred in the view and shifted by moveX;
	 * stepAniFrame maps the tick index to a bitmap slot, so the four ticks show slots 0, 1, 2, 0.
	 */
	private void drawStepLightAni(Canvas canvas){
		if(isShowStepAni){
			if(stepAniFrameIndex>=stepAniFrame.length)
				stepAniFrameIndex = 0;
			
			// Skips drawing if the mapped slot lies outside the three loaded bitmaps.
			if(stepAniFrame[stepAniFrameIndex] < imgStepLightArr.length)
				canvas.drawBitmap(imgStepLightArr[stepAniFrame[stepAniFrameIndex]],
						((getWidth()-imgStepLightArr[stepAniFrame[stepAniFrameIndex]].getWidth())>>1)+moveX,
						(getHeight()-imgStepLightArr[stepAniFrame[stepAniFrameIndex]].getHeight())>>1,myPaint);
		}
	}
	

	/**
	 * Draws a filled green circle at the dial centre whose radius and opacity follow
	 * scaleLightFrameIndex and scaleAni_Status, changing the radius once per draw.
	 */
	private void drawScaleLight(Canvas canvas,float rx,float ry){
		if(isScaleLightAni){
			myPaint.setColor(0xFF01CE7F);
			myPaint.setStyle(Paint.Style.FILL);
			// Opacity falls by a tenth per frame index: index 4 gives 255 - 102 = 153; index 10 or
			// more would reach 0 or below and is clamped to 1.
			int _Aplha = 255-(255*scaleLightFrameIndex)/10;
			if(_Aplha<1)_Aplha = 1;
			if(_Aplha>255)_Aplha = 255;
			
			myPaint.setAlpha(_Aplha);
			// While growing, the radius steps by 5 up to a cap of half the dial width scaled by
			// frameIndex/10, e.g. IMG_SCALC_W 400 and index 5 give 200*5/10 = 100; shrinking takes
			// 10 per draw, and status 0 takes 20.
			if(scaleAni_Status == 2){
				if(scaleLight_size< IMG_SCALC_W/2*scaleLightFrameIndex/10)
					scaleLight_size+=5;
			}else if(scaleAni_Status == 1)
				scaleLight_size-=10;
			else
				scaleLight_size-=20;
			// Once the radius drops below zero the effect ends and its state is reset through
			// stopScaleLightAni.
			if(scaleLight_size<0){
				scaleLight_size = 0;
				stopScaleLightAni();
			}
			canvas.drawCircle(rx, ry, scaleLight_size, myPaint);
		}
		// Restores full opacity even when no circle was drawn, so the text drawn next is opaque.
		myPaint.setAlpha(255);
	}
	int arg = 0;
	/**
	 * Draws one complete dial at horizontal position _rx: background ring, the lit part clipped to
	 * the progress arc, the overlay, the optional light effects, the walking or measure icon, the
	 * value text and the goal text. isShowLight is true only for the centre dial.
	 */
	private void drawDay(Canvas canvas,DayData _day,int _rx,boolean isShowLight){
		// Progress in percent of the calorie goal; the +1 keeps the divisor above zero when the
		// goal is 0. For example 150000 against a goal of 300 gives 150000*100/300001 = 49.
		int _percent = _day.getTotalCalorie_int()*100/(IdeaWakerApplication.myGoalData.getGoalCalNow()*1000+1);
		if(_percent>=100){
			_percent = 100;
			if(isShowLight)
				isFinished = true;
		}else if(isShowLight)
			isFinished = false;
		
		// The ring spans 316 degrees, so the percentage becomes a sweep angle: 49% gives
		// 316*49/100 = 154 degrees.
		_percent= 316*_percent/100;
		canvas.drawBitmap(imgC,_rx,ry,myPaint);
		canvas.save();
		Path path = new Path();
		RectF rect = new RectF(_rx, ry, imgC_focus.getWidth()+_rx,
				ry + imgC_focus.getHeight());
		arg++;
    	if(arg>328){
    		arg=0;
    	}
    	// Keeps at least a 1 degree sweep so the clip path is never empty.
    	if(_percent<1)
    		_percent = 1;
		// The wedge starts at 116 degrees and runs through the centre to the bottom middle;
		// clipping to it shows the lit bitmaps only over the reached part of the ring.
		path.addArc(rect, 116, _percent);
		path.lineTo(imgC.getWidth() / 2+_rx,
				ry + imgC.getHeight() / 2);
		path.lineTo(imgC.getWidth() / 2+_rx, ry
				+ imgC.getHeight());
		// The clip is undone by the restore below, so the background overlay and text are drawn
		// unclipped.
		canvas.clipPath(path);
		canvas.drawBitmap(imgC_focus, _rx, ry, myPaint);
		canvas.drawBitmap(imgC_focus_alpha, _rx, ry, myPaint);
		canvas.restore();
		canvas.drawBitmap(imgBg,_rx,ry,myPaint);
		// Light effects are drawn only on the centre dial and only while it shows today's data.
		if(isShowLight && _day.equals(IdeaWakerApplication.myTodayData)){
			drawScaleLight(canvas,ARC_WH/2+_rx,ry+ARC_WH/2);
			drawStepLightAni(canvas);
		}
		//font
		
		int _w_2 = ARC_WH/2+_rx;
		// Baseline of the value text, halfway between the dial top plus one font height and the
		// dial bottom; the icon sits above it, raised by four fifths of its height.
		int fy = (ry+imgC.getHeight()+fontSize)/2;
		if(isShowLight && _day.equals(IdeaWakerApplication.myTodayData)){
			drawWalking(canvas,_w_2,fy-fontSize-(imgWalkAni[stepStyle][walkingAniIndex].getHeight()*4/5),true);//跑步动画
		}
		else
			drawWalking(canvas,_w_2,fy-fontSize-(imgWalkAni[0][0].getHeight()*4/5),false);//跑步动画
		
		// Steps by default; calories for type 1; for type 2 plain distance below 1000 and the
		// one-decimal form from 1000 up, matching the unit label chosen below.
		String _steps = _day.getTotalSteps();
		if(showType == 1)
			_steps = _day.getTotalCalorie();
		else if(showType == 2){
			if(_day.getDistanceInt()<1000)
				_steps = _day.getDistance();
			else
				_steps = _day.getDistance_point1();
		}
		myPaint.setColor(0xFFFFA13D);
		myPaint.setTextSize(fontSize);
		canvas.drawText(_steps,_w_2-myPaint.measureText(_steps)/2f,fy,myPaint);
		
		myPaint.setTextSize(fontSize/2);
		myPaint.setColor(0xFF000000);
		fy += fontSize/2;
		fy += (fontSize/8);
		if(showType == 0)
			canvas.drawText(strStep,
					_w_2-myPaint.measureText(strStep)/2f,fy,myPaint);
		else if(showType == 1)
			canvas.drawText(strKillCal,
					_w_2-myPaint.measureText(strKillCal)/2f,fy,myPaint);
		else if(showType == 2){
			if(_day.getDistanceInt()<1000)
				canvas.drawText(strM,_w_2-myPaint.measureText(strM)/2f,fy,myPaint);
			else
				canvas.drawText(strKilM,_w_2-myPaint.measureText(strKilM)/2f,fy,myPaint);
		}
		// The goal label and goal value are centred on the view width, not on _rx, so they stay in
		// place while the dials slide.
		int _y = ry + imgBg.getHeight() - fontSize / 4;
		myPaint.setColor(0xFF000000);
		int _fontSize = fontSize/3;
		myPaint.setTextSize(_fontSize);
		canvas.drawText(strGoal, getWidth()/2	- myPaint.measureText(strGoal) / 2, _y,myPaint);

		_fontSize = fontSize/2;
		_y += _fontSize;
		myPaint.setColor(0xFFFFA13D);
		myPaint.setTextSize(_fontSize);
		if(showType == 1)
			_steps = String.valueOf(IdeaWakerApplication.myGoalData.getGoalCalNow());
		else{
			// Non-calorie goals are derived from the calorie goal by the goal type's
			// steps-per-calorie ratio: 10000 steps over 400 gives 25, so a calorie goal of 300
			// shows as 7500.
			float _v = (float) IdeaWakerApplication.myGoalData.getGoalSteps_For3Type(DeviceInfo.goalType)/IdeaWakerApplication.
					myGoalData.getGoalCal_For3Type(DeviceInfo.goalType);
				_steps = String.valueOf((int) (IdeaWakerApplication.myGoalData.getGoalCalNow() * _v));
		}
		canvas.drawText(_steps,
				getWidth()/2- myPaint.measureText(_steps) / 2, _y, myPaint);
		_fontSize = fontSize/4;
		myPaint.setTextSize(_fontSize);
		if(showType == 1)
			canvas.drawText(strKillCal, getWidth()/2+myPaint.measureText(_steps)+10, _y, myPaint);
		else
			canvas.drawText(strStep, getWidth()/2+myPaint.measureText(_steps)+10, _y, myPaint);
	}
	/**
	 * Bitmap slot per breathing-light tick; its length sets how many ticks stepLightAni runs
	 * before stopping.
	 */
	private int[] stepAniFrame = {0,1,2,0};
	Paint myPaint = new Paint();
	
	/**
	 * Restarts the finished-badge zoom from twice its size; onDraw shows it only while isFinished
	 * is set.
	 */
	private void setFinishedAniStart(){ 
		finishAniZoom = 2.0F;
		isShowFinishedAni = true;
	}
	
	/**
	 * Shrinks the badge by 0.2 per tick, about five ticks from 2.0 to 1; at the end isFinished is
	 * cleared, and the next drawDay of the centre dial sets it again if the goal is still reached.
	 */
	public void changeFinishedAni(){
		if(isShowFinishedAni && isFinished){
			finishAniZoom -= 0.2F;
			if(finishAniZoom <=1){
				isShowFinishedAni = false;
				isFinished = false;
				postInvalidate();
			}
		}
	}
	
	/**
	 * Centres the dial on the background bitmap, draws the older day to the left and the newer day
	 * to the right at alpha 68 when they hold data, then the current day, then the finished badge.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(imgC == null)
			return;
		try{
		canvas.setDrawFilter(pfd);
		// rx and ry are the top-left corner that centres the background bitmap; drawDay reads ry
		// directly.
		rx = (getWidth()-imgBg.getWidth())>>1;
		ry = (getHeight()-imgBg.getHeight())>>1;
		// Neighbours sit one dial width plus the ARC_OFFW gap away on each side and move together
		// with moveX.
		if(mPerDay!= null && !mPerDay.isEmpty){
			myPaint.setAlpha(68);
			drawDay(canvas, mPerDay, rx-ARC_WH-ARC_OFFW+moveX, false);
			myPaint.setAlpha(255);
		}
		drawDay(canvas, mDay, rx+moveX, true);
		if(mNextDay != null && !mNextDay.isEmpty){
			myPaint.setAlpha(68);
			drawDay(canvas, mNextDay, rx+ARC_WH+ARC_OFFW+moveX, false);
			myPaint.setAlpha(255);
		}
		// The badge is hidden while any day-change slide runs; while zooming it is scaled from the
		// top-right corner, otherwise drawn at its own size left of 8/9 of the width.
		if(isFinished && isShowAni==false  && isShowChangeDay_releaseTouch==false){
			if(isShowFinishedAni){
				canvas.drawBitmap(imgFinished,finishSrcRect,
						new RectF(getWidth() - finishAniZoom*imgFinished.getWidth(),
								0,
								getWidth(),
								finishAniZoom*imgFinished.getHeight()),
								myPaint);
			}else
				canvas.drawBitmap(imgFinished, getWidth()*8/9 - imgFinished.getWidth(),
						0, myPaint);
			}
		}catch(Exception e){
			// Any failure during drawing is caught and logged here, so the frame is left partly
			// drawn rather than the exception leaving onDraw.
			e.printStackTrace();
			IdeaWalk_Log.println(e.toString());
		}
	}
	
	public void setWalingAniStart(){
		isWalkingAni = true;
		timeWalkingStart = System.currentTimeMillis();
	}
	
	public void setWalingAniStop(){
		isWalkingAni = false;
	}
	
	/**
	 * Advances one walking frame per call, wrapping at the current row's length, and stops the
	 * animation 3000 ms after setWalingAniStart.
	 */
	public void changeWalkingAni(){
		if(isWalkingAni){
			// An out-of-range style falls back to row 0 before indexing.
			if(stepStyle<0 || stepStyle>=imgWalkAni.length)
				stepStyle = 0;
			walkingAniIndex ++;
			if(walkingAniIndex>=imgWalkAni[stepStyle].length){
				walkingAniIndex = 0;
			}
			if(System.currentTimeMillis()-timeWalkingStart>(1*3000))
				setWalingAniStop();
		}
	}
	
	public void addStepAni(){
		isShowStepAni = true;
	}
	
	/**
	 * Steps through stepAniFrame once; after its last entry the index returns to 0 and the
	 * breathing light turns off until addStepAni.
	 */
	public void stepLightAni(){
		if(isShowStepAni){
			stepAniFrameIndex++;
			if(stepAniFrameIndex>stepAniFrame.length-1){
				stepAniFrameIndex = 0;
				isShowStepAni = false;
			}
		}
	}
	
	/**
	 * Starts the circle in the growing state with a fresh timestamp; scaleLightAni then decides
	 * between growing, shrinking and stopping.
	 */
	public void addScaleLightAni(int frameIndex){
		isScaleLightAni = true;
		scaleLightFrameIndex = frameIndex;
		timeScalLight = System.currentTimeMillis();
		scaleAni_Status = 2;
		
		IdeaWalk_Log.i("WXL"," addScaleLightAni="+frameIndex);
	}
	
	public void stopScaleLightAni(){
		isScaleLightAni = false;
		scaleAni_Status = 0;
		scaleLight_size = 0;
	}
	/**
	 * Switches to shrinking from radius 0, so the next draw pushes the radius below zero and ends
	 * the effect.
	 */
	public void stopScaleLightAniByDevice(){
		scaleAni_Status = 1;
		scaleLight_size = 0;
	}
	
	/**
	 * A new frame index restarts the timer, so the circle keeps growing while indices keep
	 * changing; with an unchanged index it grows for up to 1000 ms, shrinks until 2000 ms, then
	 * stops.
	 */
	public void scaleLightAni(int frameIndex){
		if(isScaleLightAni){
			if(scaleLightFrameIndex != frameIndex){
				scaleLightFrameIndex = frameIndex;
				timeScalLight = System.currentTimeMillis();

			}
			if(System.currentTimeMillis()-timeScalLight>(1*2000))
				stopScaleLightAni();
			else if(System.currentTimeMillis()-timeScalLight>(1*1000))
				scaleAni_Status = 1;
			else
				scaleAni_Status = 2;
		}
	}
	
	/**
	 * postInvalidate can be called from a non-UI thread; redraws are requested only while at least
	 * one animation flag is active.
	 */
	public void setRefresh(){
		if(isScaleLightAni || isShowStepAni || isShowAni || isWalkingAni || isShowChangeDay_releaseTouch
				|| (isShowFinishedAni && isFinished))
			this.postInvalidate();
	}
	
	/**
	 * Accepts only styles 0 to 2 that differ from the current one, and resets the frame index
	 * because the new row may be shorter (18 frames versus 24).
	 */
	public void changeStepStyle(int _style){
		if(_style==stepStyle || _style >= 3 || _style < 0)
			return;
		stepStyle = _style;
		walkingAniIndex = 0;
	}
	
	/**
	 * Calories and distance show a fixed icon; steps show the current walking frame when animated,
	 * otherwise the first walking frame.
	 */
	private void drawWalking(Canvas canvas,int _x,int _y,boolean ani){
		if(showType == 1)
			canvas.drawBitmap(imgCalAni,_x-imgCalAni.getWidth()/2,_y,myPaint);
		else if(showType == 2)
			canvas.drawBitmap(imgMileAni,_x-imgMileAni.getWidth()/2,_y,myPaint);
		else if(ani)
			canvas.drawBitmap(imgWalkAni[stepStyle][walkingAniIndex],_x-imgWalkAni[stepStyle][walkingAniIndex].getWidth()/2,_y,myPaint);
		else
			canvas.drawBitmap(imgWalkAni[0][0],_x-imgWalkAni[0][0].getWidth()/2,_y,myPaint);
	}

    /**
     * Returns false and refreshes mPerDay when an older entry exists; otherwise marks the existing
     * placeholder empty and returns true.
     */
    public boolean isPreDayEmpty(){
    	if(dayIndex<Share.myUserInfo.getVecDayData().size()-1){
    		getPerDay();
    		return false;
    	}else{
    		if(mPerDay != null)
    		mPerDay.isEmpty = true;
    		return true;
    	}
    }
    
    /**
     * A newer day exists only when dayIndex is above 0, i.e. the view is not on the newest entry.
     */
    public boolean isNextDayEmpty(){
    	if(dayIndex>0){
    		getNextDay();
    		return false;
    	}else
    		return true;
    }
    
	/**
	 * The newer neighbour is dayIndex-1 counted from the end: with 5 entries and dayIndex 2 it is
	 * get(5-1-1) = get(3), while the current day is get(2).
	 */
	private void getNextDay(){
		int _dayIndex;
		// Out-of-range index leaves mNextDay as it is, only flagging it empty, and stays null if
		// it was never set.
		if(dayIndex>=Share.myUserInfo.getVecDayData().size()){
			if(mNextDay != null)
			mNextDay.isEmpty = true;
			return;
		}
		if(dayIndex >0){
			_dayIndex = dayIndex-1;
		mNextDay = Share.myUserInfo.getVecDayData().get(
				Share.myUserInfo.getVecDayData().size()-_dayIndex-1);
		}else{
			
			// On the newest day a new empty DayData stands in, so onDraw skips the right-hand
			// dial.
			mNextDay = new DayData();
			mNextDay.isEmpty = true;
		}
	}
	
	/**
	 * The older neighbour is dayIndex+1 counted from the end: with 5 entries and dayIndex 2 it is
	 * get(5-3-1) = get(1); on the oldest entry an empty DayData is used instead.
	 */
	private void getPerDay(){
		int _dayIndex;
		if(dayIndex>=Share.myUserInfo.getVecDayData().size()){
			if(mPerDay != null){
			mPerDay.isEmpty = true;
			}
			return;
		}
		if(dayIndex <Share.myUserInfo.getVecDayData().size()-1){
			_dayIndex = dayIndex+1;
		mPerDay = Share.myUserInfo.getVecDayData().get(
				Share.myUserInfo.getVecDayData().size()-_dayIndex-1);
		}else{
			mPerDay = new DayData();
			mPerDay.isEmpty = true;
		}
	}
	/**
	 * Moves one day older, publishes that day through MainTodayActivity.mDayData, updates the
	 * dials and the activity's day label; nothing happens on the oldest entry.
	 */
	private void changePerDay(){
		if(dayIndex<Share.myUserInfo.getVecDayData().size()-1){
		dayIndex++;
		MainTodayActivity.mDayData = Share.myUserInfo.getVecDayData().get(
				Share.myUserInfo.getVecDayData().size()-dayIndex-1);
		changeDay(MainTodayActivity.mDayData);
		myMainTodayActivity.setDayString(dayIndex,true,MainTodayActivity.mDayData);
		}
	}
	/**
	 * Moves one day newer in the same way; nothing happens when already on dayIndex 0.
	 */
	private void changeNextDay(){
		if(dayIndex>0){
			dayIndex--;
			MainTodayActivity.mDayData = Share.myUserInfo.getVecDayData().get(
					Share.myUserInfo.getVecDayData().size()-dayIndex-1);
			changeDay(MainTodayActivity.mDayData);
			myMainTodayActivity.setDayString(dayIndex,true,MainTodayActivity.mDayData);
		}
	}

	/**
	 * Sets the drag offset absolutely and redraws on the calling thread.
	 */
	public void actionMove(float x) {
		moveX = (int) x;
		System.out.println("ViewToday::::::"+moveX);
		invalidate();
	}

	/**
	 * Clears the drag state and restarts the finished-badge zoom.
	 */
	public void actionUp() {
		isPressed = false;
		px = 0;
		moveX = 0;
		setFinishedAniStart();
	}


	/**
	 * A drag beyond 3/8 of the dial width commits to a day change, e.g. 150 px for a 400 px dial;
	 * shorter drags spring back. Either way the release animation takes over.
	 */
	public void stopChangeDayAniMove(){
		if(Math.abs(moveX)>IMG_SCALC_W*3/8){
			isShowChangeDay_NeedChange = true;
		}else
			isShowChangeDay_NeedChange = false;
		isShowChangeDay_releaseTouch = true;
	}
	
	/**
	 * One tick of the release slide: a committed slide keeps moving outward until it passes a full
	 * dial width, then resets moveX and changes day if that neighbour holds data; an uncommitted
	 * slide moves back to 0. A moveX of exactly 0 takes the negative branch and ends on its first
	 * tick when not committed.
	 */
	public void moveChangeDayAni_Release(){
		if(isShowChangeDay_releaseTouch){
			if(moveX>0){
				if(isShowChangeDay_NeedChange){
					moveX += speed_ChangeDayAni;
					if(moveX>=IMG_SCALC_W){
						moveX = 0;
						isShowChangeDay_releaseTouch = false;
						if(!mPerDay.isEmpty){
							changePerDay();
							setFinishedAniStart();//实现渐变动画
						}
						postInvalidate();
					}
				}else{
					moveX -= speed_ChangeDayAni;
					if(moveX<=0){
						moveX = 0;
						isShowChangeDay_releaseTouch = false;
						postInvalidate();
					}
				}
			}else{
				if(isShowChangeDay_NeedChange){
					moveX -= speed_ChangeDayAni;
					if(moveX < -IMG_SCALC_W){
						moveX = 0;
						isShowChangeDay_releaseTouch = false;
					if(!mNextDay.isEmpty){
						changeNextDay();
						setFinishedAniStart();//实现渐变动画
					}
						postInvalidate();
					}
				}else{
					moveX += speed_ChangeDayAni;
					if(moveX>=0){
						moveX = 0;
						isShowChangeDay_releaseTouch = false;
						postInvalidate();
					}
				}
			}
		}
	}
	
	/**
	 * Ignored while a tap or release slide is already running; aniDir records the direction for
	 * isAniPre, and moveAniPre or moveAniNext then drive the slide.
	 */
	public void setAniStart(boolean isPre){//isPre是否点击了前一天
		if(isShowAni || isShowChangeDay_releaseTouch){
			IdeaWalk_Log.println("isShowAni="+isShowAni+" isShowChangeDay_releaseTouch="+isShowChangeDay_releaseTouch);
			return;
		}
			if(isPre)
				aniDir = 1;
			else
				aniDir = 0;
		speed = DEFALUT_SPEED;
		isShowAni = true;
	}

	public boolean isAniPre(){
		return (aniDir==1)?true:false;
	}
	public boolean isAnimatinIng(){
		return isShowAni;
	}
	/**
	 * Moves of under 1 px are dropped; the offset moves opposite to x.
	 */
	public void addShowAni_Move(float x){
		if(Math.abs(x)<1.0f)
			return;
		moveX -= (int)x;
		invalidate();
	}
	/**
	 * Slides right toward the older day; with no older day it stops at once without changing day,
	 * otherwise after passing a full dial width it resets the offset through actionUp and then
	 * switches day.
	 */
	public void moveAniPre(){
		moveX += speed_ChangeDayAni ;
		if(mPerDay.isEmpty ){
			isShowAni = false;
			actionUp();
		}else if(moveX>IMG_SCALC_W){
			isShowAni = false;
			actionUp();
			changePerDay();
		}
	}
	
	/**
	 * Mirror of moveAniPre: slides left toward the newer day and switches once the offset passes
	 * minus one dial width.
	 */
	public void moveAniNext(){
		moveX -= speed_ChangeDayAni;
		if(mNextDay.isEmpty){
			isShowAni = false;
			actionUp();
		}else if(moveX < -IMG_SCALC_W){
			isShowAni = false;
			actionUp();
			changeNextDay();
		}
	}
	
	/**
	 * A press inside the horizontal band covering the centre dial cycles the displayed measure;
	 * the event is still passed to View's handling and its result returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if((event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_CANCEL) && 
				event.getX()>(getWidth()-IMG_SCALC_W)/2 && event.getX()<getWidth()-(getWidth()-IMG_SCALC_W)/2){

		// Presses within 200 ms of the last accepted one are ignored, so a down followed quickly
		// by a cancel counts once.
		if(System.currentTimeMillis()-timeClick>200){
			timeClick = System.currentTimeMillis();
			changeShowType();
		}
		}
		return super.onTouchEvent(event);
	}
}
