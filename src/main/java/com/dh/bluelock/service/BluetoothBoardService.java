/*
 * A bound service keeps a single GATT link. connect closes any earlier link, records the address,
 * reports state 1 and starts connecting. gattCallback then discovers services, turns on
 * notifications, keeps the write characteristic and reports 2, or on a disconnect closes and
 * clears the link and reports 0. sendCMD writes only while a write characteristic is held.
 * getConnectionState answers only for the address last passed to connect. The link fields and
 * connectionState are shared between the caller's thread and the thread that delivers GATT
 * callbacks.
 */
package com.dh.bluelock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Utils;

import java.util.UUID;

/**
 * Talks GATT to one lock at a time: writes request frames to the lock's write characteristic and
 * hears the replies on its notify characteristic. It reports in broadcasts kept to this app:
 * connDevice with the state ("1" connecting, "2" connected, "0" disconnected) and dataArrive with
 * the reply's command code and the reply frame, both as hex text.
 */
public class BluetoothBoardService extends Service {
	/**
	 * The 16-bit ids fff0 to fff2 sit on the Bluetooth base UUID. 2902 is the standard Client
	 * Characteristic Configuration descriptor, which is written to switch notifications on.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private String deviceAddr;
	/**
	 * Written from GATT callbacks and read by callers of getConnectionState, hence volatile. It
	 * holds the same 0, 1 or 2 that setState broadcasts.
	 */
	private volatile int connectionState = 0;

	public class LocalBinder extends Binder {
		public BluetoothBoardService getService() {
			return BluetoothBoardService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Must return true before connect can work, since connect returns false while no adapter is
	 * held.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Only one link is kept, so the previous client is closed before the new one replaces it
		// in mBluetoothGatt.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		deviceAddr = address;
		// The connecting state is broadcast before connectGatt, so its report always comes before
		// anything gattCallback sends for this link.
		setState(1);
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return true;
	}

	/**
	 * Only asks the stack to drop the link. Closing, clearing the fields and the state 0 broadcast
	 * all happen in onConnectionStateChange.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/** 2 connected to that device, 1 connecting to it, 0 otherwise */
	public int getConnectionState(LEDevice device) {
		// A device other than the one last connected, or one with no address, gets 0. For example,
		// asking about AA:BB:CC:DD:EE:09 while linked to AA:BB:CC:DD:EE:01 gives 0, not 2.
		if (device == null || device.getDeviceAddr() == null || !device.getDeviceAddr().equals(deviceAddr)) {
			return 0;
		}
		return connectionState;
	}

	public void sendCMD(String frame) {
		// writeCharacteristic is set only in onServicesDiscovered and cleared on disconnect, so a
		// frame sent outside that window is not written. The hex text "1B08" becomes the two bytes
		// 0x1B 0x08.
		if (mBluetoothGatt != null && writeCharacteristic != null) {
			writeCharacteristic.setValue(Utils.hexStr2Bytes(frame));
			mBluetoothGatt.writeCharacteristic(writeCharacteristic);
		}
	}

	private void setState(int state) {
		connectionState = state;
		// connDevice goes out with an empty dataType and the state as text, such as "2".
		broadcast("connDevice", "", String.valueOf(state));
	}

	private void broadcast(String action, String dataType, String data) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("dataType", dataType);
		intent.putExtra("dataArg1", data);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only the final states are handled here, because connect has already reported
			// connecting.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Runs both for a link dropped by the lock and for one ended by disconnect().
				// Clearing the fields makes sendCMD write nothing until the next discovery.
				gatt.close();
				mBluetoothGatt = null;
				writeCharacteristic = null;
				setState(0);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
			// Without notifications no reply could ever be heard, so the link is dropped. That
			// leads back to state 0 through onConnectionStateChange.
			if (notify == null || !gatt.setCharacteristicNotification(notify, true)) {
				gatt.disconnect();
				return;
			}
			// Besides enabling notifications locally, the 2902 descriptor is written so the lock
			// itself sends them. A notify characteristic without that descriptor still goes on to
			// state 2.
			BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
			if (config != null) {
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(config);
			}
			writeCharacteristic = service.getCharacteristic(WRITE_UUID);
			setState(2);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The first two hex digits are the command code. For example, a reply starting 0x1B
			// 0x08 becomes "1B08..." and is broadcast with dataType "1B".
			String frame = Utils.bytes2HexStr(characteristic.getValue());
			broadcast("dataArrive", frame.substring(0, 2), frame);
		}
	};
}
