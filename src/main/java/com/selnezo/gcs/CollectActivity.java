/*
 * Shows the current user's saved members in a pull-to-refresh list, filtered live by nickname from
 * the search box. On start it first renders the list cached in DbManage under the user id plus
 * "collList", then requests page 1 from the server. All replies go through one HttpAsyncTask
 * listener, and the request code picks the branch: 0 reloads page 1, 1 appends the next page, and
 * 2 removes a saved member and then reloads. goList is the shared sink: it rebuilds listItems,
 * keeps page and isEnd in step, refreshes the cache and rebinds the adapter.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnezo.gcs.adapter.MemberAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.dialog.MenuDialog;
import com.selnezo.gcs.entity.Member;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.yz.tool.StringTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity  extends BaseActivity{
	private CollectActivity context;
	private EditText query;
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	/**
	 * Every member loaded so far, in server order; query builds filtered copies from it, and
	 * goList clears it or appends to it.
	 */
	private List<Member> listItems;
	/**
	 * The list the adapter currently shows; it is the same object as listItems unless a nickname
	 * filter is active, and both click handlers index into it.
	 */
	private List<Member> shownItems;
	private ImageView back;
	private MemberAdapter adapter;
	/**
	 * Last page merged into listItems. Load-more asks for page+1, so after a refresh (page 1) the
	 * next request is page 2, and a successful reply moves page to 2.
	 */
	private int page=1;
	/**
	 * Layout handed to the last pull or load-more callback; it stays null until the user first
	 * pulls, so replies to the startup request skip the finish calls.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	
	/**
	 * Static, so it is shared by every instance; any value other than 0 makes item clicks do
	 * nothing.
	 */
	public static int tag=0;//标示 0为跳转个人详情页
	/**
	 * Set once a page comes back empty and cleared by every replacing goList, so it blocks
	 * onLoadMore until the next refresh.
	 */
	boolean isEnd=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		setContentView(R.layout.activity_collect);
		context=this;
		back=(ImageView)findViewById(R.id.back);
		query=(EditText)findViewById(R.id.query);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView=(PullableListView)findViewById(R.id.content_view);
		init();
	}
	
	private void init(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
		// Filtering runs on each text change, so every keystroke rebuilds the adapter from the
		// full list.
		query.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				query(s.toString());
			}
			
		});
		initView();
	}
	
	/**
	 * Filters by nickname on every keystroke and swaps in a new adapter, so row positions index
	 * shownItems and not listItems.
	 */
	public void query(String s){
		List<Member> filtered=new ArrayList<Member>();
		for(int i=0;i<listItems.size();i++){
			Member member=listItems.get(i);
			if(StringTool.isContain(member.getNickName(), s)){
				filtered.add(member);
			}
		}
		this.shownItems=filtered;
		adapter=new MemberAdapter(context, filtered);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
	}
	
	private void initView(){
		listItems=new ArrayList<Member>();
		// The cached JSON is the last non-empty data object that goList stored; if it does not
		// parse, the catch leaves the list empty until the server replies.
		String string=new DbManage(context, null).get(User.user.getUserId()+"collList");
		JSONObject data;
		try {
			data = new JSONObject(string);
			goList(data,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent after the cache is shown, so cached rows appear first and are then
		// replaced by page 1.
		new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/listForMaintainer",0);
	}
	
	public void goList(JSONObject data,Boolean isAdd){
		try {
			// A reply without a "list" array throws here and leaves listItems, page and isEnd
			// unchanged.
			JSONArray list=data.getJSONArray("list");
			// Refresh and cache loads replace the whole list; only load-more (isAdd) keeps the
			// rows already there.
			if(!isAdd){
				this.listItems.removeAll(this.listItems);
			}
			for(int i=0;i<list.length();i++){
				JSONObject json=list.getJSONObject(i);
				Member member=Member.getMember(json);
				this.listItems.add(member);
			}
			// page counts pages merged: an append advances it, while a replace resets it to 1 and
			// clears isEnd so loading more works again.
			if(isAdd){
				page++;
			}else{
				isEnd=false;
				page=1;
			}
			// An empty page marks the end and is not cached, so the cache keeps the last data
			// object that held rows.
			if(list.length()==0){
				isEnd=true;
			}else{
				new DbManage(context, null).update(User.user.getUserId()+"collList",data.toString());
			}
			// A new adapter is built on first load and whenever a filter has swapped in a filtered
			// list. That path puts the full list back on screen, so the filter is dropped while
			// the search text stays. Otherwise the existing adapter already wraps listItems and
			// only needs notifying.
			if(adapter==null||shownItems!=listItems){
				shownItems=listItems;
				adapter=new MemberAdapter(context, listItems);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new ItemClickListener());
			listView.setOnItemLongClickListener(new ItemLongClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (tag) {
				case 0:
					Intent intent=new Intent(CollectActivity.this,MemberActivity.class);
					// The member is handed over through MemberActivity's static field, set before
					// startActivity is called.
					MemberActivity.member=shownItems.get(position);
					startActivity(intent);
					break;
			}
		}
		
	}
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// This local list shadows the activity's listItems; it holds the single menu option,
			// id 1, which the click handler checks.
			List<MenuDialog.Option> listItems=new ArrayList<MenuDialog.Option>();
			listItems.add(new MenuDialog.Option("取消收藏",1));
			new MenuDialog(CollectActivity.this, listItems, new MenuDialog.Listener() {
				
				@Override
				public void click(MenuDialog.Option option) {
					if(option.getId()==1){
						// The target is read from shownItems at the pressed position, so it
						// matches the row on screen even while filtered. The id is the third
						// execute argument, which doInBackground reads as objects[2].
						new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/delete",2,CollectActivity.this.shownItems.get(position).getUserId());
					}
				}
			});

			return true;
		}
		
	}
	
	private HttpAsyncTask.Listener listener=new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int code) {

		}

		@Override
		public void onPostExecute(String string, int code) {
			JSONObject data;
			JSONObject json;
			switch (code) {
			case 0:
				try {
					json = new JSONObject(string);
					// Status 0 means success. The layout gets finish code 0 on success and 1 on
					// any failure, including a reply that does not parse.
					if (json.getInt("status") == 0) {
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(0);
						}
						data = json.getJSONObject("data");
						goList(data,false);
					} else {
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast(json.get("message")+"");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(1);
					}
					showToast("操作失败");
				}
				break;
			
			case 1:
				try {
					json = new JSONObject(string);
					if (json.getInt("status") == 0) {
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(0);
						}						
						data = json.getJSONObject("data");
						goList(data,true);
					} else {
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast(json.get("message")+"");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.loadmoreFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					json = new JSONObject(string);
					if (json.getInt("status") == 0) {
						showToast("取消成功");
						// After a removal the list is reloaded from page 1 rather than edited
						// locally, which also resets page and isEnd through goList.
						new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/listForMaintainer",0);
					} else {
						showToast(json.get("message")+"");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int code,
				Object... objects) {
			switch (code) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "1");
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				// Built from page when the request starts: with page 3 loaded it asks for 4, and
				// page itself only advances once goList accepts the reply.
				parameter.add("currentPage", ""+(page+1));
				break;
			case 2:
				parameter.add("collectorEdId", objects[2]+"");
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int code) {
			// Unknown codes default to POST; both list reads are GET.
			boolean isPost = true;
			switch (code) {
			case 0:
				isPost = false;
				break;
			case 1:
				isPost = false;
				break;
			case 2:
				isPost = true;
				break;
			}
			return isPost;
		}

		@Override
		public void fail(int code) {
			// Code 2 has no branch, so a failed removal gives no feedback.
			switch (code) {
			case 0:
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.refreshFinish(1);
				}					
				break;
			case 1:
				if(pullToRefreshLayout!=null){
					pullToRefreshLayout.loadmoreFinish(1);
				}						
				break;
			}
		}

	};
	
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			CollectActivity.this.pullToRefreshLayout=pullToRefreshLayout;	
			// The layout is stored before the request so that the reply can call refreshFinish on
			// it.
			new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/listForMaintainer",0);
		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			CollectActivity.this.pullToRefreshLayout=pullToRefreshLayout;	
			// At the end the footer says so at once; otherwise the reply (or fail) finishes it.
			if(isEnd){
				pullToRefreshLayout.loadmoreFinish(2);
			}else{
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/collect/listForMaintainer",1);	
			}
		}
	}
	
}
