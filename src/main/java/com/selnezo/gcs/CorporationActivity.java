/*
 * Collects a company's details and a business-license image and submits them. Position is picked
 * from a ChoiceDialog. Address comes back from MapActivity through the shared static address and
 * tag, and is read in onStart. The license is chosen through ImgFileListActivity, which reports
 * back via the static ImgsActivity.listener. Tapping ok checks the five text fields and the image
 * in order, then task 0 posts them with the image file to "/api/member/addCompany". A status of 0
 * closes the screen.
 */
package com.selnezo.gcs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.dialog.ChoiceDialog;
import com.selnezo.gcs.entity.Address;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.http.HttpAsyncTask;
import com.selnezo.gcs.http.HttpParameter;
import com.selnezo.gcs.http.HttpTool;
import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;
import com.selnezo.gcs.manage.LionManage;
import com.selnezo.gcs.view.ViewTool;
import com.yz.tool.ImageTool;
import com.yz.tool.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporationActivity extends BaseActivity {
	private CorporationActivity context;
	
	private ImageView back;
	private TextView ok;
	private EditText et_artificialPersonName,et_position,et_name,et_address,et_fax;
	private ImageView business_license,iv_address,iv_position;
	
	/**
	 * Becomes true only when the picker returns at least one file. Submission is refused until
	 * then.
	 */
	private boolean isImage = false;
	
	/**
	 * Static so MapActivity can write the chosen address and tag without holding this activity.
	 * onStart copies the address only when tag is 1.
	 */
	public static Address address;
	public static int tag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corporation);
		context = this;
		initView();
		init();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		
		et_artificialPersonName = (EditText) findViewById(R.id.et_artificialPersonName);
		et_position = (EditText) findViewById(R.id.et_position);
		et_name = (EditText) findViewById(R.id.et_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_fax = (EditText) findViewById(R.id.et_fax);

		business_license = (ImageView) findViewById(R.id.business_license);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_position = (ImageView) findViewById(R.id.iv_position);
	}
	
	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		iv_position.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<ChoiceDialog.Option> listItems = new ArrayList<ChoiceDialog.Option>();
				// Every option carries the same value "1". Only the display text is copied into
				// the position field.
				listItems.add(new ChoiceDialog.Option("部门主管", "1"));
				listItems.add(new ChoiceDialog.Option("车间主管", "1"));
				listItems.add(new ChoiceDialog.Option("车间经理", "1"));
				listItems.add(new ChoiceDialog.Option("总经理", "1"));
				listItems.add(new ChoiceDialog.Option("营销经理", "1"));
				listItems.add(new ChoiceDialog.Option("技术经理", "1"));
				listItems.add(new ChoiceDialog.Option("其它", "1"));
				new ChoiceDialog(context,listItems,new ChoiceDialog.Listener() {
					@Override
					public void click(ChoiceDialog.Option option) {
						et_position.setText(option.getOption());
					}
				});
			}
		});
		
		iv_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes tag 3 and the current address to MapActivity before opening it.
				MapActivity.tag = 3;
				MapActivity.address = address;
				Intent intent = new Intent(CorporationActivity.this,MapActivity.class);
				startActivity(intent);
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str_artificialPersonName = et_artificialPersonName.getText().toString();
				String str_position = et_position.getText().toString();
				String str_name = et_name.getText().toString();
				String str_address = et_address.getText().toString();
				String str_fax = et_fax.getText().toString();
				
				// Each field is trimmed and checked in order, and the first blank one gets a toast
				// and stops the check. The image is checked last, so an empty form reports the
				// legal-person field, not the missing picture.
				if("".equals(str_artificialPersonName.trim())){
					showToast("法人不能为空");
				}else if("".equals(str_position.trim())){
					showToast("职位不能为空");
				}else if("".equals(str_name.trim())){
					showToast("公司名称不能为空");
				}else if("".equals(str_address.trim())){
					showToast("地址不能为空");
				}else if("".equals(str_fax.trim())){
					showToast("传真不能为空");
				}else if (!isImage) {
					showToast("请上传图片");
				} else {
					new HttpAsyncTask(listener).execute(HttpTool.URL+ "/api/member/addCompany", 0);	
				}
			}
		});
		
		business_license.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback is stored in a static field, so the most recently opened picker's
				// listener receives the files. Only the first path is used, for a 500-wide preview
				// and as the upload source.
				ImgsActivity.listener = new ImgsActivity.Listener() {
					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							business_license.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0),500,1));
							businessPath = filelist.get(0);
							isImage = true;
							isUpdate = true;
						}
					}

					@Override
					public int getCount() {
						return 1;
					}
				};
				// Sets the name ImgFileListActivity is given for this pick.
				ImgFileListActivity.path = "business_license.png";
				Intent intent = new Intent();
				intent.setClass(context,ImgFileListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public String businessPath;
	public boolean isUpdate = false;

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public Dialog progressdialog;

		@Override
		public void onPreExecute(int TaskId) {
			// A loading dialog is shown per task. Both onPostExecute and fail dismiss it, so it
			// closes on a server error as well as a network failure.
			progressdialog = ViewTool.createLoadingDialog(CorporationActivity.this, "正在上传");
			progressdialog.show();
		}

		@Override
		public void onPostExecute(String result, int TaskId) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (TaskId) {
			case 0:
				try {
					JSONObject object = new JSONObject(result);
					int status = object.getInt("status");
					if (status == 0) {
						showToast("添加成功");
						System.out.println(result);
						goBack();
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
				args.add("token", User.token);
				args.add("userId", User.user.getUserId());
				
				args.add("artificialPersonName", et_artificialPersonName.getText().toString());
				args.add("position", et_position.getText().toString());
				args.add("name", et_name.getText().toString());
				args.add("address", et_address.getText().toString());
				args.add("fax", et_fax.getText().toString());

				// Runs off the main thread. The chosen image is saved under LionManage.ImagePath
				// with a constant name and that copy is attached as "file", so each submission
				// overwrites the previous saved copy.
				ImageTool.saveBitmap(businessPath,LionManage.ImagePath,"business_license_"+".png");
				args.addFile("file", LionManage.ImagePath + "/"+ "business_license_"+ ".png");
				break;
			default:
				break;
			}
			return args;
		}

		@Override
		public boolean isPost(int TaskId) {
			// Task 0 is posted because it carries a file part.
			boolean isPost = true;
			switch (TaskId) {
			case 0:
				isPost = true;
				break;
			default:
				break;
			}
			return isPost;
		}

		@Override
		public void fail(int TaskId) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs when returning from MapActivity. Setting tag to 2 stops later onStart calls from
		// copying the same address again over user edits.
		if (tag==1&&address!=null) {
			et_address.setEnabled(true);
			et_address.setText(address.getName());
			tag = 2;
		}
	}
}
