// Stand-in for MapStatusUpdate of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central:
// where the map is to look and how close.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
