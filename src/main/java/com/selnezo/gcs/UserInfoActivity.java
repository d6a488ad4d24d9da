/*
 * Shows and edits the signed-in user's profile and lists the comments left for them, in two panes
 * the user switches between. Every request goes through one HttpAsyncTask listener, where an
 * integer code picks the parameters, the HTTP method and how the reply is handled: 0 fetches the
 * profile, 1 uploads a new logo, 2 saves the name and address, 3 loads the first comment page and
 * 4 loads the next one. Profile data goes into the static User.user through goMain and is drawn by
 * initData. goList merges comment pages into listItems, with page and isEnd tracking paging, and
 * caches the latest page locally so the list can show before the network answers.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnezo.gcs.adapter.CommentListAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.dialog.ImageDialog;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.Comment;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpAsyncTask.Listener;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LionManage;
import com.yz.view.PullToRefreshLayout;
import com.yz.view.PullToRefreshLayout.OnRefreshListener;
import com.yz.view.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Holds this activity so the anonymous listeners can pass it as a Context.
	 */
	private UserInfoActivity context;
	private ImageView back;
	private TextView ok;

	private ScrollView sv_info;

	private TextView menu_info;
	private TextView menu_comment;

	private LinearLayout LinearLayout_adderss;
	private LinearLayout LinearLayout_certification;

	private TextView tv_score;
	private TextView tv_vip;
	private TextView tv_adderss;
	private TextView tv_certification;
	private TextView tv_prestige_f;
	private RatingBar rb_prestige;

	private EditText et_user_name;
	private ImageView iv_logoName;
	/**
	 * Created only when the logo is tapped; onActivityResult hands picker results to it.
	 */
	ImageDialog photo;

	/**
	 * Read by initData and onStart to show a chosen address name in place of the profile address;
	 * this class never assigns it.
	 */
	public static Address address;

	private PullToRefreshLayout ptrl;
	/**
	 * Set only by MyListener to the layout that started a pull. It stays null for the first
	 * comment request sent from init, so the listener skips its finish calls then.
	 */
	public PullToRefreshLayout pullToRefreshLayout;

	private PullableListView listView;
	private List<Comment> listItems;
	private CommentListAdapter commentListAdapter;

	/**
	 * Last comment page merged into listItems. A load-more asks for page + 1, and goList advances
	 * this only after that page arrives.
	 */
	private int page = 1;
	/**
	 * Set when a page comes back empty. While it is set, onLoadMore finishes at once with code 2
	 * and sends no request. A refresh clears it.
	 */
	boolean isEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除顶部标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		context = this;

		back = (ImageView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);

		menu_info = (TextView) findViewById(R.id.menu_info);
		menu_comment = (TextView) findViewById(R.id.menu_comment);

		sv_info = (ScrollView) findViewById(R.id.sv_info);

		LinearLayout_adderss = (LinearLayout) findViewById(R.id.LinearLayout_adderss);
		LinearLayout_certification = (LinearLayout) findViewById(R.id.LinearLayout_certification);

		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_adderss = (TextView) findViewById(R.id.tv_adderss);
		tv_certification = (TextView) findViewById(R.id.tv_certification);
		tv_prestige_f = (TextView) findViewById(R.id.tv_prestige_f);
		rb_prestige = (RatingBar) findViewById(R.id.rb_prestige);

		et_user_name = (EditText) findViewById(R.id.et_user_name);
		iv_logoName = (ImageView) findViewById(R.id.iv_logoName);

		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(new MyListener());
		listView = (PullableListView) findViewById(R.id.content_view);

		init();
	}

	private void init() {
		// The requests and the cache below need the user, so without one the screen is closed.
		if (User.user == null) {
			goBack();
			return;
		}
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从网络获取数据
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/maintainer/update", 2);
			}
		});

		iv_logoName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo = new ImageDialog(context,
						User.user.getUserId() + "_logoName.png",
						new ImageDialog.Listener() {
							@Override
							public void getImage(Bitmap photo) {
								// The new image is shown at once and then uploaded with code 1.
								// That request attaches the file named userId_logoName.png under
								// LionManage.ImagePath, the same name handed to the dialog.
								iv_logoName.setImageBitmap(photo);
								// 从网络获取数据
								new HttpAsyncTask(listener).execute(
										HttpTool.URL + "/api/maintainer/update",
										1);
							}
						});
			}
		});

		menu_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptrl.setVisibility(View.GONE);
				sv_info.setVisibility(View.VISIBLE);
				ok.setVisibility(View.VISIBLE);
			}
		});
		menu_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ptrl.setVisibility(View.VISIBLE);
				sv_info.setVisibility(View.GONE);
				// INVISIBLE rather than GONE hides the save button in the comment pane while
				// keeping its space in the layout.
				ok.setVisibility(View.INVISIBLE);
			}
		});

		LinearLayout_certification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout_adderss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen reads this static tag. When this activity is shown again, onStart
				// refreshes the address label.
				MapActivity.tag = 5;
				Intent intent = new Intent(UserInfoActivity.this,
						MapActivity.class);
				startActivity(intent);
			}
		});

		// 从网络获取数据
		new HttpAsyncTask(listener).execute(HttpTool.URL
				+ "/api/maintainer/info", 0);

		// 从网络或本地数据库获取数据
		listItems = new ArrayList<Comment>();
		// The cached JSON of the last stored page is parsed and shown first, so the list appears
		// before request 3 returns. A parse failure is only printed, and the list stays empty.
		String temp = new DbManage(context, null).get(User.user.getUserId()
				+ "commentList");
		try {
			goList(new JSONObject(temp), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent after the cache load. On success goList replaces the cached items with page 1.
		new HttpAsyncTask(listener).execute(HttpTool.URL
				+ "/api/evaluation/listForMaintainer", 3);

		// 初始化界面
		initData();
	}

	/**
	 * Copies the current User.user into the info pane and makes that pane the visible one.
	 */
	private void initData() {
		if (User.user == null) {
			goBack();
		} else {
			ptrl.setVisibility(View.GONE);
			sv_info.setVisibility(View.VISIBLE);
			et_user_name.setText(User.user.getNickName());
			tv_score.setText(User.user.getIntegral() + "");
			tv_vip.setText("VIP " + User.user.getLevel());
			tv_prestige_f
					.setText(User.user.getCredibility() + "%");
			if (address == null)
				tv_adderss.setText(User.user.getAddress());
			else
				tv_adderss.setText(address.getName());
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath
					+ User.user.getLogoImg(), iv_logoName,
					MainActivity.options_user);
			// A getIsAu value of 0 shows the not-certified label; any other value shows the
			// certified one.
			if (User.user.getIsAu() == 0) {
				tv_certification.setText("未认证");
			} else {
				tv_certification.setText("已认证");
			}
			// The same credibility value is shown with a percent sign and divided by 20 for the
			// rating bar, so 90 reads as 90% and 4.5 stars.
			rb_prestige.setRating(User.user.getCredibility() / 20.0f);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are forwarded to the logo dialog before the base class sees them; the
		// request and result codes are not checked here.
		photo.onActivityResult(data, requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Listener listener = new Listener() {

		@Override
		public void onPreExecute(int what) {
		}

		@Override
		public void onPostExecute(String result, int what) {
			// Each code parses the JSON reply and treats a status of 0 as success. Any other
			// status shows the server's message, and an unreadable reply shows a generic failure
			// toast.
			switch (what) {
			case 0:
				try {
					JSONObject jObject = new JSONObject(result);
					if (jObject.getInt("status") == 0) {
						JSONObject member = jObject.getJSONObject("data");
						goMain(member);
					} else
						showToast(jObject.get("message") + "");
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					JSONObject jObject = new JSONObject(result);
					System.out.println(result);
					// After an upload or save succeeds, the profile is fetched again with code 0,
					// so goMain redraws the views from what the server returns.
					if (jObject.getInt("status") == 0) {
						showToast("上传成功");
						// 从网络获取数据
						new HttpAsyncTask(listener).execute(HttpTool.URL
								+ "/api/maintainer/info", 0);
					} else
						showToast(jObject.get("message") + "");
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					JSONObject jObject = new JSONObject(result);
					System.out.println(result);
					if (jObject.getInt("status") == 0) {
						showToast("修改成功");
						// 从网络获取数据
						new HttpAsyncTask(listener).execute(HttpTool.URL
								+ "/api/maintainer/info", 0);
					} else
						showToast(jObject.get("message") + "");
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 3:
				try {
					JSONObject jObject = new JSONObject(result);
					if (jObject.getInt("status") == 0) {
						// refreshFinish gets 0 on success and 1 on a failed or unreadable reply;
						// load-more below uses the same codes with loadmoreFinish.
						if (pullToRefreshLayout != null)
							pullToRefreshLayout
									.refreshFinish(0);
						jObject = jObject.getJSONObject("data");
						goList(jObject, false);
					} else {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout
									.refreshFinish(1);
						showToast(jObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null)
						pullToRefreshLayout
								.refreshFinish(1);
					showToast("操作失败");
				}
				break;
			case 4:
				try {
					JSONObject jObject = new JSONObject(result);
					if (jObject.getInt("status") == 0) {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout
									.loadmoreFinish(0);
						jObject = jObject.getJSONObject("data");
						goList(jObject, true);
					} else {
						if (pullToRefreshLayout != null)
							pullToRefreshLayout
									.loadmoreFinish(1);
						showToast(jObject.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (pullToRefreshLayout != null)
						pullToRefreshLayout
								.loadmoreFinish(1);
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter httpParameter,
				int what, Object... params) {
			// Every request carries token and userId. Code 1 also attaches the logo file and
			// resends the stored name and address. Code 2 sends the name and address as currently
			// shown and keeps the stored logoImg.
			switch (what) {
			case 0:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				break;
			case 1:
				httpParameter.addFile("file", LionManage.ImagePath + "/"
						+ User.user.getUserId() + "_logoName.png");
				httpParameter.add("nickName", User.user.getNickName());
				httpParameter.add("address", User.user.getAddress());
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				break;
			case 2:
				httpParameter.add("logoImg", User.user.getLogoImg());
				httpParameter.add("nickName", et_user_name.getText().toString());
				httpParameter.add("address", tv_adderss.getText().toString());
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				break;
			case 3:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				httpParameter.add("currentPage", "1");
				break;
			case 4:
				httpParameter.add("token", User.token);
				httpParameter.add("userId", User.user.getUserId());
				// Asks for the page after the last merged one. After a refresh, page is 1, so this
				// requests 2, and goList raises page to 2 only when that reply is handled.
				httpParameter.add("currentPage", (page + 1) + "");
				break;
			}
			return httpParameter;
		}

		@Override
		public boolean isPost(int what) {
			// Codes 1 and 2 use POST, while 0, 3 and 4 use GET. An unknown code falls back to
			// POST.
			boolean b = true;
			switch (what) {
			case 0:
				b = false;
				break;
			case 1:
				b = true;
				break;
			case 2:
				b = true;
				break;
			case 3:
				b = false;
				break;
			case 4:
				b = false;
				break;
			}
			return b;
		}

		@Override
		public void fail(int what) {
			// On a transport failure only the comment requests need cleanup: the pull layout is
			// finished with code 1 so the pull ends. Profile requests fail without any feedback.
			switch (what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.refreshFinish(1);
				break;
			case 4:
				if (pullToRefreshLayout != null)
					pullToRefreshLayout.loadmoreFinish(1);
				break;
			}
		}
	};

	/**
	 * Merges one page of comments from the list array. A refresh clears listItems, resets page to
	 * 1 and clears isEnd; a load-more appends and advances page. An empty array marks the end and
	 * is not stored. A non-empty one overwrites the cached JSON, so the cache holds whichever page
	 * arrived last. A missing list array throws before anything changes.
	 */
	public void goList(JSONObject jObject, Boolean isAdd) {
		try {
			JSONArray jsonArray = jObject.getJSONArray("list");
			if (!isAdd)
				listItems.removeAll(listItems);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Comment comment = Comment.getComment(item);
				listItems.add(comment);
			}

			if (isAdd)
				page++;
			else {
				isEnd = false;
				page = 1;
			}

			if (jsonArray.length() == 0)
				isEnd = true;
			else
				// 储存进数据库
				new DbManage(context, null).update(
						User.user.getUserId() + "commentList",
						jObject.toString());
			// The adapter is built once, directly over listItems, so later calls only have to
			// notify it of changes.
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

	/**
	 * If User.getUser returns null, nothing is stored or replaced and a toast is shown.
	 */
	private void goMain(JSONObject member) {
		// 校验User是否为Null
		User user = User.getUser(member);
		if (user == null) {
			showToast("请求失败");
			return;
		} else {
			// 储存进数据库
			new DbManage(this, null).update(
					User.user.getUserId() + "member", member.toString());
			// The member JSON was just cached under the id of the user held before this line. The
			// parsed user now becomes the static current user, and the views are redrawn from it.
			User.user = user;
			MainActivity.initType = 1;
			initData();
		}
	}

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, // The AdapterView where
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter.
				long id// The row id of the item that was clicked.
		) {
			// The clicked comment is passed through static fields of the details screen, and
			// orderId is set to null for this entry point.
			CommentDetailsActivity.comment = listItems.get(position);
			CommentDetailsActivity.orderId = null;
			Intent intent = new Intent(UserInfoActivity.this,
					CommentDetailsActivity.class);
			startActivity(intent);
		}
	}

	class MyListener implements OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The layout is remembered so the listener can finish this refresh when request 3
			// answers.
			UserInfoActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			new HttpAsyncTask(listener).execute(HttpTool.URL
					+ "/api/evaluation/listForMaintainer", 3);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			if (isEnd)
				pullToRefreshLayout.loadmoreFinish(2);
			else {
				UserInfoActivity.this.pullToRefreshLayout = pullToRefreshLayout;
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/evaluation/listForMaintainer", 4);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when this screen becomes visible again, for example after returning
		// from the map, so the address label picks up any address placed in the static field by
		// then.
		if (address == null)
			tv_adderss.setText(User.user.getAddress());
		else
			tv_adderss.setText(address.getName());
	}
}
