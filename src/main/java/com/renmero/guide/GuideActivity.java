/*
 * Shows the ViewGuide pages and moves on to the home screen after a left swipe past the last page,
 * or after a tap on skip. findViews sets up both inputs. toHome releases the guide, records that
 * the guide is done, starts MainTodayActivity and finishes. NewGuideActivity uses the same
 * endGuide to leave.
 */
package com.renmero.guide;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.renmero.BaseActivity;
import com.renmero.R;

import mainscreen.MainTodayActivity;

/**
 * 首次运行的引导页（ViewGuide 的五页动画），向左滑翻页，最后一页后或点“跳过”进入首页。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private ViewGuide viewGuide;
	private TextView skip_TextView;
	private float downX;

	@Override
	public void findViews() {
		setContentView(R.layout.guide);
		getActionBar().hide();
		isAfterLogin = false;

		viewGuide = (ViewGuide) findViewById(R.id.guide_view);
		viewGuide.setOnTouchListener(this);
		skip_TextView = (TextView) findViewById(R.id.regist_complete_textView_skip);
		skip_TextView.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 向左滑动才翻页；翻过最后一页后 isEnd 为真
			if (downX - event.getX() > ViewConfiguration.get(this).getScaledTouchSlop()) {
				viewGuide.flipLeft();
				if (viewGuide.isEnd()) {
					toHome();
				}
			}
		}
		// Consumes every event so that ACTION_UP reaches this listener after ACTION_DOWN.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == skip_TextView) {
			toHome();
		}
	}

	private void toHome() {
		viewGuide.release();
		endGuide(this);
		finish();
	}

	/** 引导结束：不再显示引导，进入首页（未登录时首页会转到登录界面）。 */
	static void endGuide(Context context) {
		// commit stores the flag synchronously, before the home screen starts.
		context.getSharedPreferences("loginData_1", Context.MODE_PRIVATE).edit().putBoolean("isShowGuide", false).commit();
		context.startActivity(new Intent(context, MainTodayActivity.class));
	}
}
