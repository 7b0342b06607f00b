/*
 * Carries one record of thirteen string fields between components as a Parcelable, and formats
 * some of them for display. The field order is fixed in three places that must agree:
 * writeToParcel, the Parcel constructor and the name list from getStringArray. getXue and getNiao
 * turn missing values into "0". newdata trims a date-time string to its month-day part, and
 * getLeveString maps a numeric level to a display word.
 */
package hk.ec.sz.netinfo.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AllUSerQurey implements Parcelable {
    String opration;
    String name;
    String xue;
    String niao;
    String phone;
    String sex;
    String date;
    String birthday;
    String timestamp;
    String level;
    String launch;
    String subjectid;
    String checkid;

    @Override
    public String toString() {
        return "AllUSerQurey{" +
                "opration='" + opration + '\'' +
                ", name='" + name + '\'' +
                ", xue='" + xue + '\'' +
                ", niao='" + niao + '\'' +
                ", phone='" + phone + '\'' +
                ", sex='" + sex + '\'' +
                ", date='" + date + '\'' +
                ", birthday='" + birthday + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", level='" + level + '\'' +
                ", launch='" + launch + '\'' +
                ", subjectid='" + subjectid + '\'' +
                ", checkid='" + checkid + '\'' +
                '}';
    }

    public AllUSerQurey() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field needs
     * the same change in both places, or every later field is read into the wrong slot.
     */
    protected AllUSerQurey(Parcel in) {
        opration = in.readString();
        name = in.readString();
        xue = in.readString();
        niao = in.readString();
        phone = in.readString();
        sex = in.readString();
        date = in.readString();
        birthday = in.readString();
        timestamp = in.readString();
        level = in.readString();
        launch = in.readString();
        subjectid = in.readString();
        checkid = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example when one is passed in an
     * Intent extra or a Bundle.
     */
    public static final Creator<AllUSerQurey> CREATOR = new Creator<AllUSerQurey>() {
        @Override
        public AllUSerQurey createFromParcel(Parcel in) {
            return new AllUSerQurey(in);
        }

        @Override
        public AllUSerQurey[] newArray(int size) {
            return new AllUSerQurey[size];
        }
    };

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpration() {
        return opration;
    }

    public void setOpration(String opration) {
        this.opration = opration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXue() {
        // Both a real null and the literal text "null" read back as "0", so this getter never
        // returns null; setXue still stores the raw value unchanged.
        if (xue == null) {
            return "0";
        }
        if (xue.equals("null")) {
            return "0";
        }
        return xue;
    }

    public void setXue(String xue) {
        this.xue = xue;
    }

    public String getNiao() {
        // Same null and "null" handling as getXue.
        if (niao == null) {
            return "0";
        }
        if (niao.equals("null")) {
            return "0";
        }
        return niao;
    }

    public void setNiao(String niao) {
        this.niao = niao;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    /**
     * A new array on each call, with names in the same order as the fields and the parcel layout.
     * Code that indexes into it depends on that order: index 0 is opration and index 12 is
     * checkid.
     */
    public static String[] getStringArray() {
        String[] namearray = new String[]{"opration", "name", "xue", "niao", "phone", "sex", "date", "birthday", "timestamp", "level", "launch", "subjectid", "checkid"};
        return namearray;
    }

    public String getCheckid() {
        return checkid;
    }

    public void setCheckid(String checkid) {
        this.checkid = checkid;
    }

    public static List<AllUSerQurey> getAlluser() {
        return null;
    }

    public static List<AllUSerQurey> queryAlldata(String qureyid) {
        List<AllUSerQurey> lists = new ArrayList<>();
        return lists;
    }

    public static boolean addData(AllUSerQurey allUSerQurey) {
        return false;
    }

    public static boolean updata(AllUSerQurey allUSerQurey) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(getStringArray()[0], allUSerQurey.getOpration());
        contentValues.put(getStringArray()[1], allUSerQurey.getName());
        contentValues.put(getStringArray()[2], allUSerQurey.getXue());
        contentValues.put(getStringArray()[3], allUSerQurey.getNiao());
        contentValues.put(getStringArray()[4], allUSerQurey.getPhone());
        contentValues.put(getStringArray()[5], allUSerQurey.getSex());
        contentValues.put(getStringArray()[6], allUSerQurey.getDate());
        contentValues.put(getStringArray()[7], allUSerQurey.getBirthday());
        contentValues.put(getStringArray()[8], allUSerQurey.getTimestamp());
        contentValues.put(getStringArray()[9], allUSerQurey.getLevel());
        contentValues.put(getStringArray()[10], allUSerQurey.getLaunch());
        contentValues.put(getStringArray()[11], allUSerQurey.getSubjectid());
        contentValues.put(getStringArray()[12], allUSerQurey.getCheckid());
        return false;
    }

    public static void deleData() {
    }

    public static String newdata(String date) {
        // Keeps the text before the first space and drops its first five characters, so
        // "yyyy-MM-dd HH:mm" becomes "MM-dd". A date part shorter than five characters makes
        // substring throw.
        String nawdata = date.split(" ")[0];
        String newby = nawdata.substring(5, nawdata.length());
        return newby;
    }

    public static String getLeveString(String leve) {
        if (leve == null)
            return "";
        // Non-numeric text throws NumberFormatException here. The bands are: up to 19 gives 无, 20
        // to 39 gives 低, 40 to 49 gives 中, 50 to 69 gives 警戒, and 70 and above gives 高. So 45
        // yields 中, and negative values fall in the first band.
        int l = Integer.valueOf(leve).intValue();
        if (l <= 19) {
            return "无";
        }
        if (l <= 39) {
            return "低";
        }
        if (l <= 49) {
            return "中";
        }
        if (l <= 69) {
            return "警戒";
        }
        return "高";
    }

    /**
     * No file descriptors are written, so there are no special content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(opration);
        dest.writeString(name);
        dest.writeString(xue);
        dest.writeString(niao);
        dest.writeString(phone);
        dest.writeString(sex);
        dest.writeString(date);
        dest.writeString(birthday);
        dest.writeString(timestamp);
        dest.writeString(level);
        dest.writeString(launch);
        dest.writeString(subjectid);
        dest.writeString(checkid);
    }
}
