/*
 * Holds the data part of the version query reply read by OrgMng.getOrgVcode: two change counts,
 * each triggering an incremental sync when above zero, and the latest client release as a JSON
 * string.
 */
package hk.jalvovia.org;

public class ClientSoftwareBean {
    @Override
    public String toString() {
        return "ClientSoftwareBean{" +
                "clientSoftware='" + clientSoftware + '\'' +
                ", orgUpdCount=" + orgUpdCount +
                ", userUpdCount=" + userUpdCount +
                '}';
    }

    /**
     * Parsed again into OrgVcodeVersion; a malformed value is caught there and only skips the
     * update check.
     */
    String clientSoftware;
    int orgUpdCount;
    int userUpdCount;

    public String getClientSoftware() {
        return clientSoftware;
    }

    public void setClientSoftware(String clientSoftware) {
        this.clientSoftware = clientSoftware;
    }

    public int getOrgUpdCount() {
        return orgUpdCount;
    }

    public void setOrgUpdCount(int orgUpdCount) {
        this.orgUpdCount = orgUpdCount;
    }

    public int getUserUpdCount() {
        return userUpdCount;
    }

    public void setUserUpdCount(int userUpdCount) {
        this.userUpdCount = userUpdCount;
    }
}
