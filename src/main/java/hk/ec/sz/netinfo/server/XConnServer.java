package hk.ec.sz.netinfo.server;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.chat.room.RoomUserManager;
import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.media.emoij.utils.T;
import hk.ec.module.roomchat.RoomReceiVer;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.bean.NChatMsg;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.fragment.MsgFragment;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.UtilsTime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jxmpp.jid.impl.JidCreate;

/**
 * 消息发送
 * The body is built at once from the message as the caller passes it (callers may change the
 * object right after), the XMPP send runs on one worker thread in call order, and the result is
 * written to the message's row and broadcast: xchat.deldata.ok/fail for chats,
 * room.send.ok/fail for rooms.
 */
public class XConnServer {
    private static XConnServer xConnServer;
    private final ExecutorService sendPool = Executors.newSingleThreadExecutor();

    public static synchronized XConnServer getXConnServer() {
        if (xConnServer == null) {
            xConnServer = new XConnServer();
        }
        return xConnServer;
    }

    public void sendChatMsg(DbMsgUser msg) {
        String body = getBody(msg.getMsgType(), msg.getMsg(), msg.getMsgid(), msg.getUrl(), msg.getSourceUrl(), msg.getSourceUrlMd5(), msg.getVoicetime());
        String to = msg.getMsgFrom();
        String type = msg.getMsgType();
        String id = msg.getMsgid();
        sendPool.execute(() -> {
            boolean ok = send(to, body, false);
            if (type.equals("recall")) {
                if (!ok) {
                    T.show("撤回失败");
                    return;
                }
                msg.setMsgRecall(Qapp.application.getString(R.string.recall1));
                ChatMsgRoomSend.recallmsg(msg);
                MsgFragment.sendBroad("msgfragment.conserver.chat", msg);
                return;
            }
            msg.setSendStatus(ok ? 1 : -1);
            Runnable done = () -> {
                if (save(msg, type, id)) {
                    MsgFragment.sendBroad("msgfragment.conserver.chat", msg);
                }
                XChatReceiVer.sendXchatReceiver(msg, ok ? XChatReceiVer.SENDOK : XChatReceiVer.SENDFAIL);
            };
            // a call record may be stored by its caller just after sending (VideoHelp, on the main
            // thread): look for it after that
            if (type.startsWith("call")) {
                new Handler(Looper.getMainLooper()).post(done);
            } else {
                done.run();
            }
        });
    }

    public void sendRoomMsg(DbMsgRoom msg) {
        String body = getBody(msg.getMsgType(), msg.getMsg(), msg.getMsgid(), msg.getUrl(), msg.getSourceUrl(), msg.getSourceUrlMd5(), msg.getAudiotime());
        String to = msg.getMsgFrom();
        String type = msg.getMsgType();
        String id = msg.getMsgid();
        sendPool.execute(() -> {
            boolean ok = send(to, body, true);
            if (type.equals("recall")) {
                if (!ok) {
                    T.show("撤回失败");
                    return;
                }
                msg.setMsgRecall(Qapp.application.getString(R.string.recall1));
                ChatMsgRoomSend.reCallRoommsg(msg);
                MsgFragment.sendBroad("msgfragment.conserver.room", msg);
                return;
            }
            msg.setSendStatus(ok ? 1 : -1);
            if (save(msg, type, id)) {
                MsgFragment.sendBroad("msgfragment.conserver.room", msg);
            }
            RoomReceiVer.sendXchatReceiver(msg, ok ? RoomReceiVer.ROOMSENDOK : RoomReceiVer.ROOMSENDFAIL);
        });
    }

    /**
     * Chats go to the peer's bare JID as type chat; rooms go to the room as groupchat, which needs
     * the room joined first. Not logged in, or any error, counts as a failed send.
     */
    private boolean send(String to, String body, boolean room) {
        try {
            Message message = new Message();
            message.setBody(body);
            if (room) {
                MultiUserChat muc = RoomUserManager.joinRoom(to);
                if (muc == null) {
                    return false;
                }
                muc.sendMessage(message);
            } else {
                if (!XConnection.getInstance().isAuthenticated()) {
                    return false;
                }
                message.setType(Message.Type.chat);
                ChatManager.getInstanceFor(XConnection.getInstance().getXmppConnection())
                        .chatWith(JidCreate.entityBareFrom(to)).send(message);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the send state. Forwarded messages reach here unsaved, so they are added; call
     * signals are only updated when their caller stored them (an "answer", for one, is never
     * shown). Returns whether the row is stored.
     */
    private boolean save(Object msg, String msgType, String msgid) {
        if (msgType.startsWith("call") && SQLiteUtils.qureyData(msg.getClass(), "msgid", msgid).isEmpty()) {
            return false;
        }
        SQLiteUtils.updateItem(msg, "msgid", msgid);
        return true;
    }

    /**
     * The NChatMsg JSON for the message type. Audio travels by its source file, files by their
     * source with the name as content and the size in time; any type not named here is a file.
     */
    private String getBody(String msgType, String msg, String msgid, String url, String sourceUrl, String md5, int time) {
        switch (msgType) {
            case "text":
                return NChatMsg.getTextString(msg, msgid);
            case "image":
                return NChatMsg.getImageUrlString(url, "image", msgid, sourceUrl, md5);
            case "audio":
                return NChatMsg.getVoiceString(sourceUrl, "audio", time, msgid, md5);
            case "video":
                return NChatMsg.getVideoUrl(url, "video", time, msgid, sourceUrl, md5);
            case "recall":
                return NChatMsg.getRecallString(msgid);
            case "callAudio":
                return NChatMsg.getCallString(msg, msgid);
            case "callVideo":
                return NChatMsg.getCallVideoString(msg, msgid);
            case "tip":
                // The tip builder leaves out clientType and createTime, which every receiver reads.
                JSONObject tip = JSON.parseObject(NChatMsg.getTextString(msg, msgid, "tip"));
                tip.put("clientType", NChatMsg.ANDROID);
                tip.put("createTime", String.valueOf(UtilsTime.getSystemTime()));
                return tip.toJSONString();
            default:
                return NChatMsg.getFileString(sourceUrl, "file", msgid, msg, time, md5);
        }
    }
}
