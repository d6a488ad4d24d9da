package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.selnezo.gcs.R;
import com.selnezo.gcs.view.BigImgPagerView;

/**
 * Full-screen pager over absolute image URLs; a tap anywhere closes it. Shown by show().
 */
public class BigImageDialog {

	private Dialog mDialog;

	public BigImageDialog(Context context, String[] urls) {
		// The dialog uses AppTheme, and the window is stretched to full screen below.
		mDialog = new Dialog(context, R.style.AppTheme);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setContentView(R.layout.dialog_big_image);

		// Built in code: BigImgPagerView cannot be inflated from XML.
		BigImgPagerView pagerView = new BigImgPagerView(context);
		// Each URL must be absolute. No base path is added here.
		pagerView.setPics(urls);
		pagerView.init();
		// A tap on any picture closes the dialog.
		pagerView.setListener(new BigImgPagerView.Listener() {

			@Override
			public void onClick() {
				mDialog.dismiss();
			}
		});
		((LinearLayout) mDialog.findViewById(R.id.ll_all)).addView(pagerView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void show() {
		mDialog.show();
	}

}
