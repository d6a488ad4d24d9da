/*
 * Shows a page from the server in a WebView, with a back button that returns to the previous
 * screen.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selnezo.gcs.http.HttpTool;

public class LawActivity extends BaseActivity {
	private ImageView back;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_law);
		back = (ImageView) findViewById(R.id.back);
		webview = (WebView) findViewById(R.id.wv_law_terms);
		init();
	}
	private void init(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		initView();
	}
	private void initView(){
		// UTF-8 is used for pages that declare no charset of their own.
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
        // The address is HttpTool.IP followed by a fixed path and query.
        webview.loadUrl(HttpTool.IP+"/gcs/views/template?test=分工会突然让");
        webview.requestFocus();
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch from the network rather than use cached copies.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
}
