package com.selnezo.gcs.http;

import android.net.Uri;
import android.os.AsyncTask;

import com.selnezo.gcs.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a request off the UI thread. execute takes the URL and an int type; the type chooses the
 * listener's parameters and GET or POST, and is handed back to onPostExecute.
 */
public class HttpAsyncTask extends AsyncTask<Object, Void, Map<String, Object>> {
	private HttpParameter parameter;
	private Listener listener;
	/**
	 * Only start() sets this, so after a plain execute() onPreExecute gets the default 0 instead
	 * of the type passed in params[1].
	 */
	public int type;
	
	public HttpAsyncTask(Listener listener){
    	this.listener = listener;
    }
	
	@Override
	protected void onPreExecute() {
		listener.onPreExecute(type);
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		String str = "";

		parameter = new HttpParameter();

		HttpParameter filled = listener.doInBackground(parameter, Integer.parseInt("" + params[1]), params);
		if (listener.isPost(Integer.parseInt("" + params[1])) == false) {
			// GET parameters are added as ?name=value&..., each value URL-encoded so that & = or
			// a space in it stays part of the value.
			for (int i = 0; i < filled.getList().size(); i++) {
				if (i == 0) {
					str += "?" + filled.getList().get(i).get("name") + "=" + Uri.encode(filled.getList().get(i).get("value"));
				} else {
					str += "&" + filled.getList().get(i).get("name") + "=" + Uri.encode(filled.getList().get(i).get("value"));
				}
			}
			map.put("result", HttpTool.GetJsonObjectByGet(params[0].toString() + str));
		} else {
			map.put("result", HttpTool.GetJsonObjectByPost(params[0].toString(), filled));
		}
		map.put("httpKey", params[1]);

		return map;
	}

	/**
	 * 启动方法
	 */
	public void start(String str,int type){
		this.type = type;
		this.execute(str,type);
	}
	
	
	
	/**
	 * json处理
	 */
	protected void onPostExecute(Map<String, Object> result) {
		JSONObject obj;
		// A null or empty body (no network, no reply) goes to fail.
		if (result.get("result") != null && !result.get("result").equals("") ) {
			try {
				obj = new JSONObject(result.get("result").toString());
				int status = obj.getInt("status");
				// Status 2 is handled here as an expired login and never reaches the listener.
				if(status==2){
					MainActivity.mainActivity.showToast("登录过期，请重新登录");
					MainActivity.goLogin();
				}else{
					listener.onPostExecute(result.get("result").toString(), Integer.parseInt("" + result.get("httpKey")));
				}
			} catch (JSONException e) {
				listener.fail(Integer.parseInt("" + result.get("httpKey")));
				if(MainActivity.mainActivity!=null){
					MainActivity.mainActivity.showToast("请求失败");
				}
				e.printStackTrace();
			}
		} else {
			listener.fail(Integer.parseInt("" + result.get("httpKey")));
		}
	}

	public interface Listener {
		
		/**
		 * 请求前调用
		 */
		public void onPreExecute(int type);
		
		/**
		 *	请求结果，result为返回的json字符串和type传入的type
		 */
		public void onPostExecute(String result,int type);
		
		/**
		 * 请求参数
		 */
		public HttpParameter doInBackground(HttpParameter parameter,int type, Object ... params);
		
		
		public boolean isPost(int type);
		
		public void fail(int type);
	}
}
