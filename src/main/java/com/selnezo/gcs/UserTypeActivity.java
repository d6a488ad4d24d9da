/*
 * Lets the user choose one of three account types and, for type 2, pick a business licence image,
 * then hands the choice to UserApplyActivity. The selection lives in the static fields type,
 * typeName and businessPath, so reopening the screen restores it through initView. Tapping a row
 * updates the check icons and whether the licence area is shown. The licence is picked through
 * ImgFileListActivity, and its result comes back through the static ImgsActivity.listener callback
 * set just before that screen starts.
 */
package com.selnezo.gcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnezo.gcs.logic.ImgFileListActivity;
import com.selnezo.gcs.logic.ImgsActivity;
import com.yz.tool.Tool;

import java.util.ArrayList;

public class UserTypeActivity extends BaseActivity {

	private LinearLayout ll_type0;
	private LinearLayout ll_type1;
	private LinearLayout ll_type2;
	private LinearLayout ll_image;

	private ImageView iv_type0;
	private ImageView iv_type1;
	private ImageView iv_type2;
	private ImageView business_license;

	private ImageView back;
	private TextView ok;

	/**
	 * Static, so the last choice outlives the activity. It starts at 0 with typeName null until
	 * initView or a tap fills the label in.
	 */
	public static int type = 0;
	public static String typeName;
	public static String businessPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除顶部标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_type);

		back = (ImageView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		iv_type0 = (ImageView) findViewById(R.id.iv_type0);
		iv_type1 = (ImageView) findViewById(R.id.iv_type1);
		iv_type2 = (ImageView) findViewById(R.id.iv_type2);
		business_license = (ImageView) findViewById(R.id.business_license);
		ll_type0 = (LinearLayout) findViewById(R.id.ll_type0);
		ll_type1 = (LinearLayout) findViewById(R.id.ll_type1);
		ll_type2 = (LinearLayout) findViewById(R.id.ll_type2);
		ll_image = (LinearLayout) findViewById(R.id.ll_image);
		init();
	}

	private void init() {
		// Hidden with INVISIBLE, so it keeps its space in the layout, though its click handler
		// below is still set.
		back.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		business_license.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is stored statically before the picker starts. It keeps only the
				// first returned path, and an empty list leaves the current image and businessPath
				// unchanged.
				ImgsActivity.listener = new ImgsActivity.Listener() {

					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							business_license.setImageBitmap(Tool
									.getBitmapByWidth(filelist.get(0), 500, 1));
							businessPath = filelist.get(0);
						}
					}

					@Override
					public int getCount() {
						// Reports 1 to the picker; only filelist.get(0) is used in any case.
						return 1;
					}
				};
				// Static file name read by the picker screen, set before it is started.
				ImgFileListActivity.path = "business_license.png";
				Intent intent = new Intent();
				intent.setClass(UserTypeActivity.this, ImgFileListActivity.class);
				startActivity(intent);
			}
		});
		ll_type0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeName = "个人";
				type = 0;
				ll_image.setVisibility(View.GONE);
				iv_type0.setImageResource(R.drawable.check_true_yuan);
				iv_type1.setImageResource(R.drawable.check_false_yuan);
				iv_type2.setImageResource(R.drawable.check_false_yuan);
			}
		});
		ll_type1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeName = "兼职";
				type = 1;
				ll_image.setVisibility(View.GONE);
				iv_type0.setImageResource(R.drawable.check_false_yuan);
				iv_type1.setImageResource(R.drawable.check_true_yuan);
				iv_type2.setImageResource(R.drawable.check_false_yuan);
			}
		});
		ll_type2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeName = "店铺";
				type = 2;
				ll_image.setVisibility(View.VISIBLE);
				iv_type0.setImageResource(R.drawable.check_false_yuan);
				iv_type1.setImageResource(R.drawable.check_false_yuan);
				iv_type2.setImageResource(R.drawable.check_true_yuan);
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 cannot be confirmed until a licence image has been picked; only a
				// confirmed choice is copied over to UserApplyActivity.
				if (type == 2 && businessPath == null) {
					showToast("请上传营业执照");
					return;
				}
				UserApplyActivity.type = type;
				UserApplyActivity.typeName = typeName;
				UserApplyActivity.businessPath = businessPath;
				goBack();
			}
		});

		initView();
	}

	/**
	 * Redraws the saved choice when the screen opens and refills typeName from type, so confirming
	 * without a tap still sends a label. On first open, type is 0 and typeName is null, so this
	 * sets the type-0 label. For type 2, a saved licence path is loaded into the image again.
	 */
	private void initView() {
		switch (type) {
		case 0:
			typeName = "个人";
			ll_image.setVisibility(View.GONE);
			iv_type0.setImageResource(R.drawable.check_true_yuan);
			iv_type1.setImageResource(R.drawable.check_false_yuan);
			iv_type2.setImageResource(R.drawable.check_false_yuan);
			break;
		case 1:
			typeName = "兼职";
			ll_image.setVisibility(View.GONE);
			iv_type0.setImageResource(R.drawable.check_false_yuan);
			iv_type1.setImageResource(R.drawable.check_true_yuan);
			iv_type2.setImageResource(R.drawable.check_false_yuan);
			break;
		case 2:
			typeName = "店铺";
			ll_image.setVisibility(View.VISIBLE);
			iv_type0.setImageResource(R.drawable.check_false_yuan);
			iv_type1.setImageResource(R.drawable.check_false_yuan);
			iv_type2.setImageResource(R.drawable.check_true_yuan);
			if (businessPath != null)
				business_license.setImageBitmap(Tool.getBitmapByWidth(
						businessPath, 500, 1));
			break;
		}
	}
}
