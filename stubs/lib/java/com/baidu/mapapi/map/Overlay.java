// Stand-in for Overlay of the Baidu map SDK (com.baidu.mapapi.map), not served on Maven Central:
// something put on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
