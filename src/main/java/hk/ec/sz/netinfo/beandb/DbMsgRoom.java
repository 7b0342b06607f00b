/*
 * Represents one stored chat message: text or media with its sender, room, timing and delivery
 * flags. It can be passed as a Parcel and is updated in SQLite by msgid. getUrl and getSourceUrl
 * turn stored relative paths into download URLs, and getFromUser appends the chat domain when it
 * is missing. getRxmsg converts the message into an RxMsg summary. hashCode depends only on msgid,
 * and equals compares msgid once this message has a msgFrom.
 */
package hk.ec.sz.netinfo.beandb;

import android.os.Parcel;
import android.os.Parcelable;

import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.TextUtils;

/**
 * Cloneable lets clone() copy the message through Object.clone. The copy shares field references,
 * which cannot leak changes because every reference field is an immutable String.
 */
public class DbMsgRoom implements Parcelable,Cloneable {
    String msgFrom;// 发送者
    String fromUser; //信道号
    int voiceread;// 语音是否已读 0 未读 1 已读；

    ///消息选项
    int sendStatus=0; //发送不成功 -1 发送成功0

    String uid;
    String msgid;
    String msg;
    int type;     //=1 自己发  =-1 送达
    int imgw;
    int imgh;
    int audiotime;
    long time;
    String msgType;
    String url;

    String sourceUrl;//保存历史原图信息
    String sourceUrlMd5;

    // 缩略图  图片是 localurl为空 普通消息为 null
    String localurl;//原图
    String localVideo;//语音/视频保存的地址
    ///消息选项
    int msgStatus=0;//  1 是话权标记 0 普通消息；
    String msgRecall; //默认1消息撤回则为0

      public String getMsgRecall() {
        return msgRecall;
      }

      public void setMsgRecall(String msgRecall) {
        this.msgRecall = msgRecall;
      }

    public DbMsgRoom() {
    }

    /**
     * Reads in the same order writeToParcel writes, which differs from the field declaration order
     * (msgFrom, uid, msgid, msg...). Any new field must be added at the same position on both
     * sides.
     */
    protected DbMsgRoom(Parcel in) {
        msgFrom = in.readString();
        uid = in.readString();
        msgid = in.readString();
        msg = in.readString();
        type = in.readInt();
        imgw = in.readInt();
        imgh = in.readInt();
        audiotime = in.readInt();
        time = in.readLong();
        msgType = in.readString();
        url = in.readString();
        localurl = in.readString();
        msgStatus = in.readInt();
        localVideo = in.readString();
        fromUser = in.readString();
        voiceread = in.readInt();
        sendStatus = in.readInt();
        sourceUrl=in.readString();
        sourceUrlMd5=in.readString();
        msgRecall=in.readString();
    }

