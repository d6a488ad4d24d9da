/*
 * Shows a title bar with a back button above a WebView. The title and the page URL come from the
 * static httpWord field, which must be set before this screen starts.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selnezo.gcs.entity.HttpWord;

/**
 * 网页说明：标题为 httpWord 的标题，内容为其网址的网页。
 */
public class HttpWordActivity extends BaseActivity {

	/** 打开本界面前由调用方设置 */
	public static HttpWord httpWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. BaseActivity's onCreate sets no content, so the call is
		// still allowed after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_word);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText(httpWord.getTitle());
		WebView webview = (WebView) findViewById(R.id.wv_law_terms);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a client set, links the page opens load inside this WebView.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(httpWord.getUrl());
	}
}
