/*
 * Shows a help screen with a left menu that can be dragged in from the screen's left edge.
 * initValues sizes the menu to the screen width minus menuPadding and parks it off screen with a
 * negative leftMargin. onTouch on the content follows the drag, clamping the margin between
 * leftEdge and rightEdge. On release it uses distance or fling speed to snap the menu open or shut
 * through ScrollTask, which also sets isMenuVisible. The alpha of the menu's right background
 * follows how far the menu is open.
 */
package mainscreen;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmero.BaseActivity;
import com.renmero.R;

public class HelpMainActivity extends BaseActivity implements View.OnTouchListener
{

	private View content;
	private VelocityTracker mVelocityTracker;
	private RelativeLayout.LayoutParams menuParams;
	/**
	 * Margin when fully open; leftEdge, the negative menu width, is the margin when fully hidden.
	 */
	private int rightEdge = 0;
	private int leftEdge;
	private int screenWidth;
	/**
	 * Width in pixels of the strip of screen left uncovered by the open menu.
	 */
	private int menuPadding = 80;
	private float xDown;
	private float xMove;
	private float xUp;
	private View menu;
	private boolean isMenuVisible;
	/**
	 * Set on a press that may start a drag and cleared in recycleVelocityTracker on release; move
	 * and release events do nothing while it is false.
	 */
	private boolean isStartMoveMenu;
	/**
	 * In pixels per second, since velocity is computed over 1000 ms.
	 */
	public static final int SNAP_VELOCITY = 200;
	private View menuRightBg;
	private ImageView iv_icon;
	private ImageView iv_bottom;
	
	@Override
	public void findViews() 
	{
		setContentView(R.layout.helpmain);
		getActionBar().hide();
	}

