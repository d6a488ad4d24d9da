/*
 * Shows the images of the folder named by the "dir" extra as a grid of checkable thumbnails. A tap
 * toggles an image in checked, refuses a new image once listener.getCount() are chosen, and
 * updates the button label as count/limit. The confirm button hands listener a copy of checked in
 * tap order, sets RESULT_OK so the folder list behind it closes too, and finishes. The static
 * listener is read on every tap and on confirm, so it is set before this activity starts.
 * listImages and loadThumb are shared with ImgFileListActivity.
 */
package com.selnezo.gcs.logic;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnezo.gcs.BaseActivity;
import com.selnezo.gcs.R;
import com.yz.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * 选择图片：一个文件夹内的图片，最多选 listener.getCount() 张，确定后把绝对路径交给 listener。
 */
public class ImgsActivity extends BaseActivity implements ImgCallBack {

	/** 打开选图前由调用方设置 */
	public static Listener listener;

	private ArrayList<String> files;
	/**
	 * Paths in the order they were tapped; contains and remove compare strings by equality, so
	 * each path appears at most once.
	 */
	private final ArrayList<String> checked = new ArrayList<String>();
	private Button button3;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photogrally);
		File dir = new File(getIntent().getStringExtra("dir"));
		files = listImages(dir);
		((TextView) findViewById(R.id.tv_title)).setText(dir.getName());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy is passed, so the listener's list is separate from checked.
				listener.getFiles(new ArrayList<String>(checked));
				setResult(RESULT_OK);
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
				}
				loadThumb((ImageView) convertView.findViewById(R.id.imageView1), files.get(position), ImgsActivity.this);
				((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(checked.contains(files.get(position)));
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String file = files.get(position);
				// Example: with a limit of 3 and 3 chosen, tapping a fourth image only shows the
				// toast, while tapping a chosen image still removes it, because the removal branch
				// is tested first.
				if (checked.contains(file)) {
					checked.remove(file);
				} else if (checked.size() >= listener.getCount()) {
					showToast("最多只能选择" + listener.getCount() + "张图片");
					return;
				} else {
					checked.add(file);
				}
				button3.setText("确定(" + checked.size() + "/" + listener.getCount() + ")");
				// Redrawing the grid makes the tapped cell's checkbox follow checked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void resultImgCall(ImageView img, Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}

	/**
	 * 文件夹内的图片（jpg/jpeg/png）的绝对路径，按名称排序
	 */
	static ArrayList<String> listImages(File dir) {
		ArrayList<String> list = new ArrayList<String>();
		File[] all = dir.listFiles();
		if (all != null) {
			for (File f : all) {
				// Lower-casing with Locale.US makes the suffix test ignore case, so IMG.JPG
				// matches whatever the device language.
				String name = f.getName().toLowerCase(Locale.US);
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		// This is plain string order on absolute paths; within one folder that is name order, with
		// upper case before lower case.
		Collections.sort(list);
		return list;
	}

	/**
	 * 后台缩小解码图片，完成后若 img 仍显示该文件则回调 callBack
	 */
	static void loadThumb(final ImageView img, final String file, final ImgCallBack callBack) {
		// The tag records which file the view now wants. A recycled view gets a new tag, so an
		// older task's result is dropped in onPostExecute, and clearing the bitmap hides the
		// previous picture while the new one loads.
		img.setTag(file);
		img.setImageBitmap(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return Tool.getBitmapByWidth(file, 120, 1);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (file.equals(img.getTag())) {
					callBack.resultImgCall(img, bitmap);
				}
			}
		}.execute();
	}

	public interface Listener {
		/** 选中的图片的绝对路径 */
		void getFiles(ArrayList<String> filelist);

		/** 最多可选的张数 */
		int getCount();
	}
}
