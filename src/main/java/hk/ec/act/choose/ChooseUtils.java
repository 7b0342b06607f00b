/*
 * Forwards an existing chat message to a chosen target as a new outgoing message. sendMsgToUSer
 * picks one of four paths from the source's type, DbMsgUser or DbMsgRoom, and from whether the
 * target id contains "muc.". Each path sets a fresh uppercase UUID msgid, the current time, type 1
 * and the target in msgFrom. It then sends the message through XConnServer and posts it to the
 * matching receiver helper with an update action. A source of any other Parcelable type is
 * ignored.
 */
package hk.ec.act.choose;

import android.os.Parcelable;

import hk.ec.common.chatport.USerUtils;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.utils.UtilsTime;

import java.util.UUID;

public class ChooseUtils {
    public static String GOUP="muc.";
    public void sendMsgToUSer(Parcelable dbthisss, ChBean chBeans){
        Nlog.show("sendMsgToUSer"+chBeans);
        if (dbthisss instanceof DbMsgUser){
            DbMsgUser x=(DbMsgUser) dbthisss;
            // chBeans.getId() must be non-null here, or contains throws.
            if (chBeans.getId().contains(GOUP)){
               dbUserToRoom(x,chBeans.getId());
            }else {
               dbUserToUSer(x,chBeans.getId());
            }

        }else if (dbthisss instanceof  DbMsgRoom){
            DbMsgRoom x=(DbMsgRoom) dbthisss;
            if (chBeans.getId().contains(GOUP)){
                dbRoomToRoom(x,chBeans.getId());
            }else {
                dbRoomToUSer(x,chBeans.getId());
            }
        }

    }
    /**
     * Builds a new room message and copies the content fields: type, text, URLs, local files and
     * voice length. fromUser is set to the current account, and the source user message is not
     * modified.
     */
    public void dbUserToRoom(DbMsgUser dbMsgUser,String id) {
        DbMsgRoom dbMsgRoom=new DbMsgRoom();
        dbMsgRoom.setMsgType(dbMsgUser.getMsgType());
        dbMsgRoom.setMsgFrom(id);
        dbMsgRoom.setType(1);
        dbMsgRoom.setSourceUrl(dbMsgUser.getSourceUrl());
        dbMsgRoom.setTime(UtilsTime.getSystemTime());
        dbMsgRoom.setFromUser(USerUtils.getUserNameDomain());
        dbMsgRoom.setMsg(dbMsgUser.getMsg());
        dbMsgRoom.setUrl(dbMsgUser.getUrl());
        dbMsgRoom.setMsgid(getMsgid());
        dbMsgRoom.setLocalurl(dbMsgUser.getLocalurl());
        dbMsgRoom.setLocalVideo(dbMsgUser.getLocalVideo());
        dbMsgRoom.setAudiotime(dbMsgUser.getVoicetime());
        XConnServer.getXConnServer().sendRoomMsg(dbMsgRoom);
        RoomReceiVer.sendXchatReceiver(dbMsgRoom,"room.updata.msgchat");

    }
    /**
     * Gives each forwarded copy its own id, so it is not treated as the source message.
     */
    public String getMsgid(){
        return ""+ UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Resends a copy of the passed message with the new msgFrom, msgid and time; the caller's
     * instance is left as it was, so it can go to the next target too.
     */
    public void dbUserToUSer(DbMsgUser dbMsgUser,String id) {
        try {
            // Only if CloneNotSupportedException is thrown does the method go on with the caller's
            // own instance, which the setters below then change.
            dbMsgUser = dbMsgUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        dbMsgUser.setType(1);
        dbMsgUser.setSourceUrl(dbMsgUser.getSourceUrl());
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setMsgFrom(id);
        dbMsgUser.setMsgid(getMsgid());
        XChatReceiVer.sendXchatReceiver(dbMsgUser,"xchat.updata.msgchat");
        XConnServer.getXConnServer().sendChatMsg(dbMsgUser);
    }
    public void dbRoomToUSer(DbMsgRoom dbMsgRoom,String id)
    {
        // Builds a new direct message from the room message's content. The room's audiotime
        // becomes the user message's voicetime.
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(id);
        dbMsgUser.setType(1);
        dbMsgUser.setMsgid(getMsgid());
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setLocalurl(dbMsgRoom.getLocalurl());
        dbMsgUser.setLocalVideo(dbMsgRoom.getLocalVideo());
        dbMsgUser.setUrl(dbMsgRoom.getUrl());
        dbMsgUser.setVoicetime(dbMsgRoom.getAudiotime());
        dbMsgUser.setMsgType(dbMsgRoom.getMsgType());
        dbMsgUser.setMsg(dbMsgRoom.getMsg());
        dbMsgUser.setSourceUrl(dbMsgRoom.getSourceUrl());
        XConnServer.getXConnServer().sendChatMsg(dbMsgUser);
        XChatReceiVer.sendXchatReceiver(dbMsgUser,"xchat.updata.msgchat");
    }
    /**
     * Like dbUserToUSer, this resends a copy of the passed room message with a new sender, target,
     * id and time.
     */
    public void dbRoomToRoom(DbMsgRoom dbMsgRoom,String id)
    {
        try {
            dbMsgRoom = dbMsgRoom.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The clone's fromUser is replaced with the current account, so the forwarded copy is sent
        // as this user's own message.
        dbMsgRoom.setFromUser(USerUtils.getUserNameDomain());
        dbMsgRoom.setType(1);
        dbMsgRoom.setSourceUrl(dbMsgRoom.getSourceUrl());
        dbMsgRoom.setTime(UtilsTime.getSystemTime());
        dbMsgRoom.setMsgFrom(id);
        dbMsgRoom.setMsgid(getMsgid());
        XConnServer.getXConnServer().sendRoomMsg(dbMsgRoom);
        RoomReceiVer.sendXchatReceiver(dbMsgRoom,"room.updata.msgchat");
    }
}
