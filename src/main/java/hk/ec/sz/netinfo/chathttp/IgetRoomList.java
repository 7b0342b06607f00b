/*
 * Handles the room-list reply. On a successful response it parses the data payload into
 * InfoRoomUser rows, replaces the stored room table with them, and then requests message history
 * for each room by its jid. A null or empty list returns early, so the rooms already stored stay
 * in place. Error replies are ignored.
 */
package hk.ec.sz.netinfo.chathttp;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.net.NetCode;
import hk.ec.sz.netinfo.sqlite.SQLiteHelper;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.jalvovia.history.HistoryMsgImp;

import java.util.List;

public class IgetRoomList implements NetCode {
    @Override
    public void succeed(String string) {
        Nlog.show("IgetRoomList:" + string);
        HttpBean httpBean = JSONObject.parseObject(string, HttpBean.class);
        if (httpBean.isSuccess()) {
            Object data = httpBean.getData();
            List<InfoRoomUser> infoRoomUsers = JSONObject.parseArray(data.toString(), InfoRoomUser.class);
            if (infoRoomUsers == null) return;
            if (infoRoomUsers.size() == 0) return;
            // one transaction: the XMPP thread reads and writes this table meanwhile (notices at the session start),
            // and must never find it dropped
            SQLiteDatabase db = SQLiteHelper.getInstance(Qapp.application).getWritableDatabase();
            db.beginTransaction();
            try {
                SQLiteUtils.deleTable(InfoRoomUser.class);
                SQLiteUtils.createTable(InfoRoomUser.class);
                SQLiteUtils.addDatalist(InfoRoomUser.class, infoRoomUsers);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // History requests start only after the transaction has ended, using one new
            // HistoryMsgImp per room.
            for (int i = 0; i < infoRoomUsers.size(); i++) {
                new HistoryMsgImp().getHistoryMsg(infoRoomUsers.get(i).getJid());
            }
        }
    }

    @Override
    public void error(String error) {

    }
}
