/*
 * Holds one contact's profile, passes it between Android components as a Parcel, and reads and
 * writes it through SQLiteUtils using the name column as the key. jsonToUSer builds an instance
 * from a server JSON object. getQueryUser and querySipUser look up stored rows, and updataUser and
 * upUser write changes back. The static list helpers all work on checkStatus: setListCheckStatus
 * copies it into one list from another by name equality, getListString and getListUSer then
 * collect the marked entries, and wordListString filters by display name or pinyin. getOrgName
 * fills orgName lazily from TableOrg and saves the result.
 */
package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The name field is the key for equals and for every database update in this class, so it must be
 * set before a user is compared or saved.
 */
public class USer implements Parcelable {
    String name;
    int type;
    int checkStatus;            // checkStatus 选择状态  -1 未选择   0 仅查看 1已选择
    String userName;
    String sipNo;
    String namePinyin;
    String email;
    String orgId; //单位Id
    String mobile;
    String userType; //用户级别
    String sex;
    String birthday;
    String userIcon;
    String sipPass;
    String mucNo;
    String mucPass;
    String orgName;
    String remark;
    String pstName;

    public String getPstIndex() {
        return pstIndex;
    }

    public void setPstIndex(String pstIndex) {
        this.pstIndex = pstIndex;
    }

    String pstIndex;
    public String getPstName() {
        return pstName;
    }

    public void setPstName(String pstName) {
        this.pstName = pstName;
    }

    /**
     * Returns false only for a null user. Otherwise it updates the row whose name column matches
     * user.getName(), logs the value SQLiteUtils returns, and returns true whatever that value is.
     */
    public static boolean updataUser(USer user){
        if (user != null) {
            long update=SQLiteUtils.updateItem(user, "name", user.getName());
            Nlog.show( "updataUser："+update);

        }else{
            return false;
        }
        return true;
    }

    /**
     * When TextUtils.isEmpty reports orgName empty, the name is looked up from TableOrg by orgId
     * and cached in the field. If the lookup gives a non-empty value, this user's row is also
     * saved by name so later reads skip the lookup. An empty result is cached but not saved, so
     * the lookup runs again on the next call.
     */
    public String getOrgName() {
        if (TextUtils.isEmpty(orgName)){
            String orgname=TableOrg.getTableOrgName(orgId);
            orgName=orgname;
            if (!TextUtils.isEmpty(orgName)) {
                SQLiteUtils.updateItem(this, "name", getName());
                return orgName;
            }
        }
        return orgName;
    }

