/*
 * Turns a member record from a JSON object into a Member, with an optional personal-verification
 * block (MemberAu) and an optional company block (Company) nested inside it. getMember reads each
 * top-level field first. Then, for each nested key, it checks whether the stringified value is
 * "null" or empty; only otherwise does it re-parse that text as a JSONObject and fill the matching
 * nested class. Any JSONException along the way discards the whole object and returns null, so a
 * Member is either fully parsed or absent. Nested blocks that are skipped stay null, so callers
 * must null-check getMemberAu and getCompany.
 */
package com.selnezo.gcs.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable holder. Every field starts at its Java default (null or 0) until getMember or a
 * setter fills it.
 */
public class Member {
    private	String userId;//用户ID
    private	String telphone;//手机号码
    private	String nickName;//昵称
    private	String logoImg;//头像
    private	String address;//地址
    private	int level;//等级
    private	int credibility;//信任度
    private	int integral;//积分
    private	String alipayAccount;//支付宝账号
    private	int isAu;//是否认证
    /**
     * Left null when the JSON value for "memberAu" is null or empty, and likewise for company
     * below.
     */
    private	MemberAu memberAu;//个人认证
    private Company company;//企业认证

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCredibility() {
        return credibility;
    }

    public void setCredibility(int credibility) {
        this.credibility = credibility;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public int getIsAu() {
        return isAu;
    }

    public void setIsAu(int isAu) {
        this.isAu = isAu;
    }

    public Member.MemberAu getMemberAu() {
        return memberAu;
    }

    public void setMemberAu(Member.MemberAu memberAu) {
        this.memberAu = memberAu;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Builds a Member from JSON, returning null instead of throwing if any key is missing or
     * malformed. Every key read here must be present, because org.json's get and getInt throw
     * JSONException for a missing key. So a payload with no "company" key at all yields null, even
     * though the company block itself is optional.
     */
    public static Member getMember(JSONObject member){
                Member newMember;
            try {
                newMember = new Member();
                // Concatenating with "" turns any value into text. A JSON null becomes the
                // four-letter string "null" rather than a Java null, and a number becomes its
                // decimal text, e.g. 1024 gives "1024".
                newMember.setUserId(""+member.get("userId"));
                newMember.setNickName(""+member.get("nickName"));
                newMember.setTelphone(""+member.get("telphone"));
                newMember.setLogoImg(""+member.get("logoImg"));
                // getInt throws when the value is missing or cannot be read as a number, which
                // sends control to the catch block.
                newMember.setLevel(member.getInt("level"));
                newMember.setAddress(""+member.get("address"));
                newMember.setAlipayAccount(""+member.get("alipayAccount"));
                newMember.setCredibility(member.getInt("credibility"));
                newMember.setIntegral(member.getInt("integral"));
                newMember.setIsAu(member.getInt("isAu"));

                // The nested object is turned into text here and parsed again below. A JSON null
                // stringifies to "null", which the next check treats as no verification data.
                String memberAu_str =""+ member.get("memberAu");
                // Both "null" and an empty string mean absent; in that case memberAu stays null on
                // the result.
                if(!"null".equals(memberAu_str)&&!"".equals(memberAu_str)){
                    // Throws JSONException if the text is not a JSON object (for example a bare
                    // number), which discards the whole Member, not just this block.
                    JSONObject memberAu = new JSONObject(memberAu_str);
                    MemberAu newMemberAu = new MemberAu();
                    newMemberAu.setIdentityName(""+memberAu.get("identityName"));
                    newMemberAu.setIdentityCode(""+memberAu.get("identityCode"));
                    newMemberAu.setFrontImg(""+memberAu.get("frontImg"));
                    newMemberAu.setBehindImg(""+memberAu.get("behindImg"));
                    newMemberAu.setAuStatus(memberAu.getInt("auStatus"));
                    newMemberAu.setAuTime(""+memberAu.get("auTime"));
                    newMemberAu.setRemark(""+memberAu.get("remark"));
                    newMember.setMemberAu(newMemberAu);
                }
                // Same absent-or-parse rule as for memberAu: "null" or "" leaves company null.
                String Company_str = ""+member.get("company");
                if(!"null".equals(Company_str)&&!"".equals(Company_str)){
                    JSONObject Company  = new JSONObject(Company_str);
                    Member.Company company = new Company();
                    company.setCompanyName(""+Company.get("companyName"));
                    company.setBossName(""+Company.get("bossName"));
                    company.setAddress(""+Company.get("address"));
                    company.setPhone(""+Company.get("phone"));
                    company.setFax(""+Company.get("fax"));
                    company.setCompanyImg(""+Company.get("companyImg"));
                    // The company's own isAu is read separately from the member-level isAu above.
                    company.setIsAu(Company.getInt("isAu"));
                    newMember.setCompany(company);
                }
            } catch (JSONException e) {
                // The error is only printed; the caller sees null and cannot tell which key
                // failed.
                e.printStackTrace();
                newMember = null;
            }

        return newMember;
    }
	/**
	 * Personal verification details of a member, filled by getMember from the nested "memberAu"
	 * object.
	 */
	public static class MemberAu{
		private String identityName;//真实姓名
		private String identityCode;//身份证号码
		private String frontImg;//身份证正面
		private String behindImg;//身份证反面
		private String businessImg;//营业执照
		private int auStatus;//认证状态
		private String auTime;//认证时间
		private String remark;//审核原因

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
    /**
     * Company verification details, filled by getMember from the nested "company" object; every
     * field is copied as text except isAu.
     */
    public static class Company{
        private String companyName;
        private String bossName;
        private String address;
        private String phone;
        private String fax;
        private String companyImg;
        private int isAu;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getBossName() {
            return bossName;
        }

        public void setBossName(String bossName) {
            this.bossName = bossName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFax() {
            return fax;
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public String getCompanyImg() {
            return companyImg;
        }

        public void setCompanyImg(String companyImg) {
            this.companyImg = companyImg;
        }

        public int getIsAu() {
            return isAu;
        }

        public void setIsAu(int isAu) {
            this.isAu = isAu;
        }
    }
}
