/*
 * Displays one message taken from the static messages field, which the launching list sets before
 * it starts this activity. initView fills the title, content and time, and either loads the
 * message image or hides the image view. With no message, it shows a toast and goes back.
 */
package com.selnezo.gcs;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.entity.Messages;
import com.selnezo.gcs.http.HttpTool;

/**
 * @desc 单个消息
 * 
 */
public class MessageActivity extends BaseActivity {
	public static Messages messages;
	private ImageView back;
	private ImageView iv_image;
	private TextView tv_content, tv_title, tv_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		back = (ImageView) findViewById(R.id.back);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		init();
	}

	private void init() {
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		initView();
	}

	private void initView() {
		if (messages != null) {
			tv_title.setText(messages.getTitle());
			tv_content.setText(messages.getContent());
			tv_time.setText(messages.getMessageTime());
			// An empty or null image path sets the view to GONE, which removes it from the layout.
			// The equals call is made on the literal, so a null value does not throw before the
			// null check runs.
			if ("".equals(messages.getImages()) || messages.getImages() == null) {
				iv_image.setVisibility(View.GONE);
			} else {
				MainActivity.imageLoader.displayImage(HttpTool.ImagePath
						+ messages.getImages(), iv_image, MainActivity.options);
			}
		} else {
			showToast("信息不全");
			goBack();
		}
	}

}
