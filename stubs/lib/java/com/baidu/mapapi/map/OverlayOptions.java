// Stand-in for OverlayOptions of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central:
// the description BaiduMap.addOverlay makes an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
