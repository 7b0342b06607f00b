/*
 * Holds one call-history record as parsed from the server's JSON and turns it into a HistoryToBean
 * for display. toHistroyToBean first picks the jid to show: calledJid when callJid equals
 * USerUtils.getUserNameDomain(), otherwise callJid. It then takes name and icon from
 * USer.getQueryUser for groupType "1", or from InfoRoomUser.getInfoRoomUser for "2". The other
 * fields are copied across unchanged, and null comes back whenever the record cannot be resolved.
 */
package hk.ec.act.historyphone;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;

public class HistoryBean {
    /**
     * Compared with USerUtils.getUserNameDomain() in toHistroyToBean to decide which side of the
     * call the row is keyed and named after.
     */
    String callJid;
    String calledJid;//被呼叫id

    public String getCalledJid() {
        return calledJid;
    }

    public void setCalledJid(String calledJid) {
        this.calledJid = calledJid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    String type;//类型 1 语音 2 视频
    String groupType;//群组类型(1单人组,2复组)
    public String getGroupType() {
        return groupType;
    }
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
    /**
     * Returns null when callJid or groupType is null, when groupType is neither "1" nor "2", or
     * when the lookup finds no user or room; HistoryPhone skips those nulls.
     */
    public HistoryToBean toHistroyToBean() {
        if (callJid != null ) {
            if(groupType==null){
                return null;
            }


            if (groupType.equals("1")) {  //单人


                HistoryToBean historyToBean = new HistoryToBean();
                USer aUser;
                // Example: if callJid equals USerUtils.getUserNameDomain() and calledJid is "b",
                // the row is keyed and named after "b"; otherwise it is keyed and named after
                // callJid.
                if (callJid.equals(USerUtils.getUserNameDomain())) {
                    aUser = USer.getQueryUser(calledJid);
                    historyToBean.setCallJid(calledJid);
                } else {
                    aUser = USer.getQueryUser(callJid);
                    historyToBean.setCallJid(callJid);
                }

                if (aUser == null) {
                    return null;
                }

                historyToBean.setDuration(duration);
                historyToBean.setEndTime(endTime);
                historyToBean.setGroupType(getGroupType());
                historyToBean.setIcon(aUser.getUserIcon());
                historyToBean.setName(aUser.getUserName());
                historyToBean.setStartTime(startTime);
                historyToBean.setStatus(status);
                historyToBean.setTelType(telType);
                historyToBean.setUserJids(userJids);
                historyToBean.setType(type);

                return historyToBean;


            } else if (groupType.equals("2")) {  //房间号的

                // Unlike the single-user branch, this writes calledJid into the bean's own callJid
                // field, so afterwards the bean no longer holds the original caller.
                if (callJid.equals(USerUtils.getUserNameDomain())) {
                    callJid = calledJid;

                }

                // The room record supplies both icon and name; userJids is copied raw and split
                // later by HistoryPhone.showPopRoom.
                InfoRoomUser infoRoomUser = InfoRoomUser.getInfoRoomUser(callJid);

                if (infoRoomUser == null) {
                    return null;
                }
                HistoryToBean historyToBean = new HistoryToBean();
                historyToBean.setCallJid(callJid);
                historyToBean.setDuration(duration);
                historyToBean.setEndTime(endTime);
                historyToBean.setStartTime(startTime);
                historyToBean.setGroupType(getGroupType());

                historyToBean.setIcon(infoRoomUser.getRoomIcon());

                historyToBean.setName(infoRoomUser.getName());
                historyToBean.setStatus(status);
                historyToBean.setTelType(telType);
                historyToBean.setUserJids(userJids);
                historyToBean.setType(type);

                return historyToBean;

            }

        }
        return null;
    }


    /**
     * Comma-separated jids; HistoryPhone splits this on "," and hides the member line when there
     * is only one entry.
     */
    String userJids;

    public String getUserJids() {
        return userJids;
    }

    public void setUserJids(String userJids) {
        this.userJids = userJids;
    }


    public String getCallJid() {
        return callJid;
    }

    public void setCallJid(String callJid) {
        this.callJid = callJid;
    }

    String telType;//呼叫类型

    public String getTelType() {
        return telType;
    }

    public void setTelType(String telType) {
        this.telType = telType;
    }

    /**
     * Kept as Object; HistoryTipInfo turns it back into a number through toString() and
     * Integer.valueOf, so it has to render as a whole number such as 65.
     */
    Object duration;//通话时长

    public Object getDuration() {
        return duration;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    String status;// 呼叫状态 1 接通  2 未接

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    String startTime;//开始通话时间
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    String endTime;//结束通话时间
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
