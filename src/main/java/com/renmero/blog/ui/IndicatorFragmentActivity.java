/*
 * Builds a tabbed screen. onCreate sets up the title bar buttons, asks the subclass for its tabs,
 * and then gives that list to a FragmentPagerAdapter and to TitleIndicator. supplyTabs must fill
 * mTabs before the adapter, the offscreen limit and the indicator are set, because all of them
 * read its size. The indicator is also the pager's page listener, so it follows swipes.
 */
package com.renmero.blog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏、标签条（TitleIndicator）和 ViewPager 的 Fragment 界面，子类在 supplyTabs 中给出各标签页。
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity {

	protected TextView titleTextView;
	protected ImageButton memberImageButton;

	protected ViewPager mPager;
	protected TitleIndicator mIndicator;
	protected List<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_detial_activity);
		getActionBar().hide();

		titleTextView = (TextView) findViewById(R.id.blog_detial_titlebar_textview_title);
		memberImageButton = (ImageButton) findViewById(R.id.blog_titlebar_imagebutton_member);
		findViewById(R.id.all_titlebar_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.blog_titlebar_imagebutton_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The share board belongs to this activity; the application closes any earlier
				// board first.
				IdeaWakerApplication.myApp.gotoShare(IndicatorFragmentActivity.this);
			}
		});

		int currentTab = supplyTabs(mTabs);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// The pager calls this only when it holds no fragment for the position.
				// newInstance needs a public no-argument constructor.
				return mTabs.get(position).createFragment();
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		});
		// 所有页都保留，FragmentOne 的地图不被销毁
		mPager.setOffscreenPageLimit(mTabs.size());

		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
		mIndicator.init(currentTab, mTabs, mPager);
		mPager.setOnPageChangeListener(mIndicator);
		// Opens the page chosen by supplyTabs; init has already placed the indicator there.
		mPager.setCurrentItem(currentTab);
	}

	/**
	 * 填入标签页，返回初始显示的页序号。
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	/**
	 * One tab: its id, the title the indicator draws, and the Fragment class created for its page.
	 */
	public static class TabInfo {

		public int id;
		public String name;
		public Class<?> fragmentClass;

		public TabInfo(int id, String name, Class<?> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}

		Fragment createFragment() {
			try {
				// A reflection failure becomes an unchecked exception, so page creation fails
				// rather than returning null.
				return (Fragment) fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
