/*
 * Shows the three-tab detail screen for one blog activity. The activity comes from BlogActivity's
 * shared static lists: typeIndexBlog 0 selects vecBlog at indexBlog_activice, and any other value
 * selects vecBlog_his at indexBlog_his. The screen sets the title from that entry and opens
 * BlogDetialMemberActivity when the member button is pressed. It closes itself on resume if the
 * selected index is no longer within its list.
 */
package com.renmero.blog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.AfData;
import com.renmero.R;
import com.renmero.blog.ui.IndicatorFragmentActivity;

import java.util.List;

import mainscreen.BlogActivity;

public class BlogDetialActivity extends IndicatorFragmentActivity {

	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;

	private AfData.AfActivityData mActivityData; 
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  // The index is checked against the list size before the get. When it is out of range,
		  // mActivityData stays null and the title is left unset.
		  if( BlogActivity.typeIndexBlog == 0 ){
	          if( BlogActivity.indexBlog_activice < BlogActivity.vecBlog.size() )
	        	  mActivityData = BlogActivity.vecBlog.get(BlogActivity.indexBlog_activice); 
		  }
		  else{
	          if( BlogActivity.indexBlog_his < BlogActivity.vecBlog_his.size() )
	        	  mActivityData = BlogActivity.vecBlog_his.get(BlogActivity.indexBlog_his); 
		  }
		  if( mActivityData != null ){
			  titleTextView.setText(mActivityData.title);
		  }
		  
		  memberImageButton.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  Intent intent = new Intent(BlogDetialActivity.this,BlogDetialMemberActivity.class);
				  startActivity(intent);
			  }
		  });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(  BlogActivity.typeIndexBlog == 0   ){
			// The same index check runs again on each resume because the static lists are shared
			// and may have changed since onCreate. An index at or past the end closes the screen.
			if( BlogActivity.indexBlog_activice >= BlogActivity.vecBlog.size() ){
				finish();
			}
		}
		else{
			if( BlogActivity.indexBlog_his >= BlogActivity.vecBlog_his.size() ){
				finish();
			}
		}
	}
	
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {

		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.activityDetial),
				FragmentOne.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, getString(R.string.ranking),
				FragmentTwo.class));
		tabs.add(new TabInfo(FRAGMENT_THREE, getString(R.string.forum),
				FragmentThree.class));

		// FRAGMENT_ONE is returned, which is the id of the first tab added above.
		return FRAGMENT_ONE;
	} // supplyTabs
}
