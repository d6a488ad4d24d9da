/*
 * Shows a searchable list of goods from the listForSell endpoint, refreshed by pulling down and
 * paged by pulling up. initView first shows the list cached for the user, then requests page 1.
 * Each reply reaches goList through the HTTP listener: request type 0 replaces the list and type 1
 * appends to it. listItems holds every loaded record, while shownItems is the list the current
 * adapter displays, which is either listItems itself or a search result. Item clicks index into
 * shownItems, and page and isEnd carry the paging state between requests.
 */
package com.selnezo.gcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnezo.gcs.GoodsDetailsActivity;
import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.adapter.MyBuyAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.dialog.BuyMenuDialog;
import com.selnezo.gcs.entity.Goods;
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

public class BuyFragment extends BaseFragment {

	private ImageView buy_menu;
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	private EditText query;
	/**
	 * Every loaded goods record; it is cleared in place on refresh, so its reference never
	 * changes.
	 */
	private List<Goods> listItems;
	/**
	 * The list behind the current adapter; it is compared by reference with listItems to tell
	 * whether a search result is showing.
	 */
	private List<Goods> shownItems;
	private MyBuyAdapter myBuyAdapter;
	
	private MainActivity context;
	/**
	 * Last page merged into listItems; a load-more request asks for page+1.
	 */
	private int page = 1;
	
	/**
	 * Set when a page comes back empty; it blocks load-more requests until a refresh resets it.
	 */
	boolean isEnd = false;
	
