/*
 * Holds the fields of one message entry (roomJid, optJid, msgType, createTime, content and
 * destJid) with plain accessors and a toString that prints each one in quotes.
 */
package hk.ec.sz.netinfo.bean;

public class MsgHold {


    String roomJid;
    /**
     * optJid and createTime are declared Object, but their setters accept only String, so values
     * set through the setters read back as String; content takes any Object.
     */
    Object optJid;
    String msgType;
    Object createTime;
    Object content;
    String destJid;

    @Override
    public String toString() {
        return "MsgHold{" +
                "roomJid='" + roomJid + '\'' +
                ", optJid='" + optJid + '\'' +
                ", msgType='" + msgType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", content='" + content + '\'' +
                ", destJid='" + destJid + '\'' +
                '}';
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public Object getOptJid() {
        return optJid;
    }

    public void setOptJid(String optJid) {
        this.optJid = optJid;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getDestJid() {
        return destJid;
    }

    public void setDestJid(String destJid) {
        this.destJid = destJid;
    }
}
