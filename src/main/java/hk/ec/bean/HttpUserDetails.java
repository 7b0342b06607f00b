/*
 * Holds the logged-in user's profile as plain string fields, with the organisation kept in a
 * separate nested OrgVo object rather than flat fields, so organisation data is reached through
 * getOrgVo().
 */
package hk.ec.bean;

/**
 * The data of the /ec-user/login reply: the user's jid localpart (ecCode), name, mobile, SIP number,
 * session token, video-meeting number and password, icon path (relative to the file server) and
 * organisation. fastjson fills it through the setters.
 */
public class HttpUserDetails {
    String ecCode;
    String userName;
    String mobile;
    String sipNo;
    String token;
    String mucNo;
    String mucPass;
    /**
     * A relative path, so it has to be joined with the file server's address before an image can
     * be loaded from it.
     */
    String userIcon;
    /**
     * Stays null until setOrgVo is called, for example when the reply carries no organisation, so
     * callers of getOrgVo must check before reading its fields.
     */
    OrgVo orgVo;

    public String getEcCode() {
        return ecCode;
    }

    public void setEcCode(String ecCode) {
        this.ecCode = ecCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSipNo() {
        return sipNo;
    }

    public void setSipNo(String sipNo) {
        this.sipNo = sipNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMucNo() {
        return mucNo;
    }

    public void setMucNo(String mucNo) {
        this.mucNo = mucNo;
    }

    public String getMucPass() {
        return mucPass;
    }

    public void setMucPass(String mucPass) {
        this.mucPass = mucPass;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public OrgVo getOrgVo() {
        return orgVo;
    }

    public void setOrgVo(OrgVo orgVo) {
        this.orgVo = orgVo;
    }

    /**
     * Static, so an OrgVo can be created on its own with no enclosing HttpUserDetails instance;
     * its three string fields are filled through their setters like the outer class.
     */
    public static class OrgVo {
        String orgCode;
        String orgName;
        String parOrg;

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getParOrg() {
            return parOrg;
        }

        public void setParOrg(String parOrg) {
            this.parOrg = parOrg;
        }
    }
}
