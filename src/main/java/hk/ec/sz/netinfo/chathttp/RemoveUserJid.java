/*
 * Handles the server reply to a room membership request in one of two modes, chosen by value at
 * construction. Nothing happens unless the HttpBean reports success. Leaving a room deletes its
 * stored DbMsgRoom rows, broadcasts a hold event carrying the room id to MsgFragment and pops two
 * activities. Removing members filters the removed jids out of the room's stored member list,
 * saves that list and pops one activity. Transport failures only show a toast.
 */
package hk.ec.sz.netinfo.chathttp;

import com.alibaba.fastjson.JSON;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.MsgFragmentHold;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.IOException;

import okhttp3.Response;

public class RemoveUserJid implements IResponseHandler {
    String roomid;
    int value = 0;
    /**
     * users is the comma-separated list of jids that the request removes, and roomid is the room
     * those jids belong to.
     */
    String users;

    //    value =0  退出群，value=1删除群成员
    public RemoveUserJid(String roomid, String unservas, int value) {
        this.value = value;
        this.roomid = roomid;
        this.users = unservas;
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }

    @Override
    public void onSuccess(Response response) {
        try {
            // An OkHttp body can be read only once, so it is kept in a string that serves both the
            // log and the parsing.
            String string = response.body().string();
            Nlog.show("response:" + string);
            HttpBean httpBean = JSON.parseObject(string, HttpBean.class);
            if (httpBean.isSuccess()) {
                // Any value other than 0 takes the member-removal branch.
                if (value == 0) {
                    T.show("退出成功");
                    // Removes every stored message row whose msgFrom is this room.
                    SQLiteUtils.deleteItem(DbMsgRoom.class, "msgFrom", roomid);
                    MsgFragmentHold fragmentHold = new MsgFragmentHold();
                    fragmentHold.setRoomName(roomid);
                    fragmentHold.setType(305 + 2);
                    MsgFragment.sendBroad("msgfragment.conserver.hold", fragmentHold);
                    BaseStack.newIntance().popActivity();
                    BaseStack.newIntance().popActivity();
                } else {

                    // Rebuilds the member list from the stored room. For stored userJids a1,b2,c3,
                    // and users b2, the loop keeps a1 and c3 and writes a1,c3, with a trailing
                    // comma.
                    InfoRoomUser infoRoomUser = Qapp.qapp.queryRoom(roomid);
                    String[] alluser = infoRoomUser.getUserJids().split(",");
                    StringBuilder sb = new StringBuilder();
                    String[] split = users.split(",");
                    for (int i = 0; i < alluser.length; i++) {
                        // Skips entries shorter than two characters, which also drops the empty
                        // piece left by a leading or doubled comma.
                        if (alluser[i].length() > 1) {
                            boolean is = false;
                            // A linear scan runs for each member, so the cost grows with the
                            // number of members times the number of removed users.
                            for (int j = 0; j < split.length; j++) {
                                if (alluser[i].equals(split[j])) {
                                    is = true;
                                    break;
                                }
                            }
                            if (!is) {
                                sb.append(alluser[i]).append(",");
                            }
                        }
                    }
                    infoRoomUser.setUserJids(sb.toString());
                    Nlog.show("infoRoomUser.getUserJids()" + infoRoomUser.getUserJids());
                    InfoRoomUser.upItem(infoRoomUser);
                    BaseStack.newIntance().popActivity();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        // Only a message is shown; the stored data and the open pages stay as they were.
        T.show("操作失败");
    }
}
