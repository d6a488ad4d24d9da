/*
 * Data holder for one main-screen menu tile: icon resource id, count text, name, display order,
 * and three flags (default, added, and showing delete). close and isAdd start false with either
 * constructor.
 */
package com.selnezo.gcs.menu;

/**
 * 主界面菜单bean
 */
public class IndexMenu {
	
	/** 是否删除 */
	private boolean close = false;

	/** 是否是添加 */
	private boolean isAdd = false;
	
	/** 是否是默认 */
	private boolean isdefault;
	
	/** 显示顺序 */
	private int order;

	/** 菜单图标 */
	private int ioc;

	/** 未处理单数 */
	private String count;

	/** 菜单名称 */
	private String name;

	/**
	 * Leaves order at 0 and isdefault false.
	 */
	public IndexMenu(int ioc, String count, String name) {
		super();
		this.ioc = ioc;
		this.count = count;
		this.name = name;
	}
	
	public IndexMenu(int ioc, String count, String name,boolean isdefault,int order) {
		super();
		this.ioc = ioc;
		this.count = count;
		this.name = name;
		this.isdefault = isdefault;
		this.order = order;
	}


	/**
	 * True while the tile shows its delete mark.
	 */
	public boolean isClose() {
		return close;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	/**
	 * For non-default tiles, whether the user has put the tile on the screen.
	 */
	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
	
	/**
	 * order also serves as the tile's id in MenuManage, which switches on it and stores it in the
	 * saved menu string.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getIoc() {
		return ioc;
	}

	public void setIoc(int ioc) {
		this.ioc = ioc;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
