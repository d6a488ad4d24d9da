/*
 * Represents a repair order parsed from JSON and turns its numeric status into a display label.
 * getOrder copies the flat fields, then handles the nested keys member, maintainer, machine and
 * address. For each, it re-parses the stringified value and hands it to that type's own factory;
 * values that stringify to "null" or "" are skipped and leave the field null. Any JSONException at
 * this level returns null for the whole order. getStatus maps the stored int through the
 * ORDER_STATUS_* constants to the OrderState* strings, getStatusInt exposes the raw code, and
 * getAllMoney adds the two fee strings.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseEntity {
	private String orderId;//订单ID
	private String failureTypeName;//故障类型名称
	private String failureInfo;//故障描述
	private String serviceInfo;//服务描述
	private String submitTime;//提交时间
	private String acceptTime;//接单时间
	private String serviceTime;//开始服务时间
	private String finishTime;//完成服务时间
	/**
	 * Kept as the text received from JSON; getAllMoney parses it when a total is needed.
	 */
	private String price;//服务费用
	private String accPrice;//配件费用
	private int status;//状态：0-待接单，1-已接单，2-维修中，3-待支付，4-待赔偿，5-已完成，6-取消中，7-已关闭
	private String maintainerTellphone;//维修员联系电话
	private String maintainerName;//维修师傅
	private String remark;//备注

	/**
	 * These nested objects stay null when the JSON holds null or an empty string for them.
	 */
	private Machine machine;//工程机械
	private Address address;//维修地址
	private Member member;//下单用户
	/**
	 * Filled from the JSON key "maintainer", not "user".
	 */
	private User user;//维修师傅


	// 0-待接单，1-已接单，2-维修中，3-待支付，4-待赔偿，5-完成，6-取消中，7-已关闭
	public static String OrderStateWait ="待接单";
	public static String OrderStateReceive ="已接单";
	public static String OrderStateUnderWay ="维修中";
	public static String OrderStateWaitPay ="待支付";
	public static String OrderStateFinish ="已完成";
	public static String OrderStateIndemnity ="待赔偿";
	public static String OrderStateCancel ="取消中";
	public static String OrderStateClose ="已关闭";

	/**
	 * Numeric codes stored in status. getStatus pairs each with one label string above, with code
	 * 4 mapping to OrderStateIndemnity.
	 */
	public static final int ORDER_STATUS_WAIT = 0;
	public static final int ORDER_STATUS_RECEIVE = 1;
	public static final int ORDER_STATUS_UNDERWAY = 2;
	public static final int ORDER_STATUS_WAITPAY = 3;
	public static final int ORDER_STATUS_COMPENSATE = 4;
	public static final int ORDER_STATUS_FINISH = 5;
	public static final int ORDER_STATUS_CANCEL = 6;
	public static final int ORDER_STATUS_CLOSE = 7;

	/**
	 * Adds the service and parts fees parsed from their strings, e.g. price "120.5" and accPrice
	 * "30" give 150.5. Both must hold numeric text. Float.parseFloat throws NumberFormatException
	 * on "null", which getOrder stores when the JSON value is null, and a field that was never set
	 * throws NullPointerException.
	 */
	public float getAllMoney(){
		float all = Float.parseFloat(price)+Float.parseFloat(accPrice);
		return all;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getFailureTypeName() {
		return failureTypeName;
	}

	public void setFailureTypeName(String failureTypeName) {
		this.failureTypeName = failureTypeName;
	}

	public String getFailureInfo() {
		return failureInfo;
	}

	public void setFailureInfo(String failureInfo) {
		this.failureInfo = failureInfo;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAccPrice() {
		return accPrice;
	}

	public void setAccPrice(String accPrice) {
		this.accPrice = accPrice;
	}

	/**
	 * Returns the display label for the stored code, e.g. status 3 gives 待支付 (OrderStateWaitPay).
	 * A code outside 0 to 7 matches no case and returns the empty string.
	 */
	public String getStatus() {
		String str = "";
		switch (status){
			case ORDER_STATUS_WAIT:
				str = OrderStateWait;
				break;

			case ORDER_STATUS_RECEIVE:
				str = OrderStateReceive;
				break;
			case ORDER_STATUS_UNDERWAY:
				str = OrderStateUnderWay;
				break;
			case ORDER_STATUS_WAITPAY:
				str = OrderStateWaitPay;
				break;
			case ORDER_STATUS_COMPENSATE:
				str = OrderStateIndemnity;
				break;
			case ORDER_STATUS_FINISH:
				str = OrderStateFinish;
				break;
			case ORDER_STATUS_CANCEL:
				str = OrderStateCancel;
				break;
			case ORDER_STATUS_CLOSE:
				str = OrderStateClose;
				break;
		}
		return str;
	}

	/**
	 * Raw code for comparisons against the ORDER_STATUS_* constants; getStatus returns only the
	 * label.
	 */
	public int getStatusInt(){
		return status;
	}
	/**
	 * Takes the numeric code; read it back with getStatusInt, since getStatus returns the label
	 * instead.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getMaintainerTellphone() {
		return maintainerTellphone;
	}

	public void setMaintainerTellphone(String maintainerTellphone) {
		this.maintainerTellphone = maintainerTellphone;
	}

	public String getMaintainerName() {
		return maintainerName;
	}

	public void setMaintainerName(String maintainerName) {
		this.maintainerName = maintainerName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Builds an Order from JSON, or returns null if any flat key is missing, the status is not
     * numeric, or a non-empty nested value is not a JSON object.
     */
    public static Order getOrder(JSONObject object){
        Order order;
		try {
            order = new Order();
            order.setOrderId(""+object.get("orderId"));
            // The JSON key is "failureName", while the field is failureTypeName.
            order.setFailureTypeName(""+object.get("failureName"));
            order.setFailureInfo(""+object.get("failureInfo"));
            order.setServiceInfo(""+object.get("serviceInfo"));
            order.setSubmitTime(""+object.get("submitTime"));
            order.setAcceptTime(""+object.get("acceptTime"));
            order.setServiceTime(""+object.get("serviceTime"));
            order.setFinishTime(""+object.get("finishTime"));
            order.setPrice(""+object.get("price"));
            order.setAccPrice(""+object.get("accPrice"));
            order.setStatus(object.getInt("status"));
            order.setMaintainerTellphone(""+object.get("maintainerTellphone"));
            order.setMaintainerName(""+object.get("maintainerName"));
            order.setRemark(""+object.get("remark"));

            String member_str =""+ object.get("member");
            if(!"null".equals(member_str)&&!"".equals(member_str)){
                JSONObject member = new JSONObject(member_str);
                // Member.getMember catches its own errors and returns null, so a malformed member
                // block leaves member null but does not discard the order.
                Member newMember = Member.getMember(member);
                order.setMember(newMember);
            }

            String maintainer_str =""+ object.get("maintainer");
            if(!"null".equals(maintainer_str)&&!"".equals(maintainer_str)){
                JSONObject maintainer = new JSONObject(maintainer_str);
                // User.getUser likewise returns null on failure, leaving user null while the order
                // itself survives.
                User newUser = User.getUser(maintainer);
                order.setUser(newUser);
            }

            String machine_str =""+ object.get("machine");
            if(!"null".equals(machine_str)&&!"".equals(machine_str)){
                JSONObject machine = new JSONObject(machine_str);
                Machine newMachine = Machine.getMachine(machine);
                order.setMachine(newMachine);
            }

            String address_str =""+ object.get("address");
            if(!"null".equals(address_str)&&!"".equals(address_str)){
                JSONObject address = new JSONObject(address_str);
                Address newAddress = Address.getAddress(address);
                order.setAddress(newAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Printing is the only trace of the failure; the caller just receives null.
            order = null;
        }
        return order;
    }

}
