/*
 * Defines the callVideo state keywords and moves one-to-one call states in both directions.
 * Outgoing states go through the sendCallVideo overloads, which fill in defaults and send a
 * DbMsgUser via XConnServer. Except for ANSWER, they also store and broadcast it locally when
 * sendCallString yields text. Incoming states go to getCallString or getPcCall, which may close
 * the open CallVideoActivity on BaseStack when its room id matches the sender, may post to XBus,
 * and return display text or null. SystemInTime is the shared timestamp that gates CALL and CANCEL
 * handling for five seconds.
 */
package hk.ec.media.video;

import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.server.XConnServer;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

/**
 * 视频状态的获取和发送
 * */
public class VideoHelp {
    /**
     * Keyword values carried in the msg field of callVideo messages; received msg strings are
     * matched against them with equals in getCallString and getPcCall.
     */
    public static final String HANDUP="hangup";
    public static final String ANSWER="answer";
    public static final String CALL="call";
    public static final String CANCEL="cancel";
    public static final String CALLEND="callend";
    public static final String NORESPONSE="noresponse";
    public static  final String BUSYESPONSE="busy_noresponse";
    public static final String BUSY="busy";
    //视频挂断当前系统时间
    public static long SystemInTime=0;

    /**
     * 发送消息到发送端
     * */
    public static void sendCallVideo(String uSer,String type){
        // Passes a null msgContext; the three-argument overload then supplies sendType 1.
        sendCallVideo(uSer,type,null);
    }

    public static void sendCallVideo(String uSer,String type,int sendType){
        // Sends with no context text but keeps the caller's sendType, as getCallString does with 0
        // for its BUSY reply.
        sendCallVideo(uSer,type,null,sendType);
    }

    public static void sendCallVideo(String uSer,String type,String msgContext){
        // The default sendType is 1.
        sendCallVideo(uSer,type,msgContext,1);
    }

    /**
     * 发送状态
     * */
    public static void sendCallVideo(String uSer,String type,String msgContext,int sendType){
        // Builds a fresh message on each call, with a new msgid from ChatMsgSend and the current
        // system time.
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(uSer);
        dbMsgUser.setType(sendType);
        dbMsgUser.setMsgType("callVideo");
        dbMsgUser.setMsg(type);
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setLocalVideo(msgContext);
        dbMsgUser.setMsgid(ChatMsgSend.getMsgid());
        // The message is sent before any local handling, so an ANSWER reaches the server but is
        // neither stored nor broadcast here.
        XConnServer.getXConnServer().sendChatMsg(dbMsgUser);
        if(type.equals(ANSWER)){
            return;
        }
        // Decides whether to keep a local record. For example, CANCEL with no context gives text
        // and is stored, while CALL with no context gives null and is only sent.
        String curCall=sendCallString(type,dbMsgUser.getLocalVideo());

        if(curCall!=null){
            // The local broadcast under the xchat.call.voice action comes before the SQLite
            // insert.
            XChatReceiVer.sendXchatReceiver(dbMsgUser,"xchat.call.voice");
            SQLiteUtils.addData(dbMsgUser);
        }
    }

    /**
     * 获取消息结束
     * */
    public static void getCallend(String uSer,String loc,int sendType){
        // Records a CALLEND locally without sending it to the server; unlike sendCallVideo, it
        // stores first, then broadcasts, and sets no msgid.
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(uSer);
        // Only sendType 1 keeps type 1; any other value, such as 2, becomes 0.
        if(sendType==1){
            dbMsgUser.setType(1);
        }else{
            dbMsgUser.setType(0);

        }
        dbMsgUser.setMsgType("callVideo");
        dbMsgUser.setMsg(CALLEND);
        dbMsgUser.setLocalVideo(loc);
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        SQLiteUtils.addData(dbMsgUser);
        XChatReceiVer.sendXchatReceiver(dbMsgUser,"xchat.call.voice");
    }

