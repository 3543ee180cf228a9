package com.dormevex.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.service.BluetoothBoardService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part for this module, which Robolectric leaves to the host: it binds
 * BluetoothBoardService when BlueLockPub asks for it, and runs the main looper.
 */
public class AndroidHost {

	/** A new app process: BlueLockPub's one instance is made anew and the service can be bound. */
	public static void start() throws ReflectiveOperationException {
		Field instance = BlueLockPub.class.getDeclaredField("bluelockInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		BluetoothBoardService service = Robolectric.setupService(BluetoothBoardService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothBoardService.class), service.onBind(new Intent()));
	}

	public static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
