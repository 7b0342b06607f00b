package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which chat a screen was opened from: type 1 is a one-to-one chat and 3 a room; id is the
 * peer's or the room's JID.
 */
public class Efrom implements Parcelable {
    int type;
    String id;

    public Efrom() {
    }

    protected Efrom(Parcel in) {
        type = in.readInt();
        id = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Efrom> CREATOR = new Creator<Efrom>() {
        @Override
        public Efrom createFromParcel(Parcel in) {
            return new Efrom(in);
        }

        @Override
        public Efrom[] newArray(int size) {
            return new Efrom[size];
        }
    };
}
