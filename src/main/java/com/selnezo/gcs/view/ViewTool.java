package com.selnezo.gcs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnezo.gcs.R;

/**
 * View helpers.
 */
public class ViewTool {

	/**
	 * A modal loading dialog (spinner and msg), returned not yet shown.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated with no parent, because the dialog window becomes its parent in setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Back and outside taps cannot close it; the caller has to dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}
}