    /**
     * Joins the organisation and position names with a hyphen: orgName "Finance" and pstName
     * "Clerk" give "Finance-Clerk". With only pstName set the result is "-Clerk", and with neither
     * set it is "". getOrgName is called twice, and either call can trigger its lookup and save.
     */
    public String getOrgAndpstName(){
        StringBuilder orgname=new StringBuilder();
        if (!TextUtils.isEmpty(getOrgName())){
            orgname.append(getOrgName());
        }
        if (!TextUtils.isEmpty(getPstName())){
            orgname.append("-").append(getPstName());
        }

        if (TextUtils.isEmpty(orgname.toString())){
            return "";
        }else{
            return orgname.toString();
        }
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getMucNo() {
        return mucNo;
    }

    public void setMucNo(String mucNo) {
        this.mucNo = mucNo;
    }

    public String getMucPass() {
        return mucPass;
    }

    public void setMucPass(String mucPass) {
        this.mucPass = mucPass;
    }

    public String getSipPass() {
        return sipPass;
    }

    public void setSipPass(String sipPass) {
        this.sipPass = sipPass;
    }

    /**
     * Two users are equal when their name fields match. A null argument, or one whose name is
     * null, is treated as unequal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        if (obj == null) {
            return false;
        }
       USer user = (USer) obj;
        if (user.name == null) {
            return false;
        }
        return this.name.equals(user.name);
    }

    public USer() {
    }

    public USer(String name, int type) {
        this.name = name;
        this.type = type;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * Returns "" instead of null so that wordListString can call contains on the result directly.
     */
    public String getUserName() {
        if (userName==null){
            return "";
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSipNo() {
        return sipNo;
    }

    public void setSipNo(String sipNo) {
        this.sipNo = sipNo;
    }

    /**
     * Returns "" for a missing pinyin for the same reason as getUserName: wordListString searches
     * it with contains.
     */
    public String getNamePinyin() {
        if (namePinyin==null){
            return "";
        }

        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Turns a relative icon path into a download URL by prefixing
     * MulChatManagerConstants.downFile, so "a/b.png" becomes downFile + "a/b.png". Values starting
     * with "http" are returned as they are. The field and the parcel keep the unprefixed value.
     */
    public String getUserIcon() {
        if (userIcon==null){
            return null;
        }
        if (!userIcon.startsWith("http")){
            return MulChatManagerConstants.downFile+userIcon;
        }
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public USer(String name){
        this.name=name;
    }




    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side must be mirrored on the other, or every later field is read from the
     * wrong position.
     */
    protected USer(Parcel in) {
        name = in.readString();
        type = in.readInt();
        checkStatus = in.readInt();
        userName = in.readString();
        sipNo = in.readString();
        namePinyin = in.readString();
        email = in.readString();
        orgId = in.readString();
        mobile = in.readString();
        userType = in.readString();
        sex = in.readString();
        birthday = in.readString();
        userIcon = in.readString();
        sipPass = in.readString();
        mucNo = in.readString();
        mucPass = in.readString();
        orgName = in.readString();
        remark=in.readString();
        pstName = in.readString();
        pstIndex = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(checkStatus);
        dest.writeString(userName);
        dest.writeString(sipNo);
        dest.writeString(namePinyin);
        dest.writeString(email);
        dest.writeString(orgId);
        dest.writeString(mobile);
        dest.writeString(userType);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(userIcon);
        dest.writeString(sipPass);
        dest.writeString(mucNo);
        dest.writeString(mucPass);
        dest.writeString(orgName);
        dest.writeString(remark);

        dest.writeString(pstName);
        dest.writeString(pstIndex);
    }

    public static final Creator<USer> CREATOR = new Creator<USer>() {
        @Override
        public USer createFromParcel(Parcel in) {
            return new USer(in);
        }

        @Override
        public USer[] newArray(int size) {
            return new USer[size];
        }
    };

    @Override
    public String toString() {
        return "USer{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", checkStatus=" + checkStatus +
                ", userName='" + userName + '\'' +
                ", sipNo='" + sipNo + '\'' +
                ", namePinyin='" + namePinyin + '\'' +
                ", email='" + email + '\'' +
                ", orgId='" + orgId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", userType='" + userType + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", userIcon='" + userIcon + '\'' +
                '}';
    }

    //----------查询数据
    // 查询同一组成员
    public static List<USer> queryOrgUser(String valu){

        // Returns every stored user whose orgId column equals valu, which may be an empty list.
        return SQLiteUtils.qureyData(USer.class,"orgId",valu);
    }



    //--------------------查询的
    public static USer getQueryUser(String name){
            if (name==null){
                return null;
            }

            if (!name.contains("@")){
                name+="@chat.example";
            }

        // When several rows share the name, the first one returned by SQLiteUtils is used. When
        // none match, the result is null.
        List<USer> list=SQLiteUtils.qureyData(USer.class,"name",name);
        if (list.size()==0){
            return null;
        }
       return list.get(0);
    }
    public static void upUser(USer user){
        SQLiteUtils.updateItem(user,"name",user.getName());
    }

    /**
     *查询用户
     * @param sipName
     * @return
     */
    public USer querySipUser(String sipName){
        // Uses no instance state. It returns the first stored user whose sipNo column equals
        // sipName, or null when none matches.
        List<USer> list= SQLiteUtils.qureyData(USer.class,"sipNo",sipName);
        if (list.size()==0){
            return null;
        }
        return list.get(0);
    }



    /**
     * Resolves the name through getQueryUser, including its domain completion, and returns that
     * user's download-ready icon URL. Returns null when no such user is stored.
     */
    public static String getIcon(String name){

        USer user=getQueryUser(name);
        if (user==null){
            return null;
        }
        return  user.getUserIcon();
    }


    /**
     * Includes only entries with checkStatus 1, each followed by a comma, so selected users "a1"
     * and "b2" give "a1,b2,". getStringToUsers reads this format back.
     */
    public  static String getListString(List<USer> users){
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<users.size();i++){
            if (users.get(i).getCheckStatus()==1){
                sb.append(users.get(i).getName()).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Keeps entries with checkStatus 1 or 0 (selected or view-only) and drops -1 and any other
     * value. It returns a new ArrayList and leaves the input list as it was.
     */
    public static ArrayList<USer> getListUSer(List<USer> users){
        ArrayList<USer> arrayList=new ArrayList<>();
        for (int i =0;i<users.size();i++){
            if (users.get(i).getCheckStatus()==1||users.get(i).getCheckStatus()==0){
                arrayList.add(users.get(i));
            }
        }
        return arrayList;
    }

    /**
     * Splits on commas and looks up each piece with getQueryUser, skipping pieces of length 0 or
     * 1. A name with no stored row adds null to the list, so callers must allow null entries.
     */
    public List<USer> getStringToUsers(String stringtous){
        String  ss[]=stringtous.split(",");
        List<USer> users=new ArrayList<>();
        for (int i=0;i<ss.length;i++){
            if (ss[i].length()>1) {
                USer  queryUser=USer.getQueryUser(ss[i]);
                users.add(queryUser);
            }
        }
        return  users;
    }

      /**
       * For each userlist entry, copies checkStatus from the first queryUsers entry with the same
       * name, or sets -1 when there is none. The work grows with the product of the two list
       * sizes. Only userlist entries are modified.
       */
      public static void setListCheckStatus(List<USer> queryUsers, List<USer> userlist){

        for (int i=0;i<userlist.size();i++){
            boolean isflag=false;
            for (int j=0;j<queryUsers.size();j++){

                if (queryUsers.get(j).equals(userlist.get(i))){
                    isflag=true;
                    userlist.get(i).setCheckStatus(queryUsers.get(j).getCheckStatus());
                    break;
                }


            }
            if (!isflag){
                userlist.get(i).setCheckStatus(-1);
            }

        }
    }

    /**
     *模糊查询
     */
    public static void wordListString(String va,List<USer> queryUsers, List<USer> wordusers){
        // Clears wordusers first so it holds only this search's results. A user is added once if
        // va occurs in its display name, or else in its pinyin. Matching is a case-sensitive
        // substring test, so an empty va matches every user.
        wordusers.clear();

        for (int i=0;i<queryUsers.size();i++){
            if (queryUsers.get(i).getUserName().contains(va)){
                wordusers.add(queryUsers.get(i));
            }else if (queryUsers.get(i).getNamePinyin().contains(va)){
                wordusers.add(queryUsers.get(i));
            }
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    /**
     * Maps server JSON keys onto fields, with ecCode becoming name. Without a readable ecCode the
     * method returns null, because name is the key this class relies on. Any other missing key
     * leaves its field null. type and checkStatus stay 0, and sipPass, userType and orgName are
     * not read.
     */
    public static USer jsonToUSer(JSONObject jsonObject) {
        if (jsonObject==null){return null;}
        try {
            USer user = new USer();
            user.setName(getJsonString(jsonObject, "ecCode"));
            if (user.getName()==null){
                return null;
            }
            user.setUserName(getJsonString(jsonObject, "userName"));
            user.setOrgId(getJsonString(jsonObject, "orgId"));
            user.setRemark(getJsonString(jsonObject, "remark"));
            user.setMobile(getJsonString(jsonObject, "mobile"));
            user.setSex(getJsonString(jsonObject, "sex"));
            user.setPstName(getJsonString(jsonObject, "pstName"));
            user.setPstIndex(getJsonString(jsonObject, "pstIndex"));
            user.setUserIcon(getJsonString(jsonObject, "userIcon"));
            user.setSipNo(getJsonString(jsonObject, "sipNo"));
            user.setNamePinyin(getJsonString(jsonObject, "namePinyin"));
            user.setMucNo(getJsonString(jsonObject, "mucNo"));
            user.setMucPass(getJsonString(jsonObject, "mucPass"));
            user.setEmail(getJsonString(jsonObject, "email"));
            user.setBirthday(getJsonString(jsonObject, "birthday"));

            return user;
        } catch (Exception e) {
            e.printStackTrace();
            Nlog.show( "jsonToUSer发生错误");
            return null;
        }

    }



        /**
         * Returns null when getString throws, for example when the key is absent, and prints the
         * stack trace for each such key.
         */
        private static String getJsonString(JSONObject jsonObject,String params){
        try {
            return jsonObject.getString(params);
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }}

}
