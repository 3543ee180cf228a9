/*
 * BlueLockPub is driven through its callback interface against a StandInLock at the address the
 * test's LEDevice names. Each test makes calls, runs the main looper through answered(), and
 * compares the callbacks, recorded as text lines, with the ones expected. setUp calls
 * AndroidHost.start before making the lock and calling bleLockInit, so every test gets a fresh
 * BlueLockPub and a bindable BluetoothBoardService. Recorder appends to the shared calls list and
 * answered() empties it, so each assertion sees only the callbacks since the one before.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.object.LockCBBackResult;
import com.dormevex.plugins.AndroidHost;
import com.dormevex.standin.StandInLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlueLockPubTest {
	/**
	 * Filled by Recorder and emptied by answered(). Its order is the order in which the callbacks
	 * arrived.
	 */
	private final List<String> calls = new ArrayList<String>();
	private StandInLock lock;
	private BlueLockPub pub;
	/**
	 * The name doubles as the device id, LOCK0001, which matches the lock made in setUp.
	 */
	private final LEDevice device = new LEDevice("AA:BB:CC:DD:EE:01", "LOCK0001");

	@Before
	public void setUp() throws Exception {
		// Must come first: it clears the previous BlueLockPub instance and registers the service
		// for binding before bleLockInit runs.
		AndroidHost.start();
		lock = new StandInLock("LOCK0001", "AA:BB:CC:DD:EE:01", "123456");
		pub = BlueLockPub.bleLockInit(RuntimeEnvironment.getApplication());
		pub.setResultCallBack(new Recorder());
	}

	/**
	 * For tests that begin on a live link. It fails early unless the status has reached 2 after
	 * the looper runs.
	 */
	private void connect() {
		pub.connectDevice(device);
		answered();
		assertEquals(2, pub.getDeviceStatus(device));
	}

	/** Runs the looper and gives the calls made since the last time. */
	private List<String> answered() {
		// Advances the main looper's clock by 100 ms, which lets queued broadcasts and posted work
		// run.
		AndroidHost.run(100);
		// The calls are copied before clearing, so the list returned is not emptied along with
		// calls.
		List<String> answered = new ArrayList<String>(calls);
		calls.clear();
		return answered;
	}

	@Test
	public void connectsReadsInfoAndDisconnects() {
		pub.connectDevice(device);
		// The connect callback first carries 1 from connect's own broadcast. Then comes the
		// connecting callback, and finally 2 once services are found.
		assertEquals(Arrays.asList("connect 1", "connecting 1", "connect 2"), answered());
		pub.readDeviceInfo(device, "123456");
		assertEquals(Arrays.asList("readInfo 0 LOCK0001 0"), answered());
		pub.disconnectDevice(device);
		// A disconnect yields the connect callback with 0 and then the disconnect callback.
		assertEquals(Arrays.asList("connect 0", "disconnect 0"), answered());
		assertEquals(0, pub.getDeviceStatus(device));
		pub.openDevice(device, "LOCK0001", "123456");
		// With no link, an open gets -2 straight away and no lock reply is involved.
		assertEquals(Arrays.asList("openClose -2"), answered());
	}

	@Test
	public void opensAndClosesTheLock() {
		connect();
		pub.openDevice(device, "LOCK0001", "123456");
		assertEquals(Arrays.asList("openClose 0"), answered());
		assertTrue(lock.isOpen());
		pub.readDeviceInfo(device, "123456");
		// Lock status is now 1, where the unopened lock in the first test reported 0.
		assertEquals(Arrays.asList("readInfo 0 LOCK0001 1"), answered());
		pub.closeDevice(device, "LOCK0001", "123456");
		assertEquals(Arrays.asList("openClose 0"), answered());
		assertFalse(lock.isOpen());
	}

	@Test
	public void readsBackTheConfigurationWritten() {
		connect();
		pub.setDeviceConfig(device, "LOCK0001", "123456", 200, 30, 4, 545);
		assertEquals(Arrays.asList("setConfig 0"), answered());
		pub.readDeviceConfig(device, "LOCK0001", "123456");
		// activetime comes back 0 even though 545 was written. The read-config reply carries only
		// advInt, connectInt and txPower after the result.
		assertEquals(Arrays.asList("readConfig 0 200 30 4 0"), answered());
	}

	@Test
	public void changedPasswordRefusesTheOldOne() {
		connect();
		pub.modifyDevicePassword(device, "LOCK0001", "123456", "654321");
		assertEquals(Arrays.asList("password 0"), answered());
		pub.openDevice(device, "LOCK0001", "123456");
		// The result is whatever code StandInLock answers for a password it does not hold.
		assertEquals(Arrays.asList("openClose " + StandInLock.WRONG_PASSWORD), answered());
		assertFalse(lock.isOpen());
		pub.openDevice(device, "LOCK0001", "654321");
		assertEquals(Arrays.asList("openClose 0"), answered());
	}

	@Test
	public void renamesTheLock() {
		connect();
		pub.modifyDeviceName(device, "LOCK0001", "123456", "Front door");
		assertEquals(Arrays.asList("name 0"), answered());
		// The trailing space in the match makes sure the whole new name is present, not just a
		// prefix of it.
		assertTrue(lock.toString().contains("name=Front door "));
	}

	@Test
	public void readsTheInputSwitch() {
		connect();
		lock.setInputSwitch(1);
		pub.readInputStatus(device, "LOCK0001", "123456");
		assertEquals(Arrays.asList("input 0 1"), answered());
	}

	@Test
	public void unInitStopsListeningAndUnbinds() {
		connect();
		Application app = RuntimeEnvironment.getApplication();
		BlueLockPub.bleLockUnInit();
		// Exactly one service connection is unbound, and no receiver is left for dataArrive.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(shadowOf(app).getReceiversForIntent(new android.content.Intent("dataArrive")).isEmpty());
		pub.readDeviceInfo(device, "123456");
		// With the service unbound, a read is answered with -1, id 00000000 and status 0.
		assertEquals(Arrays.asList("readInfo -1 00000000 0"), answered());
	}

	@Test
	public void unInitBeforeAnyConnectOnlyStopsListening() {
		// Nothing was bound here, so only the removal of the receiver is checked.
		BlueLockPub.bleLockUnInit();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new android.content.Intent("dataArrive")).isEmpty());
	}

	@Test
	public void aScanStartedAfterAStopEndsAfterItsOwnPeriod() {
		// The first scan is stopped before its 2000 ms end. Its end would have fallen 1000 ms into
		// the second scan, inside the 1500 ms in which nothing may arrive. The second scan must
		// end exactly 2000 ms after its own start.
		pub.scanDevice(2000);
		pub.stopScanDevice();
		AndroidHost.run(1000);
		pub.scanDevice(2000);
		AndroidHost.run(1500);
		assertEquals(Arrays.asList(), answered());
		AndroidHost.run(500);
		assertEquals(Arrays.asList("scanEnd"), answered());
	}

	private class Recorder implements BlueLockPubCallBack {
		/**
		 * Records the first list element, which for the connection callbacks is the state as a
		 * String.
		 */
		private void state(String name, LockCBBackResult result) {
			calls.add(name + " " + result.getCallBackReslet().get(0));
		}

		public void connectDeviceCallBack(LockCBBackResult result) {
			state("connect", result);
		}

		public void connectingDeviceCallBack(LockCBBackResult result) {
			state("connecting", result);
		}

		public void disconnectDeviceCallBack(LockCBBackResult result) {
			state("disconnect", result);
		}

		/**
		 * Scan results are not recorded, only the end of the scan.
		 */
		public void scanDeviceCallBack(LockCBBackResult result) {
		}

		public void scanDeviceEndCallBack(LockCBBackResult result) {
			calls.add("scanEnd");
		}

		public void readDeviceInfoCallBack(int result, String deviceId, int lockStatus) {
			calls.add("readInfo " + result + " " + deviceId + " " + lockStatus);
		}

		public void setDeviceConfigCallBack(int result) {
			calls.add("setConfig " + result);
		}

		public void readDeviceConfigCallBack(int result, int advInt, int connectInt, int txPower, int activetime) {
			calls.add("readConfig " + result + " " + advInt + " " + connectInt + " " + txPower + " " + activetime);
		}

		public void modifyDevicePasswordCallBack(int result) {
			calls.add("password " + result);
		}

		public void modifyDeviceNamCallBack(int result) {
			calls.add("name " + result);
		}

		public void readInputStatusCallBack(int result, int switchStatus) {
			calls.add("input " + result + " " + switchStatus);
		}

		public void openCloseDeviceCallBack(int result) {
			calls.add("openClose " + result);
		}

		public void onBleInit(LockCBBackResult result) {
		}
	}
}
