/*
 * DHAccess's JavaScript methods are called through ModuleHost: the module is made from
 * module.json, each method is invoked by its jsmethod_ name, and the looper runs CALL_MS after
 * each call. The test checks both the ret/err lines and the StandInLock's state. setUp makes the
 * app process, the lock and the module anew for every test. Most tests call init and then connect,
 * whose open the lock refuses for lack of a stored password. That leaves the lock shut and linked
 * for the call under test.
 */
package com.dormevex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dormevex.standin.StandInLock;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each JavaScript method of DHAccess, created and called as ModuleHost does, with a stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class DHAccessTest {
	/**
	 * Deliberately left without a closing brace. Callers either add devicePsw or close it with
	 * "}".
	 */
	private static final String LOCK = "{deviceId:'LOCK0001',deviceAddr:'AA:BB:CC:DD:EE:01',deviceName:'Front',deviceType:'door'";
	/**
	 * What a refused open gives: result 2 from the lock, reported under modifyDeviceNamCallBack's
	 * name as DHAccess words it.
	 */
	private static final String REFUSED = "err {\"message\":\"modifyDeviceNamCallBack err code:2\",\"code\":\"2\"}";
	/**
	 * status 1 is the answer for success.
	 */
	private static final String DONE = "ret {\"status\":1}";
	private StandInLock lock;
	private UZModule module;

	@Before
	public void setUp() throws Exception {
		AndroidHost.start();
		lock = new StandInLock("LOCK0001", "AA:BB:CC:DD:EE:01", "123456");
		module = ModuleHost.createModule();
	}

	/**
	 * Params are written with unquoted keys and single quotes, both of which org.json's parser
	 * accepts.
	 */
	private List<String> call(String method, String params) throws Exception {
		return ModuleHost.call(module, method, new JSONObject(params));
	}

	/**
	 * Prefixes each reply with the method name, in ModuleHost's line format. For example,
	 * replies("init", DONE) gives "init ret {\"status\":1}".
	 */
	private static List<String> replies(String method, String... replies) {
		String[] lines = new String[replies.length];
		for (int i = 0; i < replies.length; i++) {
			lines[i] = method + " " + replies[i];
		}
		return Arrays.asList(lines);
	}

	/** connDevice reads with no stored password, so the lock refuses the open and stays connected. */
	private void connect() throws Exception {
		// Exactly one reply is expected: the refused open.
		assertEquals(replies("connDevice", REFUSED), call("connDevice", LOCK + "}"));
	}

	@Test
	public void initAnswersStatus1() throws Exception {
		assertEquals(replies("init", DONE), call("init", "{}"));
	}

	@Test
	public void openTheDoorOpensTheListedLock() throws Exception {
		// The listed lock carries its password, so it is opened and the call answers status 1.
		assertEquals(replies("openTheDoor", DONE),
				call("openTheDoor", "{timeout:10,deviceListJson:[" + LOCK + ",devicePsw:'123456'}]}"));
		assertTrue(lock.isOpen());
	}

	@Test
	public void openTheDoorAnswers2WhenNoListedLockIsInRange() throws Exception {
		// The first call opens LOCK0001. The second lists only LOCK0009, at an address where no
		// lock answers, and gets status 2.
		call("openTheDoor", "{timeout:10,deviceListJson:[" + LOCK + ",devicePsw:'123456'}]}");
		assertEquals(replies("openTheDoor", "ret {\"status\":2}"),
				call("openTheDoor", "{timeout:10,deviceListJson:[{deviceId:'LOCK0009',deviceAddr:'AA:BB:CC:DD:EE:09'}]}"));
	}

	@Test
	public void scanDeviceAfterInitEndsInTheMatching() throws Exception {
		call("init", "{}");
		// scanDevice answers once, with status 2.
		assertEquals(replies("scanDevice", "ret {\"status\":2}"), call("scanDevice", "{}"));
	}

	@Test
	public void setDeviceAndSetDeviceIdChooseTheLock() throws Exception {
		call("init", "{}");
		// Neither setter replies to JavaScript. They only choose the lock that connDevice, called
		// with no params, then uses.
		assertEquals(Collections.emptyList(),
				call("setDevice", "{deviceAddr:'AA:BB:CC:DD:EE:01',deviceId:'WRONG'}"));
		assertEquals(Collections.emptyList(), call("setDeviceId", "{deviceId:'LOCK0001'}"));
		// the open goes out with the id set last and no password: refused for the password
		assertEquals(replies("connDevice", REFUSED), call("connDevice", "{}"));
	}

	@Test
	public void connDeviceStaysConnectedAndCloseDeviceDisconnects() throws Exception {
		call("init", "{}");
		connect();
		assertFalse(lock.isOpen());
		// After closeDevice, readConf gets no reply at all, since the link is gone.
		assertEquals(replies("closeDevice", DONE), call("closeDevice", "{}"));
		assertEquals(Collections.emptyList(), call("readConf", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
	}

	@Test
	public void readDeviceIdThenTriesToOpenWithTheStoredPassword() throws Exception {
		call("init", "{}");
		connect();
		// readDeviceId is answered with the refusal, and the lock stays shut.
		assertEquals(replies("readDeviceId", REFUSED), call("readDeviceId", "{orgPsw:'123456'}"));
		assertFalse(lock.isOpen());
	}

	@Test
	public void changePasswordRefusesTheOldOneAfter() throws Exception {
		call("init", "{}");
		connect();
		assertEquals(replies("changePassword", DONE),
				call("changePassword", "{orgPsw:'123456',newPsw:'654321',deviceId:'LOCK0001'}"));
		// The old password is refused once changed, and the lock's toString shows the new one.
		assertEquals(replies("unLock", REFUSED), call("unLock", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
		assertTrue(lock.toString().contains("password=654321 "));
	}

	@Test
	public void changeDeviceNameRenamesTheLock() throws Exception {
		call("init", "{}");
		connect();
		assertEquals(replies("changeDeviceName", DONE),
				call("changeDeviceName", "{orgPsw:'123456',deviceName:'Back',deviceId:'LOCK0001'}"));
		assertTrue(lock.toString().contains("name=Back "));
	}

	@Test
	public void updateConfThenReadConfGivesTheValuesWritten() throws Exception {
		call("init", "{}");
		connect();
		// The numbers are passed as strings. readConf returns activetime 0 rather than 545,
		// because the read-config reply carries only three numbers.
		assertEquals(replies("updateConf", DONE), call("updateConf", "{orgPsw:'123456',deviceId:'LOCK0001',"
				+ "advIntStr:'320',connectStr:'40',txPowerStr:'4',activetimeStr:'545'}"));
		assertEquals(replies("readConf", "ret {\"status\":1,\"advInt\":320,\"connectInt\":40,\"txPower\":4,\"activetime\":0}"),
				call("readConf", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
	}

	@Test
	public void unLockOpensAndLockCloses() throws Exception {
		call("init", "{}");
		connect();
		assertEquals(replies("unLock", DONE), call("unLock", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
		assertTrue(lock.isOpen());
		// connDevice is called again before lock. Its refused open leaves the lock open, so the
		// final assert sees lock's own close.
		connect();
		assertEquals(replies("lock", DONE), call("lock", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
		assertFalse(lock.isOpen());
	}

	@Test
	public void cleaningThePageLetsTheLockGoAndStopsAnswering() throws Exception {
		call("init", "{}");
		connect();
		((DHAccess) module).onClean();
		AndroidHost.run(1000);
		// The status is taken from a new LEDevice at the lock's address, 1000 ms after the page is
		// cleaned.
		assertEquals(0, BlueLockPub.bleLockInit(RuntimeEnvironment.getApplication())
				.getDeviceStatus(new LEDevice("AA:BB:CC:DD:EE:01", "Front")));
	}

	@Test
	public void harmlessMistakesAreAnswered() throws Exception {
		call("init", "{}");
		// Each call is missing one thing: a chosen lock, newPsw, txPowerStr, or deviceId. The
		// first three answer code 0001 and the last 0002, each with its message as the module
		// words it.
		assertEquals(replies("connDevice", "err {\"message\":\"please select device first.\",\"code\":\"0001\"}"),
				call("connDevice", "{}"));
		connect();
		assertEquals(replies("changePassword", "err {\"message\":\"please input password.\",\"code\":\"0001\"}"),
				call("changePassword", "{orgPsw:'123456',deviceId:'LOCK0001'}"));
		assertEquals(replies("updateConf", "err {\"message\":\"please input the empyt content.\",\"code\":\"0001\"}"),
				call("updateConf", "{orgPsw:'123456',deviceId:'LOCK0001',advIntStr:'320',connectStr:'40',activetimeStr:'545'}"));
		assertEquals(replies("unLock", "err {\"message\":\"please get device id first.\",\"code\":\"0002\"}"),
				call("unLock", "{orgPsw:'123456'}"));
	}
}
