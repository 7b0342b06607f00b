/*
 * Holds one stored chat message for a direct conversation: sender, ids, text, media sizes and
 * paths, voice and send state, and a recall marker, with bean accessors that SQLiteUtils reads and
 * fills. The object can be written to and rebuilt from a Parcel, and writeToParcel and the Parcel
 * constructor share one fixed field order. Identity for equals and hashCode rests on msgid alone,
 * so lists and sets treat two rows with the same msgid as the same message. getRxmsg turns a row
 * into the RxMsg used by the chat list, and the two static helpers read or update rows by column
 * name.
 */
package hk.ec.sz.netinfo.beandb;

import android.os.Parcel;
import android.os.Parcelable;

import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.TextUtils;

import java.util.List;

public class DbMsgUser implements Parcelable, Cloneable {

    public String getMsgRecall() {
        return msgRecall;
    }

    public void setMsgRecall(String msgRecall) {
        this.msgRecall = msgRecall;
    }

    /**
     * Prefixes the download base from MulChatManagerConstants when the stored value does not
     * contain it, so a relative path such as files/a.mp3 comes back as the base followed by
     * files/a.mp3. A value that already contains the base is returned unchanged, and so is a null
     * or empty one. The field keeps the raw value, and the Parcel writes that raw value.
     */
    public String getSourceUrl() {
        if (!TextUtils.isEmpty(sourceUrl)) {
            if (!sourceUrl.contains(MulChatManagerConstants.downFile)) {
                return MulChatManagerConstants.downFile + sourceUrl;
            }
        }
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrlMd5() {
        return sourceUrlMd5;
    }

    public void setSourceUrlMd5(String sourceUrlMd5) {
        this.sourceUrlMd5 = sourceUrlMd5;
    }

    /**
     * Reads the nineteen values in exactly the order writeToParcel writes them; adding or moving a
     * field in one method but not the other shifts every later read onto the wrong value or type.
     */
    protected DbMsgUser(Parcel in) {
        msgFrom = in.readString();
        uid = in.readString();
        msgid = in.readString();
        msg = in.readString();
        type = in.readInt();
        imgw = in.readInt();
        imgh = in.readInt();
        time = in.readLong();
        msgType = in.readString();
        url = in.readString();
        localurl = in.readString();
        msgStatus = in.readInt();
        localVideo = in.readString();
        sendStatus = in.readInt();
        voicetime = in.readInt();
        voicestatus = in.readInt();
        sourceUrl = in.readString();
        sourceUrlMd5 = in.readString();
        msgRecall = in.readString();
    }

    int voicetime;

    public int getVoicetime() {
        return voicetime;
    }

    public void setVoicetime(int voicetime) {
        this.voicetime = voicetime;
    }

    public int getVoicestatus() {
        return voicestatus;
    }

    public void setVoicestatus(int voicestatus) {
        this.voicestatus = voicestatus;
    }

    int voicestatus;

    /**
     * Factory that the Android Parcelable mechanism looks up by the name CREATOR to rebuild single
     * instances and arrays.
     */
    public static final Creator<DbMsgUser> CREATOR = new Creator<DbMsgUser>() {
        @Override
        public DbMsgUser createFromParcel(Parcel in) {
            return new DbMsgUser(in);
        }

        @Override
        public DbMsgUser[] newArray(int size) {
            return new DbMsgUser[size];
        }
    };

    public String getLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(String localVideo) {
        this.localVideo = localVideo;
    }

    String msgFrom;
    String uid;
    String msgid;
    String msg;
    int type;
    int sendStatus = 0;
    int imgw;
    int imgh;
    long time;
    String msgType;
    String url;
    String sourceUrl;

    @Override
    public String toString() {
        return "DbMsgUser{" +
                "msgFrom='" + msgFrom + '\'' +
                ", voicetime=" + voicetime +
                ", voicestatus=" + voicestatus +
                ", msgRecall='" + msgRecall + '\'' +
                ", uid='" + uid + '\'' +
                ", msgid='" + msgid + '\'' +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", imgw=" + imgw +
                ", imgh=" + imgh +
                ", time=" + time +
                ", msgType='" + msgType + '\'' +
                ", url='" + url + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", sourceUrlMd5='" + sourceUrlMd5 + '\'' +
                ", localurl='" + localurl + '\'' +
                ", localVideo='" + localVideo + '\'' +
                ", sendStatus=" + sendStatus +
                ", msgStatus=" + msgStatus +
                '}';
    }

    String sourceUrlMd5;
    String msgRecall;
    String localurl;
    String localVideo;

    /**
     * Two objects are equal when both carry the same non-null msgid. A receiver with a null msgid
     * is never equal to another object. An argument of another class makes the cast throw, and an
     * argument with a null msgid throws on the dereference; both exceptions are caught, printed
     * and turned into false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getMsgid() == null) return false;
        try {
            return ((DbMsgUser) obj).getMsgid().equals(getMsgid());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hashes msgid alone to stay consistent with equals, and uses 0 for a null msgid.
     */
    @Override
    public int hashCode() {
        return msgid == null ? 0 : msgid.hashCode();
    }

    /**
     * Copies fields with Object.clone. Every field is a string or a primitive, so reassigning
     * fields on the copy leaves the original unchanged.
     */
    @Override
    public DbMsgUser clone() throws CloneNotSupportedException {
        return (DbMsgUser) super.clone();
    }

    public DbMsgUser() {
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImgw() {
        return imgw;
    }

    public void setImgw(int imgw) {
        this.imgw = imgw;
    }

    public int getImgh() {
        return imgh;
    }

    public void setImgh(int imgh) {
        this.imgh = imgh;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Applies the same download-base prefixing rule as getSourceUrl, here to url.
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains(MulChatManagerConstants.downFile)) {
                return MulChatManagerConstants.downFile + url;
            }
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalurl() {
        return localurl;
    }

    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    int msgStatus = 0;

    /**
     * 聊天列表实体
     */
    public RxMsg getRxmsg() {
        // Copies the display fields into a new RxMsg. Chat type and unread count are fixed at 1,
        // type feeds setIsMe, and uid goes into the draft slot.
        RxMsg rxMsg = new RxMsg();
        rxMsg.setMsg(msg);
        rxMsg.setMsgId(msgid);
        rxMsg.setName(msgFrom);
        rxMsg.setIsMe(type);
        rxMsg.setChatType(1);
        rxMsg.setType(msgType);
        rxMsg.setTime(time);
        rxMsg.setDraft(uid);
        rxMsg.setMsgUnRead(1);
        rxMsg.setMsgRecall(msgRecall);
        return rxMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor. Raw fields are written, so the prefixes
        // the url getters add are not carried across.
        dest.writeString(msgFrom);
        dest.writeString(uid);
        dest.writeString(msgid);
        dest.writeString(msg);
        dest.writeInt(type);
        dest.writeInt(imgw);
        dest.writeInt(imgh);
        dest.writeLong(time);
        dest.writeString(msgType);
        dest.writeString(url);
        dest.writeString(localurl);
        dest.writeInt(msgStatus);
        dest.writeString(localVideo);
        dest.writeInt(sendStatus);
        dest.writeInt(voicetime);
        dest.writeInt(voicestatus);
        dest.writeString(sourceUrl);
        dest.writeString(sourceUrlMd5);
        dest.writeString(msgRecall);
    }

    /**
     * Returns every stored row whose msgFrom column equals id.
     */
    public static List<DbMsgUser> getUserDbMsguser(String id) {
        List<DbMsgUser> dbMsgUsers = SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", id);
        return dbMsgUsers;
    }

    /**
     * Writes the given row back, matched on its msgid column.
     */
    public static void upDbmsgUser(DbMsgUser dbMsgRoom) {
        SQLiteUtils.updateItem(dbMsgRoom, "msgid", dbMsgRoom.getMsgid());
    }
}
