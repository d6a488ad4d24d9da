/*
 * Collects a maintainer application (identity fields, work time, work experience text, service
 * city and type) and uploads it as a POST with photo files. The public static fields are read here
 * but, apart from the defaults of type and typeName, never assigned in this file, so they must be
 * filled from outside before submitting. Submit checks only that address is set, then starts
 * HttpAsyncTask with code 0. The task calls listener's onPreExecute, doInBackground (fills
 * parameters and copies photos) and onPostExecute. A status of 0 leads to goExamine.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnezo.gcs.dialog.ChoiceDialog;
import com.selnezo.gcs.dialog.ChoiceDialog.Listener;
import com.selnezo.gcs.dialog.ChoiceDialog.Option;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.Examine;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.manage.LionManage;
import com.selnezo.gcs.view.ViewTool;
import com.yz.tool.ImageTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApplyActivity extends BaseActivity {

	
	/**
	 * Static, so the values outlive this activity and are shared by every instance; doInBackground
	 * sends them unchanged.
	 */
	public static String identityName;
	public static String identityCode;
	
	/**
	 * typeName is shown by onStart, and type is sent as the "type" parameter; the pair starts at
	 * "个人" and 0.
	 */
	public static String typeName = "个人";
	public static int type = 0;
	
	public static String frontPath;
	public static String backPath;
	public static String businessPath;
	
	/**
	 * A null address blocks submission. The "serviceArea" sent is the tv_city text, which onStart
	 * copies from address.getCity().
	 */
	public static Address address;
	
	private ImageView back;
	private LinearLayout ll_address;
	private LinearLayout ll_type;
	private LinearLayout ll_workTime;
	private EditText et_workExperience;
	
	private TextView tv_city;
	private TextView tv_type;
	private TextView tv_workTime;
	
	private Button but_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the no-title feature must come before setContentView, as Android rejects
		// window features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_apply);
		back = (ImageView) findViewById(R.id.back);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_workTime = (LinearLayout) findViewById(R.id.ll_workTime);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_workTime = (TextView) findViewById(R.id.tv_workTime);
		et_workExperience = (EditText) findViewById(R.id.et_workExperience);
		but_submit = (Button) findViewById(R.id.but_submit);
		init();
	}

	private void init() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		ll_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static tag is set before starting MapActivity so that screen can read it
				// when it opens.
				MapActivity.tag =  4;
				Intent intent = new Intent(UserApplyActivity.this,MapActivity.class);
				startActivity(intent);
			}
		});
		ll_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current type over through a static field before the type screen opens.
				UserTypeActivity.type = type;
				Intent intent = new Intent(UserApplyActivity.this,UserTypeActivity.class);
				startActivity(intent);
			}
		});
		
		// option is an instance field initialised before onCreate runs, so the label starts as
		// "1年以下" with id "1".
		tv_workTime.setText(option.getOption());
		ll_workTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is rebuilt on each click; the ids "1" to "5" are what gets sent as
				// workTime.
				List<Option> listItems = new ArrayList<Option>();
				listItems.add(new Option("1年以下","1"));
				listItems.add(new Option("1-3年","2"));
				listItems.add(new Option("3-5年","3"));
				listItems.add(new Option("5-10年","4"));
				listItems.add(new Option("10年以上","5"));
				new ChoiceDialog(UserApplyActivity.this, listItems, new Listener() {
					@Override
					public void click(Option option) {
						// Replacing the field makes the chosen id the one read by doInBackground
						// at submit time.
						UserApplyActivity.this.option = option;
						tv_workTime.setText(option.getOption());
					}
				});
			}
		});
		
		but_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (address == null) {
					showToast("请选择服务城市");
					return;
				}
				// Request code 0 selects case 0 in both doInBackground and onPostExecute.
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/maintainer/submitReview", 0);
			}
		});
		initView();
	}

	private void initView() {
		
	}
	
	Option option = new Option("1年以下","1");
	
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Kept in a field so both onPostExecute and fail can dismiss the dialog opened in
		// onPreExecute.
		public Dialog progressdialog;
		@Override
		public void onPreExecute(int type) {
			progressdialog = ViewTool.createLoadingDialog(UserApplyActivity.this,"正在上传");
			progressdialog.show();
		}
		@Override
		public void onPostExecute(String result, int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (type) {
			case 0:
				try {
					JSONObject response = new JSONObject(result);
					// Any status other than 0 shows the server's "message". A body that is not
					// valid JSON shows a generic failure toast instead.
					if (response.getInt("status") == 0) {
						showToast("资料已提交");
						goExamine();
					}else {
						showToast(""+response.get("message"));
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
		public boolean isPost(int type) {
			return true;
		}
		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int type,
				Object... objects) 
		{
			switch (type) {
			case 0:
				// User.user must be non-null here, or this throws inside the background task.
				parameter.add("userId", User.user.getUserId());
				parameter.add("token", User.token);
				parameter.add("identityName", identityName);
				parameter.add("identityCode", identityCode);
				parameter.add("workExperience", ""+et_workExperience.getText());
				parameter.add("workTime", option.getId());
				parameter.add("serviceArea",""+tv_city.getText());
				parameter.add("type",UserApplyActivity.type+"");
				
				// Each photo is re-saved under a fixed name in LionManage.ImagePath and that copy
				// is attached, so each submission overwrites the previous copy.
				ImageTool.saveBitmap(frontPath,LionManage.ImagePath,"frontPath_.png");
				parameter.addFile("frontFile",LionManage.ImagePath+"/frontPath_.png");
				ImageTool.saveBitmap(backPath,LionManage.ImagePath,"backPath_.png");
				parameter.addFile("behindFile",LionManage.ImagePath+"/backPath_.png");
				// The business photo is saved and attached only when type is 2.
				if (UserApplyActivity.type == 2) {
					ImageTool.saveBitmap(businessPath,LionManage.ImagePath,"businessPath_.png");
					parameter.addFile("businessFile",LionManage.ImagePath+"/businessPath_.png");
				}
				break;
			}
			return parameter;
		}
		@Override
		public void fail(int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
		
	};
	
	public void goExamine(){
		// Builds an Examine with review status 0 and passes it through the static field, then
		// starts ExamineActivity before calling SysApplication exit.
		Examine examine = new Examine();
		examine.setReviewStatus(0);
		ExamineActivity.examine = examine;
		Intent intent = new Intent();
		intent.setClass(this, ExamineActivity.class);
		startActivity(intent);
		SysApplication.getInstance().exit();
	}



	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again on return from the map and type screens, which refreshes both labels
		// from the static fields.
		if (address != null) {
			tv_city.setText(address.getCity());
		}
		tv_type.setText(typeName);
	}
	
}
