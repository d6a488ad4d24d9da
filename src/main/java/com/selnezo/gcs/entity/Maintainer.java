/*
 * Describes a maintainer: identity, contact, service area, ratings, order count, success rate,
 * certification, position and review status. Most accessors return fields unchanged, but two
 * derive display values instead. getDistance converts the stored distance through
 * Tool.conversionUnit, and getEncryptionTel masks the middle of the phone number.
 */
package com.selnezo.gcs.entity;

import com.yz.tool.Tool;

public class Maintainer extends BaseEntity {
	private String id; // 维修人编号
	private String image; // 头像
	private String name; // 昵称
	private String time; // 时间
	private String distance; // 距离
	private String tel; // 电话
	private String type; // 类型
	private String adderss;// 服务区域
	private int vip;// vip 是否
	private int prestige;// 声望
	private int orders;// 接单数
	private float success;// 成功率
	private boolean certification;// 是否认证
	private boolean isManager;
	private String integral;
	private double lat;
	private double lon;
	private int reviewStatus; //审核情况

 
	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Leaves every field at its Java default, for callers that fill the object through setters.
	 */
	public Maintainer() {
		super();

	}

	public float getSuccess() {
		return success;
	}

	public void setSuccess(float success) {
		this.success = success;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDistance() {
		// The setter and the constructor store the raw distance; conversion happens on every read.
		return Tool.conversionUnit(distance);
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTel() {
		return tel;
	}

	public String getEncryptionTel() {
		// Keeps characters 0 to 2 and from 8 onward, with five spaced asterisks between them, so
		// "12345678901" becomes "123* * * * *901"; tel must be non-null and at least eight
		// characters long, or substring throws.
		return tel.substring(0, 3) + "* * * * *" + tel.substring(8);
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getPrestige() {
		return prestige;
	}

	public float getPrestigeFloat() {
		// Scales the integer by one twentieth, so 100 gives 5.0 and 70 gives 3.5.
		return prestige / 20.0f;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public boolean isCertification() {
		return certification;
	}

	public void setCertification(boolean certification) {
		this.certification = certification;
	}

	public String getAdderss() {
		return adderss;
	}

	public void setAdderss(String adderss) {
		this.adderss = adderss;
	}

	/**
	 * isManager, integral, lat, lon and reviewStatus stay false, null, 0.0, 0.0 and 0 until their
	 * setters run.
	 */
	public Maintainer(String id, String image, String name, String time, String distance, String tel, String type,
			String adderss, int vip, int prestige, int orders, float success, boolean certification) {
		super();
		this.id = id;
		this.image = image;
		this.name = name;
		this.time = time;
		this.distance = distance;
		this.tel = tel;
		this.type = type;
		this.adderss = adderss;
		this.vip = vip;
		this.prestige = prestige;
		this.orders = orders;
		this.success = success;
		this.certification = certification;
	}

}
