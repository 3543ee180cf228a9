/*
 * A SubLEDevice filled from an LEDevice and its own setters is written to a Parcel, rewound, read
 * back through CREATOR, and compared by toString and bond state.
 */
package com.dormevex.plugins;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.dh.bluelock.object.LEDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubLEDeviceTest {

	@Test
	public void copiedDeviceCrossesParcelIntact() {
		LEDevice leDevice = new LEDevice("AA:BB:CC:DD:EE:01", "LOCK0001");
		leDevice.setDevicePsw("123456");
		leDevice.setDeviceType("door");
		SubLEDevice device = new SubLEDevice();
		device.fromLEDevice(leDevice);
		device.setId("7");
		device.setDeviceAlias("front");
		device.setVisibility(1);
		device.setBondState(12);

		Parcel parcel = Parcel.obtain();
		device.writeToParcel(parcel, 0);
		// Rewinding is needed, or CREATOR would start reading at the end of what was written.
		parcel.setDataPosition(0);
		SubLEDevice copy = SubLEDevice.CREATOR.createFromParcel(parcel);

		// deviceId is LOCK0001 because the LEDevice constructor copies the name into it.
		assertEquals("{id: '7',deviceName: 'LOCK0001',deviceAddr: 'AA:BB:CC:DD:EE:01',deviceAlias: 'front'"
				+ ",devicePsw: '123456',visibility: '1',deviceType: 'door',deviceId: 'LOCK0001'}", copy.toString());
		// toString leaves out the bond state, so it is compared on its own.
		assertEquals(12, copy.getBondState());
	}
}
