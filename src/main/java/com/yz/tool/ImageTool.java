package com.yz.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public class ImageTool {

	/**
	 * Writes a PNG copy of the local image srcPath to dir/fileName, creating dir if needed.
	 */
	public static void saveBitmap(String srcPath, String dir, String fileName) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		// An unreadable or missing source writes nothing and creates no directory.
		if (bitmap == null) {
			return;
		}
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(dir + "/" + fileName);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
