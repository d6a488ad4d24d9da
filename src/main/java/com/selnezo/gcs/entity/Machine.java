/*
 * Holds one machine's identifiers, image string, model and factory data, filled from a JSON record
 * by getMachine. Every field is text, and machineImgs keeps the images value as one unsplit
 * string.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Machine extends BaseEntity {
	private String machineId;   //机器编号
	private String machineCode; //设备码
	private String machineImgs; //图片
	private String model;       //型号
	private String outDate;     //出厂日期
	private String outCode;     //出厂编号
	
	public String getMachineId() {
		return machineId;
	}
	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}
	public String getOutDate() {
		return outDate;
	}
	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}
	public String getOutCode() {
		return outCode;
	}
	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}
	public String getMachineCode() {
		return machineCode;
	}
	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}
	public String getMachineImgs() {
		return machineImgs;
	}
	public void setMachineImgs(String machineImgs) {
		this.machineImgs = machineImgs;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	
	public static Machine getMachine(JSONObject object) {
		Machine machine;
		try {
			machine=new Machine();
			// All six keys are required; a missing one throws JSONException and the method returns
			// null, while a JSON null becomes the text "null".
			machine.setMachineId(object.get("machineId")+"");
			machine.setMachineCode(object.get("machineCode")+"");
			machine.setMachineImgs(object.get("machineImgs")+"");
			machine.setModel(object.get("model")+"");
			machine.setOutCode(object.get("outCode")+"");
			machine.setOutDate(object.get("outDate")+"");
		} catch (JSONException e) {
			e.printStackTrace();
			machine = null;
		}
		return machine;
	}
}
