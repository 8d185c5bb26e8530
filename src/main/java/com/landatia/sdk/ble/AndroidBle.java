/*
 * The request* methods only queue a BleRequest in BleService and return true; requestConnect also
 * refuses an address that is already held. connect, discoverServices, readCharacteristic,
 * writeCharacteristic and characteristicNotification act on the live BluetoothGatt at once and
 * return whether the platform accepted the operation. Outcomes arrive later through mGattCallback,
 * which forwards each one to the matching BleService ble* method. A new connection queues its own
 * service discovery. Characteristics are held as BleGattCharacteristic wrappers and looked up
 * again by UUID on the current connection before each operation.
 */
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.landatia.sdk.ble.BleRequest.RequestType;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mainscreen.MainTodayActivity;

/**
 * BLE on the platform's android.bluetooth GATT API (Android 4.3 and later). One BluetoothGatt is
 * held per address from connect() until disconnect or link loss; every result is passed to
 * BleService, which completes the request in flight.
 */
public class AndroidBle implements IBle, IBleRequestHandler {
	private final BleService mService;
	private final BluetoothAdapter mAdapter;
	/** Written by the monitor thread, GATT callbacks and the screens. */
	private final ConcurrentHashMap<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();

	/**
	 * Kept as one instance in a field because stopLeScan must receive the same object that
	 * startLeScan was given.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Each scan result is forwarded with its RSSI and raw advertisement record, tagged as
			// a scan source.
			mService.bleDeviceFound(device, rssi, scanRecord, BleService.DEVICE_SOURCE_SCAN);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mService.bleGattConnected(gatt.getDevice());
				// Discovery goes through BleService's queue like every other operation rather than
				// being started here.
				mService.addBleRequest(new BleRequest(RequestType.DISCOVER_SERVICE, address));
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Only this connection's entry: a newer one for the address stays.
				mGatts.remove(address, gatt);
				// close releases this client object, so reaching the device again needs a new
				// connect().
				gatt.close();
				mService.bleGattDisConnected(address);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failure is reported as an abnormal status with the platform's code in the message,
			// never as discovered services.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mService.bleServiceDiscovered(gatt.getDevice().getAddress());
			} else {
				mService.bleStatusAbnormal("discover services failed: " + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			String address = gatt.getDevice().getAddress();
			String uuid = descriptor.getCharacteristic().getUuid().toString();
			// This is the value set locally before writeDescriptor. It tells which request just
			// completed: an indication enable, a notification enable, or a disable, which is
			// reported as a notification with false.
			byte[] v = descriptor.getValue();
			if (Arrays.equals(v, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
				mService.bleCharacteristicIndication(address, uuid, status);
			} else {
				mService.bleCharacteristicNotification(address, uuid,
						Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE), status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mService.bleCharacteristicRead(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status,
					characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mService.bleCharacteristicWrite(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status);
		}

		// Android 4.3-12 call this form.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Forwards with the characteristic's current value, so both platform forms reach
			// bleCharacteristicChanged the same way.
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		// Android 13 and later call this form.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			mService.bleCharacteristicChanged(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), value);
		}
	};

	public AndroidBle(BleService service) {
		mService = service;
		// getAdapter gives null on a device without Bluetooth; the methods that use the adapter
		// check for that.
		mAdapter = ((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (mAdapter == null) {
			mService.bleNoBtAdapter();
		}
	}

	@Override
	public boolean adapterEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	@Override
	public void startScan() {
		if (mAdapter != null) {
			// The scan start time is stored in MainTodayActivity.timeScanLast before scanning
			// begins.
			MainTodayActivity.timeScanLast = System.currentTimeMillis();
			mAdapter.startLeScan(mLeScanCallback);
		}
	}

	@Override
	public void stopScan() {
		if (mAdapter != null) {
			mAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public boolean requestConnect(String address) {
		// An entry exists from connect() onward, even before the link is up, so a second attempt
		// for a held address is refused.
		if (mGatts.containsKey(address)) {
			return false;
		}
		mService.addBleRequest(new BleRequest(RequestType.CONNECT_GATT, address));
		return true;
	}

	@Override
	public void disconnect(String address) {
		// The entry is removed first, so isContainsAddress and requestConnect treat the address as
		// free at once.
		BluetoothGatt gatt = mGatts.remove(address);
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	@Override
	public boolean discoverServices(String address) {
		BluetoothGatt gatt = mGatts.get(address);
		// Returns false when no connection is held or the platform refuses to start; the outcome
		// arrives in onServicesDiscovered.
		return gatt != null && gatt.discoverServices();
	}

	@Override
	public BleGattService getService(String address, UUID uuid) {
		BluetoothGatt gatt = mGatts.get(address);
		// Returns null when not connected or when the device lacks the service; each call makes a
		// new wrapper.
		BluetoothGattService s = gatt == null ? null : gatt.getService(uuid);
		return s == null ? null : new BleGattService(s);
	}

	@Override
	public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark,
			int cmdType, byte[] value) {
		// Only queues the request; the return value is always true.
		mService.addBleRequest(new BleRequest(RequestType.WRITE_CHARACTERISTIC, address, characteristic, remark,
				cmdType, value));
		return true;
	}

	@Override
	public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
		mService.addBleRequest(new BleRequest(RequestType.CHARACTERISTIC_NOTIFICATION, address, characteristic));
		return true;
	}

	@Override
	public boolean isContainsAddress(String address) {
		return mGatts.containsKey(address);
	}

	@Override
	public boolean isEmptyAddress() {
		return mGatts.isEmpty();
	}

	@Override
	public boolean connect(String address) {
		if (mAdapter == null) {
			return false;
		}
		// autoConnect false asks for a direct attempt now; mService serves as the Context the
		// platform call needs.
		BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(mService, false, mGattCallback);
		if (gatt == null) {
			return false;
		}
		// Stored before the link is up so that requestConnect refuses duplicates; put replaces any
		// earlier entry for the address.
		mGatts.put(address, gatt);
		return true;
	}

	@Override
	public boolean characteristicNotification(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = mGatts.get(address);
		BluetoothGattCharacteristic c = getGattCharacteristic(gatt, characteristic);
		// The kind of change comes from BleService's current request, so this must be called while
		// that request is being served. STOP clears the local flag and writes the disable value;
		// NOTIFICATION and INDICATION set it and write their enable value.
		RequestType type = mService.getCurrentRequest().type;
		if (c == null || !gatt.setCharacteristicNotification(c, type != RequestType.CHARACTERISTIC_STOP_NOTIFICATION)) {
			return false;
		}
		// Without the DESC_CCC descriptor the device can't be told, and false is returned after
		// the local flag has already been set.
		BluetoothGattDescriptor d = c.getDescriptor(BleService.DESC_CCC);
		if (d == null) {
			return false;
		}
		d.setValue(type == RequestType.CHARACTERISTIC_NOTIFICATION ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: type == RequestType.CHARACTERISTIC_INDICATION ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(d);
	}

	@Override
	public boolean readCharacteristic(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = mGatts.get(address);
		BluetoothGattCharacteristic c = getGattCharacteristic(gatt, characteristic);
		return c != null && gatt.readCharacteristic(c);
	}

	@Override
	public boolean writeCharacteristic(String address, BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = mGatts.get(address);
		BluetoothGattCharacteristic c = getGattCharacteristic(gatt, characteristic);
		if (c == null) {
			return false;
		}
		// Writes the bytes last stored on the held wrapper with setValue.
		c.setValue(characteristic.value);
		return gatt.writeCharacteristic(c);
	}

	/** The connection's own characteristic with the UUIDs of the one the app holds, or null. */
	private BluetoothGattCharacteristic getGattCharacteristic(BluetoothGatt gatt, BleGattCharacteristic characteristic) {
		if (gatt == null || characteristic == null) {
			return null;
		}
		// A wrapper kept from an earlier connection points at an old object, so the service and
		// the characteristic are found again by UUID on this connection.
		BluetoothGattService s = gatt.getService(characteristic.characteristic.getService().getUuid());
		return s == null ? null : s.getCharacteristic(characteristic.characteristic.getUuid());
	}
}
