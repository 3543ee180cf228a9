// Stand-in for the APICloud engine's call context: the params of one JavaScript call and the
// callback `function(ret, err)` its replies go to.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {
	/** Where the replies go: ret on success, err on error, the other one null. */
	public interface Callback {
		void reply(JSONObject ret, JSONObject err);
	}

	private final JSONObject params;
	private final Context context;
	private final Callback callback;

	public UZModuleContext(JSONObject params, Context context, Callback callback) {
		this.params = params;
		this.context = context;
		this.callback = callback;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public int optInt(String name, int defaultValue) {
		return params.optInt(name, defaultValue);
	}

	public JSONArray optJSONArray(String name) {
		return params.optJSONArray(name);
	}

	public Context getContext() {
		return context;
	}

	public void success(JSONObject ret, boolean delete) {
		callback.reply(ret, null);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		callback.reply(null, err);
	}
}
