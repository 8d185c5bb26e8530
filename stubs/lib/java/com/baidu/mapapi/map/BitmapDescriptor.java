// Stand-in for BitmapDescriptor of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central:
// names the drawable a marker shows.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