	/**
	 * The layout from the last pull callback; it stays null for the initial request, so that reply
	 * finishes no pull.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_buy, null);
		// The host must be a MainActivity, whose showToast reports error replies.
		context = (MainActivity) getActivity();
		query = (EditText) v.findViewById(R.id.query);
		buy_menu = (ImageView) v.findViewById(R.id.buy_menu);
		ptrl = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) v.findViewById(R.id.content_view);
		init();
		return v;
	}
	
	
	private void init(){
		initView();
	}
	
	
	private void initView(){
		listItems = new ArrayList<Goods>();
		
		listView.setOnItemClickListener(new ItemClickListener());
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke.
				query(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		
		buy_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuDialog==null){
					menuDialog = new BuyMenuDialog(context);
					menuDialog.setListener(new BuyMenuDialog.Listener() {
						
						@Override
						public void okClick(BuyMenuDialog.Option name, BuyMenuDialog.Option type, BuyMenuDialog.Option is_new) {
							
						}
					});
				}
				menuDialog.show();
			}
		});

		DbManage dm = new DbManage(context, null);
		// Same key that goList writes: the user id followed by buyList.
		String json = dm.get(User.user.getUserId()+"buyList");
		try {
			JSONObject cached = new JSONObject(json);
			// Cached data is applied as a refresh, so page is 1 before the network reply arrives.
			goList(cached,false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 初始化请求
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForSell",0);
		
	}
	BuyMenuDialog menuDialog;
	
	/**
	 * 搜索
	 */
	public void query(String info) {
		List<Goods> list = new ArrayList<Goods>();
		// Scans only listItems, so goods on pages not yet loaded are never found.
		for(int i=0;i<listItems.size();i++){
			Goods goods = listItems.get(i);
			if(StringTool.isContain(goods.getName(), info)||StringTool.isContain(goods.getModel(), info)){
				list.add(goods);
			}
		}
		shownItems = list;
		// Filtering builds a new adapter over a new list; the next goList shows the full list again.
		myBuyAdapter = new MyBuyAdapter(context,list);
		listView.setAdapter(myBuyAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	
	
	public void goList(JSONObject data,Boolean isAdd){
		try {
			JSONArray list = data.getJSONArray("list");
			if(!isAdd){
				// Removing the list from itself empties it without replacing it, so shownItems
				// stays identical to listItems when no search is active.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Goods goods = Goods.getGoods(item);
				// An unreadable record is null and is left out of the list.
				if(goods!=null){
					listItems.add(goods);
				}
			}
			if(isAdd){
				// Example: after a refresh page is 1, a load-more asks for currentPage 2, and on
				// success page becomes 2. An empty page still increments page, but it also sets
				// isEnd.
				page++;
			}else{
				isEnd = false;
				page = 1;
			}
			// 缓存
			if(list.length()==0){
				isEnd = true;
			}else{
				// Each nonempty page overwrites the previous entry, so the cache holds the most
				// recent nonempty page rather than the whole list.
				DbManage dm = new DbManage(context, null);
				dm.update(User.user.getUserId()+"buyList", data.toString());
			}
			// After a search the adapter shows the matches, so a load shows the full list again
			// and clicks map to its rows.
			if(myBuyAdapter==null||shownItems!=listItems){
				shownItems = listItems;
				myBuyAdapter = new MyBuyAdapter(context,listItems);
				listView.setAdapter(myBuyAdapter);
			}else{
				// Same adapter over the same list, so notifying is enough to redraw the merged
				// items.
				myBuyAdapter.notifyDataSetInvalidated();
				myBuyAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new ItemClickListener());
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 点击物品监听
	 */
	class ItemClickListener implements  AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
			
        	// position indexes shownItems, which is the adapter's list whether or not a search is
        	// active.
        	Goods goods = shownItems.get(position);
        	
        	// The selected goods reaches GoodsDetailsActivity through static fields set before the
        	// start, not through the intent.
        	GoodsDetailsActivity.goods = goods;
        	GoodsDetailsActivity.tag = 0;
        	
        	Intent intent = new Intent(context,GoodsDetailsActivity.class);
            startActivity(intent);
		}  
	}
	
	
	
	/**
	 * 刷新监听
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Kept so that the asynchronous reply or fail callback can finish this pull.
			BuyFragment.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForSell",0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			BuyFragment.this.pullToRefreshLayout = pullToRefreshLayout;
			if(isEnd){
				// At the end, finishes the pull with state 2 and sends no request.
				pullToRefreshLayout.loadmoreFinish(2);
				return;
			}
			// The reply (or fail) finishes the pull with its own result.
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForSell",1);
		}
	}
	
	
	/**
	 * 请求发送类
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int type) {
			
		}

		@Override
		public void onPostExecute(String result,int type) {
			// type is the second execute argument: 0 for a refresh or the initial load, 1 for
			// load-more.
			switch (type) {
			case 0:
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					// Status 0 is success; any other status finishes the pull with state 1 and
					// toasts the server's message.
					if(status==0){
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(0);
						}
						JSONObject data = obj.getJSONObject("data");
						goList(data,false);
					}else{
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.refreshFinish(1);
						}
						context.showToast(obj.get("message")+"");
					}
				} catch (JSONException e) {
					// A reply that isn't JSON, or lacks status or data, also fails the pull and
					// shows a generic toast.
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.refreshFinish(1);
					}
					context.showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					if(status==0){
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(0);
						}
						JSONObject data = obj.getJSONObject("data");
						// Appends the next page to listItems and advances page.
						goList(data,true);
					}else{
						if(pullToRefreshLayout!=null){
							pullToRefreshLayout.loadmoreFinish(1);
						}
						context.showToast(obj.get("message")+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pullToRefreshLayout!=null){
						pullToRefreshLayout.loadmoreFinish(1);
					}
					context.showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter,int type,  Object... params) {
			switch (type) {
			case 0:
				parameter.add("token",User.token);
				parameter.add("userId",User.user.getUserId());
				// A refresh always asks for page 1, and goList then resets page to 1.
				parameter.add("currentPage", "1");
				break;
			case 1:
				parameter.add("token",User.token);
				parameter.add("userId",User.user.getUserId());
				// Asks for the page after the last merged one.
				parameter.add("currentPage", (page+1)+"");
				break;
			default:
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int type) {
			// Both list requests are sent as GET; any other type would be POST.
			switch (type) {
			case 0:
				return false;
			case 1:
				return false;
			default:
				return true;
			}
		}

		@Override
		public void fail(int type){
			// On a failed request, finishes the pending pull with state 1, as error replies do,
			// but shows no toast.
			switch (type) {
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
			default:
				break;
			}
		}
	};
	
	
	
	
}
