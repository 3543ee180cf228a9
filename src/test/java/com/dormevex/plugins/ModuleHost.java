package com.dormevex.plugins;

import com.dormevex.standin.StandInLock;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example start: does the engine's and Android's part for the module and no more. It reads
 * the file named by -Dcalls (stand-in locks and JavaScript calls), creates the module that
 * module.json declares, makes each call and prints each reply as one line, then each lock's state.
 * The plain test run skips it: mvn -B -q test -Dtest=ModuleHost -Dcalls=examples/open-door.json
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {
	/** Long enough for a scan, a connect and the lock's replies. */
	private static final long CALL_MS = 3000;

	/** Creates the module class that module.json declares, as the engine does. */
	public static UZModule createModule() throws Exception {
		try (InputStream in = ModuleHost.class.getResourceAsStream("/module.json")) {
			JSONObject declaration = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return (UZModule) Class.forName(declaration.getString("class"))
					.getConstructor(UZWebView.class).newInstance(new UZWebView());
		}
	}

	/** Calls module.method(params, function(ret, err){}) and gives the replies, one line each. */
	public static List<String> call(UZModule module, String method, JSONObject params) throws Exception {
		List<String> replies = new ArrayList<String>();
		UZModuleContext context = new UZModuleContext(params, RuntimeEnvironment.getApplication(),
				(ret, err) -> replies.add(method + (ret != null ? " ret " + ret : " err " + err)));
		module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		AndroidHost.run(CALL_MS);
		return replies;
	}

	@Test
	public void run() throws Exception {
		JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))),
				StandardCharsets.UTF_8));
		AndroidHost.start();
		List<StandInLock> locks = new ArrayList<StandInLock>();
		JSONArray lockList = file.getJSONArray("locks");
		for (int i = 0; i < lockList.length(); i++) {
			JSONObject lock = lockList.getJSONObject(i);
			locks.add(new StandInLock(lock.getString("deviceId"), lock.getString("deviceAddr"),
					lock.getString("devicePsw")));
		}
		UZModule module = createModule();
		JSONArray calls = file.getJSONArray("calls");
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			String method = call.getString("method");
			List<String> replies = call(module, method, call.optJSONObject("params") == null
					? new JSONObject() : call.getJSONObject("params"));
			System.out.println(replies.isEmpty() ? method + " (no reply)" : String.join("\n", replies));
		}
		for (StandInLock lock : locks) {
			System.out.println(lock);
		}
	}
}
