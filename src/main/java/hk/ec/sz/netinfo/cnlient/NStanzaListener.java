/*
 * Filters incoming Smack stanzas and does its message handling inside the filter call itself.
 * accept sends messages whose sender is "ec-server" to ServerMsgHold, one-to-one chat messages to
 * chatMsgHold and group chat messages to chatMsgRoomHold. Both handlers parse the JSON body into
 * an NChatMsg and build a database record according to its msgType. They then save the record,
 * broadcast it to MsgFragment and the open chat screen, play a sound and post a notification.
 * Recall messages are broadcast but never saved.
 */
package hk.ec.sz.netinfo.cnlient;

import com.alibaba.fastjson.JSON;

import hk.chat.room.RoomQueryTool;
import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.ecnotify.EcNotifyUtils;
import hk.ec.media.video.VideoHelp;
import hk.ec.media.video.VideoMsgHold;
import hk.ec.media.voice.VoiceMsg;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.bean.NChatMsg;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.FileUtils;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class NStanzaListener implements StanzaFilter {

    /**
     * Every return in this method gives false, so the handling happens as a side effect of
     * filtering. Stanzas that are not Message fall straight through to the final return.
     */
    @Override
    public  boolean accept(Stanza stanza){
            if(stanza instanceof Message){
                // 接受消息
                Message message=(Message)stanza;
                try {
                    // A message without a sender is dropped here, before the sender is logged or
                    // compared with "ec-server" further down.
                    if(stanza.getFrom()==null){
                        return false;
                    }
                    Nlog.show(getClass(),"获取服务器消息:"+stanza.getFrom()+
                            "Message:"+message.getBody()+"MessageType:"+message.getType());
                }catch (Exception e){
                    // Only a failure while logging lands here; processing goes on with the same
                    // message.
                    e.printStackTrace();
                }

                // Messages with no body are dropped, since every handler below parses the body as
                // JSON.
                if(message.getBody()==null){
                    return false;
                }
                //服务器消息
                if(stanza.getFrom().toString().equals("ec-server")){
                    // A sender string equal to "ec-server" marks a server notice, which
                    // ServerMsgHold parses and acts on instead of storing it as chat.
                    new ServerMsgHold(message.getBody()).hold();
                }else if( message.getType().equals(Message.Type.chat)){
                    //聊天消息处理
                    if(message.getBody()!=null){
                        chatMsgHold(message);
                    }

                }else if(message.getType().equals(Message.Type.groupchat)){
                    //群消息和聊天消息
                    chatMsgRoomHold(message);
                }
            }
        return false;
    }

    /**
     * Turns a one-to-one chat message into a DbMsgUser record. A parse error, a null parse result
     * or a non-numeric createTime makes the method return without saving anything. The msgid is
     * passed to USerUtils.setHistoryUSerMsgid before createTime is parsed, so a bad createTime
     * still records that msgid.
     */
    public void chatMsgHold(Message message){
        DbMsgUser dbMsgUser=new DbMsgUser();
        NChatMsg nChatMsg=null;
        try {
             nChatMsg = JSON.parseObject(message.getBody(), NChatMsg.class);
             dbMsgUser.setMsgid(nChatMsg.getMsgid());
             USerUtils.setHistoryUSerMsgid(dbMsgUser.getMsgid());
             dbMsgUser.setTime(Long.valueOf(nChatMsg.getCreateTime()));
             Nlog.show("显示:"+nChatMsg.toString());
        }catch (Exception e){
            return;
        }
        String jid=message.getFrom().toString();
        // Strips the resource after the last slash, so "alice@host/phone" is stored as
        // "alice@host"; a jid without a slash is kept whole.
        if(jid.contains("/")){//去掉jid后面的资源部分
            int start=jid.lastIndexOf('/');
             jid=jid.substring(0,start);
        }
        dbMsgUser.setMsgFrom(jid);
        // Type 0 is the same value chatMsgRoomHold gives to messages sent by other users.
        dbMsgUser.setType(0);

        // A body without msgType is dropped. A msgType the switch does not match leaves the
        // record's msgType unset, but the record is still saved, broadcast and notified.
        if(nChatMsg.getMsgType()==null){
            return;
        }
        switch (nChatMsg.getMsgType()){
            /*********************************************************聊天消息***************************************************/
            case "text":
                dbMsgUser.setMsgType("text");
                dbMsgUser.setMsg(nChatMsg.getContent());
                break;
            // Audio keeps its playable address in url, copied from sourceUrl, and its duration in
            // voicetime.
            case "audio":
                dbMsgUser.setMsgType("audio");
                dbMsgUser.setUrl(nChatMsg.getSourceUrl());
                dbMsgUser.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgUser.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                dbMsgUser.setVoicetime(nChatMsg.getVoicetime());
                break;
            case "video":
                dbMsgUser.setMsgType("video");
                dbMsgUser.setUrl(nChatMsg.getUrl());
                dbMsgUser.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                dbMsgUser.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgUser.setVoicetime(nChatMsg.getVoicetime());
                break;
            case "image":
                dbMsgUser.setMsgType("image");
                // GIF images use sourceUrl as the display url and other images use url; sourceUrl
                // itself is kept in both cases.
                if (nChatMsg.getSourceUrl().endsWith(".gif")) {
                    dbMsgUser.setUrl(nChatMsg.getSourceUrl());
                }else {
                    dbMsgUser.setUrl(nChatMsg.getUrl());
                }
                dbMsgUser.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgUser.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                break;
            // The record's msgType becomes whatever FileUtils.getFileType returns for the content,
            // not "file". voicetime holds the file size, except for video files, where it is
            // replaced by -1 and msg is left unset. For other types msg gets the name from
            // ChatMsgRoomSend.findFileName, called with 1,1 here and with 3,1 in chatMsgRoomHold.
            case "file":
                dbMsgUser.setUrl(nChatMsg.getUrl());
                dbMsgUser.setVoicetime(nChatMsg.getSize());
                dbMsgUser.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgUser.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                //文件类型转换
                if(FileUtils.getFileType(nChatMsg.getContent()).equals("video")) {
                    dbMsgUser.setVoicetime(-1);//文件是视频 设置标识
                }else {
                    dbMsgUser.setMsg(ChatMsgRoomSend.findFileName(dbMsgUser.getMsgFrom(),nChatMsg.getContent(),1,1));
                }
                dbMsgUser.setMsgType(FileUtils.getFileType(nChatMsg.getContent()));
                break;
            case "callVideo":
                dbMsgUser.setMsgType("callVideo");
                // A null result from VideoHelp.getCallString drops the call message without saving
                // or broadcasting it.
                String json= VideoHelp.getCallString(dbMsgUser,nChatMsg.getContent(),dbMsgUser.getTime(),nChatMsg.getClientType());
                if(json==null) {
                    return;
                }
                dbMsgUser.setMsg(json);
                break;
            case "callAudio":
                //音视频通话
                dbMsgUser.setMsgType("callAudio");
                dbMsgUser.setMsg(nChatMsg.getContent());
                // VoiceMsg.getCallDbMsg reads the record with msg already set from the content. A
                // null path drops the message; otherwise the path is stored in localVideo.
                String vPath=VoiceMsg.getCallDbMsg(dbMsgUser);
                if(vPath==null) {
                    return;
                }
                dbMsgUser.setLocalVideo(vPath);
                break;
            // A recall updates the stored message through ChatMsgRoomSend.recallmsg and tells
            // MsgFragment. It then returns before sendStatus, the database save, the sound, the
            // chat receiver and the notification.
            case "recall":
                //撤回消息
                dbMsgUser.setMsgType("recall");
                dbMsgUser.setMsgRecall(Qapp.application.getResources().getString(R.string.recall2));
                ChatMsgRoomSend.recallmsg(dbMsgUser);
                MsgFragment.sendBroad("msgfragment.conserver.chat", dbMsgUser);
                //这里不保存到数据库
                return;
        }


        // Each record reaching here is marked sendStatus 1 and broadcast to MsgFragment before
        // SQLiteUtils.addData saves it. The sound, the open chat screen update and the system
        // notification follow the save.
        dbMsgUser.setSendStatus(1);
        MsgFragment.sendBroad("msgfragment.conserver.chat",dbMsgUser);

        SQLiteUtils.addData(dbMsgUser);
        RxMsg.isPlaySound(dbMsgUser.getMsgFrom());
        XChatReceiVer.sendXchatReceiver(dbMsgUser,"xchat.updata.msgchat");
        //send系统通知
        EcNotifyUtils.sendNotify(dbMsgUser);

    }
    /**
     * Turns a group chat message into a DbMsgRoom record. A parse failure prints the stack trace
     * and returns. Unlike chatMsgHold, createTime is parsed later, outside the try, so a
     * non-numeric createTime throws out of this method.
     */
    public void chatMsgRoomHold(Message message) {
        DbMsgRoom dbMsgRoom=new DbMsgRoom();
        NChatMsg nChatMsg=null;
        try {
            Nlog.show("chatMsgRoomHold："+message.getBody());
            nChatMsg = JSON.parseObject(message.getBody(), NChatMsg.class);
            dbMsgRoom.setMsgid(nChatMsg.getMsgid());

        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        String jid=message.getFrom().toString();
        //jid格式: 群jid/发送者
        if(jid.contains("/")){
            // The sender has the form "room/member". For "room@conf/alice@host", strings[0]
            // becomes msgFrom and strings[1] becomes fromUser; any parts after a second slash are
            // ignored.
            String[] strings=jid.split("/");
            dbMsgRoom.setMsgFrom(strings[0]);
            dbMsgRoom.setFromUser(strings[1]);
            //这里过滤出其他人发送过来的
            if(!strings[1].contains(USerUtils.getUserNoNameDomain())){
                dbMsgRoom.setType(0);
            }else {
                //当前用户自己在安卓端发出的消息不处理
                if(nChatMsg.getClientType().equals("ANDROID")){
                    return;
                }else {
                    dbMsgRoom.setSendStatus(1);
                    dbMsgRoom.setType(1);

                }
            }
        }else {
            // Without a member part, fromUser stays unset and the message counts as coming from
            // another user.
            dbMsgRoom.setMsgFrom(jid);
            dbMsgRoom.setType(0);
        }

        dbMsgRoom.setTime(Long.valueOf(nChatMsg.getCreateTime()));
        //转换聊天消息类型
        if(nChatMsg.getMsgType()==null){
            return;
        }

        switch (nChatMsg.getMsgType()){
            /*********************************************************群消息***************************************************/
            case "text":
                dbMsgRoom.setMsgType("text");
                dbMsgRoom.setMsg(nChatMsg.getContent());
                break;

            // tip occurs only in group chat and is stored like text.
            case "tip":
                dbMsgRoom.setMsgType("tip");
                dbMsgRoom.setMsg(nChatMsg.getContent());
                break;

            case "audio":
                dbMsgRoom.setMsgType("audio");
                dbMsgRoom.setUrl(nChatMsg.getSourceUrl());
                dbMsgRoom.setAudiotime(nChatMsg.getVoicetime());
                dbMsgRoom.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgRoom.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                break;

            case "video":
                dbMsgRoom.setMsgType("video");
                dbMsgRoom.setUrl(nChatMsg.getUrl());
                dbMsgRoom.setAudiotime(nChatMsg.getVoicetime());
                dbMsgRoom.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgRoom.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                break;

            // Unlike the one-to-one handler, group images always use url, with no special case for
            // GIF.
            case "image":
                dbMsgRoom.setMsgType("image");
                dbMsgRoom.setUrl(nChatMsg.getUrl());
                dbMsgRoom.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgRoom.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                break;
            // File handling matches chatMsgHold, except that audiotime takes the place of
            // voicetime and findFileName is called with 3,1.
            case "file":
                dbMsgRoom.setUrl(nChatMsg.getUrl());
                dbMsgRoom.setAudiotime(nChatMsg.getSize());
                dbMsgRoom.setSourceUrl(nChatMsg.getSourceUrl());
                dbMsgRoom.setSourceUrlMd5(nChatMsg.getSourceUrlMd5());
                //文件类型转换
                if(FileUtils.getFileType(nChatMsg.getContent()).equals("video")){
                    dbMsgRoom.setAudiotime(-1);//文件是视频 设置标识
                }else {
                    dbMsgRoom.setMsg(ChatMsgRoomSend.findFileName(dbMsgRoom.getMsgFrom(),nChatMsg.getContent(), 3, 1));
                }
                dbMsgRoom.setMsgType(FileUtils.getFileType(nChatMsg.getContent()));
                break;
            case "recall":
                //撤回消息
                dbMsgRoom.setMsgType("recall");
                Nlog.show("-----------------"+dbMsgRoom.getFromUser()+"--ms---"+USerUtils.getUserName()+"----");
                // The recall text depends on who recalled. A fromUser containing the current
                // user's name gets the recall1 string. Otherwise the sender's name is looked up,
                // and if USer.getQueryUser finds nobody, no recall text is set. The record only
                // updates the stored message and MsgFragment; it is not saved.
                if(dbMsgRoom.getFromUser().contains(USerUtils.getUserName())){//自己撤回的消息
                    dbMsgRoom.setMsgRecall(Qapp.application.getResources().getString(R.string.recall1));
                }else {
                    USer user=USer.getQueryUser(dbMsgRoom.getFromUser());
                    if (user != null) {
                        dbMsgRoom.setMsgRecall(user.getUserName()+"撤回了一条消息");
                    }
                }
                ChatMsgRoomSend.reCallRoommsg(dbMsgRoom);
                MsgFragment.sendBroad("msgfragment.conserver.room",dbMsgRoom);
                return;//这里不用保存到数据库

            case "callVideo":
                Nlog.show("-----------------------------来自消息"+dbMsgRoom);
                dbMsgRoom.setMsgType("callVideo");
                // A callVideo record is saved here only when VideoMsgHold.getVideoRoomMsg returns
                // JSON. A null result leaves msg null, so the check after the switch returns
                // before any broadcast or notification.
                String json= VideoMsgHold.getVideoRoomMsg(dbMsgRoom.getMsgFrom(),nChatMsg.getContent(),dbMsgRoom.getTime(),nChatMsg.getClientType());
                if(json==null){
                    dbMsgRoom.setMsg(null);
                }else {
                    dbMsgRoom.setMsg(json);
                    SQLiteUtils.addData(dbMsgRoom);
                }
                break;
        }


        // Every other type is marked sent and saved here. callVideo skips this step because it was
        // already saved, if at all, inside the switch.
        if(!"callVideo".equals(dbMsgRoom.getMsgType())){
            dbMsgRoom.setSendStatus(1);
            SQLiteUtils.addData(dbMsgRoom);
        }else {
            //数据保存已经在上面进行
            if(dbMsgRoom.getMsg()==null){
                return;
            }
        }
        RxMsg.isPlaySound(dbMsgRoom.getMsgFrom());
        // If Qapp knows the room, the record is broadcast to MsgFragment and the room screen.
        // Otherwise RoomQueryTool.querySingleRoom is asked to look the room up, and neither
        // broadcast is sent here.
        InfoRoomUser info=Qapp.qapp.queryRoom(dbMsgRoom.getMsgFrom());
        if(info!=null){
            Nlog.show("roomChatInfo:"+info);
            MsgFragment.sendBroad("msgfragment.conserver.room",dbMsgRoom);
            RoomReceiVer.sendXchatReceiver(dbMsgRoom,"room.updata.msgchat");
        }else {
            Nlog.show("roomChatInfo:querySingleRoom");
            new RoomQueryTool().querySingleRoom(dbMsgRoom,null);
        }

        // The notification is sent whether or not the room was known.
        EcNotifyUtils.sendNotify(dbMsgRoom);

        }
}
