/*
 * Draws a daily step summary as a custom view built from bitmaps. Collapsed, it shows one bar
 * split into three equal coloured segments with each walking type's share. Expanded, it shows one
 * bar per type, scaled to its share, with steps, calories and percent, and the bars fade in one
 * after another. Counts are re-read from MainTodayActivity.mDayData on every draw. getInitHeight
 * must run before the first draw because onDraw relies on the line rectangles it builds, and
 * resetSize switches modes, resizes the view and starts the fade.
 */
package mainscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

public class ViewCake extends View {
	private Bitmap img_bar;
	private Bitmap img_line, img_line_Row;
	private Bitmap img_arr, img_arr_down;
	private Bitmap[] img_iconStyle = new Bitmap[3];
	private Bitmap img_steps;
	private int OFFH, OFFB_H;
	private int BAR_H, RECTH_COLOR, BAR_W;
	private int HEAD_X, HEAD_Y;
	private int showType;
	private int mAlpha, alphaIndex = 0;
	private boolean isShowDetial;// 是否显示详细
	private int fontSize = 20, fontSizeBig = 30;
	private String strM = "米";
	private int mHeight;
	private Paint myPaint = new Paint();
	private String[] stepType = { "慢走", "快走", "跑步" };
	private int[] colorType = { 0xff6697c9, 0xffef6c00, 0xffff2c54 };
	private String[] percent_Type = new String[3];
	private float[] percent_TypeFloat = new float[3];
	public String[] caliType = new String[3];
	private String strKillCal,strStep,strKilM;
	private Rect rect_Line,rect_Line_Row,rect_Line_d,rect_Line_Row_d;
	MainTodayActivity myMainTodayActivity;
	private boolean isAnimiating;
	String totalSteps;
	private String strSkap,strGogym;
	PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int tempBrandType = IdeaWakerApplication.brand_type;
	
	/**
	 * Recycles and nulls every bitmap; after this onDraw returns early, because img_bar is null.
	 */
	public void release() {
		if (img_bar != null && !img_bar.isRecycled()) {
			img_bar.recycle();
		}
		img_bar = null;
		
		if (img_line != null && !img_line.isRecycled()) {
			img_line.recycle();
		}
		img_line = null;
		
		if (img_line_Row != null && !img_line_Row.isRecycled()) {
			img_line_Row.recycle();
		}
		img_line_Row = null;
		
		if (img_arr != null && !img_arr.isRecycled()) {
			img_arr.recycle();
		}
		img_arr = null;
		
		if (img_arr_down != null && !img_arr_down.isRecycled()) {
			img_arr_down.recycle();
		}
		img_arr_down = null;
		
		if (img_steps != null && !img_steps.isRecycled()) {
			img_steps.recycle();
		}
		img_steps = null;
		
		if (img_iconStyle != null) {
			for (int i = 0; i < img_iconStyle.length; i++) {
				if (img_iconStyle[i] != null && !img_iconStyle[i].isRecycled()) {
					img_iconStyle[i].recycle();
				}
				img_iconStyle[i] = null;
			}
			img_iconStyle = null;
		}
		
	}