	@Override
	public void init() 
	{
		initValues();
	}
	private void shake()
	{
	}
	private void loadImage()
	{
	}
	/**
	 * 初始化一些值。
	 */
	private void initValues() 
	{
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Example: on a 1080-pixel screen the menu is 1000 wide and leftEdge is -1000.
		screenWidth = window.getDefaultDisplay().getWidth();
		content = findViewById(R.id.help_content);
		menu = findViewById(R.id.all_leftmenu_draglayout);
		menuRightBg = findViewById(R.id.left_menu_rightbg);
		menuParams = (RelativeLayout.LayoutParams) menu.getLayoutParams();
		// 将menu的宽度设置为屏幕宽度减去menuPadding
		menuParams.width = screenWidth - menuPadding;
		// 左边缘的值赋值为menu宽度的负值
		leftEdge = -menuParams.width;
		// 左边缘的值赋值给menu的leftMargin
		menuParams.leftMargin = leftEdge;
		// 将content的宽度设置为手机屏幕的宽度
		content.getLayoutParams().width = screenWidth;
		content.setOnTouchListener(this);
		setMenuRightBGAlpha();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 判断切换手势的方法
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 手指按下时，记录按下时的横坐标
			xDown = event.getRawX();
			// A drag starts only from a press within 40 pixels of the left edge, or at any point
			// while the menu is open.
			if ((!isStartMoveMenu && xDown < 40) || isMenuVisible) {
				isStartMoveMenu = true;
			}
			break;
		case MotionEvent.ACTION_UP: // 手指松开时，根据条件判断应将menu移动到
			// 移动到哪个位置
			if(isStartMoveMenu)
			{
				xUp = event.getRawX();
				// If neither condition holds, for example a release at the press position, no
				// scroll starts but the tracker is still released.
				if (wantToShowMenu()) {
					if (shouldScrollToMenu()) {
						scrollToMenu();
					} else {
						scrollToContent();
					}
				} else if (wantToShowContent()) {
					if (shouldScrollToContent()) {
						scrollToContent();
					} else {
						scrollToMenu();
					}
				}
				recycleVelocityTracker();
			}
			break;
		case MotionEvent.ACTION_MOVE: // 手指移动时，对比移动后的坐标，动态的改变menu的leftMargin
			if(isStartMoveMenu)
			{
			xMove = event.getRawX();
			// While open, the margin follows the drag from 0; while closed, it follows from
			// leftEdge. With leftEdge -1000, a 300-pixel drag right gives -700.
			int distanceX = (int) (xMove - xDown);
			if (isMenuVisible) 
			{
				menuParams.leftMargin = distanceX;
			} else {
				menuParams.leftMargin = leftEdge + distanceX;
			}
			if (menuParams.leftMargin < leftEdge) {
				menuParams.leftMargin = leftEdge;
			} else if (menuParams.leftMargin > rightEdge) {
				menuParams.leftMargin = rightEdge;
			}
			setMenuRightBGAlpha();
			menu.setLayoutParams(menuParams);
			}
			break;
		}
		return true;
	}

	/**
	 * 判断当前手势是否想要显示content。
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isMenuVisible;
	}

	/**
	 * 判断当前手势是否想要显示menu。
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isMenuVisible;
	}

	/**
	 * 判断是否应该滚动将menu展示出来。如果手指移动距离大于屏幕的1/2，或者手指移动速度大于SNAP_VELOCITY，
	 * 就认为应该滚动将menu展示出来。
	 */
	private boolean shouldScrollToMenu() {
		// Opening needs more than half the screen: on 1080 pixels a drag over 540, or a fling
		// faster than 200 pixels per second.
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动将content展示出来。如果手指移动距离加上menuPadding大于屏幕的1/2，
	 * 或者手指移动速度大于SNAP_VELOCITY， 
	 * 就认为应该滚动将content展示出来。
	 */
	private boolean shouldScrollToContent() {
		// The padding makes closing easier: on 1080 pixels a 461-pixel drag left gives 461 + 80 =
		// 541, which is over 540 and so closes.
		return xDown - xUp + menuPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 将屏幕滚动到menu界面，滚动速度设定为40. 
	 */
	private void scrollToMenu() {
		new ScrollTask().execute(40);
	}

	/**
	 * 将屏幕滚动到content界面，滚动速度设定为-40. 
	 */
	private void scrollToContent() {
		new ScrollTask().execute(-40);
	}

	/**
	 * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
	 *
	 * @param event
	 *            content界面的滑动事件
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在content界面滑动的速度。
	 *
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() 
	{
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		isStartMoveMenu = false;
	}

	/**
	 * Moves the margin in fixed steps on a background thread and applies each step on the UI
	 * thread through progress updates.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> 
	{

		@Override
		protected Integer doInBackground(Integer... speed) 
		{
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) 
			{
				// From -1000 at +40, twenty-five steps reach 0. The next step overshoots to 40, is
				// clamped to 0 and ends the loop, about half a second in all.
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) 
				{
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) 
				{
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			// Visibility depends only on the direction passed in, not on where the margin stopped.
			if (speed[0] > 0) 
			{
				isMenuVisible = true;
			} 
			else
			{
				isMenuVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) 
		{
			menuParams.leftMargin = leftMargin[0];
			setMenuRightBGAlpha();
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin)
		{
			// An overshooting step is clamped and breaks out before it is published, so the exact
			// edge value is applied here.
			menuParams.leftMargin = leftMargin;
			setMenuRightBGAlpha();
			menu.setLayoutParams(menuParams);
		}
	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 *
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) 
	{
		try 
		{
			Thread.sleep(millis);
		} 
		catch (InterruptedException e) 
		{
			// An interrupted sleep is only printed, and the scroll loop carries on.
			e.printStackTrace();
		}
	}
	/**
	 * 由于页面滑动过程导致右视图透明度变化
	 *
	 */
	private void setMenuRightBGAlpha()
	{
		// Alpha follows how open the menu is: margin 0 gives 100 and alpha 255; margin -500 with a
		// 1000-pixel menu gives 50 and alpha 127; fully hidden gives 0.
		int _v = 100 - (100*Math.abs(menuParams.leftMargin)/(screenWidth - menuPadding));
		if(_v<0){_v = 0;};
		if(_v>100){_v=100;};
		menuRightBg.getBackground().setAlpha((255*_v)/100);
	}
}
