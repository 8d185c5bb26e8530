/*
 * Shows a static layout as a blog detail page, with no data or event handling.
 */
package com.renmero.blog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmero.R;

public class FragmentThree extends Fragment
{
	
	protected View mMainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without attaching, since the fragment host adds the view itself.
		mMainView = inflater.inflate(R.layout.blog_detial_fragment_three,
				container, false);

		
		return mMainView;
	}
	
}
