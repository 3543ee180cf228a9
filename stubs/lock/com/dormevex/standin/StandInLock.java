// Stand-in for a Bluetooth LE door lock (a device, not rebuilt here): it plays one lock on
// Robolectric's Bluetooth shadows for the tests and the example. It advertises its device id as
// its Bluetooth name while a LE scan runs, accepts BluetoothBoardService's GATT connection, checks
// each request frame's id and password, applies it to its own state and notifies the reply.
package com.dormevex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.Utils;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInLock {
	/** Result codes of a refused request. */
	public static final int WRONG_ID = 1, WRONG_PASSWORD = 2;
	private static final long ADVERTISING_INTERVAL_MS = 500;

	private final String deviceId;
	private final String deviceAddr;
	private String password;
	private String name = "lock";
	private int advInt = 160, connectInt = 20, txPower = 0, activetime = 0;
	private boolean open;
	private int inputSwitch;

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic notifyCharacteristic;
	private final Handler radio = new Handler(Looper.getMainLooper());

	public StandInLock(String deviceId, String deviceAddr, String password) {
		this.deviceId = deviceId;
		this.deviceAddr = deviceAddr;
		this.password = password;
		adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(deviceAddr);
		shadowOf(device).setName(deviceId);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		service = new BluetoothGattService(BluetoothBoardService.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyCharacteristic = new BluetoothGattCharacteristic(BluetoothBoardService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
				BluetoothBoardService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyCharacteristic);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothBoardService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		radio.post(this::advertise);
	}

	private void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()
				.toArray(new BluetoothAdapter.LeScanCallback[0])) {
			scan.onLeScan(device, -60, new byte[0]);
		}
		radio.postDelayed(this::advertise, ADVERTISING_INTERVAL_MS);
	}

	/** A new connection: offer the service, take the writes, and connect a moment later. */
	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notifyCharacteristic);
		BluetoothGattCallback app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
				app.onCharacteristicWrite(g, written, status);
				String request = Utils.bytes2HexStr(written.getValue());
				radio.post(() -> {
					if (shadow.isConnected()) {
						byte[] reply = Utils.hexStr2Bytes(answer(request));
						notifyCharacteristic.setValue(reply);
						app.onCharacteristicChanged(g, notifyCharacteristic, reply);
					}
				});
			}
		});
		radio.post(() -> shadow.notifyConnection(deviceAddr));
	}

	/** Checks a request frame, applies it and gives the reply frame. */
	String answer(String request) {
		Frame in = new Frame(request);
		String command = in.take(2);
		String id = command.equals("15") ? deviceId : in.text();
		String givenPassword = in.text();
		int result = !id.equals(deviceId) ? WRONG_ID : !givenPassword.equals(password) ? WRONG_PASSWORD : 0;
		boolean ok = result == 0;
		String payload = "";
		switch (command) {
			case "15":
				payload = number(ok && open ? 1 : 0);
				break;
			case "16":
				if (ok) {
					advInt = in.number();
					connectInt = in.number();
					txPower = in.number();
					activetime = in.number();
				}
				break;
			case "17":
				payload = ok ? number(advInt) + number(connectInt) + number(txPower) : number(0) + number(0) + number(0);
				break;
			case "18":
				String newPassword = in.text();
				password = ok ? newPassword : password;
				break;
			case "19":
				String newName = in.text();
				name = ok ? newName : name;
				break;
			case "1A":
				payload = number(ok ? inputSwitch : 0);
				break;
			case "1B":
				open = open || ok;
				break;
			case "1C":
				open = open && !ok;
				break;
			default:
				throw new IllegalArgumentException("unknown command " + command);
		}
		byte[] idBytes = deviceId.getBytes(StandardCharsets.UTF_8);
		return command + Utils.Int2HexStr(idBytes.length, 2) + Utils.bytes2HexStr(idBytes)
				+ Utils.Int2HexStr(result, 2) + payload;
	}

	public boolean isOpen() {
		return open;
	}

	/** The state of the lock's input switch, as a door sensor would set it. */
	public void setInputSwitch(int inputSwitch) {
		this.inputSwitch = inputSwitch;
	}

	@Override
	public String toString() {
		return "lock " + deviceId + " at " + deviceAddr + ": name=" + name + " password=" + password
				+ " advInt=" + advInt + " connectInt=" + connectInt + " txPower=" + txPower
				+ " activetime=" + activetime + " " + (open ? "open" : "closed") + " input=" + inputSwitch;
	}

	private static String number(int value) {
		return Utils.Int2HexStr(value, 4);
	}

	/** Reads a request frame field by field. */
	private static class Frame {
		private final String hex;
		private int at;

		Frame(String hex) {
			this.hex = hex;
		}

		String take(int digits) {
			at += digits;
			return hex.substring(at - digits, at);
		}

		int number() {
			return Utils.hexStr2Int(take(4));
		}

		String text() {
			int length = Utils.hexStr2Int(take(2));
			return new String(Utils.hexStr2Bytes(take(2 * length)), StandardCharsets.UTF_8);
		}
	}
}
