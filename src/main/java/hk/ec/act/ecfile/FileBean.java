/*
 * Carries one chat file's data between screens as a Parcelable: writeToParcel writes the six
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so
 * CREATOR can rebuild an equal bean on the receiving side.
 */
package hk.ec.act.ecfile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file sent in a chat, as the file list (AllFileSearch) and DownFile show it. name and icon are
 * the chat's (user or room); fileUrl is the download address; fileLocal is the local copy, or null.
 */
public class FileBean implements Parcelable {
    String fileName;
    String name;
    String icon;
    /**
     * An int byte count, so the largest size it can hold is 2,147,483,647 bytes.
     */
    int size;
    String fileUrl;
    String fileLocal;

    public FileBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both, or later values shift into the wrong fields.
     */
    protected FileBean(Parcel in) {
        fileName = in.readString();
        name = in.readString();
        icon = in.readString();
        size = in.readInt();
        fileUrl = in.readString();
        fileLocal = in.readString();
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the bean holds no file descriptors, only strings and an int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(size);
        dest.writeString(fileUrl);
        dest.writeString(fileLocal);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileLocal() {
        return fileLocal;
    }

    public void setFileLocal(String fileLocal) {
        this.fileLocal = fileLocal;
    }
}
