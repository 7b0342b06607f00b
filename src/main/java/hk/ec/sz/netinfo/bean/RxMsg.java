/*
 * Holds one conversation entry keyed by name (the peer user, or the room for group chat), with its
 * latest message, sender details, unread count and the flags isStick, isRead, noDisturb and
 * isHasMe. It is Parcelable, so writeToParcel and the Parcel constructor form a pair that must
 * write and read the same fields in the same order, and CREATOR rebuilds objects from that stream.
 * equals compares name only. The static isPlaySound reads the stored entry for a name through
 * SQLiteUtils and plays a prompt sound unless that conversation is set to no-disturb.
 */
package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.SoundUtils;

import java.util.List;

public class RxMsg implements Parcelable {


    String name; //对应的是对方用户名, 群聊也要用这个
    String msgId;//消息id
    String msg;//消息内容
    String fromName;//消息发送者的名字，昵称
    String fromIcon;//消息发送者的图像路径
    /**
     * Stored as an int flag rather than a boolean, and carried through the parcel with writeInt.
     */
    int isMe;//消息发送者是否是自己
    String type;//这个类型是群聊，单聊
    int chatType;//消息类型，文本，图片，等
    long time;//消息时间
    int msgUnRead;//未读条数
    boolean isStick;
    boolean isRead;//当前的会话是否已读
    boolean noDisturb;
    String chatRoomName;//群聊名字
    String draft;//草稿箱的内容
    String msgRecall;//消息人家撤回

    public String getMsgRecall() {
        return msgRecall;
    }

    public void setMsgRecall(String msgRecall) {
        this.msgRecall = msgRecall;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * Cleared by setMsgUnRead(0), so the mention marker goes away together with the unread count.
     */
    boolean isHasMe = false;// 谁@Ｍe　了

    public RxMsg() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value. Booleans travel as one byte, and any
     * nonzero byte reads as true.
     */
    protected RxMsg(Parcel in) {
        name = in.readString();
        msgId = in.readString();
        msg = in.readString();
        type = in.readString();
        time = in.readLong();
        msgUnRead = in.readInt();
        isStick = in.readByte() != 0;
        isRead = in.readByte() != 0;
        chatType = in.readInt();
        isMe = in.readInt();
        noDisturb = in.readByte() != 0;
        fromName = in.readString();
        fromIcon = in.readString();
        chatRoomName = in.readString();
        isHasMe = in.readByte() != 0;
        draft = in.readString();
        msgRecall = in.readString();
    }

    @Override
    public String toString() {
        return "RxMsg{" +
                "name='" + name + '\'' +
                ", msgId='" + msgId + '\'' +
                ", msg='" + msg + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromIcon='" + fromIcon + '\'' +
                ", isMe=" + isMe +
                ", type='" + type + '\'' +
                ", chatType=" + chatType +
                ", time=" + time +
                ", msgUnRead=" + msgUnRead +
                ", isStick=" + isStick +
                ", isRead=" + isRead +
                ", noDisturb=" + noDisturb +
                ", chatRoomName='" + chatRoomName + '\'' +
                ", draft='" + draft + '\'' +
                ", msgRecall='" + msgRecall + '\'' +
                ", isHasMe=" + isHasMe +
                '}';
    }

    public boolean isHasMe() {
        return isHasMe;
    }

    public void setHasMe(boolean hasMe) {
        isHasMe = hasMe;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        this.chatRoomName = chatRoomName;
    }

    public String getFromIcon() {
        return fromIcon;
    }

    public void setFromIcon(String fromIcon) {
        this.fromIcon = fromIcon;
    }

    public int getIsMe() {
        return isMe;
    }


    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }

    /**
     * Equality rests on name alone, so two entries for the same peer or room are equal whatever
     * their message, time or counters; the argument is cast to RxMsg without a type check.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        RxMsg other = (RxMsg) obj;
        return this.name.equals(other.name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMsgUnRead() {
        return msgUnRead;
    }

    /**
     * Only zero resets isHasMe; any other value, including a lowered count such as 3 after 5,
     * leaves the mention flag as it was.
     */
    public void setMsgUnRead(int msgUnRead) {
        if (msgUnRead == 0)
            this.isHasMe = false;

        this.msgUnRead = msgUnRead;
    }

    /**
     * Adds exactly one and, unlike setMsgUnRead, never touches isHasMe.
     */
    public void setMsgUnReadadd() {
        this.msgUnRead = this.msgUnRead + 1;
    }

    public boolean isStick() {
        return isStick;
    }

    public void setStick(boolean stick) {
        isStick = stick;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * The field order here is the layout read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(msgId);
        dest.writeString(msg);
        dest.writeString(type);
        dest.writeLong(time);
        dest.writeInt(msgUnRead);
        dest.writeByte((byte) (isStick ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(chatType);
        dest.writeInt(isMe);
        dest.writeByte((byte) (noDisturb ? 1 : 0));
        dest.writeString(fromName);
        dest.writeString(fromIcon);
        dest.writeString(chatRoomName);
        dest.writeByte((byte) (isHasMe ? 1 : 0));
        dest.writeString(draft);
        dest.writeString(msgRecall);
    }

    /**
     * Android rebuilds parcelled RxMsg objects through this public static field, which delegates
     * to the Parcel constructor.
     */
    public static final Creator<RxMsg> CREATOR = new Creator<RxMsg>() {
        @Override
        public RxMsg createFromParcel(Parcel in) {
            return new RxMsg(in);
        }

        @Override
        public RxMsg[] newArray(int size) {
            return new RxMsg[size];
        }
    };


    /**
     * Looks up stored entries by name and uses only the first. No match, a null result or any
     * exception means no sound, and an exception is logged through Nlog. The sound plays only when
     * that entry is not set to no-disturb.
     */
    public static void isPlaySound(String name) {//声音提示
        try {
            List<RxMsg> got = SQLiteUtils.qureyData(RxMsg.class, "name", name);
            if (got == null)
                return;
            if (got.size() == 0)
                return;

            if (!got.get(0).isNoDisturb()) {
                SoundUtils.soundPool().play("di", 0);
            }
        } catch (Exception e) {
            Nlog.show("soundPool:发生错误");
            e.printStackTrace();
        }
    }
}
