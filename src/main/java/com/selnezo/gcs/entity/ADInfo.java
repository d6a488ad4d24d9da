package com.selnezo.gcs.entity;

import android.graphics.Bitmap;

/**
 * One picture of a carousel: a bitmap, when set, is shown instead of the url.
 */
public class ADInfo extends BaseEntity{
	private String url;//图片地址
	private String content;//描述
	private Bitmap bitmap;//本地图片

	/**
	 * Used only while no bitmap is set.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
