// Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not on Maven
// Central as a jar: the menu behind the content. It holds the behind view and keeps the settings it is given;
// it draws no shadow, fade or transform.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private int shadowWidth, behindOffset, touchModeAbove;
	private Drawable shadow;
	private float fadeDegree, behindScrollScale;
	private CanvasTransformer behindTransformer;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, null);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float f) {
		// Any value is kept here, whereas the library throws IllegalStateException for a degree
		// outside 0 to 1.
		fadeDegree = f;
	}

	public void setTouchModeAbove(int mode) {
		// Any int is kept here, whereas the library throws IllegalStateException for a mode other
		// than its fullscreen, margin or none modes.
		touchModeAbove = mode;
	}

	public void setBehindScrollScale(float f) {
		behindScrollScale = f;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behindTransformer = t;
	}
}
