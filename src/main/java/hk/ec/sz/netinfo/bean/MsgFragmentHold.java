package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice for the conversation list, sent on "msgfragment.conserver.hold". type says what
 * happened: 17 delete conversation, 18 pin, 19 unpin, 20 mark read, 22 do-not-disturb on, 23 off,
 * 24 room renamed, 25 all history cleared, 67 PC login state (status 8 or 0), 120 a contact's
 * history deleted, 307 room left (its JID in roomName), 8466/8468 network down/up; with no type,
 * the user in name was refreshed. name is the peer's or room's JID; roomName, time and tag
 * carry a notice's extra values.
 */
public class MsgFragmentHold implements Parcelable {
    String name;
    String roomName;
    int type;
    String time;
    String tag;
    int status;

    public MsgFragmentHold() {
    }

    public MsgFragmentHold(String name) {
        this.name = name;
    }

    public MsgFragmentHold(String name, int type) {
        this.name = name;
        this.type = type;
    }

    protected MsgFragmentHold(Parcel in) {
        name = in.readString();
        roomName = in.readString();
        type = in.readInt();
        time = in.readString();
        tag = in.readString();
        status = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(roomName);
        dest.writeInt(type);
        dest.writeString(time);
        dest.writeString(tag);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgFragmentHold> CREATOR = new Creator<MsgFragmentHold>() {
        @Override
        public MsgFragmentHold createFromParcel(Parcel in) {
            return new MsgFragmentHold(in);
        }

        @Override
        public MsgFragmentHold[] newArray(int size) {
            return new MsgFragmentHold[size];
        }
    };

    @Override
    public String toString() {
        return "MsgFragmentHold{" +
                "name='" + name + '\'' +
                ", roomName='" + roomName + '\'' +
                ", type=" + type +
                ", time='" + time + '\'' +
                ", tag='" + tag + '\'' +
                ", status=" + status +
                '}';
    }
}
