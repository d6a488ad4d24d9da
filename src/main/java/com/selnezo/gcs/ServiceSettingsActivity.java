/*
 * Shows the service settings layout with a back button that finishes the screen.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 服务设置
 */
public class ServiceSettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_settings);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
}
