/*
 * Relays room-chat events through system broadcasts. sendXchatReceiver posts an intent with the
 * given action and an optional DbMsgRoom stored under ROOMDATA, using the application context. A
 * RoomReceiVer is built with a RoomInter and registered with getFilter(). Its onReceive then
 * dispatches each action to the matching callback.
 */
package hk.ec.module.roomchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;

public class RoomReceiVer extends BroadcastReceiver {
    //定义广播的action
    public static final String ROOMUPDATA = "room.updata.msgchat";
    public static final String RoomReceiVerDEL = "room.updata.del";
    public static final String RoomRRECALL = "room.deldata.recall";
    public static final String ROOMSENDFAIL = "room.send.fail";
    public static final String ROOMMUCHCHOOSE = "room.mul.choose";
    public static final String ROOMCLEARMSG = "room.clear.msg";
    public static final String ROOMSENDOK = "room.send.ok";
    public static final String ROOMMODIFYNAME = "room.modify.name";
    public static final String ROOMModifyServer = "room.msg.server";
    public static final String ROOMUSERCHANGE = "room.user.change";

    public static final String ROOMDATA = "room.data";

    /**
     * Dispatch target. The data-carrying branches for update, delete, recall, fail and send-ok
     * check it for null, as does the user-change branch.
     */
    private RoomInter xchatInx;

    public RoomReceiVer(RoomInter xchatInx) {
        this.xchatInx = xchatInx;
    }


    /**
     * With a null dbuser the intent has no extra, and the receiving branch gets null from
     * getParcelableExtra. DbMsgRoom travels as a Parcelable extra, so the receiver gets a copy
     * rebuilt from the parcel.
     */
    public static void sendXchatReceiver(DbMsgRoom dbuser, String action) {

        Intent broadIntent = new Intent(action);
        if (dbuser != null) {
            broadIntent.putExtra(ROOMDATA, dbuser);
        }
        Qapp.application.sendBroadcast(broadIntent);
    }


    /**
     * Registers the ten action constants. ROOMDATA is the extra key, not an action. A constant
     * left out here never reaches onReceive, even if it is broadcast.
     */
    public static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ROOMUPDATA);
        filter.addAction(RoomReceiVerDEL);
        filter.addAction(RoomRRECALL);
        filter.addAction(ROOMSENDFAIL);
        filter.addAction(ROOMMUCHCHOOSE);
        filter.addAction(ROOMCLEARMSG);
        filter.addAction(ROOMSENDOK);
        filter.addAction(ROOMMODIFYNAME);
        filter.addAction(ROOMModifyServer);
        filter.addAction(ROOMUSERCHANGE);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared one by one in this chain. Each matching action calls exactly one
        // RoomInter method, and an unmatched action does nothing.
        if (intent.getAction().equals(ROOMUPDATA)) {
            if (xchatInx != null) {
                DbMsgRoom dbuser = intent.getParcelableExtra(ROOMDATA);
                xchatInx.roomDbmsg(dbuser);
            }

        } else if (intent.getAction().equals(RoomReceiVerDEL)) {
            if (xchatInx != null) {
                DbMsgRoom dbuser = intent.getParcelableExtra(ROOMDATA);
                xchatInx.delMsg(dbuser);
            }

        } else if (intent.getAction().equals(RoomRRECALL)) {
            if (xchatInx != null) {
                DbMsgRoom msg = intent.getParcelableExtra(ROOMDATA);
                xchatInx.recall(msg);
            }

        } else if (intent.getAction().equals(ROOMSENDFAIL)) {
            if (xchatInx != null) {
                DbMsgRoom msg = intent.getParcelableExtra(ROOMDATA);
                xchatInx.fail(msg);
            }
        } else if (intent.getAction().equals(ROOMMUCHCHOOSE)) {
            // Multi-choose and clear carry no payload, so no extra is read for them.
            xchatInx.muchoose();
        } else if (intent.getAction().equals(ROOMCLEARMSG)) {
            xchatInx.clearMsg();
        } else if (intent.getAction().equals(ROOMMODIFYNAME)) {
            // The rename branch passes the whole DbMsgRoom, not a bare name string.
            DbMsgRoom name = intent.getParcelableExtra(ROOMDATA);
            xchatInx.modefyname(name);
        } else if (intent.getAction().equals(ROOMModifyServer)) {
            DbMsgRoom msg = intent.getParcelableExtra(ROOMDATA);
            xchatInx.serverMsg(msg);
        } else if (intent.getAction().equals(ROOMSENDOK)) {
            if (xchatInx != null) {
                DbMsgRoom msg = intent.getParcelableExtra(ROOMDATA);
                xchatInx.sendOk(msg);
            }

        } else if (intent.getAction().equals(ROOMUSERCHANGE)) {
            if (xchatInx != null) {
                xchatInx.userChange();
            }

        }
    }
}
