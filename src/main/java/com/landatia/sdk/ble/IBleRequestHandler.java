/*
 * Lets the BLE request queue start each kind of queued operation through one implementation. Every
 * method names its target device by address.
 */
package com.landatia.sdk.ble;

/**
 * What BleService's monitor thread calls to start the request in flight. Each method returns
 * whether the operation was started; false makes BleService drop the request. The completion is
 * reported back through BleService's ble... methods, which call requestProcessed.
 */
public interface IBleRequestHandler {
	/**
	 * Starts the GATT connection for a queued CONNECT_GATT request.
	 */
	boolean connect(String address);

	/** Enables, indicates or stops by the type of BleService.getCurrentRequest(). */
	boolean characteristicNotification(String address, BleGattCharacteristic characteristic);

	/**
	 * The value read arrives later as a completion, not through this return.
	 */
	boolean readCharacteristic(String address, BleGattCharacteristic characteristic);

	/** Writes the value last given to characteristic.setValue. */
	boolean writeCharacteristic(String address, BleGattCharacteristic characteristic);
}
