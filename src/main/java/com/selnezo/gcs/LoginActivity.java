/*
 * Handles phone-number login. Saved username and password values from local storage pre-fill the
 * fields. The inputs are checked with StringTool before a POST to /api/user/login. On status 0,
 * goMain stores the token in User.token and writes the user id, username and per-user token
 * locally, clearing the saved password. It then starts MainActivity and calls SysApplication's
 * exit. Pressing back twice within two seconds also exits.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.view.ViewTool;
import com.yz.tool.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button login_button; // 登录
	private TextView forget; // 忘记密码
	private TextView register; // 注册账号
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the hint.
	 */
	private long mkeyTime;
	private EditText username;
	private EditText password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with SysApplication, whose exit() is called after login and on a
		// double back press.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		forget = (TextView) findViewById(R.id.forget);
		register = (TextView) findViewById(R.id.register);
		login_button = (Button) findViewById(R.id.login_button);
		initData();
		init();
	}
	private void initData() {
		// 初始化手机号码  从本地数据库获取手机号码
		new DbManage(this, new DbManage.Listener() {
			@Override
			public void success(String result) {
				username.setText(result);
			}
			@Override
			public void failure() {
				
			}
		}).open("username");
		// 初始化密码  从本地数据库获取密码
		new DbManage(this, new DbManage.Listener() {
			@Override
			public void success(String result) {
				password.setText(result);
			}
			@Override
			public void failure() {
				
			}
		}).open("password");
	}
	private void init() {
		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone-number format is checked first, then the password. The request is sent
				// only when both pass, and each failure has its own message.
				if (StringTool.isMobileNO(username.getText().toString())) {
					if(StringTool.isPass(password.getText().toString())){
						new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/user/login",0);
					} else {
						showToast("密码格式不对！");
					}
				} else {
					showToast("用户名格式不对!请输入手机号码");
				}
			}
		});
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,ForgetOrRegister.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,ForgetOrRegister.class);
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
	}
	/**
	 * 登录请求回调
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Created in onPreExecute and dismissed in onPostExecute or fail. The null checks cover a
		// callback arriving before it exists.
		public Dialog progressdialog;
		@Override
		public void onPreExecute(int what) {
			progressdialog = ViewTool
					.createLoadingDialog(LoginActivity.this, "登录中");
			progressdialog.show();
		}

		@Override
		public void onPostExecute(String result, int what) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (what) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("status") == 0) {
						// The data object carries the token and userId that goMain reads.
						JSONObject member = object.getJSONObject("data");
						goMain(member);
					} else {
						// A non-zero status shows the server's message. Malformed JSON or a
						// missing field shows 登录失败.
						showToast(""+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("登录失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter par, int what,
				Object... object) {
			switch (what) {
			case 0:
				par.add("telphone", username.getText().toString());
				par.add("password", password.getText().toString());
				// Every login request sends type "1" with the phone number and password as typed.
				par.add("type", "1");
				break;
			}
			return par;
		}

		@Override
		public boolean isPost(int what) {
			boolean isPost = true;
			switch (what) {
			case 0:
				isPost = true;
				break;
			}
			return isPost;
		}
		@Override
		public void fail(int what) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
	};
	private void goMain(JSONObject member) {
		try {
			// Later requests read this static token, e.g. the close-sale call on the goods details
			// screen.
			User.token = ""+member.get("token");
			// 将用户名存到本地数据库；密码不存，清掉以前存下的
			new DbManage(this,null).update("userId", ""+member.get("userId"));
			new DbManage(this,null).update("username", username.getText().toString());
			new DbManage(this,null).update("password", "");
			// The key joins the user id with "token", e.g. user id 42 gives the key "42token".
			new DbManage(this,null).update(member.get("userId")+"token", ""+member.get("token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP is set so that, if MainActivity is already in the task, the
		// activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);      
        // Called after startActivity so the main screen is already requested when the registered
        // activities are closed.
        SysApplication.getInstance().exit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press more than 2000 ms after the last one only records the time and shows the
			// hint. A press within 2000 ms exits, e.g. presses at 10000 and 11500 exit, while
			// 10000 and 12500 show the hint again.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				showToast("再按一次退出程序");
			} else {
				SysApplication.getInstance().exit();
				finish();
			}
			// Returning true consumes the back key, so the default handling does not close this
			// screen on the first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
