// Stand-in for MapView of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central (upstream an
// AAR with native code): a view holding one BaiduMap. onDestroy drops what the map was given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing is drawn, so there is nothing to resume or pause.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.overlays.clear();
	}
}
