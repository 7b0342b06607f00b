/*
 * Represents one organization unit and looks up related units and users in the local database
 * through SQLiteUtils. Units form a tree by code: a unit's children carry its orgCode in parOrg,
 * and the top unit has parOrg "0", which getCompany and getFatherOrgCode rely on. getPeoCount
 * walks this tree recursively to count users, and getOrgNameCount shows that count after the name.
 * The class is Parcelable, with writeToParcel and the Parcel constructor sharing one field order.
 */
package hk.ec.sz.netinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.List;

public class TableOrg implements Parcelable {
    String orgId;
    String orgCode;
    String orgName;
    String orgStat;
    String parOrg;
    String orgLvl;
    String orgBizCls;
    String email;
    String orgProvinceZip;
    String orgCityZip;
    String remark;

    public String getOrgName() {
        return orgName;
    }
    /**
     * Appends the recursive head count in parentheses: a unit "Sales" with 3 users of its own and
     * 2 in one child unit gives "Sales(5)". Every call reruns the whole tree walk against the
     * database.
     */
    public String getOrgNameCount() {
        return orgName+String.format("(%d)",getPeoCount());
    }

    /**
     * Counts depth-first: users whose orgId equals this unit's orgCode, plus getPeoCount of every
     * unit whose parOrg equals that code. Each visited unit costs two queries, and the walk ends
     * only if the parOrg links contain no cycle.
     */
    public int getPeoCount() {//取得下面的所有人的个数
        int count = 0;
        List<USer> temp = null;
        // Users are matched on orgId against this unit's orgCode, not against its orgId field.
        temp = SQLiteUtils.qureyData(USer.class, "orgId", orgCode);
        count = count + temp.size();
        //去查找下面的所有部门
        List<TableOrg> allOrg = SQLiteUtils.qureyData(TableOrg.class, "parOrg", orgCode);
        if (allOrg.size() > 0)
            for (int i = 0; i < allOrg.size(); i++) {
                count = count + allOrg.get(i).getPeoCount();
            }
        return count;

    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public TableOrg() {
    }

    /**
     * Reads in the same order as writeToParcel; the two lists must change together.
     */
    protected TableOrg(Parcel in) {
        orgId = in.readString();
        orgCode = in.readString();
        orgName = in.readString();
        orgStat = in.readString();
        parOrg = in.readString();
        orgLvl = in.readString();
        orgBizCls = in.readString();
        email = in.readString();
        orgProvinceZip = in.readString();
        orgCityZip = in.readString();
        remark = in.readString();
    }

    @Override
    public String toString() {
        return "TableOrg{" +
                "orgId='" + orgId + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +

                ", orgStat='" + orgStat + '\'' +
                ", parOrg='" + parOrg + '\'' +
                ", orgLvl='" + orgLvl + '\'' +
                ", orgBizCls='" + orgBizCls + '\'' +
                ", email='" + email + '\'' +
                ", orgProvinceZip='" + orgProvinceZip + '\'' +
                ", orgCityZip='" + orgCityZip + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }


    public String getOrgStat() {
        return orgStat;
    }

    public void setOrgStat(String orgStat) {
        this.orgStat = orgStat;
    }

    public String getParOrg() {
        return parOrg;
    }

    public void setParOrg(String parOrg) {
        this.parOrg = parOrg;
    }

    public String getOrgLvl() {
        return orgLvl;
    }

    public void setOrgLvl(String orgLvl) {
        this.orgLvl = orgLvl;
    }

    public String getOrgBizCls() {
        return orgBizCls;
    }

    public void setOrgBizCls(String orgBizCls) {
        this.orgBizCls = orgBizCls;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrgProvinceZip() {
        return orgProvinceZip;
    }

    public void setOrgProvinceZip(String orgProvinceZip) {
        this.orgProvinceZip = orgProvinceZip;
    }

    public String getOrgCityZip() {
        return orgCityZip;
    }

    public void setOrgCityZip(String orgCityZip) {
        this.orgCityZip = orgCityZip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Name of the first unit whose parOrg is "0"; returns "" when there is none or the query
     * fails.
     */
    public String getCompany() {
        try {
            return SQLiteUtils.qureyData(TableOrg.class, "parOrg", "0").get(0).getOrgName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获得最上面的公司代码
    public String getFatherOrgCode() {
        // There is no catch here, so when no unit has parOrg "0" the exception from get(0) reaches
        // the caller.
        String orgCode = SQLiteUtils.qureyData(TableOrg.class, "parOrg", "0").get(0).getOrgCode();
        if (orgCode == null)
            return null;
        return orgCode;
    }

    /**
     * Direct children only: units whose parOrg equals id, with no recursion.
     */
    public List<TableOrg> getOrgList(String id) {
        return SQLiteUtils.qureyData(TableOrg.class, "parOrg", id);
    }

    /**
     * First unit whose orgCode matches; an empty result throws from get(0).
     */
    public TableOrg getTableOrg(String code) {
        return SQLiteUtils.qureyData(TableOrg.class, "orgCode", code).get(0);
    }

    /**
     * Static variant that swallows lookup failures and returns "" instead.
     */
    public static String getTableOrgName(String code) {
        String name="";
        try {
            name = SQLiteUtils.qureyData(TableOrg.class, "orgCode", code).get(0).getOrgName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    public static final Creator<TableOrg> CREATOR = new Creator<TableOrg>() {
        @Override
        public TableOrg createFromParcel(Parcel in) {
            return new TableOrg(in);
        }

        @Override
        public TableOrg[] newArray(int size) {
            return new TableOrg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeString(orgCode);
        dest.writeString(orgName);
        dest.writeString(orgStat);
        dest.writeString(parOrg);
        dest.writeString(orgLvl);
        dest.writeString(orgBizCls);
        dest.writeString(email);
        dest.writeString(orgProvinceZip);
        dest.writeString(orgCityZip);
        dest.writeString(remark);
    }

    /**
     * Uses the argument, which shadows the field of the same name, to look up a unit by orgCode;
     * returns "" on failure.
     */
    public String getParOrgName(String parOrg) {
        try {
            return SQLiteUtils.qureyData(TableOrg.class, "orgCode", parOrg).get(0).getOrgName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
