/*
 * Shows the current user's own goods for sale in a pull-to-refresh list, first from a copy cached
 * in DbManage under "sellList" and then from the server's listForUser endpoint. Requests go
 * through HttpAsyncTask with type 0 for the first page (initial load, onStart when tag is 1, pull
 * down) and type 1 for the next page (pull up). The shared listener builds the GET parameters,
 * ends the refresh header or load-more footer through the stored pullToRefreshLayout, and hands
 * each parsed "data" object to goList. goList rebuilds or extends listItems, moves page and isEnd,
 * refreshes the cache and updates the adapter.
 */
package com.selnezo.gcs.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selnezo.gcs.AddSellActivity;
import com.selnezo.gcs.GoodsDetailsActivity;
import com.selnezo.gcs.MainActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.adapter.MySellAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.Goods;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SellFragment extends BaseFragment {
	private PullableListView listView;
	private MainActivity context;
	private MySellAdapter mySellAdapter;
	/**
	 * When set to 1, the next onStart reloads the first page and sets it back to 0.
	 */
	public static int tag = 0;
	/**
	 * Last page number merged into listItems; type 1 requests ask for page + 1.
	 */
	private int page = 1;
	private List<Goods> listItems;
	private List<Goods> shownItems;
	private TextView tv_add_sell;
	private PullToRefreshLayout ptrl;
	/**
	 * Layout from the latest pull gesture, kept so the reply can end its header or footer; it is
	 * null until the user first pulls, which is why every use checks it.
	 */
	public PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Set when a reply holds an empty list; onLoadMore then ends the footer with 2 without sending
	 * a request, and any first-page reply resets it unless that page is also empty.
	 */
	boolean isEnd = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sell, null);
		context = (MainActivity) getActivity();
		ptrl = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) v.findViewById(R.id.content_view);
		tv_add_sell = (TextView) v.findViewById(R.id.tv_add_sell);
		init();
		return v;
	}

	private void init() {
		initView();
		tv_add_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddSellActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		listItems = new ArrayList<Goods>();
		DbManage dbManage = new DbManage(context, null);
		// Cached JSON of the last non-empty page, shown before the network reply; if it does not
		// parse, the JSONException is only printed and the list stays empty until the reply.
		String data = dbManage.get("sellList");
		try {
			JSONObject obj = new JSONObject(data);
			goList(obj, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Type 0 fetches the first page; its reply replaces whatever the cache showed.
		new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
	}

	public void goList(JSONObject obj, Boolean isAdd) {
		JSONArray array;
		JSONObject item;
		Goods goods;
		try {
			array = obj.getJSONArray("list");
			if (!isAdd) {
				// Empties listItems in place, so it stays the same object that was passed to
				// MySellAdapter.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				goods = Goods.getGoods(item);
				// An unreadable record is null and is left out of the list.
				if (goods != null) {
					listItems.add(goods);
				}
			}
			// Worked example: after the first page, page is 1, the next load-more asks for
			// currentPage 2 and its reply raises page to 2, so the following one asks for 3.
			if (isAdd) {
				page++;
			} else {
				isEnd = false;
				page = 1;
			}
			// An empty page marks the end and leaves the cache untouched; otherwise the received
			// object overwrites the cached one, so after a load-more the cache holds only that
			// latest page.
			if (array.length() == 0) {
				isEnd = true;
			} else {
				DbManage dbManage = new DbManage(context, null);
				dbManage.update("sellList", obj.toString());
			}
			// The item click listener reads shownItems, which is the same list object as
			// listItems.
			shownItems = listItems;
			if (mySellAdapter == null) {
				mySellAdapter = new MySellAdapter(context, listItems);
				listView.setAdapter(mySellAdapter);
			} else {
				mySellAdapter.notifyDataSetInvalidated();
				mySellAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onStart() {
		super.onStart();
		if (tag == 1) {
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
			tag = 0;
		}
	}

	/**
	 * Serves both request types: type 0 ends the refresh header and type 1 ends the load-more
	 * footer, with finish code 0 on success and 1 on error.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// 请求前调用
		@Override
		public void onPreExecute(int type) {
		}

		// 请求结果，result为返回的json字符串和type传入的type
		@Override
		public void onPostExecute(String result, int type) {
			JSONObject json;
			JSONObject obj;
			switch (type) {
			case 0:
				try {
					json = new JSONObject(result);
					// Status 0 carries the page in "data"; other statuses show the server's
					// message. Status 2 never reaches here, because HttpAsyncTask sends the user
					// to login instead.
					if (json.getInt("status") == 0) {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						obj = json.getJSONObject("data");
						goList(obj, false);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.refreshFinish(1);
					}
					context.showToast("操作失败");
				}
				break;

			case 1:
				try {
					json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						obj = json.getJSONObject("data");
						goList(obj, true);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(1);
						}
						context.showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(1);
					}
					context.showToast("操作失败");
				}
				break;
			}
		}

		// 请求参数
		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int type, Object... params) {
			// Both types send token and userId; only currentPage differs.
			switch (type) {
			case 0:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", "1");
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("currentPage", page + 1 + "");
				break;

			}
			return parameter;
		}

		@Override
		public boolean isPost(int type) {
			// Both known types use GET, so the parameters go into the query string.
			boolean post = true;
			switch (type) {
			case 0:
				post = false;
				break;
			case 1:
				post = false;
				break;
			}
			return post;
		}

		// Called by HttpAsyncTask when the body is empty or not JSON; it only ends the header or
		// footer with code 1.
		@Override
		public void fail(int type) {
			switch (type) {
			case 0:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.refreshFinish(1);
				}
				break;
			case 1:
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(1);
				}
				break;
			}
		}
	};

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Hands the tapped goods to GoodsDetailsActivity through its static fields before
			// starting it.
			GoodsDetailsActivity.goods = shownItems.get(position);
			GoodsDetailsActivity.tag = 1;
			Intent intent = new Intent(context, GoodsDetailsActivity.class);
			startActivity(intent);
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Stores the layout first so the reply can call refreshFinish on it.
			SellFragment.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			SellFragment.this.pullToRefreshLayout = pullToRefreshLayout;
			if (isEnd) {
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				// The reply (or fail) finishes the footer with its own result.
				new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/product/listForUser", 1);
			}
		}
	}
}
