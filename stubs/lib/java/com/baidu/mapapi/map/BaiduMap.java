// Stand-in for BaiduMap of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central: the map
// of a MapView. It keeps the map type, the "me" position, the overlays it is given and the last status
// update; it draws no tiles.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	final List<Overlay> overlays = new ArrayList<Overlay>();
	int mapType = MAP_TYPE_NORMAL;
	MyLocationData locationData;
	MapStatusUpdate mapStatus;

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}
}
