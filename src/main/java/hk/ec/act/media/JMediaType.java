package hk.ec.act.media;

/**
 * A cell of the chat media grid (SMediaChoose): an image or video message of a chat.
 * type is 1 for a one-to-one chat (DbMsgUser) and 3 for a room (DbMsgRoom).
 */
public class JMediaType {
    String url;
    int type;
    boolean choose;
    String msgId;
    String msgType;

    public JMediaType(String url, int type, boolean choose, String msgId, String msgType) {
        this.url = url;
        this.type = type;
        this.choose = choose;
        this.msgId = msgId;
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    @Override
    public String toString() {
        return "JMediaType{" +
                "url='" + url + '\'' +
                ", type=" + type +
                ", choose=" + choose +
                ", msgId='" + msgId + '\'' +
                ", msgType='" + msgType + '\'' +
                '}';
    }
}
