/*
 * Builds unsent outgoing message records for one-to-one chats (DbMsgUser) and group chats
 * (DbMsgRoom), filling in sender, id, type, local paths, a remote URL and the current system time.
 * The two text builders mirror each other, and the group one also stamps the local user's
 * domain-qualified name as fromUser. Callers receive the new object to persist or send, and
 * nothing is stored here.
 */
package hk.ec.common.chatport;

import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.utils.UtilsTime;

import java.util.UUID;

public class ChatMsgSend {

    /**
     * Returns an uppercased random UUID. The empty-string prefix only forces String concatenation
     * and does not change the value.
     */
    public static String  getMsgid(){
        return "" + UUID.randomUUID().toString().toUpperCase();
    }

    public static  DbMsgUser sendTextAllMsg(String msgid, String user, String msg, String msgType, String loadurl,
                                               String thumiail , String videoPaht, int time){
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(user);
        dbMsgUser.setType(1);
        // A non-null caller id is kept as it is, and only null draws a fresh UUID.
        if(msgid==null){
            dbMsgUser.setMsgid(getMsgid());
        }else{
            dbMsgUser.setMsgid(msgid);
        }
        dbMsgUser.setMsgType(msgType);
        dbMsgUser.setMsg(msg);
        dbMsgUser.setLocalurl(loadurl);
        dbMsgUser.setLocalVideo(videoPaht);
        // Status 0 marks the record as not yet sent, and ImageClick ignores taps on images in this
        // state.
        dbMsgUser.setSendStatus(0);
        // The download prefix is always prepended, so a null thumbnail gives the prefix followed
        // by the text null.
        dbMsgUser.setUrl(MulChatManagerConstants.downFile +thumiail);
        dbMsgUser.setVoicetime(time);
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        return dbMsgUser;
    }


    public static DbMsgRoom sendRoomTextAllMsg(String msgid, String user, String msg, String msgType, String loadurl,
                                               String thumiail , String videoPaht, int time){
        DbMsgRoom dbMsgRoom=new DbMsgRoom();
        dbMsgRoom.setMsgFrom(user);
        dbMsgRoom.setFromUser(USerUtils.getUserNameDomain());
        dbMsgRoom.setType(1);
        if(msgid==null){
            dbMsgRoom.setMsgid(getMsgid());
        }else{
            dbMsgRoom.setMsgid(msgid);
        }
        dbMsgRoom.setMsgType(msgType);
        dbMsgRoom.setMsg(msg);
        dbMsgRoom.setLocalurl(loadurl);
        dbMsgRoom.setLocalVideo(videoPaht);
        dbMsgRoom.setSendStatus(0);
        dbMsgRoom.setUrl(MulChatManagerConstants.downFile +thumiail);
        // The same duration that the one-to-one builder stores as voicetime is stored here under
        // the room record's audiotime.
        dbMsgRoom.setAudiotime(time);
        dbMsgRoom.setTime(UtilsTime.getSystemTime());
        return dbMsgRoom;
    }



    /**
     * Call records always get a fresh id and msgType callAudio. cmsg is kept in the localVideo
     * field, and no send status is set here.
     */
    public static  DbMsgUser sendCall(String user, String msg,int type, String cmsg){
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(user);
        dbMsgUser.setMsgid(getMsgid());
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setType(type);
        dbMsgUser.setMsgType("callAudio");
        dbMsgUser.setMsg(msg);
        dbMsgUser.setLocalVideo(cmsg);
        return dbMsgUser;
    }

}
