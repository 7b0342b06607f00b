/*
 * Carries a room id, a members string, an origin code and a video-meeting number between Android
 * components as a Parcelable. The CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads fields in the same order writeToParcel writes them. Each public
 * constructor sets only some fields, so the rest stay null, or 0 for comeFrom.
 */
package hk.ec.act.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RUser implements Parcelable {
    /**
     * 房间id
     */
    String roomid;
    /**
     * 成员
     */
    String users;
    /**
     * 来自哪个页面
     */
    int comeFrom;

    public String getVideoRoom() {
        return videoRoom;
    }

    public void setVideoRoom(String videoRoom) {
        this.videoRoom = videoRoom;
    }

    /**
     * 视频会议号
     */
    String videoRoom;

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public RUser(String roomid, String users) {
        this.roomid = roomid;
        this.users = users;
    }


    /**
     * Reads roomid, users, comeFrom, then videoRoom, the exact order writeToParcel uses. Changing
     * one side without the other shifts values into the wrong fields.
     */
    protected RUser(Parcel in) {
        roomid = in.readString();
        users = in.readString();
        comeFrom = in.readInt();
        videoRoom = in.readString();
    }

    /**
     * Only comeFrom is set here; roomid, users and videoRoom stay null until their setters run.
     */
    public RUser(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public RUser() {

    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, string, int, string and must match the Parcel constructor.
        // Parcel.writeString accepts null, so unset fields come back as null.
        dest.writeString(roomid);
        dest.writeString(users);
        dest.writeInt(comeFrom);
        dest.writeString(videoRoom);
    }

    @Override
    public String toString() {
        return "RUser{" +
                "roomid='" + roomid + '\'' +
                ", users='" + users + '\'' +
                ", comeFrom=" + comeFrom +
                ", videoRoom='" + videoRoom + '\'' +
                '}';
    }

    /**
     * Android looks up this public static CREATOR field when unmarshalling; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<RUser> CREATOR = new Creator<RUser>() {
        @Override
        public RUser createFromParcel(Parcel in) {
            return new RUser(in);
        }

        @Override
        public RUser[] newArray(int size) {
            return new RUser[size];
        }
    };

}
