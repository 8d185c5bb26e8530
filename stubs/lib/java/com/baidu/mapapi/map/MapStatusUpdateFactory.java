// Stand-in for MapStatusUpdateFactory of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
		return new MapStatusUpdate(target, zoom);
	}
}
