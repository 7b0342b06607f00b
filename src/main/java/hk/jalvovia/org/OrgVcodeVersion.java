/*
 * Describes the latest client release, parsed from ClientSoftwareBean's clientSoftware string and
 * passed to VersionUpdata.isUp together with the caller's flag.
 */
package hk.jalvovia.org;

public class OrgVcodeVersion {
    String clientSoftware;
    /**
     * softVersion is a plain int, so it reads 0 when the reply leaves it out.
     */
    int softVersion;
    private String versionName;
    String versionDesc;
    String filePath;
    /**
     * isForced and forcedVersion are kept as a string and an Integer, as received; forcedVersion
     * stays null when the reply carries no value for it.
     */
    private String isForced;
    private Integer forcedVersion;

    @Override
    public String toString() {
        return "OrgVcodeVersion{" +
                "clientSoftware='" + clientSoftware + '\'' +
                ", softVersion=" + softVersion +
                ", versionName='" + versionName + '\'' +
                ", versionDesc='" + versionDesc + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isForced='" + isForced + '\'' +
                ", forcedVersion=" + forcedVersion +
                '}';
    }

    public String getClientSoftware() {
        return clientSoftware;
    }

    public void setClientSoftware(String clientSoftware) {
        this.clientSoftware = clientSoftware;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(int softVersion) {
        this.softVersion = softVersion;
    }

    /**
     * Removes every ".apk" occurrence from the stored name, e.g. "client-3.2.apk" gives
     * "client-3.2"; versionName must be set first, or replace is called on null and throws
     * NullPointerException.
     */
    public String getVersionName() {
        return versionName.replace(".apk", "");
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIsForced() {
        return isForced;
    }

    public void setIsForced(String isForced) {
        this.isForced = isForced;
    }

    public Integer getForcedVersion() {
        return forcedVersion;
    }

    public void setForcedVersion(Integer forcedVersion) {
        this.forcedVersion = forcedVersion;
    }
}
