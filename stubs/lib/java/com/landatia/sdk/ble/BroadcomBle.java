/*
 * All behaviour comes from SamsungBle, including the bleNotSupported call.
 */
package com.landatia.sdk.ble;

/**
 * Stand-in for the BLE back end on the Broadcom BLE API (system shared library
 * "com.broadcom.bt"), which BleService picks on phones without
 * the platform BLE feature that carry that vendor library. The vendor's jar cannot be had, so
 * this stand-in drives nothing, as the Samsung one: it reports BLE as not supported through
 * BleService, and every request fails to start.
 */
public class BroadcomBle extends SamsungBle {

	public BroadcomBle(BleService service) {
		super(service);
	}
}
