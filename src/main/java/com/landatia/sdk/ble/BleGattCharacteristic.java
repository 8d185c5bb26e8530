/*
 * Only this package creates one, through BleGattService.getCharacteristic; setValue stores the
 * bytes that AndroidBle.writeCharacteristic copies into the live characteristic.
 */
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic and the value to write to it next. The app keeps one across reconnections, so
 * AndroidBle looks up the live characteristic of the current connection by its UUIDs.
 */
public class BleGattCharacteristic {
	final BluetoothGattCharacteristic characteristic;
	/**
	 * null until setValue is called.
	 */
	byte[] value;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
