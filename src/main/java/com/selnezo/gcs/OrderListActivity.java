/*
 * Shows the maintainer's orders as a pull-to-refresh list that is loaded page by page from the
 * server. Requests go through HttpAsyncTask with a flag: 1 fetches the first page, both in onStart
 * and on pull-down, and 2 fetches the next page on pull-up. Every successful reply goes through
 * goList, which fills listItems, updates page and isEnd and caches the reply. Typing in the search
 * box builds a filtered list that replaces the adapter until the next load. Tapping an order hands
 * it to a detail screen through that screen's static order field.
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

import com.selnezo.gcs.adapter.OrderAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.Order;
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

/**
 * 订单列表
 * 
 */
public class OrderListActivity extends BaseActivity{

	private OrderListActivity context;

	private ImageView back;
	private EditText query;

	/**
	 * Every order loaded so far, in server order. The same object is kept for the whole lifetime
	 * so that adapters and shownItems can compare against it by identity.
	 */
	private List<Order> listItems = new ArrayList<Order>();
	// The list the adapter shows: listItems, or the matches of the last search.
	private List<Order> shownItems = listItems;
	private OrderAdapter adapter;
	private PullableListView listView;

	/**
	 * Number of the last page that has been appended. Load-more asks for page+1, and goList raises
	 * this only after that page arrives.
	 */
	private int page = 1;
	/**
	 * Set when a reply holds no orders. After that, onLoadMore answers at once without a request
	 * until a refresh clears it.
	 */
	boolean isEnd = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_list);
		context = this;

		back = (ImageView) findViewById(R.id.back);
		query = (EditText) findViewById(R.id.query);
		// ptrl only registers the listener, while pullToRefreshLayout below holds the layout
		// passed to the latest gesture.
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = ((PullableListView) findViewById(R.id.content_view));
		
		init();

	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		initView();
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				query(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	private void initView() {

		// On the first call the adapter is bound to listItems. Later calls only ask it to redraw.
		if (adapter == null) {
			adapter = new OrderAdapter(context, listItems);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}

		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 过滤数据
	 */
	public void query(String q){
		// Matches are collected here and shown through a new adapter.
		List<Order> query = new ArrayList<Order>();
		
		// An order is kept if StringTool.isContain finds q in its machine code, submit time,
		// status or "￥" plus its total. Because the total carries the same sign shown on screen, a
		// query that includes the sign can still match it.
		for (int i = 0; i < listItems.size(); i++) {
			Order order = listItems.get(i);
			
			if(StringTool.isContain(order.getMachine().getMachineCode(),q)
				||StringTool.isContain(order.getSubmitTime(), q)
				||StringTool.isContain(order.getStatus(), q)
				||StringTool.isContain("￥"+order.getAllMoney(), q)
					){
				query.add(order);
			}
		}
		
		// shownItems must be the list given to the adapter, or item clicks would pick an order by
		// the wrong index.
		shownItems = query;
		// A new adapter is needed because the existing one is bound to listItems, not to the
		// matches.
		adapter = new OrderAdapter(context, query);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * more=false replaces the list with the first page, and more=true appends the next page.
	 */
	public void goList(JSONObject data, boolean more) {
		try {
			JSONArray lists = data.getJSONArray("list");

			if (!more) {
				// Empties the list in place, so the adapter and shownItems still point at the same
				// object.
				listItems.removeAll(listItems);
			}

			for (int i = 0; i < lists.length(); i++) {
				JSONObject list = lists.getJSONObject(i);
				Order order = Order.getOrder(list);
				listItems.add(order);
			}
			// Example: with page=1 a load-more asks for page 2, and on success page becomes 2. A
			// refresh always resets page to 1 and clears isEnd.
			if (more) {
				page = page + 1;
			} else {
				isEnd = false;
				page = 1;
			}
			// An empty page still advances page on load-more, but it marks the end of the list.
			if (lists.length() == 0) {
				isEnd = true;
			} else{
				//添加数据缓存
				DbManage dbManage = new DbManage(context, null);
				// The key is the user id followed by "orderList". It holds only this reply, so
				// after a load-more it holds just the latest page.
				dbManage.update(User.user.getUserId()+"orderList", data.toString());				
			}

			// After a search the adapter shows the matches, so a load shows the full list again.
			if (adapter == null || shownItems != listItems) {
				shownItems = listItems;
				adapter = new OrderAdapter(context, listItems);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}

			listView.setOnItemClickListener(new ItemClickListener());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible again, so the list is reloaded from page 1.
		// No gesture is active then, which is why the listener checks pullToRefreshLayout for
		// null.
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/order/listForMaintainer",1);
	}
	/**
	 * 获取列表监听
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int flag, Object... params) {
			// Flag 0 asks for the current page, flag 1 always asks for "1", and flag 2 asks for
			// page+1 without changing page.
			switch (flag) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", page + "");
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "1");
				break;
			case 2:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", (page+1)+ "");
				break;
			}
			return parameter;
		}

		@Override
		public void fail(int flag) {
			// Ends the running spinner with code 1, the same code used when the server reports an
			// error.
			switch (flag) {
			case 1:
				// Stays null until the user first pulls, for example during the load started in
				// onStart.
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				break;
			case 2:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(1);
				}
				break;
			}

		}

		@Override
		public void onPostExecute(String result, int flag) {

			// A status of 0 means success. Any other status shows the server's message.
			switch (flag) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") != 0) {
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						if (pullToRefreshLayout != null) {
							// The spinner is closed before goList so the list redraws after the
							// gesture ends.
							pullToRefreshLayout.refreshFinish(0);
						}
						JSONObject data = json.getJSONObject("data");
						goList(data, false);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.refreshFinish(1);
					}
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(0);
						}

						JSONObject data = json.getJSONObject("data");
						goList(data, true);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(1);
						}

						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(1);
					}
				}
				break;
			}

		}

		@Override
		public void onPreExecute(int flag) {

		}

		@Override
		public boolean isPost(int flag) {
			// Each flag used here, 0 to 2, returns false. Only an unlisted flag would keep the
			// default of true.
			boolean isPost = true;
			switch (flag) {
			case 0:
				isPost = false;
				break;
			case 1:
				isPost = false;
				break;
			case 2:
				isPost = false;
				break;
			}
			return isPost;
		}

	};

	/**
	 * Orders waiting for payment or finished open OrderFinishActivity, and all others open
	 * OrderIngActivity. The order is handed over through the target's static field rather than
	 * through the Intent.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// position indexes the list the adapter shows.
			Order order = shownItems.get(position);
			
			OrderIngActivity.order = order;

			if (Order.OrderStateWaitPay.equals(order.getStatus())||Order.OrderStateFinish.equals(order.getStatus())) {
				
				OrderFinishActivity.order = order;

				Intent intent = new Intent(OrderListActivity.this, OrderFinishActivity.class);
				startActivity(intent);
			} else {
				
				OrderIngActivity.order = order;
				
				Intent intent = new Intent(OrderListActivity.this, OrderIngActivity.class);
				startActivity(intent);
			}
		}
	}

	private PullToRefreshLayout ptrl;
	
	/**
	 * Holds the layout from the most recent gesture so the asynchronous listener can finish that
	 * same gesture.
	 */
	public PullToRefreshLayout pullToRefreshLayout;

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			OrderListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(OrderListActivity.this.listener).execute(HttpTool.URL + "/api/order/listForMaintainer",1);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (isEnd) {
				// Code 2 ends the load-more at once, because the last reply was empty.
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				OrderListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(OrderListActivity.this.listener).execute(HttpTool.URL + "/api/order/listForMaintainer",2);
			}
		}
	}

}
