package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
	private List<HttpWord> listItems;
	private List<HttpWord> listItems_;
	private PullableListView listView;
	private PullToRefreshLayout ptrl;
	private EditText query;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(1);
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
			public void onClick(View paramView) {
				FaultyListActivity.this.goBack();
			}
		});
		initView();
		this.query.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramEditable) {
			}

			public void beforeTextChanged(CharSequence paramCharSequence,
										  int paramInt1, int paramInt2, int paramInt3) {
			}

			public void onTextChanged(CharSequence paramCharSequence,
									  int paramInt1, int paramInt2, int paramInt3) {
				FaultyListActivity.this.query(paramCharSequence.toString());
			}
		});
	}

	public void goList(JSONObject jsonObject) {
		try {
			JSONArray localJSONArray = jsonObject.getJSONArray("list");
			new DbManage(this.context, null).update("failureList",
					jsonObject.toString());
			this.listItems.removeAll(this.listItems);
			for (int i = 0; i < localJSONArray.length(); ++i) {
				JSONObject localJSONObject = localJSONArray.getJSONObject(i);
				HttpWord localHttpWord = new HttpWord();
				localHttpWord.setTitle("" + localJSONObject.get("name"));
				localHttpWord.setId("" + localJSONObject.get("failureId"));
				localHttpWord.setUrl(HttpTool.URL + "/views/failure" + "?failureId="
						+ localJSONObject.get("failureId"));
				this.listItems.add(localHttpWord);
			}
			this.listItems_ = this.listItems;
			this.helpAdapter = new HelpAdapter(this.context, this.listItems);
			this.listView.setAdapter(this.helpAdapter);
			this.listView.setOnItemClickListener(new ItemClickListener());
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
	}

	private void initView() {
		this.listItems = new ArrayList<HttpWord>();
		new HttpAsyncTask(this.listener).execute(new Object[] { HttpTool.URL
				+ "/api/failure/listForFailure", Integer.valueOf(0) });
	}

	public void query(String str) {
		ArrayList<HttpWord> listItem = new ArrayList<HttpWord>();
		for (int i = 0; i < this.listItems.size(); ++i) {
			HttpWord httpWord = this.listItems.get(i);
			if (!StringTool.isContain(httpWord.getTitle(), str))
				continue;
			listItem.add(httpWord);
		}
		this.listItems_ = listItem;
		this.helpAdapter = new HelpAdapter(this.context, listItem);
		this.listView.setAdapter(this.helpAdapter);
		this.listView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
								int paramInt, long paramLong) {
			HttpWordActivity.httpWord = FaultyListActivity.this.listItems_.get(paramInt);
			Intent localIntent = new Intent(FaultyListActivity.this, HttpWordActivity.class);
			FaultyListActivity.this.context.startActivity(localIntent);
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		public void onLoadMore(PullToRefreshLayout paramPullToRefreshLayout) {
			paramPullToRefreshLayout.loadmoreFinish(2);
		}

		@Override
		public void onRefresh(PullToRefreshLayout paramPullToRefreshLayout) {
			FaultyListActivity.this.pullToRefreshLayout = paramPullToRefreshLayout;
			new HttpAsyncTask(FaultyListActivity.this.listener).execute(new Object[] { HttpTool.URL + "/api/failure/listForFailure", Integer.valueOf(0) });
		}
	}

	public PullToRefreshLayout pullToRefreshLayout;
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public HttpParameter doInBackground(HttpParameter paramHttpParameter,
											int paramInt, Object[] args) {
			switch (paramInt) {
				case 0:
					paramHttpParameter.add("token", User.token);
					paramHttpParameter.add("userId", User.user.getUserId());
					break;
			}
			return paramHttpParameter;
		}

		@Override
		public boolean isPost(int paramInt) {
			boolean bool = true;
			switch (paramInt) {
				case 0:
					bool = false;
					break;
			}
			return bool;
		}

		@Override
		public void onPreExecute(int paramInt) {
		}

		@Override
		public void onPostExecute(String s, int i) {
			switch (i) {
				case 0:
					if (FaultyListActivity.this.pullToRefreshLayout != null){
						FaultyListActivity.this.pullToRefreshLayout.refreshFinish(0);
					}
					try {
						JSONObject localJSONObject = new JSONObject(s);
						int status = localJSONObject.getInt("status");
						if (status == 0) {
							JSONObject data = localJSONObject.getJSONObject("data");
							FaultyListActivity.this.goList(data);
						} else {
							FaultyListActivity.this.showToast("" + localJSONObject.get("message"));
						}
					} catch (JSONException localJSONException) {
						localJSONException.printStackTrace();
						FaultyListActivity.this.showToast("操作失败");
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void fail(int paramInt) {
			if (FaultyListActivity.this.pullToRefreshLayout != null)
				FaultyListActivity.this.pullToRefreshLayout.refreshFinish(1);
		}
	};
}
