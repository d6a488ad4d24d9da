/*
 * Builds and immediately shows a full-screen dialog with an order's member nickname and remark.
 * The user answers with one of three buttons. Each button first reports to the optional Listener
 * and then dismisses the dialog, so the callback always runs while the dialog is still showing.
 * The ok and no callbacks receive the same Order passed to the constructor, and back receives
 * nothing.
 */
package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.BaseActivity;
import com.selnezo.gcs.R;
import com.selnezo.gcs.entity.Order;

public class OrderIndemnityOkDialog {

	private Dialog mDialog;
	private ImageView back;
	private TextView tv_user, tv_info;
	private Button but_ok, but_no;

	public OrderIndemnityOkDialog(BaseActivity context, final Order order,
			final Listener listener) {
		mDialog = new Dialog(context, R.style.AppTheme);
		Window window = mDialog.getWindow();
		LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
		// Window.setFlags changes only the bits in the mask, so this clears
		// FLAG_FORCE_NOT_FULLSCREEN and leaves FLAG_FULLSCREEN unset.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.TOP);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setContentView(R.layout.dialog_indemnity_ok);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		back = (ImageView) mDialog.findViewById(R.id.back);
		tv_user = (TextView) mDialog.findViewById(R.id.tv_user);
		tv_info = (TextView) mDialog.findViewById(R.id.tv_info);
		but_ok = (Button) mDialog.findViewById(R.id.but_ok);
		but_no = (Button) mDialog.findViewById(R.id.but_no);

		// The order and its member must be non-null here, or the constructor throws before show is
		// reached and the dialog never appears.
		tv_user.setText(order.getMember().getNickName());
		tv_info.setText(order.getRemark());
		but_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.ok(order);
				}
				mDialog.dismiss();
			}
		});

		but_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.no(order);
				}
				mDialog.dismiss();
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.back();
				}
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Dismisses without notifying the listener; calling it after a button has already dismissed
	 * the dialog has no further effect.
	 */
	public void close() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public interface Listener {

		public void ok(Order order);

		public void no(Order order);

		public void back();
	}
}
