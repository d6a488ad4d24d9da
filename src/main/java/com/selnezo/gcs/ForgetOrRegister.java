/*
 * Runs a four-step phone sign-up or password-reset wizard on one screen: phone number, SMS
 * captcha, password, then password confirmation. The state field picks the step. okCleck validates
 * the current input and advances the state, and back steps it down. Both then call init to redraw
 * the shared text fields and button for that step from the saved telphone, captcha and password
 * fields. The type extra only changes the title and is sent as sendType with the captcha request.
 * A successful final request saves the returned session through DbManage, opens MainActivity and
 * calls SysApplication's exit.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ForgetOrRegister extends BaseActivity {
	private ImageView back;
	private Button but_button;
	private EditText et_pass;
	private EditText et_text;
	private TextView title;
	private TextView tv_hint;
	/**
	 * Current wizard step: 0 is the phone number, 1 the captcha, 2 the password and 3 the
	 * confirmation.
	 */
	private int state = 0;
	private String type = "0";
	private String telphone = "";
	private String captcha = "";
	private String password = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered with SysApplication, whose exit is called in goMain once the final request
		// succeeds.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_register);
		this.back = ((ImageView) findViewById(R.id.back));
		this.title = ((TextView) findViewById(R.id.title));
		this.tv_hint = ((TextView) findViewById(R.id.tv_hint));
		this.et_text = ((EditText) findViewById(R.id.et_text));
		this.et_pass = ((EditText) findViewById(R.id.et_pass));
		this.but_button = ((Button) findViewById(R.id.but_button));
		Intent intent = getIntent();
		if (intent != null)
			if (intent.getStringExtra("type") == null) {
				goBack();
			} else {
				this.type = intent.getStringExtra("type");
			}

		init();
	}

	private void init() {
		if (this.type.equals("0")) {
			this.title.setText("注册");
		} else {
			this.title.setText("忘记密码");
		}
		switch (this.state) {
		case 0:
			this.tv_hint.setText("请输入手机号码");
			this.et_text.setText(this.telphone);
			this.et_pass.setVisibility(View.GONE);
			this.et_text.setVisibility(View.VISIBLE);
			this.et_text.setHint("请输入手机号码");
			this.but_button.setText("获取验证码");
			break;
		case 1:
			this.et_pass.setVisibility(View.GONE);
			this.et_text.setVisibility(View.VISIBLE);
			this.tv_hint.setText("请输入验证码");
			this.et_text.setText(this.captcha);
			this.et_text.setHint("请输入验证码");
			// Returning to step 1 with a saved captcha shows the next-step label; an empty field
			// offers to resend the code instead.
			if (this.et_text.getText().toString().trim().length() > 0) {
				this.but_button.setText("下一步");
			} else {
				this.but_button.setText("重新获取验证码");
			}
			break;
		case 2:
			this.et_text.setVisibility(View.GONE);
			this.et_pass.setVisibility(View.VISIBLE);
			this.tv_hint.setText("请输入密码");
			this.et_pass.setText(this.password);
			this.et_pass.setHint("请输入密码");
			this.but_button.setText("下一步");
			break;
		case 3:
			this.et_text.setVisibility(View.GONE);
			this.et_pass.setVisibility(View.VISIBLE);
			this.tv_hint.setText("请再次输入密码");
			// Entering step 3 always clears the field, so the confirmation has to be typed again.
			this.et_pass.setText("");
			this.et_pass.setHint("请再次输入密码");
			this.but_button.setText("完成");
		}

		this.et_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				// 只有验证码这一步随输入改按钮文字
				if (ForgetOrRegister.this.state != 1) {
					return;
				}
				if (ForgetOrRegister.this.et_text.getText().toString().trim()
						.length() > 0) {
					ForgetOrRegister.this.but_button.setText("下一步");
				} else {
					ForgetOrRegister.this.but_button.setText("重新获取验证码");
				}
			}
		});
		closeWindowToken();
		this.but_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetOrRegister.this.okCleck();
			}
		});
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetOrRegister.this.back();
			}
		});
	}

	public void okCleck() {
		switch (this.state) {
		case 0:
			this.telphone = ("" + this.et_text.getText());
			if (!StringTool.isMobileNO(this.telphone)) {
				showToast("手机号码格式不对");
				return;
			} else {
				// The state stays 0 here, and the init call below redraws step 0 for now. The step
				// moves to 1 only when the type-1 response reports status 0.
				new HttpAsyncTask(this.listener).execute(HttpTool.URL + "/api/user/sendCaptcha", 1);
			}
			break;
		case 1:
			this.captcha = ("" + this.et_text.getText());
			// An empty captcha requests a new code instead of advancing. A non-empty one must be
			// exactly 6 characters untrimmed, so "12345" is rejected and "123456" moves on to step
			// 2.
			if (this.captcha.trim().length() > 0) {
				if (this.captcha.length() != 6) {
					showToast("验证码格式不对");
					return;
				} else {
					this.state = 2;
				}
			} else {
				new HttpAsyncTask(this.listener).execute(HttpTool.URL + "/api/user/sendCaptcha", 1);
			}
			break;
		case 2:
			this.password = ("" + this.et_pass.getText());
			// The length is checked before StringTool.isPass, so a short password always gets the
			// length message.
			if (this.password.length() < 6) {
				showToast("密码格式不对！至少6位");
				return;
			} else if (!StringTool.isPass(this.password)) {
				showToast("密码格式不对！不能为纯数字");
				return;
			} else {
				this.state = 3;
			}
			break;
		case 3:
			String confirmPassword = "" + this.et_pass.getText();
			// A mismatch clears the confirmation and stays on step 3. A match sends the type-0
			// POST with telphone, captcha and password, and the state remains 3 while it runs.
			if (this.password.equals(confirmPassword)) {
				new HttpAsyncTask(this.listener).execute(HttpTool.URL + "/api/user/register", 0);
			} else {
				this.et_pass.setText("");
				showToast("密码不一致！重新输入");
				return;
			}
		}
		init();
	}

	public void back() {
		switch (this.state) {
		case 0:
			goBack();
			break;
		case 1:
			this.state = 0;
			break;
		case 2:
			this.state = 1;
			break;
		case 3:
			this.state = 2;
		}
		init();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键在流程里退回上一步，第一步时关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void closeWindowToken() {
		// peekDecorView returns null before the window's view exists; in that case no keyboard is
		// hidden.
		View decorView = getWindow().peekDecorView();
		if (null != decorView) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					decorView.getWindowToken(), 0);
		}
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Created and shown in onPreExecute for each request, and dismissed in either
		// onPostExecute or fail.
		public Dialog progressdialog;

		@Override
		public HttpParameter doInBackground(HttpParameter parameter,
				int type, Object[] args) {
			switch (type) {
			case 0:
				parameter.add("telphone", ForgetOrRegister.this.telphone);
				parameter.add("captcha", ForgetOrRegister.this.captcha);
				parameter.add("type", "1");
				parameter.add("password", ForgetOrRegister.this.password);
				break;
			case 1:
				parameter.add("telphone", ForgetOrRegister.this.telphone);
				parameter.add("type", "1");
				parameter.add("sendType", ForgetOrRegister.this.type);
				break;
			}
			return parameter;
		}

		@Override
		public boolean isPost(int type) {
			// Registration (type 0) is sent as POST and the captcha request (type 1) as GET.
			boolean isPost = true;
			switch (type) {
			case 0:
				isPost = true;
				break;
			case 1:
				isPost = false;
				break;
			}
			return isPost;
		}

		@Override
		public void onPreExecute(int type) {
			this.progressdialog = ViewTool.createLoadingDialog(
					ForgetOrRegister.this, "");
			this.progressdialog.show();
		}

		@Override
		public void onPostExecute(String result, int type) {
			if (this.progressdialog != null)
				this.progressdialog.dismiss();
			switch (type) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						JSONObject data = object.getJSONObject("data");
						ForgetOrRegister.this.goMain(data);
					} else {
						ForgetOrRegister.this.showToast(""
								+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ForgetOrRegister.this.showToast("注册失败");
				}
				break;
			case 1:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						// This is the only path from step 0 to step 1. Re-requesting from step 1
						// lands on step 1 again and redraws it with the empty saved captcha.
						ForgetOrRegister.this.state = 1;
						ForgetOrRegister.this.init();
						ForgetOrRegister.this.showToast("验证码已发送");
					} else if (status == 1) {
						ForgetOrRegister.this.showToast(""
								+ object.get("message"));
					} else {
						ForgetOrRegister.this.showToast(""
								+ object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ForgetOrRegister.this.showToast("发送失败");
				}
			}
		}

		@Override
		public void fail(int type) {
			if (this.progressdialog != null)
				this.progressdialog.dismiss();
		}
	};

	private void goMain(JSONObject member) {
		try {
			// The token is set on User for the running session before the values are saved through
			// DbManage.
			User.token = "" + member.get("token");
			new DbManage(this, null).update("userId",
					"" + member.get("userId"));
			new DbManage(this, null).update("username", this.telphone);
			// 密码不存到本地，清掉以前存下的
			new DbManage(this, null).update("password", "");
			// The token is also saved under a key built from the user id; for example, userId 42
			// gives the key "42token".
			new DbManage(this, null).update(member.get("userId") + "token", ""
					+ member.get("token"));
			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity in the
			// task before SysApplication's exit is called.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			SysApplication.getInstance().exit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
