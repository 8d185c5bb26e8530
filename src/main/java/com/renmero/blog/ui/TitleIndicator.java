/*
 * Draws equal-width tab titles with an underline, and an optional triangle, under the current tab,
 * and moves them as the pager scrolls. The constructor reads sizes and colors from layout
 * attributes. init must then supply the tab list and the pager; until it does, onDraw and
 * onTouchEvent return early. Pager callbacks update mScrollPos and mCurrentTab. A tap on a title
 * calls back into the pager, which then fires those callbacks.
 */
package com.renmero.blog.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmero.R;

import java.util.List;

/**
 * 标签条：等宽画出各标签标题，当前标签下画横线和小三角，随 ViewPager 滑动；点标题切换到该页。
 */
public class TitleIndicator extends View implements ViewPager.OnPageChangeListener {

	private List<IndicatorFragmentActivity.TabInfo> mTabs;
	private ViewPager mPager;
	private int mCurrentTab;
	/** 页序号加滑动比例，横线按它定位 */
	private float mScrollPos;

	private float mTitlePadding;
	private ColorStateList mTextColor;
	private float mTextSizeNormal;
	private float mTextSizeSelected;
	private float mFooterLineHeight;
	private int mFooterColor;
	private float mFooterTriangleHeight;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
		// Defaults are given in dp and scaled to pixels, e.g. density 2 gives 20 px padding and 30
		// px text.
		mTitlePadding = a.getDimension(R.styleable.TitleIndicator_titlePadding, 10 * density);
		mTextColor = a.getColorStateList(R.styleable.TitleIndicator_textColor);
		mTextSizeNormal = a.getDimension(R.styleable.TitleIndicator_textSizeNormal, 15 * density);
		// The selected size defaults to the normal size, so without the attribute the selected
		// title does not grow.
		mTextSizeSelected = a.getDimension(R.styleable.TitleIndicator_textSizeSelected, mTextSizeNormal);
		mFooterLineHeight = a.getDimension(R.styleable.TitleIndicator_footerLineHeight, 2 * density);
		mFooterColor = a.getColor(R.styleable.TitleIndicator_footerColor, Color.WHITE);
		mFooterTriangleHeight = a.getDimension(R.styleable.TitleIndicator_footerTriangleHeight, 0);
		a.recycle();
		// Without a textColor attribute, both the normal and selected states are white.
		if (mTextColor == null) {
			mTextColor = ColorStateList.valueOf(Color.WHITE);
		}
	}

	public void init(int startPos, List<IndicatorFragmentActivity.TabInfo> tabs, ViewPager pager) {
		mTabs = tabs;
		mPager = pager;
		mCurrentTab = startPos;
		mScrollPos = startPos;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits the larger text size, padding above and below, the line and the
		// triangle. Example: 30 px text, 20 px padding, a 4 px line and no triangle give 74 px.
		int h = (int) (Math.max(mTextSizeNormal, mTextSizeSelected) + 2 * mTitlePadding + mFooterLineHeight + mFooterTriangleHeight);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mTabs == null || mTabs.isEmpty()) {
			return;
		}
		// Each tab gets an equal share of the width, e.g. 3 tabs on 720 px give 240 px each.
		float tabW = (float) getWidth() / mTabs.size();
		float bottom = getHeight() - mFooterLineHeight;
		float textBottom = bottom - mFooterTriangleHeight;

		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mTabs.size(); i++) {
			boolean selected = i == mCurrentTab;
			mPaint.setTextSize(selected ? mTextSizeSelected : mTextSizeNormal);
			mPaint.setColor(mTextColor.getColorForState(selected ? SELECTED_STATE_SET : EMPTY_STATE_SET,
					mTextColor.getDefaultColor()));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Text is centered in its slot. This baseline centers the glyph box vertically between
			// the top and textBottom.
			canvas.drawText(mTabs.get(i).name, tabW * i + tabW / 2, (textBottom - fm.ascent - fm.descent) / 2, mPaint);
		}

		// 当前标签下的横线和三角
		float left = tabW * mScrollPos;
		mPaint.setColor(mFooterColor);
		// The line is inset by the title padding on both sides and runs from bottom down to the
		// view's lower edge.
		canvas.drawRect(left + mTitlePadding, bottom, left + tabW - mTitlePadding, getHeight(), mPaint);
		if (mFooterTriangleHeight > 0) {
			float mid = left + tabW / 2;
			mPath.reset();
			// The triangle's base is twice its height and centered under the tab. Its tip points
			// up to textBottom.
			mPath.moveTo(mid - mFooterTriangleHeight, bottom);
			mPath.lineTo(mid + mFooterTriangleHeight, bottom);
			mPath.lineTo(mid, textBottom);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTabs == null || mTabs.isEmpty()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Maps the x position to a tab, e.g. x = 500 on 720 px with 3 tabs gives 2. The bounds
			// check drops taps outside the view.
			int index = (int) (event.getX() * mTabs.size() / getWidth());
			if (index >= 0 && index < mTabs.size()) {
				mPager.setCurrentItem(index);
			}
		}
		// Returning true keeps the gesture coming to this view, so ACTION_UP arrives after
		// ACTION_DOWN.
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left and the offset runs from 0 to 1 toward the next page,
		// so the marker slides smoothly.
		mScrollPos = position + positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		// Sets both fields so the title highlight and the marker agree on the same page.
		mScrollPos = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
