/*
 * Holds the latest organization and user version numbers returned by getLastVersion, which writes
 * both into SharedPreferences so that later incremental syncs start from them.
 */
package hk.jalvovia.org;

public class OrgVcode {
    int orgVcode;
    int userVcode;

    @Override
    public String toString() {
        return "OrgVcode{" +
                "orgVcode=" + orgVcode +
                ", userVcode=" + userVcode +
                '}';
    }

    public int getOrgVcode() {
        return orgVcode;
    }

    public void setOrgVcode(int orgVcode) {
        this.orgVcode = orgVcode;
    }

    public int getUserVcode() {
        return userVcode;
    }

    public void setUserVcode(int userVcode) {
        this.userVcode = userVcode;
    }
}