	public ViewCake(Context context, AttributeSet attrs) {
		super(context, attrs);
		img_bar = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_steps_statistics_02);
		img_line = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_mainline);
		img_arr = BitmapFactory.decodeResource(getResources(),
				R.drawable.arr_statistics_01);
		// Loads the brand-specific step icon, the three type icons and the colours before HEAD_X
		// is derived from img_steps below.
		setBrand();

		// 旋转90度得到横线和向下箭头
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		img_line_Row = Bitmap.createBitmap(img_line, 0, 0, img_line.getWidth(),
				img_line.getHeight(), matrix, true);
		img_arr_down = Bitmap.createBitmap(img_arr, 0, 0, img_arr.getWidth(),
				img_arr.getHeight(), matrix, true);

		// With a 40 px bar: OFFH 10, BAR_H 40, HEAD_Y 60, RECTH_COLOR 32, OFFB_H 13, so mHeight =
		// 40 + 60 + 13 + 20 = 133.
		OFFH = img_bar.getHeight() / 4;
		BAR_H = img_bar.getHeight();
		HEAD_Y = BAR_H * 3 / 2;
		RECTH_COLOR = (BAR_H * 4 / 5);
		OFFB_H = (BAR_H / 3);
		mHeight = BAR_H + HEAD_Y + OFFB_H + img_bar.getHeight() / 2;
		// On a 720 px wide screen the bar is 495 px wide.
		BAR_W = IdeaWakerApplication.SCREEN_W * 11 / 16;
		HEAD_X = img_steps.getWidth() * 3 / 2;
		// Small screens push the bars further right, leaving HEAD_X at 2.25 times the step icon
		// width.
		if (IdeaWakerApplication.SCREEN_W <= 720)
			HEAD_X = HEAD_X * 3 / 2;
		strKillCal = IdeaWakerApplication.myApp.getString(R.string.kilocalories);
		strStep = IdeaWakerApplication.myApp.getString(R.string.Step);
		strKilM = IdeaWakerApplication.myApp.getString(R.string.KM);
		fontSize = (int) getContext().getResources().getDimension(R.dimen.sp14);
		fontSizeBig = (int) getContext().getResources().getDimension(R.dimen.sp20);
		strSkap = getResources().getString(R.string.SKAP);
		strGogym = getResources().getString(R.string.GOGYM);
	}
	
	/**
	 * Brand type 1 selects the skap icons and colours and any other value selects the default set.
	 * When the brand has changed since the last load, the old brand bitmaps are recycled first.
	 * tempBrandType starts at the current brand, so the call from the constructor skips that step.
	 */
	public void setBrand(){
		if(tempBrandType!=IdeaWakerApplication.brand_type){
			if (img_steps != null && !img_steps.isRecycled()) {
				img_steps.recycle();
			}
			img_steps = null;
			
			if (img_iconStyle != null) {
				for (int i = 0; i < img_iconStyle.length; i++) {
					if (img_iconStyle[i] != null && !img_iconStyle[i].isRecycled()) {
						img_iconStyle[i].recycle();
					}
					img_iconStyle[i] = null;
				}
			}
		}
				
		tempBrandType=IdeaWakerApplication.brand_type;
		if(IdeaWakerApplication.brand_type==1){
			img_steps = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_steps_skap);
			//首页进度条图标
			img_iconStyle[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_walking_skap);
			img_iconStyle[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_striding_skap);
			img_iconStyle[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_jogging_skap);
			
			colorType = new int [] { 0xff6697c9, 0xffef6c00, 0xffff2c54 };
			
		}else{
			img_steps = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_steps);
			//首页进度条图标
			img_iconStyle[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_walking);
			img_iconStyle[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_striding);
			img_iconStyle[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_statistics_jogging);
			
			colorType = new int [] { 0xff33bbff, 0xff50d037, 0xffee8c01 };
		}
	}

	public void setMainToday(MainTodayActivity _mt) {
		this.myMainTodayActivity = _mt;

	}

	/**
	 * Cycles showType through 0, 1, 2 and back to 0, then requests a redraw.
	 */
	public void changeShowType() {
		showType++;
		if (showType > 2)
			showType = 0;
		postInvalidate();
	}

	/**
	 * Source rectangles cover the whole line bitmaps. The vertical line is stretched down the full
	 * view height just left of HEAD_X, and the horizontal line runs from HEAD_X to three quarters
	 * of the screen width, ending at HEAD_Y. resetSize calls this again so the vertical line
	 * follows the new height.
	 */
	public int getInitHeight() {
		rect_Line = new Rect(0, 0, img_line.getWidth(), img_line.getHeight());
		rect_Line_Row = new Rect(0, 0, img_line_Row.getWidth(),
				img_line_Row.getHeight());
		rect_Line_d = new Rect(HEAD_X - img_line.getWidth(), 0, HEAD_X, mHeight);
		rect_Line_Row_d = new Rect(HEAD_X, HEAD_Y - img_line_Row.getHeight(),
				IdeaWakerApplication.SCREEN_W * 3 / 4, HEAD_Y);
		return mHeight;
	}

	private void drawTotalBar(Canvas canvas, int x, int y) {
		// Drawing the background twice, shifted by OFFH, makes a strip BAR_H + OFFH tall.
		canvas.drawBitmap(img_bar, x, y, myPaint);
		canvas.drawBitmap(img_bar, x, y + OFFH, myPaint);

		x += 4;
		// Segments are always BAR_W / 3 wide whatever the percentages; only the text inside
		// carries the values.
		for (int i = 0; i < percent_Type.length; i++) {
			myPaint.setColor(colorType[i]);
			canvas.drawRect(x + i * (BAR_W / 3),
					y + (BAR_H - RECTH_COLOR) / 2, x + i * (BAR_W / 3)
							+ BAR_W / 3, y + (BAR_H - RECTH_COLOR) / 2
							+ RECTH_COLOR + OFFH, myPaint);
			myPaint.setColor(Color.WHITE);
			MainTodayActivity.drawHCenterText(canvas, percent_Type[i],
					x + i * (BAR_W / 3)
							+ (int) (BAR_W / 3 - myPaint
									.measureText(percent_Type[i])) / 2, y,
					BAR_H + OFFH, myPaint);
		}
	}

	/**
	 * The alpha replaces the top byte of each colour, so alpha 128 turns 0xff6697c9 into
	 * 0x806697c9.
	 */
	private void drawOneTypeBar(Canvas canvas, int type, int x, int y,
			int alpha) {
		canvas.drawBitmap(img_bar, x, y, myPaint);

		x += 4;
		myPaint.setColor((alpha << 24 | (0x00ffffff & colorType[type])));
		// Fill width is proportional to the share, so 50 percent of a 495 px bar is 247.5 px.
		canvas.drawRect(x, y + (BAR_H - RECTH_COLOR) / 2, x + BAR_W
				* percent_TypeFloat[type] / 100, y + (BAR_H - RECTH_COLOR) / 2
				+ RECTH_COLOR, myPaint);
		myPaint.setColor((alpha << 24 | (0x00ffffff & Color.WHITE)));
		MainTodayActivity.drawHCenterText(canvas, stepType[type], x + 5, y,
				BAR_H, myPaint);
		// Step counts for the three types sit at data indices 2, 3 and 4, matching countPercent.
		MainTodayActivity.drawHCenterText(canvas, MainTodayActivity.mDayData.getValueInt(type + 2)+strStep,
				x + fontSize * 3, y, BAR_H, myPaint);

		MainTodayActivity.drawHCenterText(canvas, caliType[type], x
				+ fontSize * 3 + (BAR_W - fontSize * 3) / 3, y, BAR_H, myPaint);

		MainTodayActivity.drawHCenterText(canvas, percent_Type[type], getWidth()
				- img_arr_down.getWidth() * 3 / 2
				- (int) (myPaint.measureText(percent_Type[type])), y, BAR_H,
				myPaint);
		// The type icon sits left of HEAD_X in the same row as its bar.
		canvas.drawBitmap(img_iconStyle[type],
				HEAD_X - img_iconStyle[type].getWidth() * 5 / 4, HEAD_Y
						+ (BAR_H - img_iconStyle[type].getHeight()) / 2 + BAR_H
						* type, myPaint);
	}

	/**
	 * Recomputed on each draw. One is added to the total so that a day with no steps still divides
	 * safely. With a total of 999 and 500 slow-walk steps, the share is 500 * 100 / 1000 = 50.0.
	 */
	private void countPercent() {
		int _totalSteps = MainTodayActivity.mDayData.getValueInt(0);
		totalSteps = "当天共走了" + _totalSteps + "步，分别为：";
		percent_TypeFloat[1] = MainTodayActivity.mDayData.getValueInt(3) * 100.0F
				/ (_totalSteps + 1);
		percent_TypeFloat[2] = MainTodayActivity.mDayData.getValueInt(4) * 100.0F
				/ (_totalSteps + 1);
		percent_TypeFloat[0] = MainTodayActivity.mDayData.getValueInt(2) * 100.0F
				/ (_totalSteps + 1);
		percent_Type[0] = getPercentString(percent_TypeFloat[0]);
		percent_Type[1] = getPercentString(percent_TypeFloat[1]);
		percent_Type[2] = getPercentString(percent_TypeFloat[2]);
		caliType[0] = MainTodayActivity.mDayData.getWalkCalorie()+ strKillCal;
		caliType[1] = MainTodayActivity.mDayData.getQuickWalkCalorie()+ strKillCal;
		caliType[2] =  MainTodayActivity.mDayData.getRunCalorie()+ strKillCal;
	}

	/**
	 * Cuts the float's text to four characters, so 33.333 becomes "33.3%" while "5.0" stays whole
	 * as "5.0%".
	 */
	private String getPercentString(float v) {
		String _v = String.valueOf(v);
		if (_v.length() >= 4)
			_v = _v.substring(0, 4);
		return _v + "%";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (img_bar == null)
			return;
		canvas.setDrawFilter(pfd);
		countPercent();

		myPaint.setStyle(Paint.Style.FILL);
		if (isShowDetial) {
			myPaint.setTextSize(fontSize);
			for (int i = 0; i < percent_Type.length; i++) {
				int _alpha = 255;
				// During the fade, bars above alphaIndex are skipped, the bar at alphaIndex uses
				// mAlpha, and earlier bars are fully opaque.
				if (isAnimiating && i >= alphaIndex)
					_alpha = mAlpha;
				if (this.alphaIndex < i && isAnimiating)
					continue;
				myPaint.setAlpha(_alpha);
				drawOneTypeBar(canvas, i, HEAD_X, HEAD_Y + BAR_H * i, _alpha);
			}
			canvas.drawBitmap(img_arr_down, getWidth() - img_arr_down.getWidth()
					* 3 / 2, HEAD_Y + (BAR_H - img_arr_down.getHeight()) / 2,
					myPaint);
			myPaint.setAlpha(255);
			MainTodayActivity.drawHCenterText(canvas, totalSteps, HEAD_X + 10, HEAD_Y / 2, HEAD_Y / 2, myPaint);
		} else {
			myPaint.setTextSize(fontSizeBig);
			drawTotalBar(canvas, HEAD_X, HEAD_Y);
			canvas.drawBitmap(img_steps,
					HEAD_X - img_steps.getWidth() * 5 / 4,
					HEAD_Y + (BAR_H + OFFH - img_steps.getHeight()) / 2,
					myPaint);
			canvas.drawBitmap(img_arr, getWidth() - img_arr.getWidth() * 3 / 2,
					HEAD_Y + (BAR_H + OFFH - img_arr.getHeight()) / 2, myPaint);
			// Brand type 1 shows the skap caption above the horizontal line; any other brand shows
			// the default caption.
			if (IdeaWakerApplication.brand_type==1)
				canvas.drawText(strSkap, HEAD_X + 10, HEAD_Y - myPaint.getTextSize() / 2.0f - img_line_Row.getHeight(), myPaint);
			else
				canvas.drawText(strGogym, HEAD_X + 10, HEAD_Y - myPaint.getTextSize() / 2.0f - img_line_Row.getHeight(), myPaint);
		}
		canvas.drawBitmap(img_line, rect_Line, rect_Line_d, myPaint);
		canvas.drawBitmap(img_line_Row, rect_Line_Row, rect_Line_Row_d, myPaint);
		
	}

	/**
	 * Each call while animating adds 50 to the alpha. The sequence 50, 100, 150, 200, 250, 300
	 * moves on to the next bar at the sixth call, so all three bars take 18 calls before the fade
	 * stops. Another caller has to keep calling this for the animation to advance.
	 */
	public void playAnimation() {
		if (isAnimiating) {
			mAlpha += 50;
			if (mAlpha >= 255) {
				alphaIndex++;
				mAlpha = 0;
				if (alphaIndex >= percent_Type.length) {
					alphaIndex = 0;
					isAnimiating = false;
				}
			}
			postInvalidate();
		}

	}

	private void drawCirl(Canvas canvas) {

	}

	/**
	 * Ignored while the fade runs. Collapsing sets the height to HEAD_Y + BAR_H + OFFB_H + OFFH,
	 * and expanding sets it to HEAD_Y + 3 * BAR_H and starts the fade. The cast requires the
	 * parent to be a RelativeLayout.
	 */
	public void resetSize() {
		if (isAnimiating)
			return;
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		if (isShowDetial) {
			isShowDetial = false;

			mHeight = linearParams.height = HEAD_Y + BAR_H + OFFB_H + OFFH;
		} else {
			isShowDetial = true;
			isAnimiating = true;
			mHeight = linearParams.height = HEAD_Y + BAR_H * 3;
		}
		linearParams.width = this.getWidth();
		getInitHeight();
		this.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
	}

}
