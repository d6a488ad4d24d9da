/*
 * Wraps a centered, full-width popup with a title, a close icon and one action button. The remarks
 * line and the text input start hidden and appear only after setRemarks or setInput is called. The
 * caller configures the popup and then calls show. The button does nothing until setListener is
 * called, since a click with no listener neither notifies nor dismisses. getInput reads the
 * field's current text, so it is meant to be called from the listener's click.
 */
package com.selnezo.gcs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.R;

public class PopDialog {

	private Dialog mDialog;
	private ImageView close;
	private TextView tv_title, tv_remarks;
	private EditText et_input;
	private Button but;
	private Listener listener;

	public PopDialog(Context context, String titlestr) {
		mDialog = new Dialog(context, R.style.AppTheme2);
		Window window = mDialog.getWindow();
		LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDialog.setContentView(R.layout.dialog_pop);

		close = (ImageView) mDialog.findViewById(R.id.iv_close);
		tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
		tv_remarks = (TextView) mDialog.findViewById(R.id.tv_remarks);
		tv_remarks.setVisibility(View.GONE);

		et_input = (EditText) mDialog.findViewById(R.id.et_input);
		et_input.setVisibility(View.GONE);

		tv_title.setText(titlestr);
		but = (Button) mDialog.findViewById(R.id.but);

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close icon dismisses without notifying the listener.
				mDialog.dismiss();
			}
		});

		but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.click();
					// Dismissal comes after the callback, so the listener can still read getInput
					// while the popup is open.
					mDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Stores the callback and labels the button; calling it again replaces both.
	 */
	public void setListener(String butstr, Listener listener) {
		this.listener = listener;
		but.setText(butstr);
	}

	public void setRemarks(String remarks) {
		tv_remarks.setVisibility(View.VISIBLE);
		tv_remarks.setText(remarks);
	}

	public void setInput(String hint) {
		et_input.setVisibility(View.VISIBLE);
		et_input.setHint(hint);
	}

	/**
	 * Returns an empty string when nothing was typed, including when setInput was never called and
	 * the field stayed hidden.
	 */
	public String getInput() {

		return et_input.getText().toString();
	}

	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public interface Listener {

		public void click();

	}

}
