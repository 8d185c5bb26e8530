// Stand-in for DragLayout (com.bluemor.reddotface.view), a drawer layout not served by any repository:
// the first child is the left menu, the second the main part. open()/close() move the main part right by
// 85% of the width (the room BaseActivity sizes the menu's user name for) or back, and tell the listener;
// a sideways drag moves it by hand, except when it starts in the band given to setDragYPos (that touch is
// left to the activity's onTouchEvent).
package com.bluemor.reddotface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private DragListener dragListener;
	private int range, mainLeft, downLeft;
	private int startDragY, endDragY;
	private float downX, downY;
	private boolean opened, dragging;

	public DragLayout(Context context) {
		super(context);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public View getVg_main() {
		return getChildAt(1);
	}

	/** A drag that starts between these heights is left to the view there (a chart paged by flings). */
	public void setDragYPos(int startY, int endY) {
		startDragY = startY;
		endDragY = endY;
	}

	public void open() {
		opened = true;
		moveMain(range, true);
		if (dragListener != null)
			dragListener.onOpen();
	}

	public void close() {
		close(true);
	}

	public void close(boolean animate) {
		opened = false;
		moveMain(0, animate);
		if (dragListener != null)
			dragListener.onClose();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		range = (int) (getWidth() * 0.85f);
		moveMain(dragging ? mainLeft : opened ? range : 0, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return startsDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!startsDrag(ev))
			return downY < startDragY || downY >= endDragY; // a touch on the band goes on to the activity
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveMain(Math.max(0, Math.min(range, downLeft + (int) (ev.getX() - downX))), false);
			if (dragListener != null && range > 0)
				dragListener.onDrag((float) mainLeft / range);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (mainLeft > range / 2)
				open();
			else
				close();
			break;
		}
		return true;
	}

	/** Notes where a touch goes down; true once it has moved sideways far enough to drag the main part. */
	private boolean startsDrag(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downLeft = mainLeft;
			dragging = false;
		} else if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			dragging = dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& dx > Math.abs(ev.getY() - downY) && (downY < startDragY || downY >= endDragY);
		}
		return dragging;
	}

	private void moveMain(int left, boolean animate) {
		mainLeft = left;
		if (getChildCount() > 1) // the menu behind the closed main part takes no touches
			getChildAt(0).setVisibility(left > 0 ? VISIBLE : INVISIBLE);
		View vg_main = getVg_main();
		if (vg_main == null)
			return;
		int from = vg_main.getLeft();
		vg_main.offsetLeftAndRight(left - from);
		if (animate) {
			vg_main.setTranslationX(from - left);
			vg_main.animate().translationX(0);
		}
	}
}
