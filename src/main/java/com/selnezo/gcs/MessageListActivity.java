/*
 * Lists the user's messages in a pull-to-refresh list, pages through /api/message/listForUser, and
 * marks a message read when it is opened. Every request goes through the one listener, keyed by
 * type: 0 reloads the first page, 1 fetches the next page, and 2 sends a read update for one
 * message. Successful list replies flow into goList. goList fills listItems, updates the page
 * counter and end flag, caches non-empty replies, pushes the unread count to the menu and
 * refreshes the adapter. Opening an unread message sets tag, and onStart then reloads the list
 * when the user comes back.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.selnezo.gcs.adapter.MessageListAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.Messages;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpAsyncTask.Listener;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.menu.MenuManage;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullToRefreshLayout.OnRefreshListener;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 消息列表界面
 * 
 */
public class MessageListActivity extends BaseActivity {
	/**
	 * Static, so it survives between activity instances. A value of 1 asks onStart to reload the
	 * list once, after which it returns to 0.
	 */
	public static int tag = 0;
	private MessageListActivity context;
	private PullToRefreshLayout ptrl;
	/**
	 * Null until the first pull gesture. The initial load from initView finds it null and so skips
	 * the refreshFinish and loadmoreFinish calls.
	 */
	public PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listView;
	private ImageView back;
	private List<Messages> listItems;
	private MessageListAdapter adapter;
	/**
	 * Number of the last page loaded. A load-more asks for page + 1 and advances page only when
	 * the reply succeeds.
	 */
	private int page = 1;
	/**
	 * Set once a reply returns an empty list. Load-more then finishes at once with code 2 instead
	 * of sending a request.
	 */
	boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_list);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) findViewById(R.id.content_view);
		init();
	}

	private void init() {
		initView();

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Counts the items whose isRead is 0; for example, three messages with isRead 0, 1, 0 give 2.
	 */
	private int getCount(List<Messages> listItems) {
		int unread = 0;
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).getIsRead() == 0)
				unread++;
		}
		return unread;
	}

	private void initView() {
		listItems = new ArrayList<Messages>();

		new HttpAsyncTask(listener).execute(HttpTool.URL
				+ "/api/message/listForUser", 0);

	}

	public void goList(JSONObject jsonObject, boolean iadd) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// The list is cleared in place rather than replaced, so listItems stays the same
			// object that was handed to the adapter's constructor.
			if (!iadd)
				listItems.removeAll(listItems);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				Messages messages = Messages.getMessages(jObject);
				listItems.add(messages);
			}
			// Trace: after a refresh, page is 1. A load-more requests page 2 and, on success, page
			// becomes 2, so the next load-more requests 3. A page that comes back empty still
			// advances page and also sets isEnd.
			if (iadd) {
				page++;
			} else {
				isEnd = false;
				page = 1;
			}
			/**
			 * 判断是否触底
			 */
			if (jsonArray.length() == 0) {
				isEnd = true;
			} else {
				// Only a non-empty reply is cached. It is stored under the user id joined with
				// messageList, and the stored value is this response's JSON alone, not the merged
				// list.
				DbManage dbManage = new DbManage(context, null);
				dbManage.update(User.user.getUserId() + "messageList",
						jsonObject.toString());
			}

			MainActivity.initType = 3;

			// The unread count covers every loaded item, so it can grow as more pages are
			// appended.
			MenuManage.message.setCount(getCount(listItems) + "");

			if (adapter == null) {
				adapter = new MessageListAdapter(context, listItems);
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

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// MessageActivity reads this static in its onCreate, so it must be set before the
			// intent is started.
			MessageActivity.messages = listItems.get(position);
			// An already read message opens without a request. For an unread one, tag makes
			// onStart reload the list when this activity is shown again.
			if (listItems.get(position).getIsRead() == 0) {
				tag = 1;
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/message/info", 2, listItems.get(position)
						.getMessageId());
			}

			Intent intent = new Intent(MessageListActivity.this,
					MessageActivity.class);
			startActivity(intent);
		}

	}

	class MyListener implements OnRefreshListener {
		@Override
		public void onRefresh(
				PullToRefreshLayout pullToRefreshLayout) {
			MessageListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL
					+ "/api/message/listForUser", 0);
		}

		@Override
		public void onLoadMore(
				PullToRefreshLayout pullToRefreshLayout) {
			if (isEnd) {
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				MessageListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/message/listForUser", 1);
			}
		}
	}

	private Listener listener = new Listener() {

		public void onPreExecute(int type) {
		}

		@Override
		public void onPostExecute(String result, int type) {
			// The reply to a type 2 read update has no case here. The list is reloaded from
			// onStart through tag instead.
			switch (type) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("status") == 0) {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.refreshFinish(0);
						JSONObject jObject = jsonObject.getJSONObject("data");
						// false replaces the list with the first page.
						goList(jObject, false);
					} else {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.refreshFinish(1);
						showToast(jsonObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null)
						pullToRefreshLayout.refreshFinish(1);
				}
				break;
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("status") == 0) {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.loadmoreFinish(0);
						JSONObject jObject = jsonObject.getJSONObject("data");
						// true appends the page to the current list.
						goList(jObject, true);
					} else {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout.loadmoreFinish(1);
						showToast(jsonObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null)
						pullToRefreshLayout.loadmoreFinish(1);
				}
				break;
			}
		}

		public void fail(int type) {
			switch (type) {
			case 0:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.refreshFinish(1);
				break;
			case 1:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.loadmoreFinish(1);
				break;
			}

		}

		public HttpParameter doInBackground(
				HttpParameter httpParameter, int type, Object... params) {
			switch (type) {
			case 0:// 刷新
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				// Refresh always asks for the first page, and load-more asks for page + 1.
				httpParameter.add("currentPage", "1");
				httpParameter.add("isRead", "0,1");
				break;
			case 1:// 加载更多
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				httpParameter.add("currentPage", (page + 1) + "");
				httpParameter.add("isRead", "0,1");
				break;
			case 2:// 更新消息
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				// ItemClickListener passes the message id as the third value to execute, and this
				// case reads it from params[2].
				httpParameter.add("messageId", params[2] + "");
				break;
			}
			return httpParameter;
		}

		@Override
		public boolean isPost(int type) {
			// All three handled types are sent as GET; true remains only for a type with no case.
			boolean b = true;
			switch (type) {
			case 0:// 刷新
				b = false;
				break;
			case 1:// 加载更多
				b = false;
				break;
			case 2:// 更新消息
				b = false;
				break;
			}
			return b;
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		if (tag == 1) {
			new HttpAsyncTask(listener).execute(HttpTool.URL
					+ "/api/message/listForUser", 0);
			tag = 0;
		}
	}
}
