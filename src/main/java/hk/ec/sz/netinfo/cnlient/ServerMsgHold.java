/*
 * Parses notice bodies sent by "ec-server" and acts on each by its numeric msgType code. The
 * constructor turns the JSON body into a MsgHold through pareMsgHold. hold() then compares msgType
 * with the MSG_ constants in one if-else chain, so only the first matching branch runs. Voice call
 * codes add call records to the room chat and are forwarded on XBus, while room, PC login and
 * account codes are handed to ChatMsgRoomSend or RoomUserManager. Codes without a branch are
 * ignored.
 */
package hk.ec.sz.netinfo.cnlient;

import hk.chat.room.RoomUserManager;
import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.voice.RoomUserCall;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.sz.netinfo.bean.MsgHold;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器主动发送的信息
 */

public class ServerMsgHold {
    /**2001 发起语音通话*/
    public static String MSG_2001="2001";
    public static String MSG_2002="2002";
    public static String MSG_2003="2003";
    public static String MSG_2004="2004";
    /**2005 语音通话结束*/
    public static String MSG_2005="2005";
    /**3005:群视频关闭*/
    public static String MSG_3005="3005";
    public static String MSG_1001="1001";
    /**1002 修改房间名称*/
    public static String MSG_1002="1002";
    public static String MSG_1003="1003";
    /**1012 PC端请求登录 手机不在线*/
    public static String MSG_1012="1012";
    /**1013 PC端请求退出*/
    public static String MSG_1013="1013";
    public static String MSG_1014="1014";
    public static String MSG_1011="1011";
    /**
     * These values carry a description after a comma, and hold() compares msgType with none of
     * them.
     */
    public static String MSG_1004="1004,消息免打扰";
    public static String MSG_1005="1005,设置背景";
    public static String MSG_1006="1006,强制提醒变更通知";
    public static String MSG_1007="1007,取消置顶";
    public static String MSG_1008="1008,取消消息免打扰";
    public static String MSG_1009="1009,取消设置背景";
    public static String MSG_10010="10010,取消强制提醒变更通知";
    public static String MSG_10011="10011,移动端确定登录通知";
    public static String MSG_10012="10012";
    public static String MSG_10013="10013";
    public static String MSG_10014="10014";
    public static String MSG_10015="10014";
    /**2011 暂时无人接听*/
    public static String MSG_2011="2011";
    /**2012 群成员占线*/
    public static String MSG_2012="2012";
    public static String ERR_33001="33001";
    public static String ERR_43002="43002";
    /**4013 退出群*/
    public static String MSG_4013="4013";
    /**4012 进入群*/
    public static String MSG_4012="4012";
    /**1000 获取手机端聊天消息记录*/
    public static String MSG_1000="1000";
    public static String MSG_1015="1015";
    /**2013 暂时无人应答*/
    public static String MSG_2013="2013";

