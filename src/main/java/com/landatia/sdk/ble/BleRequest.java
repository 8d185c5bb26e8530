/*
 * An immutable queue entry. The shorter constructors chain to the full one with a null
 * characteristic and remark, cmdType 0 and a null value, so connect and discovery requests carry
 * only an address.
 */
package com.landatia.sdk.ble;

/**
 * One entry of BleService's request queue.
 */
public class BleRequest {

	/**
	 * AndroidBle.characteristicNotification picks the descriptor value from the three notification
	 * types.
	 */
	public enum RequestType {
		CONNECT_GATT, DISCOVER_SERVICE, CHARACTERISTIC_NOTIFICATION, CHARACTERISTIC_INDICATION,
		CHARACTERISTIC_STOP_NOTIFICATION, READ_CHARACTERISTIC, WRITE_CHARACTERISTIC,
	}

	/** Sent as its ordinal in BLE_REQUEST_FAILED. */
	public enum FailReason {
		/**
		 * Its ordinal is 0; inserting a value before it changes the number sent.
		 */
		RESULT_FAILED,
	}

	final RequestType type;
	/**
	 * The key into AndroidBle's map of connections.
	 */
	final String address;
	final BleGattCharacteristic characteristic;
	final String remark;
	/** BleService.CMD_* used to read the device's reply; 0 for requests that are not commands. */
	final int cmdType;
	final byte[] value;

	public BleRequest(RequestType type, String address) {
		this(type, address, null);
	}

	public BleRequest(RequestType type, String address, BleGattCharacteristic characteristic) {
		this(type, address, characteristic, null, 0, null);
	}

	public BleRequest(RequestType type, String address, BleGattCharacteristic characteristic, String remark,
			int cmdType, byte[] value) {
		this.type = type;
		this.address = address;
		this.characteristic = characteristic;
		this.remark = remark;
		this.cmdType = cmdType;
		this.value = value;
	}
}
