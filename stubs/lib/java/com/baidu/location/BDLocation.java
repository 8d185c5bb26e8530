// Stand-in for BDLocation of the Baidu location SDK (com.baidu.location), not served on Maven Central:
// one fix, made by LocationClient from a fix of the platform's LocationManager.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime()));
	}

	public int getLocType() {
		// Only these two types come back here; the Baidu SDK also returns failure codes through
		// this value, which this stub never gives.
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/** Metres. */
	public float getRadius() {
		return location.getAccuracy();
	}

	/** km/h. */
	public float getSpeed() {
		return location.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}

	/** No address lookup: null. */
	public String getAddrStr() {
		return null;
	}
}
