/*
 * Sends call-signalling chat messages and turns call-state strings ("cancel", "timeout", "hangup",
 * "answer", "end") into display captions. sendCall builds a DbMsgUser through ChatMsgSend, with a
 * caption from getCallString. It saves and broadcasts that message locally only when the message
 * carries local video, and it always sends it to the connection server. The two getXxxCallDbMsg
 * methods map a received message's state to a caption and also change the message's type.
 */
package hk.ec.media.voice;

import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

/**
 * 语音和视频操作
 *
 */
public class VoiceMsg {

    public static final String CANCEL = "cancel";
    public static final String TIMEOUT = "timeout";
    public static final String HANDUP = "hangup";
    public static final String ANSWER = "answer";
    public static final String END = "end";

    public static final int CALLCANCEL = 1;
    public static final int CALLREFUSE = 3;
    public static final int CALLREPLY = 5;
    public static final int CALLBUSY = 7;
    public static final int CALLEND = 9;

    public static void sendMsgCall(String voiceType, String userName, int status, String callEnd) {
    }

    /**
     * The server send runs in every case. Saving to SQLite and broadcasting "xchat.call.voice"
     * happen only when getLocalVideo() is non-null.
     */
    public static void sendCall(String from, String to, int type, String call) {

        DbMsgUser db = ChatMsgSend.sendCall(from, to, type, getCallString(to, type, call));
        if (db.getLocalVideo() != null) {
            SQLiteUtils.addData(db);
            XChatReceiVer.sendXchatReceiver(db, "xchat.call.voice");
        }
        XConnServer.getXConnServer().sendChatMsg(db);
    }

    /**
     * Sets type 0 for cancel and timeout, and type 1 for hangup, then returns that caption.
     * Answer, end, an unknown state or a null msg all return null and leave the type unchanged.
     * For example, msg "timeout" sets type 0 and returns the "no answer" text.
     */
    public static String getCallDbMsg(DbMsgUser db) {
        if (db.getMsg() == null) {
            return null;
        }
        switch (db.getMsg()) {
            case CANCEL:
                db.setType(0);
                return "对方已取消";
            case TIMEOUT:
                db.setType(0);
                return "无应答";
            case HANDUP:
                db.setType(1);
                return "对方已拒绝";
            case ANSWER:
                return null;
            case END:
                return null;
        }
        return null;
    }

    /**
     * The type values differ from getCallDbMsg: cancel sets 1, timeout sets CALLCANCEL (also 1),
     * and hangup and answer set 0. Only here does answer get a caption, meaning the call was
     * answered on another device.
     */
    public static String getPcCallDbMsg(DbMsgUser db) {
        if (db.getMsg() == null) {
            return null;
        }
        switch (db.getMsg()) {
            case CANCEL:
                db.setType(1);
                return "已取消";
            case TIMEOUT:
                db.setType(CALLCANCEL);
                return "对方无应答";
            case HANDUP:
                db.setType(0);
                return "已拒绝";
            case ANSWER:
                db.setType(0);
                return "已在其他设备接听";
            case END:
                return null;
        }
        return null;
    }

    /**
     * A non-null call is returned unchanged. Otherwise type 0 selects captions worded from the
     * other party's side, and any other type selects captions for the local side. Answer, end and
     * unknown states give null. When call is null, from must be non-null, because switching on a
     * null String throws NullPointerException.
     */
    public static String getCallString(String from, int type, String call) {
        if (call != null) {
            return call;
        }

        if (type == 0) {
            switch (from) {
                case CANCEL:
                    return "对方已取消";
                case HANDUP:
                    return "已拒绝";
                case ANSWER:
                    return null;
                case TIMEOUT:
                    return "无应答";
                case END:
                    return null;
            }
        } else {
            switch (from) {
                case CANCEL:
                    return "已取消";
                case HANDUP:
                    return "已拒绝";
                case ANSWER:
                    return null;
                case TIMEOUT:
                    return "对方无应答";
                case END:
                    return null;
            }
        }
        return null;
    }


}
