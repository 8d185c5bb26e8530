// Stand-in for LocationClientOption of the Baidu location SDK (com.baidu.location), not served on Maven
// Central: what LocationClient asks the platform for. The coordinate type is kept but fixes are not converted.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
