/*
 * Holds one group video conference message. VideoMsgHold converts it to and from JSON with
 * fastjson, so the property names form the JSON keys and renaming one changes the message format.
 * msgType holds one of VideoMsgHold's codes 3001 to 3005.
 */
package hk.ec.media.video;

/**
 * 视频接受消息列表
 * */
public class VideoMsgBean {
    /**
     * 当前消息类型
     * **/
    String msgType;
    /***
     * 会话的参与者
     * **/
    String sessionUsers;
    /**
     * csi会议的接入码
     * **/
    String accessCode;
    /**
     * 会议id
     * **/
    String confId;
    /***
     * 会议的操作者
     * **/
    String opJid;
   /**
    * 当前会议需要参与的人员
    * **/
    String invitUsers;
    /**
     * 当前会议需要退出的人员
     * **/
    String quit;
    /***
     * 邀请者
     */
    String initator;

    /**
     * Read on a 3001 message to look up the initiator's user name for the returned text.
     */
    public String getInitator() {
        return initator;
    }

    public void setInitator(String initator) {
        this.initator = initator;
    }

    /**
     * Logged by VideoMsgHold when it handles 3003 and 3004 messages.
     */
    @Override
    public String toString() {
        return "VideoMsgBean{" + "msgType='" + msgType + '\'' +", sessionUsers='" + sessionUsers + '\''+
                ", accessCode='" + accessCode + '\''+
                ", confId='" + confId + '\''+
                ", opJid='" + opJid + '\''+
                ", invitUsers='" + invitUsers + '\''+ ", initator='" + initator + '\''+
                ", quit='" + quit + '\'' +
                '}';
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getSessionUsers() {
        return sessionUsers;
    }

    public void setSessionUsers(String sessionUsers) {
        this.sessionUsers = sessionUsers;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    /**
     * Compared with the local name-with-domain on 3003 and 3004 to detect this account's own
     * action.
     */
    public String getOpJid() {
        return opJid;
    }

    public void setOpJid(String opJid) {
        this.opJid = opJid;
    }

    /**
     * VideoMsgHold tests membership with String.contains on this value, so it is handled as one
     * string rather than a parsed list.
     */
    public String getInvitUsers() {
        return invitUsers;
    }

    public void setInvitUsers(String invitUsers) {
        this.invitUsers = invitUsers;
    }

    public String getQuit() {
        return quit;
    }

    public void setQuit(String quit) {
        this.quit = quit;
    }
}
