/*
 * Builds a float menu for one conversation in the message list and turns the chosen entry into a
 * broadcast hold event. load creates the menu on first use. It then fills the menu with MSGREAD
 * only when the unread count is nonzero, followed by MSGTOP or MSGTOPCAN depending on isStick, and
 * always MSGDEL last. It attaches a FloatClick bound to that same array. show has to come after
 * load, because floatMenu is only created inside load.
 */
package hk.ec.common.popchoose;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import hk.ec.common.widgte.FloatMenu;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.fragment.MsgFragment;

public class MsgItemChoose {
    FloatMenu floatMenu;
    public static final String MSGTOP = "置顶";
    public static final String MSGTOPCAN = "取消置顶";
    public static final String MSGDEL = "删除";
    public static final String MSGREAD = "标记已读";

    /**
     * The same FloatMenu is reused across calls, and each call replaces its items and listener.
     * Example: 3 unread and pinned gives [MSGREAD, MSGTOPCAN, MSGDEL]; 0 unread and not pinned
     * gives [MSGTOP, MSGDEL]. k always points at the next free slot, so MSGDEL lands in the last
     * element of either array size.
     */
    public void load(Activity activity, RxMsg user) {
        if (floatMenu == null) {
            floatMenu = new FloatMenu(activity);
        }
        int k = 0;
        String[] strings = null;
        if (user.getMsgUnRead() == 0) {
            int temk = 0;
            strings = new String[2];
            k = temk;
        } else {
            int temk = 1;
            strings = new String[3];
            strings[k] = MSGREAD;
            k = temk;
        }
        if (user.isStick()) {

            strings[k] = MSGTOPCAN;
            k++;
        } else {

            strings[k] = MSGTOP;
            k++;
        }
        strings[k] = MSGDEL;
        floatMenu.items(strings);
        floatMenu.setOnItemClickListener(new FloatClick(user, strings));
    }

    public void show(Point point) {
        floatMenu.show(point);
    }

    class FloatClick implements FloatMenu.OnItemClickListener {
        RxMsg user;
        String[] strings;

        public FloatClick(RxMsg user, String[] strings) {
            this.user = user;
            this.strings = strings;
        }

        @Override
        public void onClick(View v, int position) {
            MsgFragmentHold msgFragmentHold = new MsgFragmentHold(user.getName());
            if (strings[position].equals(MSGREAD)) {
                msgFragmentHold.setType(20);
            } else if (strings[position].equals(MSGTOPCAN)) {
                msgFragmentHold.setType(19);
            } else if (strings[position].equals(MSGTOP)) {
                msgFragmentHold.setType(18);
            } else if (strings[position].equals(MSGDEL)) {
                msgFragmentHold.setType(17);
            }
            MsgFragment.sendBroad("msgfragment.conserver.hold", msgFragmentHold);

        }
    }
}
