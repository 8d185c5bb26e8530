package com.landatia.sdk.ble;

import java.util.UUID;

/**
 * Stand-in for the BLE back end on the Broadcom BLE API (system shared library
 * "com.broadcom.bt"), which BleService picks on phones without
 * the platform BLE feature that carry that vendor library. The vendor's jar cannot be had, so
 * this stand-in drives nothing: it reports BLE as not supported through BleService, and every
 * request fails to start.
 */
public class BroadcomBle implements IBle, IBleRequestHandler {

	public BroadcomBle(BleService service) {
		service.bleNotSupported();
	}

	@Override
	public boolean adapterEnabled() {
		return false;
	}

	@Override
	public void startScan() {
	}

	@Override
	public void stopScan() {
	}

	@Override
	public boolean requestConnect(String address) {
		return false;
	}

	@Override
	public void disconnect(String address) {
	}

	@Override
	public boolean discoverServices(String address) {
		return false;
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		return null;
	}

	@Override
	public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark,
			int cmdType, byte[] value) {
		return false;
	}

	@Override
	public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
		return false;
	}

	@Override
	public boolean isContainsAddress(String address) {
		return false;
	}

	@Override
	public boolean isEmptyAddress() {
		return true;
	}

	@Override
	public boolean connect(String address) {
		return false;
	}

	@Override
	public boolean characteristicNotification(String address, BleGattCharacteristic characteristic) {
		return false;
	}

	@Override
	public boolean readCharacteristic(String address, BleGattCharacteristic characteristic) {
		return false;
	}

	@Override
	public boolean writeCharacteristic(String address, BleGattCharacteristic characteristic) {
		return false;
	}
}
