/*
 * Declares the app's BLE operations, each keyed by the device's address string. The flow is scan,
 * request a connect, discover services, then look up a service with getService. Writes and
 * notification changes need a characteristic from that service. Most calls return booleans or
 * results, while replies and events arrive later through BleService.
 */
package com.landatia.sdk.ble;

import java.util.UUID;

/**
 * The app's handle on the BLE stack (BleService.getBle()). Requests are queued in BleService and
 * run one at a time; the results come back through BleService's broadcasts and callbacks.
 */
public interface IBle {
	/** true when the phone's Bluetooth adapter exists and is on. */
	boolean adapterEnabled();

	/** Each device seen is reported through BleService.bleDeviceFound. */
	void startScan();

	/** Safe to call when no scan is running. */
	void stopScan();

	/** Queues a CONNECT_GATT request, unless the address is already connecting or connected. */
	boolean requestConnect(String address);

	/** Drops the connection at once; isContainsAddress is false afterwards. */
	void disconnect(String address);

	/**
	 * Until discovery has run for this address, getService cannot find its services and returns
	 * null.
	 */
	boolean discoverServices(String address);

	/** null when the address is not connected or the service was not discovered. */
	BleGattService getService(String address, UUID uuid);

	/** Queues a write; cmdType (BleService.CMD_*) tells BleService how to read the reply. */
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark, int cmdType,
			byte[] value);

	/**
	 * The characteristic comes from a service that getService returned for the same address.
	 */
	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

	/** true while a connection to the address is held, connecting or connected. */
	boolean isContainsAddress(String address);

	/** true when no connection is held at all. */
	boolean isEmptyAddress();
}
