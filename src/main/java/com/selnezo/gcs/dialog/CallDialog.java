package com.selnezo.gcs.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks whether to call a number, shown at once; confirming opens the dialer with it.
 */
public class CallDialog {

	public CallDialog(final Context context, final String tel) {
		// The dialog is built and shown from the constructor. Nothing is kept.
		OkDialog dialog = new OkDialog(context, "拨打 " + tel + "?");
		dialog.setListener(new OkDialog.Listener() {

			@Override
			public void okClick() {
				// ACTION_DIAL only opens the dialer with the number filled in. The user still
				// places the call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}

			@Override
			public void closeClick() {
			}
		}, "取消", "拨打");
		dialog.show();
	}

}
