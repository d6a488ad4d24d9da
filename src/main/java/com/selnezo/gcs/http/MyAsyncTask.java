/*
 * Runs one HTTP request off the main thread for a Listener: execute or start takes the URL in
 * params[0] and an integer type in params[1]. doInBackground lets the listener fill a list of
 * name/value maps, usually built with makeMap, then either appends them URL-encoded to the URL as
 * a GET query or passes the list to a POST. onPostExecute forwards only a non-null, non-empty body
 * with the same type; an empty one gets no callback at all.
 */
package com.selnezo.gcs.http;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAsyncTask extends AsyncTask<Object, Void, Map<String, Object>> {
	private List<Map<String, String>> list;
	private Listener listener;

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		String str = "";

		list = new ArrayList<Map<String, String>>();
		List<Map<String, String>> filled = listener.doInBackground(list, Integer.parseInt("" + params[1]), params);

		// GET example: entries a=1 and b=x y give ?a=1&b=x%20y.
		if (listener.isPost(Integer.parseInt("" + params[1])) == false) {
			for (int i = 0; i < filled.size(); i++) {
				if (i == 0) {
					str += "?" + filled.get(i).get("name") + "=" + Uri.encode(filled.get(i).get("value"));
				} else {
					str += "&" + filled.get(i).get("name") + "=" + Uri.encode(filled.get(i).get("value"));
				}
			}
			map.put("result", HttpTool.GetJsonObjectByGet(params[0].toString() + str));
		} else {
			map.put("result", HttpTool.GetJsonObjectByPost(params[0].toString(), filled));
		}
		map.put("httpKey", params[1]);

		return map;
	}

	public void start(String str, int type) {
		this.execute(str, type);
	}

	protected void onPostExecute(Map<String, Object> result) {
		if (result.get("result") != null && !result.get("result").equals("")) {
			listener.onPostExecute(result.get("result").toString(), Integer.parseInt("" + result.get("httpKey")));
		}
	}

	public MyAsyncTask(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		public void onPreExecute();

		public void onPostExecute(String result, int type);

		public boolean isPost(int type);

		public List<Map<String, String>> doInBackground(List<Map<String, String>> list, int type, Object... params);
	}

	/**
	 * Builds one parameter entry in the "name"/"value" shape that doInBackground reads.
	 */
	public static Map<String, String> makeMap(String name, String value) {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		nameValuePair.put("name", name);
		nameValuePair.put("value", value);
		return nameValuePair;
	}
}
