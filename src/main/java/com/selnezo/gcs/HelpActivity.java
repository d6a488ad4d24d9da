/*
 * Lists five fixed help topics, each a title plus a page URL under HttpTool.HTTPURL. Tapping a row
 * places that entry in HttpWordActivity's static httpWord field and then opens that screen.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnezo.gcs.adapter.HelpAdapter;
import com.selnezo.gcs.entity.HttpWord;
import com.selnezo.gcs.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	/**
	 * Keeps a reference to this activity for building the adapter.
	 */
	private HelpActivity context;
	private ImageView back;
	private ListView listView;
	private HelpAdapter helpAdapter;
	private List<HttpWord> listItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		context = this;
		
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.lv_help);
		init();
	}
	private void init(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		initData();
	}
	private void initData(){
		// Rebuilt on every setup. The order of the adds is the row order, which the click handler
		// relies on.
		listItems = new ArrayList<HttpWord>();
		HttpWord httpWord = new HttpWord();
		httpWord.setTitle("如何查看订单");
		httpWord.setUrl(HttpTool.HTTPURL+"ckdd.html");
		listItems.add(httpWord);
		HttpWord httpWord2 = new HttpWord();
		httpWord2.setTitle("如何进行服务设置");
		httpWord2.setUrl(HttpTool.HTTPURL+"fwsz.html");
		listItems.add(httpWord2);
		HttpWord httpWord3 = new HttpWord();
		httpWord3.setTitle("如何添加功能按钮");
		httpWord3.setUrl(HttpTool.HTTPURL+"tjgn.html");
		listItems.add(httpWord3);
		HttpWord httpWord4 = new HttpWord();
		httpWord4.setTitle("如何删除功能按钮");
		httpWord4.setUrl(HttpTool.HTTPURL+"scgn.html");
		listItems.add(httpWord4);
		HttpWord httpWord5 = new HttpWord();
		httpWord5.setTitle("如何一键抢单");
		httpWord5.setUrl(HttpTool.HTTPURL+"yjqd.html");
		listItems.add(httpWord5);
		
		// The adapter and click handler share the same list, so a row's position is also its index
		// in listItems.
		helpAdapter = new HelpAdapter(context, listItems);
		listView.setAdapter(helpAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
	}
	class ItemClickListener implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before startActivity because HttpWordActivity reads this static field rather
			// than an intent extra. The position indexes listItems directly.
			HttpWordActivity.httpWord=listItems.get(position);
			Intent intent = new Intent(HelpActivity.this,HttpWordActivity.class);
			startActivity(intent);
		}
		
	}
}
