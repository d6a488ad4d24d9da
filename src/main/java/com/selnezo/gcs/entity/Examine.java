package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the maintainer's certification review.
 */
public class Examine extends BaseEntity{
	private int reviewStatus;//审核状态：0-待审核，1-审核中，2-通过，3-失败
	private String remark;//备注

	/**
	 * Reads auStatus and remark from the data of /api/maintainer/getMaintainerAu; null when
	 * either is missing or auStatus is not an integer.
	 */
	public static Examine getExamine(JSONObject object){
		Examine examine;
		try {
			examine = new Examine();
			// getInt also accepts a numeric string such as "2".
			examine.setReviewStatus(object.getInt("auStatus"));
			// The concatenation turns a JSON null into the text "null", not a Java null.
			examine.setRemark(""+object.get("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			examine = null;
		}
		return examine;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
