/*
 * Collects a real-name verification request: a name, an ID number and photos of the front and back
 * of an ID card. onCreate checks the logged-in user's MaintainerAu. When it is null, an OkDialog
 * notice is shown whose buttons do nothing. When its status is not 0, an Examine with the remark
 * and status is handed to ExamineActivity through a static field, that screen is started, and
 * SysApplication's exit is called. Each photo tap registers a one-file ImgsActivity listener and
 * opens ImgFileListActivity. Save checks the form and passes the four values to UserApplyActivity
 * through static fields before starting it.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnezo.gcs.dialog.OkDialog;
import com.selnezo.gcs.entity.Examine;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;
import com.yz.tool.StringTool;
import com.yz.tool.Tool;

import java.util.ArrayList;

public class CertificationActivity extends BaseActivity {
	private ImageView back; 
	private CertificationActivity context;
	private Button save_button;
	private EditText et_identityName;
	private EditText et_identityCode;
	private ImageView id_card_front;
	private ImageView id_card_back;
	boolean isFront;
	boolean isBack;
	String backPath;
	String frontPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered with SysApplication, whose exit() is called below when a request already
		// exists.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_certification);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		save_button = (Button) findViewById(R.id.save_button);
		et_identityName = (EditText) findViewById(R.id.et_identityName);
		et_identityCode = (EditText) findViewById(R.id.et_identityCode);
		id_card_front = (ImageView) findViewById(R.id.id_card_front);
		id_card_back = (ImageView) findViewById(R.id.id_card_back);
		init();
		// 已提交过实名认证申请时跳转审核页面
		if (User.user.getMaintainerAu() == null){
			OkDialog okDialog = new OkDialog(context,"亲爱的用户，你好。系统检测到您还未实名认证。");
			okDialog.setListener(new OkDialog.Listener() {
				@Override
				public void okClick() {
				}

				@Override
				public void closeClick() {
				}
			},"关闭","认证");
			okDialog.show();
		}else if (User.user.getMaintainerAu().getAuStatus() != 0){
			Examine examine = new Examine();
			examine.setRemark(User.user.getMaintainerAu().getRemark());
			examine.setReviewStatus(User.user.getMaintainerAu().getAuStatus());
			ExamineActivity.examine = examine;
			Intent intent = new Intent();
			intent.setClass(context, ExamineActivity.class);
			startActivity(intent);
			SysApplication.getInstance().exit();
		}

	}

	private void init() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		save_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Checks run in this order: a non-empty name, the ID format via
					// StringTool.isIdCard, the back photo, then the front photo. The trimmed
					// values are what get passed on.
					String str_name = et_identityName.getText().toString().trim();
					String str_code = et_identityCode.getText().toString().trim();
					if ("".equals(str_name)) {
						showToast("姓名不能为空");
					}else if (!StringTool.isIdCard(str_code)) {
						showToast("证件号码格式错误");
					}else if (backPath == null) {
						showToast("请上传证件图片");
					}else if (frontPath == null) {
						showToast("请上传证件图片");
					} else {
						// The static hand-off must be set before startActivity so the values are
						// in place when UserApplyActivity starts.
						UserApplyActivity.backPath = backPath;
						UserApplyActivity.frontPath = frontPath;
						UserApplyActivity.identityName = str_name;
						UserApplyActivity.identityCode = str_code;
						Intent intent = new Intent(CertificationActivity.this, UserApplyActivity.class);
						startActivity(intent);
					}
				}
			});
		
		id_card_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCount returns 1. getFiles ignores an empty list; otherwise it shows the first
				// file scaled to width 500 and stores its path, which is what save checks.
				ImgsActivity.listener = new ImgsActivity.Listener() {
					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							id_card_back.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0), 500, 1));
							backPath = filelist.get(0);
							isBack = true;
						}
					}
					
					@Override
					public int getCount() {
						return 1;
					}
				};
				// The file name here is the only difference between the back and front selections.
				ImgFileListActivity.path = "id_card_back.png";
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent);
			}
			
		});
		
		id_card_front.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImgsActivity.listener = new ImgsActivity.Listener() {
					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							id_card_front.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0), 500, 1));
							frontPath = filelist.get(0);
							isFront = true;
						}
					}
					
					@Override
					public int getCount() {
						return 1;
					}
				};
				ImgFileListActivity.path = "id_card_front.png";
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent);
			}
		});
		
	}

}
