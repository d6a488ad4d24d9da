/*
 * Shows the signed-in user's comments as a paged, pull-to-refresh list. On start the list is
 * filled from a cached JSON copy stored under the user id plus "commentList", and then page 1 is
 * fetched from "/api/evaluation/listForMaintainer". Task 0 (initial load and pull-down) requests
 * page 1 and replaces the list. Task 1 (pull-up) requests the next page and appends to it. Both
 * responses go through goList, which updates page, isEnd, the cache and the adapter. Tapping a row
 * passes the Comment to CommentDetailsActivity through its static fields.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.selnezo.gcs.adapter.CommentListAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.Comment;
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

public class CommentListActivity extends BaseActivity {

	private CommentListActivity context;

	private ImageView back;

	private PullToRefreshLayout ptrl;
	private PullableListView listView;

	private List<Comment> listItems;

	private CommentListAdapter commentListAdapter;

	/**
	 * Last page successfully loaded. Task 1 asks for page + 1, and goList advances this only after
	 * that page parses, so a failed load-more retries the same page.
	 */
	private int page = 1;// 当前第几页
	/**
	 * Set when a response's "list" is empty. While true, pull-up finishes with code 2 and sends no
	 * request. A replacing load clears it.
	 */
	boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_list);
		context = this;
		initView();
		init();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		listView = ((PullableListView) findViewById(R.id.content_view));

	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		initData();

	}

	private void initData() {
		listItems = new ArrayList<Comment>();
		DbManage dbManage = new DbManage(context, null);

		// The cached copy is shown first so the screen has rows before the network answers. A
		// string that fails to parse is only logged.
		String data = dbManage.get(User.user.getUserId() + "commentList");
		try {
			goList(new JSONObject(data), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Task id 0 means "replace with page 1". No pull gesture has happened yet, so
		// pullToRefreshLayout is still null and the refreshFinish calls are skipped.
		new HttpAsyncTask(listener).execute(HttpTool.URL
				+ "/api/evaluation/listForMaintainer", 0);
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int TaskId) {
		}

		@Override
		public void onPostExecute(String result, int TaskId) {
			switch (TaskId) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);

					int status = object.getInt("status");
					if (status == 0) {
						// Finish code 0 reports success to the layout, and 1 reports failure in
						// the error and fail paths.
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(0);
						}
						JSONObject data = object.getJSONObject("data");
						goList(data, false);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.refreshFinish(1);
						}
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.refreshFinish(1);
					}
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject object = new JSONObject(result);

					int status = object.getInt("status");
					if (status == 0) {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(0);
						}
						JSONObject data = object.getJSONObject("data");
						goList(data, true);
					} else {
						if (pullToRefreshLayout != null) {
							pullToRefreshLayout.loadmoreFinish(1);
						}
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null) {
						pullToRefreshLayout.loadmoreFinish(1);
					}
					showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter args, int TaskId,
				Object... params) {
			switch (TaskId) {
			case 0:
				args.add("token", User.token);
				args.add("userId", User.user.getUserId());
				args.add("currentPage", 1 + "");
				break;
			case 1:
				args.add("token", User.token);
				args.add("userId", User.user.getUserId());
				// Runs before page is changed, so with page 2 loaded this sends "3".
				args.add("currentPage", "" + (page + 1));
				break;
			default:
				break;
			}
			return args;
		}

		@Override
		public boolean isPost(int TaskId) {
			// Both known task ids use GET. The true default only applies to ids this screen never
			// uses.
			boolean isPost = true;
			switch (TaskId) {
			case 0:
				isPost = false;
				break;
			case 1:
				isPost = false;
				break;
			default:
				break;
			}
			return isPost;
		}

		@Override
		public void fail(int TaskId) {
			switch (TaskId) {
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
			default:
				break;
			}
		}
	};

	/**
	 * Holds the layout passed to the latest onRefresh or onLoadMore, so the shared listener can
	 * finish that gesture.
	 */
	public PullToRefreshLayout pullToRefreshLayout;

	public void goList(JSONObject data, Boolean isAdd) {

		try {
			JSONArray list = data.getJSONArray("list");
			if (!isAdd) {
				// Empties the existing list in place rather than replacing it, because the adapter
				// holds this same list object.
				listItems.removeAll(listItems);
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject commentJson = list.getJSONObject(i);

				Comment comment = Comment.getComment(commentJson);

				listItems.add(comment);
			}
			// Example: page is 1, pull-up requests 2, and success sets page to 2. A later
			// pull-down resets it to 1.
			if (isAdd) {
				page = page + 1;
			} else {
				isEnd = false;
				page = 1;

			}

			// Only a non-empty response overwrites the cache. After a load-more, the cache
			// therefore holds that later page's data, not page 1.
			if (list.length() == 0) {
				isEnd = true;
			} else {
				DbManage dbManage = new DbManage(context, null);
				dbManage.update(
						User.user.getUserId() + "commentList",
						data.toString());
			}

			// The adapter is built on the first call around listItems. Later calls only notify it,
			// since the list it wraps was changed in place.
			if (commentListAdapter == null) {

				commentListAdapter = new CommentListAdapter(context, listItems);
				listView.setAdapter(commentListAdapter);
			} else {

				commentListAdapter.notifyDataSetInvalidated();
				commentListAdapter.notifyDataSetChanged();
			}

			listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Data is handed over through static fields before starting the screen. orderId is
			// cleared so the details screen is not tied to an earlier order.
			CommentDetailsActivity.comment = listItems.get(position);
			CommentDetailsActivity.orderId = null;
			Intent intent = new Intent(CommentListActivity.this,
					CommentDetailsActivity.class);
			startActivity(intent);
		}

	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			CommentListActivity.this.pullToRefreshLayout = pullToRefreshLayout;

			new HttpAsyncTask(listener).execute(HttpTool.URL
					+ "/api/evaluation/listForMaintainer", 0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			// Once the end is reached, no request is made and the stored layout is left unchanged.
			if (isEnd) {
				pullToRefreshLayout.loadmoreFinish(2);
			} else {
				CommentListActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/evaluation/listForMaintainer", 1);
			}
		}
	}
}
