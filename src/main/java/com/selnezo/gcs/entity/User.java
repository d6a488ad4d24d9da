/*
 * Holds a user or repair-worker profile, optionally with a nested MaintainerAu verification
 * record, parsed from JSON by getUser. The static field user is one shared instance created when
 * the class loads, and token is a shared string; any code can reach both without passing them
 * around. getUserId consults that static user rather than the instance it is called on. getUser
 * copies the flat fields, then re-parses the stringified "maintainerAu" value unless it is "null"
 * or "", and returns null for the whole user on any JSONException.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Created eagerly, so it is non-null until some code assigns null; getUserId on every instance
     * depends on it.
     */
    public static User user = new User();
    /**
     * Starts null until assigned, and is shared by all code that reads User.token.
     */
    public static String token ;
   private String userId;//用户ID
   private String telphone;//手机号码
   private String nickName;//昵称
   private String logoImg;//头像
   private int level;//等级
   private String address;//地址
   private String serviceArea;//服务区域
   private String position;//经纬度坐标
   private int credibility;//信任度
   private int integral;//积分
   private int isManager;//是否管理员
   private int isAu;//是否认证
   private int type;//用户类型
   private MaintainerAu maintainerAu;//维修师傅认证

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * Tests the shared static user, not this object. While User.user is non-null, it returns this
     * instance's userId, which may itself be null. Once User.user is set to null, every instance,
     * including ones built by getUser, returns "0".
     */
    public String getUserId() {
       if (null != user){
           return userId;
       }
        return "0";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getCredibility() {
        return credibility;
    }

    public void setCredibility(int credibility) {
        this.credibility = credibility;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public int getIsAu() {
        return isAu;
    }

    public void setIsAu(int isAu) {
        this.isAu = isAu;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MaintainerAu getMaintainerAu() {
        return maintainerAu;
    }

    public void setMaintainerAu(MaintainerAu maintainerAu) {
        this.maintainerAu = maintainerAu;
    }

    /**
     * Returns null when any flat key is missing, any integer field is not numeric, or a non-empty
     * maintainerAu value is not a JSON object. A null or empty maintainerAu just leaves
     * maintainerAu null.
     */
    public static User getUser(JSONObject member){
        User newUser ;
        try {
            newUser = new User();
            // A JSON null is stored as the string "null", not a Java null, and getUserId then
            // returns that text.
            newUser.setUserId(""+member.get("userId"));
            newUser.setNickName(""+member.get("nickName"));
            newUser.setTelphone(""+member.get("telphone"));
            newUser.setLogoImg(""+member.get("logoImg"));
            newUser.setLevel(member.getInt("level"));
            newUser.setAddress(""+member.get("address"));
            newUser.setServiceArea(""+member.get("serviceArea"));
            newUser.setPosition(""+member.get("position"));
            newUser.setCredibility(member.getInt("credibility"));
            newUser.setIntegral(member.getInt("integral"));
            // getInt throws if the key is absent, so each of the five integer keys read here must
            // be present.
            newUser.setIsManager(member.getInt("isManager"));
            newUser.setIsAu(member.getInt("isAu"));
            newUser.setType(member.getInt("type"));

            // The nested value is stringified and re-parsed; the text "null" comes from a JSON
            // null.
            String maintainerAu_str = ""+member.get("maintainerAu");
            if(!"null".equals(maintainerAu_str)&&!"".equals(maintainerAu_str)){
                JSONObject maintainerAu = new JSONObject(maintainerAu_str);
                MaintainerAu newMaintainerAu = new MaintainerAu();
                // workTime must be numeric; otherwise the exception discards the whole user, not
                // just this block.
                newMaintainerAu.setWorkTime(maintainerAu.getInt("workTime"));
                newMaintainerAu.setWorkExperience(""+maintainerAu.get("workExperience"));
                newMaintainerAu.setIdentityName(""+maintainerAu.get("identityName"));
                newMaintainerAu.setIdentityCode(""+maintainerAu.get("identityCode"));
                newMaintainerAu.setFrontImg(""+maintainerAu.get("frontImg"));
                newMaintainerAu.setBehindImg(""+maintainerAu.get("behindImg"));
                newMaintainerAu.setAuStatus(maintainerAu.getInt("auStatus"));
                newMaintainerAu.setAuTime(""+maintainerAu.get("auTime"));
                newMaintainerAu.setRemark(""+maintainerAu.get("remark"));
                newUser.setMaintainerAu(newMaintainerAu);
            }
        } catch (JSONException e) {
            // Prints and returns null; callers such as Order.getOrder keep going with a null user.
            e.printStackTrace();
            newUser = null;
        }
        return newUser;
    }
    /**
     * Verification record for a repair worker. It carries the same identity fields as a member's
     * MemberAu plus working years and experience, and getUser fills it from the nested
     * "maintainerAu" object.
     */
    public static class MaintainerAu{
        private int workTime;//工作年限
        private String workExperience;//工作经验
        private String identityName;//真实姓名
        private String identityCode;//身份证号码
        private String frontImg;//身份证正面
        private String behindImg;//身份证反面
        private String businessImg;//营业执照
        private int auStatus;//认证状态
        private String auTime;//认证时间
        private String remark;//审核原因

        public int getWorkTime() {
            return workTime;
        }

        public void setWorkTime(int workTime) {
            this.workTime = workTime;
        }

        public String getWorkExperience() {
            return workExperience;
        }

        public void setWorkExperience(String workExperience) {
            this.workExperience = workExperience;
        }

        public String getIdentityName() {
            return identityName;
        }

        public void setIdentityName(String identityName) {
            this.identityName = identityName;
        }

        public String getIdentityCode() {
            return identityCode;
        }

        public void setIdentityCode(String identityCode) {
            this.identityCode = identityCode;
        }

        public String getFrontImg() {
            return frontImg;
        }

        public void setFrontImg(String frontImg) {
            this.frontImg = frontImg;
        }

        public String getBehindImg() {
            return behindImg;
        }

        public void setBehindImg(String behindImg) {
            this.behindImg = behindImg;
        }

        public String getBusinessImg() {
            return businessImg;
        }

        public void setBusinessImg(String businessImg) {
            this.businessImg = businessImg;
        }

        public int getAuStatus() {
            return auStatus;
        }

        public void setAuStatus(int auStatus) {
            this.auStatus = auStatus;
        }

        public String getAuTime() {
            return auTime;
        }

        public void setAuTime(String auTime) {
            this.auTime = auTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
