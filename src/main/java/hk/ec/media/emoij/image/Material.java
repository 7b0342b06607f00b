package hk.ec.media.emoij.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image or video picked in the gallery, returned to the chat screens in the ArrayList extra
 * "imageList" (result 529). flag is 0 for an image and 1 for a video; vTime is the video length
 * in milliseconds; time is when it was added to the gallery, as a number in text (newest first
 * with SortImageTimeComparator).
 */
public class Material implements Parcelable {
    String filePath;
    int flag;
    int vTime;
    String time;

    public Material() {
    }

    protected Material(Parcel in) {
        filePath = in.readString();
        flag = in.readInt();
        vTime = in.readInt();
        time = in.readString();
    }

    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(flag);
        dest.writeInt(vTime);
        dest.writeString(time);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getvTime() {
        return vTime;
    }

    public void setvTime(int vTime) {
        this.vTime = vTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
