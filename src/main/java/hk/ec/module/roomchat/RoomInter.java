/*
 * Callbacks a room-chat screen implements. RoomReceiVer maps each broadcast action to one of these
 * methods, passing along the DbMsgRoom extra where one is read.
 */
package hk.ec.module.roomchat;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;

public interface RoomInter {


    public void roomDbmsg(DbMsgRoom dbuser);

    public void delMsg(DbMsgRoom dbuser);

    public void recall(DbMsgRoom dbuser);

    public void fail(DbMsgRoom dbuser);

    public void muchoose();

    public void clearMsg();


    public void sendOk(DbMsgRoom dbMsgRoom);

    public void modefyname(DbMsgRoom name);

    public void serverMsg(DbMsgRoom dbMsgRoom);

    public void userChange();

}
