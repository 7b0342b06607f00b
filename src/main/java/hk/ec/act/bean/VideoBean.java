/*
 * Plain holder for a conference id and an access code, with getters, setters and a toString that
 * prints both. Nothing is validated, so either value may be null.
 */
package hk.ec.act.bean;

public class VideoBean {
    @Override
    public String toString() {
        return "VideoBean{" +
                "confId='" + confId + '\'' +
                ", accessCode='" + accessCode + '\'' +
                '}';
    }

    String confId;

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    String accessCode;
}
