// Stand-in for SlidingFragmentActivity of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.app),
// not on Maven Central as a jar: a support-v4 FragmentActivity that owns a SlidingMenu holding the behind view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled;

	public void setBehindContentView(int layoutResId) {
		getSlidingMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResId, getSlidingMenu());
	}

	public SlidingMenu getSlidingMenu() {
		// The menu is made on first use and nothing here adds it to the window, unlike the
		// library.
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}
}
