/*
 * Builds and summarises chat message records. The sendMsgReady overloads fill a DbMsgUser for a
 * one-to-one chat, and sendRoomMsgReady fills a DbMsgRoom for a group. Both stamp the current
 * time, type 1 and send status 0, so the caller gets a record ready to store and send. The
 * getLastMsg overloads turn a stored record into one line of text: the body for text, or a
 * bracketed label for each media type. recallMedia stops the voice player or tells the image
 * preview stack when an audio or image message is withdrawn.
 */
package hk.ec.chat.manager;

import android.graphics.Bitmap;
import android.text.SpannableString;

import com.alibaba.fastjson.JSON;

import hk.ec.bean.TipMsg;
import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.adapter.AdPlayVoice;
import hk.ec.sz.netinfo.audio.VideoUtils;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import sj.keyboard.utils.ExpressionUtil;

public class USerMsgManager {

    /**
     *
     * @param userName 要发送给谁
     * @param imgPath 图片地址
     * @param time 音频or视频时间
     * @param msgType 信息类型
     * @param videoPath 视频地址
     * @param msg 信息内容
     */
    public static DbMsgUser sendMsgReady(String userName, String imgPath, int time, String msgType, String videoPath, String msg){
        // Passing null for the id makes the full overload draw a fresh one from
        // ChatMsgSend.getMsgid().
        return sendMsgReady(userName,imgPath,time,msgType,videoPath,msg,null);
    }

    /**
     *
     * @param userName 要发送给谁
     * @param imgPath 图片地址
     * @param time 音频or视频时间
     * @param msgType 信息类型
     * @param videoPath 视频地址
     * @param msg 信息内容
     * @param chatMsgid 为空时生成新的msgid
     */
    public static DbMsgUser sendMsgReady(String userName, String imgPath, int time, String msgType, String videoPath, String msg,String chatMsgid) {
        DbMsgUser dbMsgUser = new DbMsgUser();
        dbMsgUser.setMsgFrom(userName);
        // A non-null chatMsgid is kept as given, so the record shares that id with whatever else
        // already uses it; only null draws a new id.
        if(chatMsgid == null)
            dbMsgUser.setMsgid(ChatMsgSend.getMsgid());
        else
            dbMsgUser.setMsgid(chatMsgid);
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setType(1);
        // Both builders set type 1 and send status 0 on each new record, so every record built by
        // this class starts in the same state.
        dbMsgUser.setSendStatus(0);
        dbMsgUser.setMsgType(msgType);
        dbMsgUser.setLocalurl(imgPath);
        dbMsgUser.setLocalVideo(videoPath);
        // For one-to-one records the time argument goes to voicetime; the room builder puts the
        // same argument into audiotime.
        dbMsgUser.setVoicetime(time);
        dbMsgUser.setMsg(msg);
        return dbMsgUser;
    }

    public static DbMsgRoom sendRoomMsgReady(String groupJid, String imgPath, int time, String msgType, String videoPath, String msg,String chatMsgid) {
        DbMsgRoom dbMsgUser = new DbMsgRoom();
        dbMsgUser.setMsgFrom(groupJid);
        // Unlike the one-to-one record, msgFrom holds the group jid here. The sending user is
        // stored separately in fromUser, taken from USerUtils.getUserNameDomain().
        dbMsgUser.setFromUser(USerUtils.getUserNameDomain());
        if(chatMsgid == null)
            dbMsgUser.setMsgid(ChatMsgSend.getMsgid());
        else
            dbMsgUser.setMsgid(chatMsgid);
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setType(1);
        dbMsgUser.setSendStatus(0);
        dbMsgUser.setMsgType(msgType);
        dbMsgUser.setLocalurl(imgPath);
        dbMsgUser.setLocalVideo(videoPath);
        dbMsgUser.setAudiotime(time);
        dbMsgUser.setMsg(msg);
        return dbMsgUser;
    }

    /**
     * 解析视频首帧----同步操作
     */
    public static String videoToBitmap(String videoPath) {
        // Runs synchronously: the frame is decoded and written on the calling thread. The returned
        // string is whatever VideoUtils.writeFile gives for the bitmap.
        Bitmap bitmap = VideoUtils.createVideoThumbnail(videoPath, 2);
        return VideoUtils.writeFile(bitmap);
    }

    public static String getLastMsg(DbMsgUser dbMsgUser){
        // Matching uses exact, case-sensitive strings. Any type not listed here, "tip" included,
        // falls through to an empty string.
        if(dbMsgUser.getMsgType().equals("text")){
            return dbMsgUser.getMsg();
        }else if(dbMsgUser.getMsgType().equals("video")){
            return "[视频]";
        }else if(dbMsgUser.getMsgType().equals("callAudio")){
            return "[语音通话]";
        }else if(dbMsgUser.getMsgType().equals("callVideo")){
            return "[视频通话]";
        }else if(dbMsgUser.getMsgType().equals("file")){
            return "[文件]";
        }else if(dbMsgUser.getMsgType().equals("audio")){
            return "[语音]";
        }else if(dbMsgUser.getMsgType().equals("image")){
            return "[图片]";
        }else if(dbMsgUser.getMsgType().equals("recall")){
            return "[撤回信息]";
        }
        return "";
    }
    public static String getLastMsg(DbMsgRoom dbMsgUser){
        // A record with no type is shown by its raw body, the same as text.
        if( dbMsgUser.getMsgType()==null){
            return dbMsgUser.getMsg();
        }
        if(dbMsgUser.getMsgType().equals("text")){
            return dbMsgUser.getMsg();
        }else if(dbMsgUser.getMsgType().equals("video")){
            return "[视频]";
        }else if(dbMsgUser.getMsgType().equals("callAudio")){
            return "[语音通话]";
        }else if(dbMsgUser.getMsgType().equals("callVideo")){
            return "[视频通话]";
        }else if(dbMsgUser.getMsgType().equals("file")){
            return "[文件]";
        }else if(dbMsgUser.getMsgType().equals("audio")){
            return "[语音]";
        }else if(dbMsgUser.getMsgType().equals("image")){
            return "[图片]";
        }else if(dbMsgUser.getMsgType().equals("recall")){
            return "[撤回信息]";
        }else if(dbMsgUser.getMsgType().equals("tip")){
            // A tip body is JSON parsed into TipMsg. Its trimmed text goes through ExpressionUtil,
            // and only the plain string of the resulting SpannableString is returned.
            TipMsg tipMsg = JSON.parseObject(dbMsgUser.getMsg(), TipMsg.class);
            SpannableString spannableString = ExpressionUtil.getExpressionString(Qapp.application, tipMsg.getText().trim(), 14);
            // This changes the passed record: its type becomes "text". A later call on the same
            // object therefore returns the raw JSON body rather than the tip text.
            dbMsgUser.setMsgType("text");
            return spannableString.toString();
        }
        return "";
    }

    public static void recallMedia(String msgType,String msgId,String msgUser){
        // Only audio and image types have side effects; any other type does nothing.
        if(msgType.equals("audio")){
            // 关闭newlist语音状态
            AdPlayVoice adPlayVoice = AdPlayVoice.getInstance();
            // The recalled id is passed to the shared player instance.
            adPlayVoice.stop(msgId);
        }else if(msgType.equals("image")){
            // 关闭当前可能显示中的图片
            USer queryUser = USer.getQueryUser(msgUser);
            // The preview stack is told the user's name and the message id only when the lookup
            // finds a user.
            if(queryUser != null){
                BaseStack.newIntance().setImagePreviewRecall(queryUser.getUserName(),msgId);
            }
        }
    }

}
