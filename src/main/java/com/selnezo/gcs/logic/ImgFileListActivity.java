/*
 * Scans external storage on a background task for folders that hold images, then lists each folder
 * with its name, its image count and a thumbnail of its first image. Tapping a folder starts
 * ImgsActivity with the folder's absolute path in the "dir" extra. When that activity reports
 * RESULT_OK, this one finishes too, so the whole pick closes at once. The dirs and images lists
 * run in parallel: index i of images holds the sorted image paths of dirs.get(i).
 */
package com.selnezo.gcs.logic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnezo.gcs.BaseActivity;
import com.selnezo.gcs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册：外部存储中含图片的文件夹，点击后在 ImgsActivity 中选图。
 */
public class ImgFileListActivity extends BaseActivity implements ImgCallBack {

	/** 调用方设置的目标文件名 */
	public static String path;

	/**
	 * Filled on the background thread; the adapter reads these lists only after onPostExecute
	 * attaches it, so the list never shows a half-built scan.
	 */
	private final List<File> dirs = new ArrayList<File>();
	private final List<ArrayList<String>> images = new ArrayList<ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imgfilelist);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		final ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgFileListActivity.this, ImgsActivity.class);
				// The position indexes dirs because the adapter's rows are exactly the dirs
				// entries, in order.
				intent.putExtra("dir", dirs.get(position).getAbsolutePath());
				startActivityForResult(intent, 0);
			}
		});
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				scan(Environment.getExternalStorageDirectory());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The adapter is attached even when nothing was found, leaving an empty list
				// behind the toast.
				if (dirs.isEmpty()) {
					showToast("没有找到图片");
				}
				listView.setAdapter(new FolderAdapter());
			}
		}.execute();
	}

	/** 选图确定后一并关闭 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/** 收集 dir 及其子文件夹（跳过隐藏文件夹）中含图片的文件夹 */
	private void scan(File dir) {
		ArrayList<String> list = ImgsActivity.listImages(dir);
		if (list.size() > 0) {
			dirs.add(dir);
			images.add(list);
		}
		// listFiles gives null when a folder cannot be read, and the recursion then stops at that
		// folder.
		File[] all = dir.listFiles();
		if (all != null) {
			for (File f : all) {
				// A folder is added before its subfolders, so parents come ahead of their children
				// in the list.
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					scan(f);
				}
			}
		}
	}

	@Override
	public void resultImgCall(ImageView img, Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dirs.size();
		}

		@Override
		public Object getItem(int position) {
			return dirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgfileadapter, parent, false);
			}
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(dirs.get(position).getName());
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(images.get(position).size() + "张");
			// Each images entry holds at least one path, because scan adds only folders with
			// images, so get(0) is in range.
			ImgsActivity.loadThumb((ImageView) convertView.findViewById(R.id.filephoto_imgview),
					images.get(position).get(0), ImgFileListActivity.this);
			return convertView;
		}
	}
}
