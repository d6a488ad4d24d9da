package com.selnezo.gcs.entity;

/**
 * A web page with a title, shown by HttpWordActivity.
 */
public class HttpWord extends BaseEntity{
	private String id;//ID
	private String title;//标题
	/**
	 * Used as given. No base such as HTTPURL is added here.
	 */
	private String url;//页面地址

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
