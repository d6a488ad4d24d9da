/*
 * Loads a list of failure entries from the server, shows them in a pull-to-refresh list, filters
 * them by the text typed in the search box, and opens the tapped entry in HttpWordActivity. The
 * first load in initView and each pull-down refresh send the same type-0 request through the
 * shared listener, whose onPostExecute passes the server's data object to goList. goList rebuilds
 * listItems, the full list, and query builds a filtered copy. Both point shownItems at the list
 * the adapter currently holds, so click positions index the visible rows.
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

import com.selnezo.gcs.adapter.HelpAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.HttpWord;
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

public class FaultyListActivity extends BaseActivity {
	private ImageView back;
	private FaultyListActivity context;
	private com.selnezo.gcs.adapter.HelpAdapter helpAdapter;
	/**
	 * listItems holds every entry from the last successful load. shownItems is the list the
	 * current adapter shows, either listItems itself or a copy filtered by query.
	 */
	private List<HttpWord> listItems;
	private List<HttpWord> shownItems;
	private PullableListView listView;
	private PullToRefreshLayout ptrl;
	private EditText query;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faulty);
		this.context = this;
		this.back = ((ImageView) findViewById(R.id.back));
		this.query = ((EditText) findViewById(R.id.query));
		this.ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		this.ptrl.setOnRefreshListener(new MyListener());
		this.listView = ((PullableListView) findViewById(R.id.content_view));
		init();
	}

	private void init() {
		this.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FaultyListActivity.this.goBack();
			}
		});
		initView();
		this.query.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
									  int start, int before, int count) {
				FaultyListActivity.this.query(s.toString());
			}
		});
	}

	public void goList(JSONObject jsonObject) {
		try {
			JSONArray list = jsonObject.getJSONArray("list");
			new DbManage(this.context, null).update("failureList",
					jsonObject.toString());
			// Empties the list in place, so a refresh replaces the entries rather than appending
			// to them.
			this.listItems.removeAll(this.listItems);
			for (int i = 0; i < list.length(); ++i) {
				JSONObject obj = list.getJSONObject(i);
				HttpWord httpWord = new HttpWord();
				// Each entry's id is its failureId, and its URL is the failure view page with that
				// id as a parameter; for example, failureId 17 gives HttpTool.URL +
				// "/views/failure?failureId=17".
				httpWord.setTitle("" + obj.get("name"));
				httpWord.setId("" + obj.get("failureId"));
				httpWord.setUrl(HttpTool.URL + "/views/failure" + "?failureId="
						+ obj.get("failureId"));
				this.listItems.add(httpWord);
			}
			// After a load the full list is shown, so shownItems aliases listItems rather than
			// copying it.
			this.shownItems = this.listItems;
			this.helpAdapter = new HelpAdapter(this.context, this.listItems);
			this.listView.setAdapter(this.helpAdapter);
			this.listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// listItems must exist before any query call, because typing can happen before the first
		// response arrives; until then every search finds nothing.
		this.listItems = new ArrayList<HttpWord>();
		new HttpAsyncTask(this.listener).execute(HttpTool.URL
				+ "/api/failure/listForFailure", 0);
	}

	public void query(String str) {
		// Scans the full list rather than the shown one, so deleting characters widens the result
		// again. Each keystroke builds a new adapter over the matches.
		ArrayList<HttpWord> matches = new ArrayList<HttpWord>();
		for (int i = 0; i < this.listItems.size(); ++i) {
			HttpWord httpWord = this.listItems.get(i);
			if (!StringTool.isContain(httpWord.getTitle(), str))
				continue;
			matches.add(httpWord);
		}
		this.shownItems = matches;
		this.helpAdapter = new HelpAdapter(this.context, matches);
		this.listView.setAdapter(this.helpAdapter);
		this.listView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// position counts the adapter's rows, so it is looked up in shownItems. The chosen
			// entry is handed over through HttpWordActivity's static field, not through the
			// Intent.
			HttpWordActivity.httpWord = FaultyListActivity.this.shownItems.get(position);
			Intent intent = new Intent(FaultyListActivity.this, HttpWordActivity.class);
			FaultyListActivity.this.context.startActivity(intent);
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		public void onLoadMore(PullToRefreshLayout layout) {
			// There is no paging: a load-more pull finishes at once with code 2.
			layout.loadmoreFinish(2);
		}

		@Override
		public void onRefresh(PullToRefreshLayout layout) {
			// Keeping the layout lets onPostExecute and fail end the refresh animation. It stays
			// null for the first load from initView, which has no refresh to finish.
			FaultyListActivity.this.pullToRefreshLayout = layout;
			new HttpAsyncTask(FaultyListActivity.this.listener).execute(HttpTool.URL + "/api/failure/listForFailure", 0);
		}
	}

	public PullToRefreshLayout pullToRefreshLayout;
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public HttpParameter doInBackground(HttpParameter parameter,
											int type, Object[] args) {
			switch (type) {
				case 0:
					parameter.add("token", User.token);
					parameter.add("userId", User.user.getUserId());
					break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int type) {
			// Type 0 goes as GET; any other type would default to POST.
			boolean isPost = true;
			switch (type) {
				case 0:
					isPost = false;
					break;
			}
			return isPost;
		}

		@Override
		public void onPreExecute(int type) {
		}

		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
				case 0:
					// The refresh ends with code 0 before the body is parsed, even when the status
					// or the JSON turns out bad; fail uses code 1 instead.
					if (FaultyListActivity.this.pullToRefreshLayout != null){
						FaultyListActivity.this.pullToRefreshLayout.refreshFinish(0);
					}
					try {
						JSONObject obj = new JSONObject(result);
						int status = obj.getInt("status");
						// Status 0 carries the list under data. Any other status shows the
						// server's message and leaves the current list unchanged.
						if (status == 0) {
							JSONObject data = obj.getJSONObject("data");
							FaultyListActivity.this.goList(data);
						} else {
							FaultyListActivity.this.showToast("" + obj.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						FaultyListActivity.this.showToast("操作失败");
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void fail(int type) {
			if (FaultyListActivity.this.pullToRefreshLayout != null)
				FaultyListActivity.this.pullToRefreshLayout.refreshFinish(1);
		}
	};
}
