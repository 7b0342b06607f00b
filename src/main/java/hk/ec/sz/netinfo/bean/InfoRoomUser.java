/*
 * Represents a chat room record stored through SQLiteUtils and keyed by its jid. Static helpers
 * load a row by jid, read its icon and write a row back. getListUser turns the room's
 * comma-separated member list into USer objects and puts the creator first. Equality goes by jid
 * alone. getRoomIcon returns the stored icon behind the MulChatManagerConstants.downFile prefix
 * rather than the raw value.
 */
package hk.ec.sz.netinfo.bean;

import androidx.annotation.Nullable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoRoomUser {
    String creationDate;
    String creator;
    String jid;
    String name;
    String userJids;
    String roomIcon;

    /**
     * Two rooms are equal when their jids match, whatever their other fields hold.
     */
    public boolean equals(@Nullable Object obj) {
        InfoRoomUser in2 = (InfoRoomUser) obj;
        return jid.equals(in2.getJid());
    }

    public String getUserJids() {
        return userJids;
    }

    public void setUserJids(String userJids) {
        this.userJids = userJids;
    }

    public String getRoomIcon() {
        // Returns the raw value from setRoomIcon with downFile put in front of it.
        return MulChatManagerConstants.downFile + roomIcon;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * Compares creator with the value from USerUtils.getUserNameDomain(); a room with no creator
     * is never reported as owned.
     */
    public boolean isRoomMaster() {
        if (creator == null) {
            return false;
        }
        if (creator.equals(USerUtils.getUserNameDomain())) {
            return true;
        }
        return false;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "InfoRoomUser{" +
                "creationDate='" + creationDate + '\'' +
                ", creator='" + creator + '\'' +
                ", jid='" + jid + '\'' +
                ", name='" + name + '\'' +
                ", userJids='" + userJids + '\'' +
                ", roomIcon='" + roomIcon + '\'' +
                '}';
    }

    /**
     * 根据 jid 获取一条数据
     */
    public static InfoRoomUser getInfoRoomUser(String jid) {
        // Takes the first match for the jid. An empty result throws on get(0) and, like any query
        // error, becomes null.
        try {
            List<?> list = SQLiteUtils.qureyData(InfoRoomUser.class, "jid", jid);
            return (InfoRoomUser) list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取群图标
     */
    public static String getInfoRoomIcon(String jid) {
        // Stays empty when no row matches or the query fails; otherwise it holds the icon with the
        // downFile prefix.
        String valu = "";
        try {
            List<?> list = SQLiteUtils.qureyData(InfoRoomUser.class, "jid", jid);
            valu = ((InfoRoomUser) list.get(0)).getRoomIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valu;
    }
    public static void upItem(InfoRoomUser infoRoomUser){
        // Updates the stored row whose jid column matches this object's jid.
        SQLiteUtils.updateItem(infoRoomUser,"jid" ,infoRoomUser.getJid());
    }

    /**
     * 返回群主及最多 limint 个其他成员
     */
    public List<USer> getListUser(String jid, int limint) {
        InfoRoomUser infoRoomUser = getInfoRoomUser(jid);
        if (infoRoomUser == null) {
            return new ArrayList<>();
        }
        String userJids = infoRoomUser.getUserJids();
        if (userJids == null) {
            userJids = "";
        }
        // Entries of one character or less are skipped below, such as the empty piece from a
        // trailing comma or from an empty list.
        String userjid[] = userJids.split(",");
        List<USer> users = new ArrayList<>();
        // The loop stops once count passes limint - 1, which is after limint members besides the
        // creator: with limint 3 it returns at count 3, giving four entries. Unknown jids and the
        // creator's own entry are skipped without counting.
        int limint2 = limint - 1;
        int count = 0;
        USer owenUser = USer.getQueryUser(infoRoomUser.getCreator());
        users.add(owenUser);
        for (int i = 0; i < userjid.length; i++) {
            if (userjid[i].length() > 1) {
                USer user = USer.getQueryUser(userjid[i]);
                if (user == null || user.equals(owenUser)) {
                    continue;
                }
                if (user.getUserName() == null) {
                    user.setUserName("");
                }
                users.add(user);
                count++;
            }
            if (count > limint2) {
                return users;
            }

        }
        return users;
    }

    public List<USer> getListUser(InfoRoomUser infoRoomUser, int limint) {

        // Works like the jid overload but uses the given room object directly instead of querying
        // the database, so it reflects unsaved changes to userJids and creator.
        String userJids = infoRoomUser.getUserJids();
        String userjid[] = userJids.split(",");
        List<USer> users = new ArrayList<>();
        int limint2 = limint - 1;
        int count = 0;
        USer owenUser = USer.getQueryUser(infoRoomUser.getCreator());
        users.add(owenUser);
        for (int i = 0; i < userjid.length; i++) {
            if (userjid[i].length() > 1) {
                USer user = USer.getQueryUser(userjid[i]);
                if (user == null || user.equals(owenUser)) {
                    continue;
                }
                if(user.getUserName()==null){
                    user.setUserName("");
                }
                users.add(user);
                count++;
            }
            if (count > limint2) {
                return users;
            }

        }
        return users;
    }
}
