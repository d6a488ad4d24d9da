/*
 * Plain bean of four fields, each read and written through a getter and setter pair with no checks
 * or derived values.
 */
package com.selnezo.gcs.entity;

/**
 * A payment type offered by PayActivity.
 */
public class PayType extends BaseEntity{
	private boolean cleck;//是否选中
	private int ioc;//图标资源ID
	private String name;//名称
	private String remarks;//说明

	/**
	 * The getter of the boolean uses the is- prefix, so it reads isCleck.
	 */
	public boolean isCleck() {
		return cleck;
	}

	public void setCleck(boolean cleck) {
		this.cleck = cleck;
	}

	public int getIoc() {
		return ioc;
	}

	public void setIoc(int ioc) {
		this.ioc = ioc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
