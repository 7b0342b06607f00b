/*
 * Represents one entry in a list of message records, passed between components as a Parcelable. It
 * is built either from a single-chat row (DbMsgUser, type 1) or from a group-chat row (DbMsgRoom,
 * type 3). The sender's name and icon are looked up when the record is built, through USer for
 * single chats and through InfoRoomUser for rooms. count can be incremented, and appendMsg grows
 * msgid into a comma-separated list. equals matches records by id alone.
 */
package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

/**
 * 消息记录 对象 一条 消息记录
 */
public class RecordMsg implements Parcelable {
    String name;//发送方名字
    String msg;//内容
    String id;//发送方 Id
    String msgid;
    long time;
    String icon;
    int type;
    int count=0;

    public RecordMsg() {
    }

    /**
     * Reads in the parcel order name, msg, id, time, type, msgid, icon, count, which differs from
     * the field declaration order; keep it identical to writeToParcel.
     */
    protected RecordMsg(Parcel in) {
        name = in.readString();
        msg = in.readString();
        id = in.readString();
        time = in.readLong();
        type = in.readInt();
        msgid = in.readString();
        icon = in.readString();
        count = in.readInt();
    }

    /**
     * Looks the sender up twice, once for the name and once for the icon; count stays at 0, as it
     * does in the other builders.
     */
    public RecordMsg(DbMsgUser user) {
        name = USer.getQueryUser(user.getMsgFrom()).userName;
        msg = user.getMsg();
        time = user.getTime();
        id = user.getMsgFrom();
        type = 1;
        msgid = user.getMsgid();
        icon = USer.getQueryUser(user.getMsgFrom()).userIcon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
   public void setCountAdd(){
       this.count++;
   }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Only id is compared, so two records from the same sender or room are equal even when
        // their messages and times differ; this affects List.contains and indexOf.
        RecordMsg in2 = (RecordMsg) obj;
        return id.equals(in2.getId());
    }

    public static final Creator<RecordMsg> CREATOR = new Creator<RecordMsg>() {
        @Override
        public RecordMsg createFromParcel(Parcel in) {
            return new RecordMsg(in);
        }

        @Override
        public RecordMsg[] newArray(int size) {
            return new RecordMsg[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 单聊
     */

    public static RecordMsg toRecordMsg(DbMsgUser user) {
        // Returns null when the sender is not found, so callers have to skip or handle such rows.
        USer user1 = USer.getQueryUser(user.getMsgFrom());
        if (user1 == null) {
            return null;
        }
        RecordMsg msg = new RecordMsg();
        try {
            msg.name = user1.getUserName();
            msg.msg = user.getMsg();
            msg.time = user.getTime();
            msg.id = user.getMsgFrom();
            msg.type = 1;
            msg.msgid = user.getMsgid();
            msg.icon = user1.getUserIcon();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return msg;
    }

    /**
     * 群聊
     */

    public static RecordMsg toReordMsg(DbMsgRoom room) {
        // The room's jid becomes the id, and the name and icon come from the room record, with the
        // icon already carrying the downFile prefix. Returns null when the room is not stored.
        InfoRoomUser user1 = InfoRoomUser.getInfoRoomUser(room.getMsgFrom());
        if (user1 == null) {
            return null;
        }
        RecordMsg msg = new RecordMsg();
        msg.setName(user1.getName());
        msg.setMsg(room.getMsg());
        msg.setTime(room.getTime());
        msg.setId(room.getMsgFrom());
        msg.setType(3);
        msg.setMsgid(room.getMsgid());
        msg.setIcon( user1.getRoomIcon());
        return msg;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void appendMsg(String msgid) {
        // Builds a comma-separated id list: a msgid of "a" followed by appendMsg("b") gives "a,b".
        this.msgid = this.msgid + ',' + msgid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeString(name);
        dest.writeString(msg);
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(msgid);
        dest.writeString(icon);
        dest.writeInt(count);
    }
}
