/*
 * Keeps the device model list and its column titles in static fields. init stores the context,
 * loads the JSON cached in DbManage under "modelList", then starts a request to
 * /api/machine/listForModel. When the reply's status is 0, the listener passes its data object to
 * change, the same shape as the cache. change rebuilds both lists, swaps them in and writes the
 * JSON back to the cache. Lookups return empty results until some data has parsed.
 */
package com.selnezo.gcs.manage;

import android.content.Context;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备型号管理
 */
public class ModelManage {

	/**
	 * Column titles, replaced in full by each reply that parses; null until the first such reply.
	 */
	public static List<Title> titleList ;

	/**
	 * Every model from the latest parsed data, unfiltered; null until something parses.
	 */
	public static List<Model> modelList ;
	
	/**
	 * Set by init and used by change to open DbManage, so change must not run before init.
	 */
	public static Context context;

	/**
	 * 根据品牌获取所有型号
	 */
	public static List<Model> getModelList(String pid){
		// Returns a new list on each call, empty when nothing is loaded. Example: pid "3" keeps
		// each model whose pid string equals "3". pid must not be null once models are loaded.
		List<Model> list = new ArrayList<Model>();
		if(modelList!=null){
			for (int i = 0; i < modelList.size(); i++) {
				Model model = modelList.get(i);
				if(pid.equals(model.getPid())){
					list.add(model);
				}
			}
		}
		return list;
	}
	
	/**
	 * index is zero-based, so index 0 returns the title stored with id 1. An index past the end
	 * gives "", but a negative index is not checked and must be avoided.
	 */
	public static String getTitle(int index){
		if(titleList==null){
			return "";
		}
		if(index<titleList.size()){
			return titleList.get(index).getValue();
		}else{
			return "";
		}
	}

	public static void init(Context c) {
		context = c;
		try{
			DbManage db = new DbManage(c,null);
			// A cache that fails to parse only prints the stack trace; the request below is
			// started either way.
			JSONObject json = new JSONObject(db.get("modelList"));
			change(json);
		}catch (JSONException e){
			e.printStackTrace();
		}
		HttpAsyncTask reqtask = new HttpAsyncTask(listener);
		reqtask.execute(HttpTool.URL+"/api/machine/listForModel",0);
	}
	
	/**
	 * 解析数据
	 */
	private static void change(JSONObject json){
		// Built in locals and put in place only when both arrays parse, so a bad reply keeps the
		// lists already loaded.
		List<Title> titleList = new ArrayList<Title>();
		List<Model> modelList = new ArrayList<Model>();
		try {
			//头部值
			JSONArray titles = json.getJSONArray("title");
			for (int i = 0; i < titles.length(); i++) {
				JSONObject obj = titles.getJSONObject(i);
				Title title = new Title();
				title.setId(i+1);
				// Each title object is keyed by its one-based position: element 0 is read with key
				// "1" and element 1 with key "2".
				title.setValue(obj.getString((i+1)+""));
				titleList.add(title);
			}
			//型号值
			JSONArray lists = json.getJSONArray("list");
			for (int i = 0; i < lists.length(); i++) {
				JSONObject obj = lists.getJSONObject(i);
				Model model = new Model();
				// Appending "" turns any JSON value into a string. A numeric id 5 becomes "5", and
				// a JSON null becomes "null".
				model.setId(obj.get("id")+"");
				model.setValue(obj.get("value")+"");
				model.setPid(obj.get("pid")+"");
				modelList.add(model);
			}
			ModelManage.titleList = titleList;
			ModelManage.modelList = modelList;
			// Only data that fully parsed is written to the cache, so the next init starts from
			// the last good data.
			DbManage db = new DbManage(context,null);
			db.update("modelList",json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int what) {
			
		}

		@Override
		public void onPostExecute(String result, int what) {
			try {
				JSONObject json = new JSONObject(result);
				int status = json.getInt("status");
				// Any other status is ignored and the current lists stay as they are.
				if(status==0){
					System.out.println(result);
					JSONObject data = json.getJSONObject("data");
					change(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isPost(int what) {
			// Reports that this request is not a POST.
			return false;
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int what,
				Object... params) {
			// Passes the parameters through unchanged.
			return parameter;
		}

		@Override
		public void fail(int what) {	
		}
		
	};

	/**
	 * 标题
	 */
	public static class Title{
		/**
		 * One-based position of the title in the reply's title array.
		 */
		private int id;
		private String value;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * 型号
	 */
	public static class Model{
		private String id;
		/**
		 * Groups models; getModelList matches it by string equality.
		 */
		private String pid;
		private String value;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}

}
