/*
 * Builds one page view and one dot per image up front, gives the fixed pages to a plain
 * PagerAdapter, and keeps the dots in step through onPageSelected. Only the last page has a click
 * listener, and it ends the guide through GuideActivity.endGuide.
 */
package com.renmero.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmero.BaseActivity;
import com.renmero.R;

/**
 * SKAP 品牌的引导页：ViewPager 显示引导图片，ll 中的圆点标出当前页，点最后一页的图片进入首页。
 */
public class NewGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final int[] PAGE_IMGS = { R.drawable.img_startpage_01, R.drawable.img_startpage_02,
			R.drawable.img_startpage_03, R.drawable.img_startpage_04 };

	private ViewPager viewPager;
	/**
	 * All three arrays are sized by PAGE_IMGS, so images, pages and dots share one index; adding
	 * an image adds a page and a dot.
	 */
	private ImageView[] dots = new ImageView[PAGE_IMGS.length];
	private View[] pages = new View[PAGE_IMGS.length];

	@Override
	public void findViews() {
		setContentView(R.layout.newguide);
		getActionBar().hide();
		isAfterLogin = false;

		LinearLayout dot_Layout = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < PAGE_IMGS.length; i++) {
			// Inflated without a parent so that the pager can add it later.
			pages[i] = getLayoutInflater().inflate(R.layout.guide_page, null);
			((ImageView) pages[i].findViewById(R.id.guide_page_imgbg)).setImageResource(PAGE_IMGS[i]);

			dots[i] = new ImageView(this);
			dots[i].setImageResource(R.drawable.selector_dot);
			// Padding is in raw pixels, not dp.
			dots[i].setPadding(10, 0, 10, 0);
			dot_Layout.addView(dots[i]);
		}
		pages[PAGE_IMGS.length - 1].setOnClickListener(this);
		// Preselected because the pager does not call onPageSelected for the first page.
		dots[0].setSelected(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself serves as the key object returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt views are added here and removed in destroyItem; they are
				// never rebuilt.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.length; i++) {
			// Exactly one dot is selected at a time, and selector_dot draws that state.
			dots[i].setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		GuideActivity.endGuide(this);
		finish();
	}
}
