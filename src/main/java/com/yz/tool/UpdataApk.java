/*
 * Downloads an APK over HTTP on a background task into the root of external storage, then offers
 * it to the package installer. A non-cancelable horizontal progress dialog is shown before the
 * task starts, and the task's three callbacks share it. doInBackground publishes percentages,
 * onProgressUpdate moves the bar, and onPostExecute dismisses it. After that, onPostExecute either
 * shows a failure toast, when the file is null, or starts an install view intent.
 */
package com.yz.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK with a progress dialog and hands it to the package installer.
 */
public class UpdataApk {

	/**
	 * Must be called on the main thread, because it shows a dialog and creates and executes an
	 * AsyncTask.
	 */
	public void VersionUpdate(final Context context, final String apkUrl) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载");
		dialog.setCancelable(false);
		dialog.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// The file is named after the last path segment of the URL; for a URL ending in
				// "/app.apk" it is app.apk.
				File file = new File(Environment.getExternalStorageDirectory(),
						apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n, done = 0;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// getContentLength gives -1 when the server sends no length, and then no
						// progress is published. The long multiply keeps done*100 from overflowing
						// int on large files; for example, 4,000,000 of 8,000,000 bytes publishes
						// 50.
						if (length > 0) {
							publishProgress((int) (done * 100L / length));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				dialog.dismiss();
				// A null file means the download threw an IOException, so the install intent is
				// skipped.
				if (file == null) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK lets startActivity work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