    /**
     * Adds the downFile prefix only when the value is non-empty and does not already contain it.
     * Calling it on an expanded URL, or storing its result back, therefore never doubles the
     * prefix.
     */
    public String getSourceUrl() {
        if (!TextUtils.isEmpty(sourceUrl)&&!sourceUrl.contains(MulChatManagerConstants.downFile)){
            return MulChatManagerConstants.downFile+sourceUrl;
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
     * Returns a shallow field-by-field copy made by Object.clone, typed as DbMsgRoom so callers
     * need no cast.
     */
    @Override
       public DbMsgRoom clone() throws CloneNotSupportedException {
            return (DbMsgRoom) super.clone();
        }

    /**
     * Updates the row whose msgid column matches, so msgid must be set before calling.
     */
    public static void upDbMsgRoom(DbMsgRoom dbMsgRoom){
        SQLiteUtils.updateItem(dbMsgRoom,"msgid",dbMsgRoom.getMsgid());
    }


    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getVoiceread() {
        return voiceread;
    }

    public void setVoiceread(int voiceread) {
        this.voiceread = voiceread;
    }

    public String getLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(String localVideo) {
        this.localVideo = localVideo;
    }

    /**
     * Compares by msgid only, but returns false whenever this message has no msgFrom. An argument
     * that is not a DbMsgRoom, or one whose msgid is null, throws inside the try and is reported
     * as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj==null){return false;}
        if (getMsgFrom()==null){return false;}
        try {
            DbMsgRoom msg=( DbMsgRoom)obj;
            return msg.getMsgid().equals(getMsgid());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses msgid only, matching equals.
     */
    @Override
    public int hashCode() {
        return msgid == null ? 0 : msgid.hashCode();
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

    public int getAudiotime() {
        return audiotime;
    }

    public void setAudiotime(int audiotime) {
        this.audiotime = audiotime;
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
     * Applies the same prefix rule as getSourceUrl. localurl and localVideo are returned
     * unchanged.
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(url)&&!url.contains(MulChatManagerConstants.downFile)){
            return MulChatManagerConstants.downFile+url;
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

    /**
     * Builds a fresh RxMsg. type is passed as the isMe flag, uid goes into the draft slot, and the
     * raw fromUser field (without the domain that getFromUser adds) becomes the room name. Chat
     * type is fixed at 3 and msgUnRead at 1.
     */
    public RxMsg getRxmsg(){
        RxMsg rxMsg=new RxMsg();
        rxMsg.setMsg(msg);
        rxMsg.setMsgId(msgid);
        rxMsg.setName(msgFrom);
        rxMsg.setIsMe(type);
        rxMsg.setType(msgType);
        rxMsg.setChatType(3);
        rxMsg.setTime(time);
        rxMsg.setDraft(uid);
        rxMsg.setMsgUnRead(1);
        rxMsg.setChatRoomName(fromUser);
        rxMsg.setMsgRecall(msgRecall);
        return rxMsg;
    }

    public String getFromUser() {
        if (fromUser==null){return null;}
        if (fromUser.contains("@chat.example")){return fromUser;}else{
            return  fromUser+"@chat.example";
        }

    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public String toString() {
        return "DbMsgRoom{" +
                "msgFrom='" + msgFrom + '\'' +
                ", fromUser='" + fromUser + '\'' +
                ", voiceread=" + voiceread +
                ", sendStatus=" + sendStatus +
                ", uid='" + uid + '\'' +
                ", msgid='" + msgid + '\'' +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", imgw=" + imgw +
                ", imgh=" + imgh +
                ", audiotime=" + audiotime +
                ", time=" + time +
                ", msgType='" + msgType + '\'' +
                ", url='" + url + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", sourceUrlMd5='" + sourceUrlMd5 + '\'' +
                ", localurl='" + localurl + '\'' +
                ", localVideo='" + localVideo + '\'' +
                ", msgStatus=" + msgStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, and each type must match:
     * writeInt with readInt, writeLong for time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgFrom);
        dest.writeString(uid);
        dest.writeString(msgid);
        dest.writeString(msg);
        dest.writeInt(type);
        dest.writeInt(imgw);
        dest.writeInt(imgh);
        dest.writeInt(audiotime);
        dest.writeLong(time);
        dest.writeString(msgType);
        dest.writeString(url);
        dest.writeString(localurl);
        dest.writeInt(msgStatus);
        dest.writeString(localVideo);
        dest.writeString(fromUser);
        dest.writeInt(voiceread);
        dest.writeInt(sendStatus);
        dest.writeString(sourceUrl);
        dest.writeString(sourceUrlMd5);
        dest.writeString(msgRecall);
    }

    public static final Creator<DbMsgRoom> CREATOR = new Creator<DbMsgRoom>() {
        @Override
        public DbMsgRoom createFromParcel(Parcel in) {
            return new DbMsgRoom(in);
        }

        @Override
        public DbMsgRoom[] newArray(int size) {
            return new DbMsgRoom[size];
        }
    };
}
