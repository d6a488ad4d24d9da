/*
 * Holds the two-sided evaluation of one order: five integer scores, plus remarks, time, avatar,
 * nickname and evaluation status for both the member side and the maintainer side. getComment
 * builds it from a JSON record, and the accessors expose the stored fields unchanged. Text fields
 * are copied as strings by concatenation, and integer fields are read through getInt.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends BaseEntity {
	/**
	 * Five integer scores read with getInt; this class places no range or default on them.
	 */
	private int serviceAtt;
	private int serviceEff;
	private int serviceTec;
	private int paySpe;
	private int serviceCoo;
	private String orderId;
	private String maintainerContent;
	private String memberContent;
	private String maintainerTime;
	private String memberTime;
	private String memberLogoImg;
	private String memberNickName;

	private String maintainerLogoImg;
	private String maintainerNickName;
	/**
	 * Per-side evaluation status codes, stored as received; no code here interprets their values.
	 */
	private int maintainerEvaluationStatus;
	private int memberEvaluationStatus;

	public static Comment getComment(JSONObject object) {
		Comment comment;
		try {
			comment = new Comment();
			// Every key is required: a missing key makes get or getInt throw JSONException, and a
			// JSON null becomes the text "null" in string fields.
			comment.setOrderId(object.get("orderId") + "");
			comment.setMaintainerContent(object.get("maintainerContent") + "");
			comment.setMemberContent(object.get("memberContent") + "");
			comment.setMaintainerTime(object.get("maintainerTime") + "");
			comment.setMemberTime(object.get("memberTime") + "");
			comment.setMemberLogoImg(object.get("memberLogoImg") + "");
			comment.setMemberNickName(object.get("memberNickName") + "");

			comment.setMaintainerLogoImg(object.get("maintainerLogoImg") + "");
			comment.setMaintainerNickName(object.get("maintainerNickName") + "");
			// A value that getInt cannot read as a number throws here and voids the whole comment,
			// even though the string fields above were already set.
			comment.setServiceAtt(object.getInt("serviceAtt"));
			comment.setServiceEff(object.getInt("serviceEff"));
			comment.setServiceTec(object.getInt("serviceTec"));
			comment.setPaySpe(object.getInt("paySpe"));
			comment.setMaintainerEvaluationStatus(object.getInt("maintainerEvaluationStatus"));
			comment.setMemberEvaluationStatus(object.getInt("memberEvaluationStatus"));
			comment.setServiceCoo(object.getInt("serviceCoo"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null tells callers the record was unusable; the printed stack trace is the
			// only trace of which key failed.
			comment = null;
		}
		return comment;
	}

	public int getMaintainerEvaluationStatus() {
		return maintainerEvaluationStatus;
	}

	public void setMaintainerEvaluationStatus(int maintainerEvaluationStatus) {
		this.maintainerEvaluationStatus = maintainerEvaluationStatus;
	}

	public int getMemberEvaluationStatus() {
		return memberEvaluationStatus;
	}

	public void setMemberEvaluationStatus(int memberEvaluationStatus) {
		this.memberEvaluationStatus = memberEvaluationStatus;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getServiceAtt() {
		return serviceAtt;
	}

	public void setServiceAtt(int serviceAtt) {
		this.serviceAtt = serviceAtt;
	}

	public int getServiceEff() {
		return serviceEff;
	}

	public void setServiceEff(int serviceEff) {
		this.serviceEff = serviceEff;
	}

	public int getServiceTec() {
		return serviceTec;
	}

	public void setServiceTec(int serviceTec) {
		this.serviceTec = serviceTec;
	}

	public int getPaySpe() {
		return paySpe;
	}

	public void setPaySpe(int paySpe) {
		this.paySpe = paySpe;
	}

	public int getServiceCoo() {
		return serviceCoo;
	}

	public void setServiceCoo(int serviceCoo) {
		this.serviceCoo = serviceCoo;
	}

	public String getMaintainerContent() {
		return maintainerContent;
	}

	public void setMaintainerContent(String maintainerContent) {
		this.maintainerContent = maintainerContent;
	}

	public String getMemberContent() {
		return memberContent;
	}

	public void setMemberContent(String memberContent) {
		this.memberContent = memberContent;
	}

	public String getMaintainerTime() {
		return maintainerTime;
	}

	public void setMaintainerTime(String maintainerTime) {
		this.maintainerTime = maintainerTime;
	}

	public String getMemberTime() {
		return memberTime;
	}

	public void setMemberTime(String memberTime) {
		this.memberTime = memberTime;
	}

	public String getMemberLogoImg() {
		return memberLogoImg;
	}

	public void setMemberLogoImg(String memberLogoImg) {
		this.memberLogoImg = memberLogoImg;
	}

	public String getMemberNickName() {
		return memberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}

	public String getMaintainerLogoImg() {
		return maintainerLogoImg;
	}

	public void setMaintainerLogoImg(String maintainerLogoImg) {
		this.maintainerLogoImg = maintainerLogoImg;
	}

	public String getMaintainerNickName() {
		return maintainerNickName;
	}

	public void setMaintainerNickName(String maintainerNickName) {
		this.maintainerNickName = maintainerNickName;
	}

}