    /**
     * Null when parsing in the constructor threw; hold() then does nothing.
     */
    MsgHold msgHold;
    public ServerMsgHold(String msg){
        try {
            msgHold=pareMsgHold(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void hold(){

        if(msgHold==null){
            return;
        }
        // pareMsgHold sets fields only after all keys are read, so a body missing any key leaves
        // msgType null and ends processing here.
        if(msgHold.getMsgType()==null){
            return;
        }
        Nlog.show("ServerMsgHold:"+msgHold.toString());
        //发起语音通话
        if(msgHold.getMsgType().equals(MSG_2001)){

            String content=null;
            // destJid is a comma-separated list whose first entry is taken as the caller. For
            // "a@h,b@h", only "a@h" is named in the call message and passed on.
            String[] str=msgHold.getDestJid().split(",");
            // When the caller is this user, the text says you started the call. Otherwise it uses
            // the caller's user name, or the raw jid when no user is found.
            if(str[0].equals(USerUtils.getUserNameDomain())){
                content="你发起了语音通话";
            }else {
                USer user=USer.getQueryUser(str[0]);
                content=(user!=null?user.getUserName():str[0])+"发起了语音通话";
            }
            // createTime must be numeric; otherwise Long.valueOf throws out of hold() before
            // anything is saved.
            DbMsgRoom dbMsgRoom=ChatMsgRoomSend.sendCallMsg(msgHold.getRoomJid(),
                    content,Long.valueOf(msgHold.getCreateTime().toString()),str[0]);//只取得第一个播放人

            //add数据库
            SQLiteUtils.addData(dbMsgRoom);
            MsgFragment.sendBroad("msgfragment.conserver.room",dbMsgRoom);
            RoomReceiVer.sendXchatReceiver(dbMsgRoom,"room.msg.server");
        }else if(msgHold.getMsgType().equals(MSG_2004)
                ||msgHold.getMsgType().equals(MSG_2002)
                ||msgHold.getMsgType().equals(MSG_2003)
                ||msgHold.getMsgType().equals(MSG_2005)){//2005结束 2004拒绝
            // Only 2005 adds an "ended" record to the room chat; 2002, 2003 and 2004 just reach
            // the XBus forward below.
            if(msgHold.getMsgType().equals(MSG_2005)){//结束通话
                DbMsgRoom dbMsgRoom=ChatMsgRoomSend.sendCallMsg(msgHold.getRoomJid(),
                        "语音通话已结束",
                        Long.valueOf(msgHold.getCreateTime().toString()),null);
                //add数据库
                SQLiteUtils.addData(dbMsgRoom);
                MsgFragment.sendBroad("msgfragment.conserver.room",dbMsgRoom);
                RoomReceiVer.sendXchatReceiver(dbMsgRoom,"room.msg.server");
                }else if(msgHold.getMsgType().equals(MSG_2003)){

            }
            // All four codes are posted to XBus under the simple class name of RoomUserCall.
            XBus.getNRxbus().setData(msgHold,RoomUserCall.class.getSimpleName());
        }else if(msgHold.getMsgType().equals(MSG_1002)){
            ChatMsgRoomSend.modifyRoomName(msgHold);
        }else if(msgHold.getMsgType().equals(MSG_3005)){//视频结束
            ChatMsgRoomSend.videoEnd(msgHold);
        }else if(msgHold.getMsgType().equals(MSG_2011)){
            ChatMsgRoomSend.busyNoAnswer(msgHold);
        }else if(msgHold.getMsgType().equals(MSG_4013)){
            new RoomUserManager().quitRoom(msgHold);
        }else if(msgHold.getMsgType().equals(MSG_4012)){
            new RoomUserManager().enterRoom(msgHold);
        }else if(msgHold.getMsgType().equals(MSG_1000)){
            ChatMsgRoomSend.getChatMsgPC(msgHold);

        }else if(msgHold.getMsgType().equals(MSG_1002)){
            ChatMsgRoomSend.pcOut(true);
        }else if(msgHold.getMsgType().equals(MSG_1013)){
            //pc确定退出回调
            ChatMsgRoomSend.pcOutOk();
        }else if(msgHold.getMsgType().equals(MSG_1014)){
            // 1014 calls pcOut with false, while 1012 calls it with true.
            ChatMsgRoomSend.pcOut(false);
        }else if(msgHold.getMsgType().equals(MSG_1012)){
            //pc发起登录失败 手机不在线
            ChatMsgRoomSend.pcOut(true);
        }else if(msgHold.getMsgType().equals(MSG_2013)){
            //暂时无人应答
            ChatMsgRoomSend.voiceBusy(msgHold.getOptJid().toString());
        }else if(msgHold.getMsgType().equals(MSG_2012)){
            //群成员占线
            ChatMsgRoomSend.voiceRoomBusy(msgHold.getOptJid().toString());
        }else if(msgHold.getMsgType().equals(MSG_1001)){
            //更新用户信息
            ChatMsgRoomSend.upUserInfo();
        }else if (msgHold.getMsgType().equals(MSG_1015)){
            // 1015 passes the content, as text, to ChatMsgRoomSend.accountRace.
            ChatMsgRoomSend.accountRace(msgHold.getContent().toString());
        }

    }
    /**
     * Reads all six keys before setting any field. org.json's get throws JSONException for a
     * missing key, and that exception is caught here, so one missing key returns an empty MsgHold
     * rather than a partly filled one. msgType is read with getString; the other keys are read as
     * raw objects and turned into strings.
     */
    public MsgHold pareMsgHold(String msg){
        MsgHold msgHold=new MsgHold();
        try {
            JSONObject json=new JSONObject(msg);
            Object createTime=json.get("createTime");
            Object roomJid=json.get("roomJid");
            Object add=json.get("optJid");//操作jid
            Object data=json.get("destJid");
            Object content=json.get("content");
            Object msgType=json.getString("msgType");
            msgHold.setMsgType(msgType.toString());
            msgHold.setCreateTime(createTime.toString());
            msgHold.setContent(content);
            msgHold.setDestJid(data.toString());
            msgHold.setOptJid(add.toString());
            msgHold.setRoomJid(roomJid.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Nlog.show("msghold:pareerror");
        }
        return msgHold;
    }
}
