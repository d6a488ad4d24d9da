/*
 * Holds one notice read from a JSON object. getHeadlines copies four string keys into the fields,
 * and the getters return them unchanged.
 */
package com.selnezo.gcs.entity;

import org.json.JSONObject;

/**
 * A public notice (headline).
 */
public class Headlines extends BaseEntity{
	private String title;//标题
	private String content;//内容
	private String publicTime;//发布时间
	private String images;//图片地址

	/**
	 * Never returns null: a missing key becomes "".
	 */
	public static Headlines getHeadlines(JSONObject object){
		Headlines headlines = new Headlines();
		// optString yields the text of a non-string value, such as a number, and never throws, so
		// parsing cannot fail part way through.
		headlines.setTitle(object.optString("title"));
		headlines.setContent(object.optString("content"));
		headlines.setPublicTime(object.optString("publicTime"));
		headlines.setImages(object.optString("images"));
		return headlines;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
