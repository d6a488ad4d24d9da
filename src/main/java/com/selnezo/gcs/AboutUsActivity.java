/*
 * Shows the app name, introduction and installed version, and lets the user check for updates or
 * read the service terms and legal statement. Tapping check_version starts an HttpAsyncTask with
 * request order 0; the shared listener sends type=4 as a GET to getVersion, parses the JSON reply
 * and, on status 0, passes the data value to checkVersion. checkVersion compares it with the
 * installed version and offers an APK download when they differ. The two text pages are opened by
 * setting the static HttpWordActivity.httpWord field before starting that activity.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnezo.gcs.dialog.OkDialog;
import com.selnezo.gcs.entity.AboutUs;
import com.selnezo.gcs.entity.HttpWord;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LionManage;
import com.yz.tool.Tool;
import com.yz.tool.UpdataApk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 * 
 */
public class AboutUsActivity extends BaseActivity {
	private ImageView back;
	private TextView app_name;
	private TextView version;
	private LinearLayout check_version;
	private TextView introduction;
	private TextView tv_web;
	private TextView tv_service_terms;
	private TextView tv_law;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		back = (ImageView) findViewById(R.id.back);
		app_name = (TextView) findViewById(R.id.app_name);
		version = (TextView) findViewById(R.id.version);
		introduction = (TextView) findViewById(R.id.introduction);
		tv_web = (TextView) findViewById(R.id.tv_web);
		tv_service_terms = (TextView) findViewById(R.id.tv_service_terms);
		tv_law = (TextView) findViewById(R.id.tv_law);
		check_version = (LinearLayout) findViewById(R.id.check_version);
		// Runs after every findViewById above, because init and initView dereference these fields.
		init();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		check_version.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Order 0 is the key that doInBackground, isPost and onPostExecute switch on to
				// handle this request.
				HttpAsyncTask task = new HttpAsyncTask(listener);
				task.execute(HttpTool.URL + "/api/home/getVersion", 0);
			}
		});
		tv_web.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		tv_service_terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle("服务条款");
				httpWord.setUrl(LionManage.ServiceTermsHtmlPath);
				// Passed through a static field rather than the Intent, so it has to be set before
				// startActivity.
				HttpWordActivity.httpWord = httpWord;
				Intent intent = new Intent(AboutUsActivity.this,
						HttpWordActivity.class);
				startActivity(intent);
			}
		});
		tv_law.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle("法律声明");
				httpWord.setUrl(LionManage.LawStatementHtmlPath);
				HttpWordActivity.httpWord = httpWord;
				Intent intent = new Intent(AboutUsActivity.this,
						HttpWordActivity.class);
				startActivity(intent);
			}
		});
		initView();
	}

	private void initView() {
		app_name.setText(AboutUs.app_name);
		introduction.setText(AboutUs.introduction);
		// Prefixed with "V" for display only; checkVersion compares against the raw string from
		// Tool.getVersion.
		version.setText("V" + Tool.getVersion(AboutUsActivity.this));
	}

	// 检测版本号
	private void checkVersion(String v) {
		// Exact string match, so "1.2" against "1.2.0" counts as a different version and shows the
		// update dialog.
		if (Tool.getVersion(AboutUsActivity.this).equals(v)) {
			showToast("您已是最新版本 V" + v);
		} else {
			OkDialog okDialog = new OkDialog(AboutUsActivity.this,
					"检测到有新版本 " + v + ",是否更新？");
			okDialog.setListener(new OkDialog.Listener() {
				public void okClick() {
					UpdataApk ut = new UpdataApk();
					// The download address is built from HttpTool.IP, not from the HttpTool.URL
					// base used for the version query.
					ut.VersionUpdate(AboutUsActivity.this,
							HttpTool.IP + "/download/android/lion-repair.apk");
				}

				public void closeClick() {
				}
			}, "下次再说", "立即更新");
			okDialog.show();
		}
	}

	/**
	 * Created when the field is initialized, so it exists before any click listener from init can
	 * use it.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public void onPreExecute(int order) {
		};

		public void onPostExecute(String str, int order) {
			switch (order) {
			case 0:
				try {
					JSONObject obj = new JSONObject(str);
					if (obj.getInt("status") == 0) {
						// Concatenating with "" turns the data value into a string whatever its
						// JSON type, so a numeric 3 becomes "3".
						checkVersion("" + obj.get("data"));
					} else {
						showToast("" + obj.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		};

		// 配置需要传递参数
		public HttpParameter doInBackground(HttpParameter parameter, int order,
				Object... params) {
			switch (order) {
			case 0:
				// The type value sent with the version request.
				parameter.add("type", "4");
				break;
			}
			return parameter;
		};

		// 用get还是post方式
		public boolean isPost(int order) {
			// Requests default to POST; only order 0 switches to GET.
			boolean isPost = true;
			switch (order) {
			case 0:
				isPost = false;
				break;
			}
			return isPost;
		}

		public void fail(int order) {
		};

	};

}
