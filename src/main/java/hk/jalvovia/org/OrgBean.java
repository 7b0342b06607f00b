/*
 * One change record read by OrgMng's sync methods: optStatus "A", "D" or "U" selects add, delete
 * or update, obj carries the record's JSON for adds and updates, optCode identifies the row to
 * delete, and the last record's vcode becomes the stored version.
 */
package hk.jalvovia.org;

public class OrgBean {
    int vcode;
    Object obj;
    String optCode;
    String optStatus;

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getOptCode() {
        return optCode;
    }

    public void setOptCode(String optCode) {
        this.optCode = optCode;
    }

    public String getOptStatus() {
        return optStatus;
    }

    public void setOptStatus(String optStatus) {
        this.optStatus = optStatus;
    }

    @Override
    public String toString() {
        return "OrgBean{" +
                "vcode=" + vcode +
                ", obj=" + obj +
                ", optCode='" + optCode + '\'' +
                ", optStatus='" + optStatus + '\'' +
                '}';
    }
}
