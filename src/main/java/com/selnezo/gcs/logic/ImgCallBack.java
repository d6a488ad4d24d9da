/*
 * Callback through which a caller gets back an image view together with the bitmap meant for it.
 */
package com.selnezo.gcs.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	void resultImgCall(ImageView img, Bitmap bitmap);
}
