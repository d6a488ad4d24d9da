/*
 * Lets the user choose which non-default home-screen menu entries are added. It lists every entry
 * from MenuManage.getMenus() whose isdefault flag is false, and the adapter's click callback flips
 * each entry's add flag on the shared IndexMenu objects. The ok button writes each entry back to
 * its MenuManage slot by order, saves MenuManage.getMenuStr() to the local database under the
 * user's key, posts the same string to sortSet, sets MainActivity.initType to 3 and leaves the
 * screen. Tapping a grid cell opens the screen that entry stands for.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.adapter.AddFunctionAdapter;
import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.menu.IndexMenu;
import com.selnezo.gcs.menu.MenuManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页功能添加
 * 
 */
public class AddFunctionActivity extends BaseActivity {
	private ImageView back;
	private GridView grid_view_menu;

	private AddFunctionAdapter adapter;
	private List<IndexMenu> listItems;
	private TextView ok;
	private AddFunctionActivity context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_funtion);
		// Kept so the HttpAsyncTask listener, an anonymous object, can call showToast on this
		// activity.
		context = this;
		grid_view_menu = (GridView) findViewById(R.id.grid_view_menu);
		back = (ImageView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		init();
	}

	private void init() {
		listItems = new ArrayList<IndexMenu>();
		// Default entries are left out, so grid positions index listItems, not the full menu list.
		for (int i = 0; i < MenuManage.getMenus().size(); i++) {
			IndexMenu menu = MenuManage.getMenus().get(i);
			if (!menu.isIsdefault()) {
				listItems.add(menu);
			}
		}
		adapter = new AddFunctionAdapter(context, listItems);
		adapter.setListener(new AddFunctionAdapter.Listener() {

			// Flips the flag on the same object the list already holds; set(index, menu) stores
			// that same reference back.
			public void OKClick(IndexMenu menu, int index) {
				if (menu.isAdd()) {
					menu.setAdd(false);
				} else {
					menu.setAdd(true);
				}
				listItems.set(index, menu);
				// Both notifications are sent so the grid redraws the changed add state.
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
			}
		});
		grid_view_menu.setAdapter(adapter);
		grid_view_menu.setOnItemClickListener(new ItemClickListener());

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each entry is copied into the static MenuManage slot matching its order; entries
				// whose order has no case are skipped, and getMenuStr below is read only after all
				// slots are updated.
				for (int i = 0; i < listItems.size(); i++) {
					IndexMenu menu = listItems.get(i);
					switch (menu.getOrder()) {
					case MenuManage.order_userInfo:
						MenuManage.userInfo = menu;
						break;
					case MenuManage.order_faulty:
						MenuManage.faulty = menu;
						break;
					case MenuManage.order_collect:
						MenuManage.collect = menu;
						break;
					case MenuManage.order_comment:
						MenuManage.comment = menu;
						break;
					case MenuManage.order_settings:
						MenuManage.settings = menu;
						break;
					}
				}
				DbManage dbManage = new DbManage(AddFunctionActivity.this, null);
				// Stored under the user id followed by "menu", so user 15 gets the key "15menu"
				// and each account keeps its own layout.
				dbManage.update(User.user.getUserId() + "menu", MenuManage.getMenuStr());
				HttpAsyncTask task = new HttpAsyncTask(listener);
				// Started before goBack, so the reply can arrive after the screen has begun
				// closing; onPostExecute still reports through the stored context.
				task.execute(HttpTool.URL + "/api/home/sortSet", 0);
				MainActivity.initType = 3;
				goBack();

			}
		});
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Position indexes listItems, the same filtered list the adapter shows, so it maps
		 * straight to the tapped entry.
		 */
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			IndexMenu menu = listItems.get(position);
			Intent intent = null;
			switch (menu.getOrder()) {
			case MenuManage.order_userInfo:
				intent = new Intent(AddFunctionActivity.this, UserInfoActivity.class);
				startActivity(intent);
				break;
			case MenuManage.order_faulty:
				intent = new Intent(AddFunctionActivity.this, FaultyListActivity.class);
				startActivity(intent);
				break;
			case MenuManage.order_collect:
				// Set before the activity starts so CollectActivity can read it.
				CollectActivity.tag = 0;
				intent = new Intent(AddFunctionActivity.this, CollectActivity.class);
				startActivity(intent);
				break;
			case MenuManage.order_comment:
				intent = new Intent(AddFunctionActivity.this, CommentListActivity.class);
				startActivity(intent);
				break;
			case MenuManage.order_settings:
				intent = new Intent(AddFunctionActivity.this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
		}

	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public void onPreExecute(int order) {
		};

		public void onPostExecute(String str, int order) {
			switch (order) {
			case 0:
				try {
					JSONObject obj = new JSONObject(str);
					// A status of 0 needs no action here; only a non-zero status shows the
					// server's message.
					if (obj.getInt("status") == 0) {
					} else {
						context.showToast("" + obj.get("message"));
					}
				} catch (JSONException e) {
					// Invalid JSON or a missing status or message field ends here with a generic
					// failure toast.
					e.printStackTrace();
					context.showToast("操作失败");
				}
				break;
			}
		};

		// 配置需要传递参数
		public HttpParameter doInBackground(HttpParameter parameter, int order, Object... params) {
			switch (order) {
			case 0:
				// The token and userId tie the saved layout to the logged-in user whose id also
				// keys the local database entry.
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				System.out.println("...................." + MenuManage.getMenuStr());
				// getMenuStr is read again when the request is built, so it reflects the
				// MenuManage slots as they stand at that moment.
				parameter.add("value", MenuManage.getMenuStr());
				break;
			}
			return parameter;
		};

		// 用get还是post方式
		public boolean isPost(int order) {
			// Every order, including 0, is sent as POST.
			boolean isPost = true;
			switch (order) {
			case 0:
				isPost = true;
				break;
			}
			return isPost;
		}

		// 网络请求失败执行的操作
		public void fail(int order) {
		};
	};
}
