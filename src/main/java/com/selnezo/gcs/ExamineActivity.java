/*
 * Shows the review progress of the maintainer's certification from the static examine. initView
 * maps reviewStatus 0–3 to icons, a status text, a remark, and whether the retry button is shown.
 * Reload sends a GET to "/api/maintainer/getMaintainerAu" with the user id, and updata parses the
 * reply. Approval (status 2) sends the user to LoginActivity. Any other status is stored back into
 * examine and the view is redrawn. Retry sets the user's certification status to 0 and opens
 * CertificationActivity.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.entity.Examine;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamineActivity extends BaseActivity {

	private ImageView back,iv_status_arrow,iv_status_yuan;
	private TextView tv_status,tv_remark,reload;
	private Button but_ret;
	
	public static Examine examine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen in the application's activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_examine); 
		findViews();
		init();
	}

	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		
		iv_status_arrow = (ImageView) findViewById(R.id.iv_status_arrow);
		iv_status_yuan = (ImageView) findViewById(R.id.iv_status_yuan);
		
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		reload = (TextView) findViewById(R.id.reload);
		but_ret = (Button) findViewById(R.id.but_ret);
	}

	private void init() {
		// The back arrow is hidden, so this screen is left through retry or approval.
		back.setVisibility(View.INVISIBLE);
		
		but_ret.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The local certification status is reset to 0 before the form opens.
				User.user.getMaintainerAu().setAuStatus(0);
				Intent intent = new Intent(ExamineActivity.this,CertificationActivity.class);
				startActivity(intent);
			}
		});
		
		reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new HttpAsyncTask(listener).execute(HttpTool.URL+ "/api/maintainer/getMaintainerAu", 0);
			}
		});
		
		initView();
	}
	
	private void initView(){
		// With no examine set, the layout's own defaults stay as they are.
		if (examine!=null) {
			// Defaults are reset on every call, so a redraw after reload drops the remark and
			// retry button left by an earlier failed status.
			tv_status.setText("审核完成");
			tv_remark.setText("");
			but_ret.setVisibility(View.GONE);
			tv_remark.setVisibility(View.GONE);
			switch (examine.getReviewStatus()) {
			// Status 0 shows a waiting note. Status 1 uses the same icons with no note. Status 2
			// shows success icons. Status 3 shows the server's remark and the retry button. Other
			// values keep the defaults.
			case 0:
				iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
				iv_status_yuan.setImageResource(R.drawable.examine_yuan_ing);
				tv_remark.setText("请耐心等待我们工作人员的审核,一旦审核通过，我们会第一时间通过短信通知您，请留意你的信息");
				tv_remark.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
				iv_status_yuan.setImageResource(R.drawable.examine_yuan_ing);
				break;
			case 2:
				iv_status_arrow.setImageResource(R.drawable.examine_arrow_true);
				iv_status_yuan.setImageResource(R.drawable.examine_yuan_true);
				break;
			case 3:
				iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
				iv_status_yuan.setImageResource(R.drawable.examine_yuan_false);
				tv_status.setText("审核失败");
				tv_remark.setText(examine.getRemark());
				but_ret.setVisibility(View.VISIBLE);
				tv_remark.setVisibility(View.VISIBLE);
				
				break;
			default:
				break;
			}
		}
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
						updata(object.getJSONObject("data"));
					} else {
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				// Only the user id is sent for this lookup.
				args.add("userId", User.user.getUserId());
				break;
			default:
				break;
			}
			return args;
		}

		@Override
		public boolean isPost(int TaskId) {
			boolean isPost = true;
			switch (TaskId) {
			case 0:
				isPost = false;
				break;
			default:
				break;
			}
			return isPost;
		}

		// A network failure is ignored, with no toast and no change to the view.
		@Override
		public void fail(int TaskId) {
		}
	};

	private void updata(JSONObject data){
		Examine examine = Examine.getExamine(data);
		// If Examine.getExamine gives null, nothing is shown or changed.
		if (examine!=null) {
			if(examine.getReviewStatus()==2){
				showToast("审核通过，请重新登录");
				Intent intent = new Intent(ExamineActivity.this, LoginActivity.class);
				// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it
				// are closed. finish() also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				if (examine.getReviewStatus()==3) {
					showToast("审核失败");
				}else{
					showToast("审核中");
				}
				ExamineActivity.examine = examine;
				initView();
			}
		}
	}
}
