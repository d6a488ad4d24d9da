package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
	private int state = 0;
	private String type = "0";
	private String telphone = "";
	private String captcha = "";
	private String password = "";

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(1);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_register);
		this.back = ((ImageView) findViewById(R.id.back));
		this.title = ((TextView) findViewById(R.id.title));
		this.tv_hint = ((TextView) findViewById(R.id.tv_hint));
		this.et_text = ((EditText) findViewById(R.id.et_text));
		this.et_pass = ((EditText) findViewById(R.id.et_pass));
		this.but_button = ((Button) findViewById(R.id.but_button));
		Intent localIntent = getIntent();
		if (localIntent != null)
			if (localIntent.getStringExtra("type") == null) {
				goBack();
			} else {
				this.type = localIntent.getStringExtra("type").toString();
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
			this.et_pass.setVisibility(8);
			this.et_text.setVisibility(0);
			this.et_text.setHint("请输入手机号码");
			this.but_button.setText("获取验证码");
			break;
		case 1:
			this.et_pass.setVisibility(8);
			this.et_text.setVisibility(0);
			this.tv_hint.setText("请输入验证码");
			this.et_text.setText(this.captcha);
			this.et_text.setHint("请输入验证码");
			if (this.et_text.getText().toString().trim().length() > 0) {
				this.but_button.setText("下一步");
			} else {
				this.but_button.setText("重新获取验证码");
			}
			break;
		case 2:
			this.et_text.setVisibility(8);
			this.et_pass.setVisibility(0);
			this.tv_hint.setText("请输入密码");
			this.et_pass.setText(this.password);
			this.et_pass.setHint("请输入密码");
			this.but_button.setText("下一步");
			break;
		case 3:
			this.et_text.setVisibility(8);
			this.et_pass.setVisibility(0);
			this.tv_hint.setText("请再次输入密码");
			this.et_pass.setText("");
			this.et_pass.setHint("请再次输入密码");
			this.but_button.setText("完成");
		}

		this.et_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable paramEditable) {
			}

			@Override
			public void beforeTextChanged(CharSequence paramCharSequence,
					int paramInt1, int paramInt2, int paramInt3) {
			}

			@Override
			public void onTextChanged(CharSequence text, int paramInt1,
					int paramInt2, int paramInt3) {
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
			public void onClick(View paramView) {
				ForgetOrRegister.this.okCleck();
			}
		});
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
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
				new HttpAsyncTask(this.listener).execute(new Object[] {
						HttpTool.URL + "/api/user/sendCaptcha",
						Integer.valueOf(1) });
			}
			break;
		case 1:
			this.captcha = ("" + this.et_text.getText());
			if (this.captcha.trim().length() > 0) {
				if (this.captcha.length() != 6) {
					showToast("验证码格式不对");
					return;
				} else {
					this.state = 2;
				}
			} else {
				new HttpAsyncTask(this.listener).execute(new Object[] {
						HttpTool.URL + "/api/user/sendCaptcha",
						Integer.valueOf(1) });
			}
			break;
		case 2:
			this.password = ("" + this.et_pass.getText());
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
			String str = "" + this.et_pass.getText();
			if (this.password.equals(str)) {
				new HttpAsyncTask(this.listener).execute(new Object[] {
						HttpTool.URL + "/api/user/register",
						Integer.valueOf(0) });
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

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// 返回键在流程里退回上一步，第一步时关闭界面
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyDown(paramInt, paramKeyEvent);
		}
	}

	public void closeWindowToken() {
		View localView = getWindow().peekDecorView();
		if (null != localView) {
			InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
			localInputMethodManager.hideSoftInputFromWindow(
					localView.getWindowToken(), 0);
		}
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public Dialog progressdialog;

		@Override
		public HttpParameter doInBackground(HttpParameter paramHttpParameter,
				int paramInt, Object[] args) {
			switch (paramInt) {
			case 0:
				paramHttpParameter.add("telphone", ForgetOrRegister.this.telphone);
				paramHttpParameter.add("captcha", ForgetOrRegister.this.captcha);
				paramHttpParameter.add("type", "1");
				paramHttpParameter.add("password", ForgetOrRegister.this.password);
				break;
			case 1:
				paramHttpParameter.add("telphone", ForgetOrRegister.this.telphone);
				paramHttpParameter.add("type", "1");
				paramHttpParameter.add("sendType", ForgetOrRegister.this.type);
				break;
			}
			return paramHttpParameter;
		}

		@Override
		public boolean isPost(int paramInt) {
			boolean bool = true;
			switch (paramInt) {
			case 0:
				bool = true;
				break;
			case 1:
				bool = false;
				break;
			}
			return bool;
		}

		@Override
		public void onPreExecute(int paramInt) {
			this.progressdialog = ViewTool.createLoadingDialog(
					ForgetOrRegister.this, "");
			this.progressdialog.show();
		}

		@Override
		public void onPostExecute(String s, int i) {
			if (this.progressdialog != null)
				this.progressdialog.dismiss();
			switch (i) {
			case 0:
				try {
					JSONObject localJSONObject = new JSONObject(s);
					int status = localJSONObject.getInt("status");
					if (status == 0) {
						JSONObject data = localJSONObject.getJSONObject("data");
						ForgetOrRegister.this.goMain(data);
					} else {
						ForgetOrRegister.this.showToast(""
								+ localJSONObject.get("message"));
					}
				} catch (JSONException localJSONException2) {
					localJSONException2.printStackTrace();
					ForgetOrRegister.this.showToast("注册失败");
				}
				break;
			case 1:
				try {
					JSONObject localJSONObject = new JSONObject(s);
					int status = localJSONObject.getInt("status");
					if (status == 0) {
						ForgetOrRegister.this.state = 1;
						ForgetOrRegister.this.init();
						ForgetOrRegister.this.showToast("验证码已发送");
					} else if (status == 1) {
						ForgetOrRegister.this.showToast(""
								+ localJSONObject.get("message"));
					} else {
						ForgetOrRegister.this.showToast(""
								+ localJSONObject.get("message"));
					}
				} catch (JSONException localJSONException1) {
					localJSONException1.printStackTrace();
					ForgetOrRegister.this.showToast("发送失败");
				}
			}
		}

		@Override
		public void fail(int paramInt) {
			if (this.progressdialog != null)
				this.progressdialog.dismiss();
		}
	};

	private void goMain(JSONObject member) {
		try {
			User.token = "" + member.get("token");
			new DbManage(this, null).update("userId",
					"" + member.get("userId"));
			new DbManage(this, null).update("username", this.telphone);
			// 密码不存到本地，清掉以前存下的
			new DbManage(this, null).update("password", "");
			new DbManage(this, null).update(member.get("userId") + "token", ""
					+ member.get("token"));
			Intent localIntent = new Intent(this, MainActivity.class);
			localIntent.setFlags(67108864);
			startActivity(localIntent);
			SysApplication.getInstance().exit();
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
	}
}
