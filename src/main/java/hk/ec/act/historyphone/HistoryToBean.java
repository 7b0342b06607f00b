package hk.ec.act.historyphone;

/**
 * A call-history row as the list shows it (built by HistoryBean.toHistroyToBean): the other party's
 * jid, name and icon, plus the call's type (1 voice, 2 video), status (1 answered, 2 missed),
 * telType, group type (1 person, 2 room), times and duration in seconds.
 */
public class HistoryToBean {
    String callJid;
    Object duration;
    String endTime;
    String startTime;
    String groupType;
    String icon;
    String name;
    String status;
    String telType;
    String userJids;
    String type;

    public String getCallJid() {
        return callJid;
    }

    public void setCallJid(String callJid) {
        this.callJid = callJid;
    }

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTelType(String telType) {
        this.telType = telType;
    }

    public String getUserJids() {
        return userJids;
    }

    public void setUserJids(String userJids) {
        this.userJids = userJids;
    }

    public void setType(String type) {
        this.type = type;
    }
}
