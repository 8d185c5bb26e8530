/*
 * Draws a circular progress ring around a stateful center image on an ImageButton. setProgress and
 * setProgressWithPatch turn a 0–100 value into a sweep angle and request a redraw. onDraw paints
 * the arc from mStartAngle, optionally with a grey saved segment first, then the selector and the
 * optional center drawable. onSizeChanged fits the arc inside padding and stroke, and from it
 * derives the inner rectangle the center drawables fill.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.renmero.R;

public class CycleProgressView extends ImageButton
{
    Paint mPaint;
    /**
     * Sweep in degrees, 3.6 per progress unit, so 100 gives 360.
     */
    float mSweep = 0;
    final String TAG = CycleProgressView.class.getSimpleName();

    RectF mPaintRect = new RectF(0, 0, 0, 0);
    Rect mInnerRect = new Rect();

    Paint mInnerCyclePaint = null;

    Drawable mCenterBitmap = null;
    Drawable mCenterSelector = null;

    float mStrokeWidth = -1;
    int mProgressColor = 0xFFFFFFFF;
    int mProgress = 0;
    /**
     * Canvas arc angles run clockwise from three o'clock, so 270 starts the ring at the top.
     */
    int mStartAngle = 270;

    final int PROGRESS_MAX = 100;
    final int ANGLE_MAX = 360;

    boolean mShowProgress = true;
    
    // saved progress, drawn from the start angle
    int mSaveProgress = 0;
    /**
     * Its null check in onDraw is what stops all drawing once destroy has run.
     */
    Paint mSavePaint = null;
	
    // 去除锯齿
    PaintFlagsDrawFilter mPaintFlagDrawFilter = null;

    public CycleProgressView(Context context)
    {
        super(context);
        init();
    }
	
    public CycleProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CycleProgressView(Context context, AttributeSet attrs, int defSytle)
    {
        super(context, attrs, defSytle);
        init();
    }

    private void init()
    {
        // Replaces the white field default; setButtomProgressColor can change it later.
        mProgressColor = 0xFF06AAF6;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mProgressColor);

        mSavePaint = new Paint();
        mSavePaint.setStyle(Paint.Style.STROKE);
        mSavePaint.setAntiAlias(true);
        mSavePaint.setColor(0xFF818F98);
        // Must come after both paints are created, because setStrokeWidth sets the width on each
        // of them.
        setStrokeWidth(4);
        // A fixed factor, not read from the display, that sets the gaps in onSizeChanged and
        // calInnerCenterRect. It wins over the 1.5 field initializer, which runs before the
        // constructor body.
        dpi = 6.4f;
        
        mInnerCyclePaint = new Paint();
        mInnerCyclePaint.setStyle(Paint.Style.STROKE);
        mInnerCyclePaint.setAntiAlias(true);
        mInnerCyclePaint.setColor(0xFFFFFF00);

        // Sets mCenterSelector with this view as its callback, so its state changes redraw the
        // view.
        setButtonSelector(R.drawable.cycleprogressbar_selector);

        mPaintFlagDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG // 消除锯齿  
                                                             | Paint.FILTER_BITMAP_FLAG); // 对位图进行滤波处理  
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (null == mPaintRect || null == mSavePaint)
            return;

        if (mShowProgress)
        {
        	// With a saved amount, the grey arc spans the first saveProgress*3.6 degrees and the
        	// progress arc starts where it ends. Example: saved 25 and progress 50 from 270 give
        	// grey over 270–360 and blue from 360 for 180 degrees.
        	if (mSaveProgress > 0) {
        		canvas.drawArc(mPaintRect, mStartAngle + mSaveProgress * 3.6f,
        				mSweep, false, mPaint);
        		
        		canvas.drawArc(mPaintRect, mStartAngle, mSaveProgress * 3.6f,
        				false, mSavePaint);
        	} else {
        		canvas.drawArc(mPaintRect, mStartAngle, mSweep, false, mPaint);
        	}
        }

        if (mCenterSelector != null)
        {
        	// The filter stays set on the canvas, so it also applies to the center bitmap drawn
        	// next.
        	canvas.setDrawFilter(mPaintFlagDrawFilter);
            mCenterSelector.setBounds(mInnerRect);
            mCenterSelector.draw(canvas);
        }

        if (null != mCenterBitmap)
        {
            mCenterBitmap.setBounds(mInnerRect);
            mCenterBitmap.draw(canvas);
        }
    }

    /**
     * 设置开始画弧的角度
     * 
     * @param startAngle
     */
    public void setStartAngle(int startAngle)
    {
        // Wraps only once: 400 becomes 40, 750 becomes 390, and negative angles pass through
        // unchanged.
        if (startAngle > 360)
        {
            mStartAngle = startAngle - 360;
        }
        else
        {
            mStartAngle = startAngle;
        }

    }

    /**
     * 设置进度，并在起点处显示已保存的进度
     * 
     * @param progress 进度
     * @param saveProgress 已保存的进度
     */
    public void setProgressWithPatch(int progress, int saveProgress)
    {
    	// A saveProgress of 0 or less clears the saved arc.
    	mSaveProgress = 0;
    	
    	if (saveProgress > 0) {
    		mSaveProgress = saveProgress;
    	}
    	
        // Only the low end is clamped into mProgress. Values of 100 or more keep their raw number,
        // while the sweep is capped at 360.
        if (progress < 0)
        {
            progress = 0;
            mSweep = 0;
        }
        else if (progress >= PROGRESS_MAX)
        {
            mSweep = ANGLE_MAX;
        }
        else
        {
            mSweep = progress * 3.6f;
        }
        
        mProgress = progress;
        this.postInvalidate();
    }

    /**
     * 设置进度
     * 
     * @param progress 范围0～100
     */
    public void setProgress(int progress)
    {
    	setProgressWithPatch(progress, 0);
    }

    /**
     * 是否显示进度条
     * 
     * @param flag
     */
    public void showProgress(boolean flag)
    {
        mShowProgress = flag;
        this.postInvalidate();
    }

    /**
     * 
     * 设置圆弧笔宽度
     * 
     * @param width
     */
    public void setStrokeWidth(float width)
    {
        // Does not recompute mPaintRect, so a width set after layout changes the arc insets only
        // at the next onSizeChanged.
        mStrokeWidth = width;
        mPaint.setStrokeWidth(mStrokeWidth);
        
        mSavePaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * 设置进度条颜色
     * 
     * @param color
     */
    public void setButtomProgressColor(int color)
    {
        mProgressColor = color;
        mPaint.setColor(mProgressColor);
    }

    /**
     * 根据id设置中心背景图
     * 
     * @param id ：背景图资源id
     */
    public void setButtonStateDrawable(int id)
    {
        try
        {
            // Any lookup failure is swallowed and leaves the previous drawable in place.
            mCenterBitmap = getResources().getDrawable(id);
            this.postInvalidate();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * 设置进度条显示背景图片
     * 
     * @param id
     */
    public void setButtonSelector(int id)
    {
        try
        {
        	
            mCenterSelector = getResources().getDrawable(id);
            mCenterSelector.setCallback(this);
            // Applies the view's current state right away, rather than waiting for the next state
            // change.
            if (mCenterSelector.isStateful())
                mCenterSelector.setState(getDrawableState());
            this.postInvalidate();
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        Drawable d = mCenterSelector;
        if (d != null && d.isStateful())
        {
            d.setState(getDrawableState());
        }
    }

    /**
     * Claiming the selector lets invalidations from its callback redraw this view; without it,
     * state and animation changes of the selector would be ignored.
     */
    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        return who == mCenterSelector || super.verifyDrawable(who);
    }

    float dpi = 1.5f;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int sl = getPaddingLeft();
        int sr = getPaddingRight();
        int st = getPaddingTop();
        int sb = getPaddingBottom();

        // Insets the arc by padding, half the stroke (a stroke is centered on its path) and 4/3 of
        // dpi. Example: w=100, no padding, stroke 4, dpi 6.4 give an inset of 2+8.53, so the arc
        // spans about 10.53 to 89.47.
        float ff = 4.f / 3 * dpi;
        mPaintRect.set(sl + mStrokeWidth / 2 + ff, st + mStrokeWidth / 2 + ff,
                w - sr - mStrokeWidth / 2 - ff, h - sb - mStrokeWidth / 2 - ff);

        calInnerCenterRect();
    }

    void calInnerCenterRect()
    {
        // With dpi 6.4, ff is about 4.27, so the center rectangle is the arc rectangle shrunk by
        // that much and truncated to int; for example 10.53+4.27=14.8 becomes 14.
        float ff = (dpi*2.f/3);
        mInnerRect = new Rect((int) (mPaintRect.left + ff), (int) (mPaintRect.top + ff),
                (int) (mPaintRect.right - ff), (int) (mPaintRect.bottom - ff));
    }

    /**
     * Unless the spec is EXACTLY, each side becomes the image drawable's intrinsic size plus
     * padding; with no image drawable the spec size is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureHeight(int measureSpec)
    {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY && getDrawable() != null)
        {
            result = getDrawable().getIntrinsicHeight() + getPaddingBottom() + getPaddingTop();
        }
        return result;
    }

    private int measureWidth(int measureSpec)
    {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY && getDrawable() != null)
        {
            result = getDrawable().getIntrinsicWidth() + getPaddingRight() + getPaddingLeft();
        }
        return result;
    }

    /**
     * After this, onDraw returns at its mSavePaint check, and setStrokeWidth must not be called
     * because mSavePaint is null.
     */
    public void destroy()
    {
        setOnClickListener(null);
        setTag(null);
        
        mSavePaint = null;
        if ( null != mCenterSelector)
        {
            mCenterSelector.setCallback(null);
            mCenterSelector = null;
        }

        if (null != mCenterBitmap)
        {
            mCenterBitmap.setCallback(null);
            mCenterBitmap = null;
        }
        mInnerCyclePaint = null;
    }
}
