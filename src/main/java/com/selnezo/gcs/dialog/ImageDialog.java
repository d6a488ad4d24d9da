package com.selnezo.gcs.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnezo.gcs.manage.LionManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture from the camera or the gallery, shown at once from the constructor. The owning
 * activity passes its results to onActivityResult; the picture is saved as PNG to
 * LionManage.ImagePath/fileName and handed to the listener.
 */
public class ImageDialog {

	/**
	 * Request codes, also used as the menu option ids. The cancel row's id 0 matches neither
	 * branch, so that tap only closes the menu.
	 */
	private static final int CAMERA = 1;
	private static final int GALLERY = 2;

	private Activity act;
	private String fileName;
	private Listener listener;
	/** Where the camera writes its shot. */
	private File cameraFile = new File(LionManage.ImagePath, "camera_temp.jpg");

	public ImageDialog(Activity act, String fileName, Listener listener) {
		this.act = act;
		this.fileName = fileName;
		this.listener = listener;

		List<MenuDialog.Option> listItems = new ArrayList<MenuDialog.Option>();
		listItems.add(new MenuDialog.Option("拍照", CAMERA));
		listItems.add(new MenuDialog.Option("从相册选择", GALLERY));
		listItems.add(new MenuDialog.Option("取消", 0));
		new MenuDialog(act, listItems, new MenuDialog.Listener() {

			@Override
			public void click(MenuDialog.Option option) {
				if (option.getId() == CAMERA) {
					// The camera writes into ImagePath, so the folder must exist before the
					// capture intent is sent.
					new File(LionManage.ImagePath).mkdirs();
					// A shot left from an earlier try must not pass for a new one.
					cameraFile.delete();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes its shot to this file instead of
					// returning it in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					ImageDialog.this.act.startActivityForResult(intent, CAMERA);
				} else if (option.getId() == GALLERY) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					ImageDialog.this.act.startActivityForResult(intent, GALLERY);
				}
			}
		});
	}

	/**
	 * A cancelled pick leaves no camera file or no uri and changes nothing.
	 */
	public void onActivityResult(Intent data, int requestCode) {
		Bitmap bitmap = null;
		try {
			// The file was deleted before the capture, so a length above zero means this capture
			// wrote it. length() is 0 for a missing file.
			if (requestCode == CAMERA && cameraFile.length() > 0) {
				bitmap = BitmapFactory.decodeFile(cameraFile.getPath());
			} else if (requestCode == GALLERY && data != null && data.getData() != null) {
				bitmap = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(data.getData()));
			}
			if (bitmap == null)
				return;
			new File(LionManage.ImagePath).mkdirs();
			// An existing file with the same name is replaced by the new PNG.
			FileOutputStream out = new FileOutputStream(LionManage.ImagePath + "/" + fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Reached only after the PNG was written. A failed decode or write returns before this.
		listener.getImage(bitmap);
	}

	public interface Listener {

		public void getImage(Bitmap photo);

	}

}
