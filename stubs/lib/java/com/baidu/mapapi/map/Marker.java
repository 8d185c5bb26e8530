// Stand-in for Marker of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central:
// a titled icon at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	String title;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
