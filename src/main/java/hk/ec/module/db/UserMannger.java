/*
 * Keeps a recent-contacts list in ACache as one "-"-separated string, stored under the key
 * USerUtils.getSeeUser(). That string is turned back into USer objects in one of two ways: by
 * looking up each name, or by matching against a list the caller supplies. setRecentPerson appends
 * to the list and posts "change" on XBus so that listeners can refresh.
 */
package hk.ec.module.db;

import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.ACache;
import hk.ec.sz.netinfo.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserMannger {


    public List<USer> getListUsers() {
        List<USer> users = SQLiteUtils.qureyData(USer.class);
        if (users == null) {
            return null;
        }
        return users;
    }

    /**
     * Both checks use substring containment. A name that contains the current user's name is
     * ignored. A name such as "bob" is not appended if "bobby-" is already stored. A new name is
     * added with a trailing "-", so "alice-" becomes "alice-bob-".
     */
    public void setRecentPerson(String user) {
        if (user.contains(USerUtils.getUserName())) {
            return;
        }
        String putUser = ACache.get(Qapp.application).getAsString(USerUtils.getSeeUser());
        if (!putUser.contains(user)) {
            putUser += user + "-";
            ACache.get(Qapp.application).put(USerUtils.getSeeUser(), putUser);
            XBus.getNRxbus().setData("change", UserMannger.class.getSimpleName());
        }

    }

    public List<USer> formgetListUsers() {
        String users = ACache.get(Qapp.application).getAsString(USerUtils.getSeeUser());
        Nlog.show("------formgetListUsers------" + users);
        List<USer> uSers = new ArrayList<>();
        if (TextUtils.isEmpty(users)) {
            return uSers;
        }
        String[] names = users.split("-");
        USer user = new USer();
        for (int i = 0; i < names.length; i++) {
            // Fragments of two characters or fewer are skipped. Each remaining name goes through
            // USer.getQueryUser, and names it can't resolve are dropped.
            if (names[i].length() > 2) {
                user = USer.getQueryUser(names[i]);
                if (user != null) {
                    uSers.add(user);
                }
            }
        }
        return uSers;
    }

    /**
     * The result follows the order of the cached names, not the order of alluser. Each name adds
     * at most the first user with an equal name, because of the break.
     */
    public static List<USer> getListExistUSer(List<USer> alluser) {
        String users = ACache.get(Qapp.application).getAsString(USerUtils.getSeeUser());
        Nlog.show("------formgetListUsers------" + users);
        List<USer> uSers = new ArrayList<>();
        if (TextUtils.isEmpty(users)) {
            return uSers;
        }
        String[] names = users.split("-");
        for(int j = 0;j<names.length;j++){
            for (int i = 0; i < alluser.size(); i++) {
                if (names[j].length() > 2&&alluser.get(i).getName().equals(names[j])) {
                    uSers.add(alluser.get(i));
                    break;
                }
            }
        }
        return uSers;
    }
}