    /**
     * Returns the text to record for a sent state. A non-null local wins over every keyword.
     * Otherwise CANCEL, BUSY and HANDUP map to fixed text. NORESPONSE and CALLEND reach their
     * branches only with a null local, so they give null, and any other keyword, CALL included,
     * gives null.
     */
    public static String sendCallString(String value, String local){
        if(value==null){
            return null;
        }
        if(local!=null){
            return local;
        }
        if(value.equals(CANCEL)){
            return "已取消 ";
        }else if(value.equals(BUSY)){
            return "忙线未接听";
        }else if(value.equals(HANDUP)){
            return "已拒绝";
        }else if(value.equals(NORESPONSE)){
            return local;
        }else if(value.equals(CALLEND)){
            return local;
        }
        return null;
    }
    /**
     * Handles a received one-to-one call state from the sender in dbMsgUser and returns the text
     * to show for it, or null when nothing is shown. Some branches also rewrite dbMsgUser's type
     * and localVideo so the caller's message carries that text. A null msg throws at the first
     * equals.
     */
    public static String getCallString(DbMsgUser dbMsgUser, String msg, long time, String clientType){
        Nlog.show("获取视频信息状态:"+msg);
        String nameid=dbMsgUser.getMsgFrom();
        if(msg.equals(CALL)){
            // Ignores a CALL that arrives within 5000 ms after SystemInTime. With SystemInTime at
            // its initial 0, the difference is the full epoch time, so the window never applies.
            if(System.currentTimeMillis()-SystemInTime<5*1000){
                return null;
            }
            // The user is looked up before the time check.
            USer uSer= USer.getQueryUser(nameid);
            if(!CallUtils.isValid(time)){
                return null;
            }
            uSer.setCheckStatus(0);
            if(BaseStack.newIntance().isHurry()){ //忙线中；
                // When isHurry reports true, replies BUSY with sendType 0 through sendCallVideo,
                // which also records it locally because sendCallString maps BUSY to text.
                sendCallVideo(nameid,VideoHelp.BUSY,0);
            }else{
                CallUtils.callVideo(uSer);
            }
            return null;
        }else if(msg.equals(VideoHelp.HANDUP)){
            if(!CallUtils.isValid(time)){
                return null;
            }
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                // Closes the call screen only when its room id equals the sender, so a refusal
                // from another contact leaves the current call open.
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                    String shanghuiState="对方已拒绝";
                    dbMsgUser.setType(1);
                    dbMsgUser.setLocalVideo(shanghuiState);
                    return shanghuiState;
                }
            }
            return null;
        }else if(msg.equals(VideoHelp.CANCEL)){
            // Within 5000 ms of SystemInTime, the cancel text is returned before the time check
            // and without touching BaseStack.
            if(System.currentTimeMillis()-SystemInTime<5*1000){
                String state="对方已取消";
                return state;
            }
            if(!CallUtils.isValid(time)){
                return null;
            }
            // Otherwise, text is returned only when removeVideoId reports true; a false result
            // falls through to the final null.
            if(BaseStack.newIntance().removeVideoId(nameid)){
                String state="对方已取消";
                return state;
            }
        }else if(msg.equals(VideoHelp.ANSWER)){
            // A PC-side answer closes the matching call screen and returns before the time check.
            if(clientType!=null&&clientType.equals("PC")){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                    return null;
                }
            }
            if(!CallUtils.isValid(time)){
                return null;
            }
            // Otherwise, the answer is posted on XBus, keyed by CallVideoActivity's simple name.
            XBus.getNRxbus().setData(VideoHelp.ANSWER,CallVideoActivity.class.getSimpleName());


            return null;
        }else if(msg.equals(VideoHelp.BUSY)){
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)) {
                if (BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)) {
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
            // BUSY returns its text whether or not a screen was closed.
            String shanghuiState="对方忙线中";
            dbMsgUser.setType(1);
            dbMsgUser.setLocalVideo(shanghuiState);
            return shanghuiState;
        }else if(msg.equals(VideoHelp.NORESPONSE)){
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
            // Unlike BUSY, leaves dbMsgUser unchanged.
            return "无应答";
        }else if(msg.equals(VideoHelp.CALLEND)){ //结束发送消息
            if(!CallUtils.isValid(time)){
                return null;
            }
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    // The end is posted on XBus only for the matching open call; the method still
                    // returns null.
                    XBus.getNRxbus().setData(VideoHelp.CALLEND,CallVideoActivity.class.getSimpleName());
                }
            }
            return null;
        }else if(msg.equals(VideoHelp.BUSYESPONSE)){
            // Only this case sets type 0; its text equals sendCallString's BUSY text.
            dbMsgUser.setType(0);
            return "忙线未接听";
        }
        return null;
    }
    /**
     * Variant for the same keywords without time checks or SystemInTime. HANDUP, CANCEL and ANSWER
     * close CallVideoActivity when its room id equals the sender, but only HANDUP, which also sets
     * type 0, and ANSWER return text; every other keyword returns null.
     */
    public static String getPcCall(DbMsgUser dbMsgUser, String msg, long time, String clientType){
        String nameid=dbMsgUser.getMsgFrom();
        if(msg.equals(VideoHelp.CALL)){
            return null;
        }else if(msg.equals(VideoHelp.HANDUP)){
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
            dbMsgUser.setType(0);
            return  "已拒绝";

        }else if(msg.equals(VideoHelp.CANCEL)){
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
            return null;
        }else if(msg.equals(VideoHelp.ANSWER)){ //已在其他设备接听
            if(BaseStack.newIntance().containClaass(CallVideoActivity.class)){
                if(BaseStack.newIntance().getCallVideoActivityRoomid().equals(nameid)){
                    BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
            return "已在其他设备接听";
        }else if(msg.equals(VideoHelp.BUSY)){
            return null;
        }else if(msg.equals(VideoHelp.NORESPONSE)){
            return null;
        }else if(msg.equals(VideoHelp.CALLEND)){
            return null;
        }
        return null;
    }
}
