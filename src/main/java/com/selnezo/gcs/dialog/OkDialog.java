/*
 * Builds a centered, full-width Dialog from the dialog_ok layout in the constructor and wires both
 * buttons. The click handlers read the listener field only when a button is tapped, so setListener
 * may be called before or after show(). Each button first calls its listener method, when one is
 * set, and then dismisses the dialog.
 */
package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.selnezo.gcs.R;

/**
 * Confirmation with a message and two buttons. Nothing is shown until show() is called.
 */
public class OkDialog {

	private Dialog mDialog;
	private Button but_ok, but_no;
	private Listener listener;

	public OkDialog(Context context, String message) {
		mDialog = new Dialog(context, R.style.AppTheme2);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.dialog_ok);

		((TextView) mDialog.findViewById(R.id.tv_info)).setText(message);
		but_ok = (Button) mDialog.findViewById(R.id.but_ok);
		but_no = (Button) mDialog.findViewById(R.id.but_no);

		but_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, either button only closes the dialog.
				if (listener != null)
					listener.okClick();
				mDialog.dismiss();
			}
		});

		but_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.closeClick();
				mDialog.dismiss();
			}
		});
	}

	/**
	 * A null label keeps the button's default text (取消 / 确定).
	 */
	public void setListener(Listener listener, String closeText, String okText) {
		// A new listener takes effect on the next tap, while the labels change at once.
		this.listener = listener;
		if (closeText != null)
			but_no.setText(closeText);
		if (okText != null)
			but_ok.setText(okText);
	}

	public void show() {
		mDialog.show();
	}

	public interface Listener {

		public void okClick();

		public void closeClick();

	}

}
