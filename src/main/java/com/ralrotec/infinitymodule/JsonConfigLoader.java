/*
 * Fetches a JSON object from a URL through HttpFetchTask, copies its top-level entries into a
 * string map, and reports the map or the failure to every registered listener. load starts the
 * fetch, and won't start another while one is pending. The anonymous resultCallback receives the
 * outcome, fills config and sets loaded; it clears loading when the task finishes.
 */
package com.ralrotec.infinitymodule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigLoader {
	public interface ConfigLoadListener {
		void onLoaded(HashMap <String, String>config);

		void onError(String message, Exception error);
	}

	public JsonConfigLoader(Context context, String url) {
		this.url = url;

		// resultCallback is a field initializer, and Java runs field initializers before the
		// constructor body, so the task gets a non-null callback here.
		fetchTask = new HttpFetchTask(resultCallback);
		config = new HashMap <>();

		loaded = false;
		loading = false;
		this.context = context;
		listeners = new ArrayList <>();
	}

	public boolean load() {
		if(isLoaded())
			return false;

		// A second call while a fetch is in flight returns true without starting another fetch.
		if(!loading) {
			fetchTask.execute(this.url);
			loading = true;
		}

		return true;
	}

	public void addListener(ConfigLoadListener listener) {
		listeners.add(listener);
	}

	public boolean isLoaded() {
		return loaded;
	}

	private void parseConfig(JSONObject json) throws JSONException {
		Iterator <String> keys;
		String key;

		// If getString throws partway through, the keys read before it stay in config.
		keys = json.keys();
		while(keys.hasNext()) {
			key = keys.next();
			config.put(key, json.getString(key));
		}
	}

	private Context context;
	private String url;
	private HttpFetchTask fetchTask;

	private ArrayList< ConfigLoadListener > listeners;

	private HashMap< String, String > config;
	private boolean loaded;
	private boolean loading;

	private TaskCallback< HttpFetchTask.FetchResult > resultCallback = new TaskCallback< HttpFetchTask.FetchResult >() {
		@Override
		public void onResult(HttpFetchTask.FetchResult result, int status) {
			// Status -1 reports a failed fetch, status 1 is ignored, any other status carries the result
			if(status == -1) {
				for(int i = 0; i < listeners.size(); ++i)
					listeners.get(i).onError("JSON Parsing Error", result.error);
			} else if(status != 1) {
				try {
					parseConfig(result.json);
					// loaded is set before the listeners run, so isLoaded already reads true
					// inside onLoaded; the listeners receive the live config map itself.
					loaded = true;
					for(int i = 0; i < listeners.size(); ++i)
						listeners.get(i).onLoaded(config);
				} catch(JSONException e) {
					for(int i = 0; i < listeners.size(); ++i)
						listeners.get(i).onError("JSON Parsing Error", e);
				}
			}
		}

		@Override
		public NetworkInfo getNetworkInfo() {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active.
			return connMgr.getActiveNetworkInfo();
		}

		@Override
		public void onProgress(int percent, int total) {

		}

		@Override
		public void onFinished() {
			loading = false;
		}
	};

}
