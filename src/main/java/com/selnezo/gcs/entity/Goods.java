/*
 * Represents a product listing built from a JSON record by getGoods, with seller contact details,
 * location, machine model data, a close flag, a seller type and a list of images. Images arrive as
 * one semicolon-separated string that setImages splits into the list, and getImage returns its
 * first entry. getAddTime and getUserTypeStr format stored values for display on each read, while
 * the setters store raw values.
 */
package com.selnezo.gcs.entity;

import com.yz.tool.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods extends BaseEntity {

	private String productId;// 产品编号
	private String name;// 产品名称
	private String userId;// 用户编号
	private String info;// 描述
	private float price;// 价格
	private String contactTelphone;// 联系电话
	private String contactName;// 联系人
	private String address;// 地址
	private String lat;// 纬度
	private String lon;// 经度
	private String model;// 型号
	private String outCode;// 出厂号
	private String outDate;// 出厂日期
	private int closeFlag;// 关闭标志
	private int userType;// 用户类型,0个人,1商家

	private String addTime;
	/**
	 * Starts as an empty list, so setImages and addImage append instead of replacing; getImages
	 * returns this list itself, so changes made by callers reach it.
	 */
	private List<String> images = new ArrayList<String>();// 图片集合

	public static Goods getGoods(JSONObject object) {
		Goods goods;
		try {
			goods = new Goods();
			// All keys must be present; get throws JSONException on a missing one, and JSON null
			// fields become the text "null".
			goods.setUserId(object.get("userId") + "");
			goods.setProductId(object.get("productId") + "");
			goods.setName(object.get("name") + "");
			goods.setInfo(object.get("info") + "");
			goods.setAddTime(object.get("addTime") + "");
			// A null or non-numeric price makes Float.parseFloat throw NumberFormatException, which
			// is caught below with JSONException, so the record yields null.
			goods.setPrice(Float.parseFloat(object.get("price") + ""));
			goods.setContactTelphone(object.get("contactTelphone") + "");
			goods.setContactName(object.get("contactName") + "");
			goods.setAddress(object.get("address") + "");
			// Called once on a fresh object, so the list holds only this record's entries; a null
			// images value adds the single entry "null".
			goods.setImages(object.get("images") + "");
			goods.setLat(object.get("lat") + "");
			goods.setLon(object.get("lon") + "");
			goods.setModel(object.get("model") + "");
			goods.setOutCode(object.get("outCode") + "");
			goods.setOutDate(object.get("outDate") + "");
			goods.setCloseFlag(object.getInt("closeFlag"));
			goods.setUserType(object.getInt("userType"));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			goods = null;
		}
		return goods;
	}

	public String getAddTime() {
		// The setter stores the raw value, and it is formatted through Tool.getTime on every read.
		return Tool.getTime(addTime);
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<String> getImages() {
		return images;
	}

	public String getImage() {
		// Null when no image has been added; otherwise the first entry, which may be an empty
		// string.
		return images != null && !images.isEmpty() ? images.get(0) : null;

	}

	public void addImage(String image) {
		this.images.add(image);
	}

	public void setImages(String image) {
		// split keeps empty middle pieces but drops trailing ones, so "a;b" adds two entries,
		// "a;;b" adds three with an empty one, and an empty string adds one empty entry.
		String[] array = image.split(";");
		for (int i = 0; i < array.length; i++) {
			this.images.add(array[i]);
		}
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getContactTelphone() {
		return contactTelphone;
	}

	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public int getUserType() {
		return userType;
	}

	public String getUserTypeStr() {
		// The initial value doubles as the result for any code other than 0 and 1, so 2 also
		// yields 个人.
		String str = "个人";
		switch (userType) {
		case 0:
			str = "个人";
			break;
		case 1:
			str = "商家";
			break;
		default:
			break;
		}
		return str;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getCloseFlag() {
		return closeFlag;
	}

	public void setCloseFlag(int closeFlag) {
		this.closeFlag = closeFlag;
	}

	public String getOutCode() {
		return outCode;
	}

	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

}
