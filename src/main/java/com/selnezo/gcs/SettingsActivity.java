/*
 * Settings screen with links to the about page and the legal terms, plus a logout action guarded
 * by a confirmation dialog. The legal terms page is shown by passing an HttpWord, holding a title
 * and LionManage's page path, to HttpWordActivity through a static field.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnezo.gcs.dbadapter.DbManage;
import com.selnezo.gcs.dialog.OkDialog;
import com.selnezo.gcs.entity.HttpWord;
import com.selnezo.gcs.entity.User;
import com.selnezo.gcs.manage.LionManage;

public class SettingsActivity extends BaseActivity{
	private SettingsActivity context;
	private ImageView back;
	private LinearLayout LinearLayout_about_us,LinearLayout_law_terms,LinearLayout_exit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_settings);
		context=this;
		
		back=(ImageView) findViewById(R.id.back);
		LinearLayout_about_us=(LinearLayout) findViewById(R.id.LinearLayout_about_us);
		LinearLayout_law_terms=(LinearLayout) findViewById(R.id.LinearLayout_law_terms);
		LinearLayout_exit=(LinearLayout) findViewById(R.id.LinearLayout_exit);
		init();
	}
	private void init(){	
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		LinearLayout_about_us.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingsActivity.this,AboutUsActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
		LinearLayout_law_terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpWord word=new HttpWord();
				word.setTitle("法律条款");
				word.setUrl(LionManage.LawTermsHtmlPath);
				HttpWordActivity.httpWord=word;
				Intent intent=new Intent(SettingsActivity.this,HttpWordActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
		LinearLayout_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		initView();
	}
	private void initView(){
		
	}
	
	public void exit(){
		// Logout only proceeds from okClick. closeClick does nothing, which leaves the user on
		// this screen.
		OkDialog okDialog=new OkDialog(context, "退出不能接收推送消息,确定退出？");
		okDialog.setListener(new OkDialog.Listener() {
			@Override
			public void okClick() {
				// Overwrites the saved token with an empty value. The key is the user's id plus
				// "token", built the same way as the key StartActivity opens on launch.
				new DbManage(SettingsActivity.this, null).update(User.user.getUserId()+"token", "");
				Intent intent = new Intent(SettingsActivity.this,
						LoginActivity.class);
				// LoginActivity is started first. Then SysApplication, where activities register
				// through addActivity, is told to exit, and this screen finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SysApplication.getInstance().exit();
				finish();
			}

			@Override
			public void closeClick() {
				
			}
		}, null, "退出");
		okDialog.show();
	}
	
}
