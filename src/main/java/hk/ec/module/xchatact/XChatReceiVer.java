/*
 * Relays chat events through app-wide broadcasts. sendXchatReceiver puts an optional DbMsgUser
 * under MSGCHAT in an Intent whose action is the event type. A receiver instance then maps each
 * action to one callback on the XchatInx it was built with. getFilter lists the seven actions that
 * onReceive tests, so a receiver registered with that filter reaches exactly those callbacks.
 */
package hk.ec.module.xchatact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.beandb.DbMsgUser;

public class XChatReceiVer extends BroadcastReceiver{
    public static final String UPData = "xchat.updata.msgchat"; //有新数据到来
    public static final String SENDOK = "xchat.deldata.ok"; //发送成功
    public static final String UPDatadel = "xchat.deldata.msgchat"; //删除数据  曾经有过相同的数据
    public static final String RECALL = "xchat.deldata.recall"; //撤回消息
    public static final String SENDFAIL = "xchat.deldata.fail"; //发送失败
    public static final String MSGCHAT = "msgchat1"; //消息主体
    public static final String CHATMULCHOOSE = "chatmulchoose"; //开启多选模式
    public static final String CALL = "xchat.call.voice"; //语音电话

    /**
     * May be null; every branch in onReceive checks it, so a receiver built with null ignores all
     * events.
     */
    private XchatInx xchatInx;

    public XChatReceiVer(XchatInx xchatInx) {
        this.xchatInx = xchatInx;
    }
    //从主程序发送过来 DbMsgUser类型进来
    public static void sendXchatReceiver(DbMsgUser dbMsgUser,String type){
        // With a null dbMsgUser the action is sent with no extra, and the receiver's
        // getParcelableExtra then hands null to the callback.
        Intent intent = new Intent(type);
        if (dbMsgUser!=null) {
            intent.putExtra(XChatReceiVer.MSGCHAT, dbMsgUser);
        }
        Qapp.application.sendBroadcast(intent);
    }

    /**
     * Each action added here must also have a branch in onReceive, and the reverse, or events are
     * dropped or never delivered; MSGCHAT is an extra key, not an action.
     */
    public static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XChatReceiVer.UPData);
        intentFilter.addAction(XChatReceiVer.UPDatadel);
        intentFilter.addAction(XChatReceiVer.RECALL);
        intentFilter.addAction(XChatReceiVer.SENDFAIL);
        intentFilter.addAction(XChatReceiVer.CHATMULCHOOSE);
        intentFilter.addAction(XChatReceiVer.CALL);
        intentFilter.addAction(XChatReceiVer.SENDOK);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // At most one branch runs per intent, and the seven branches match the seven actions in
        // getFilter.
        if (intent.getAction().equals(XChatReceiVer.UPData)) { //新数据++++
            DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
            if (xchatInx!=null){
                xchatInx.getMsg(dbMsgUser);
            }
        }else if (intent.getAction().equals(XChatReceiVer.UPDatadel)) { //删除数据----
            DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
            if (xchatInx!=null){
                xchatInx.delMsg(dbMsgUser);
            }
        } else if (intent.getAction().equals(XChatReceiVer.RECALL)) {  //撤回消息
            DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
            if (xchatInx!=null){
                xchatInx.recallMsg(dbMsgUser);
            }
        } else if (intent.getAction().equals(XChatReceiVer.SENDFAIL)) {  //发送失败了
            DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
            if (xchatInx!=null){
                xchatInx.sendfail(dbMsgUser);
            }
        }else if (intent.getAction().equals(XChatReceiVer.CHATMULCHOOSE)) { //监听到 多选功能开启
            if (xchatInx!=null){
                xchatInx.mulchoose();
            }
        } else if (intent.getAction().equals(XChatReceiVer.CALL)) {  //语音电话进来
            if (xchatInx!=null){
                DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
                xchatInx.callVoice(dbMsgUser);
            }
        } else if (intent.getAction().equals(XChatReceiVer.SENDOK)) {  //发送成功了
            if (xchatInx!=null){
                DbMsgUser dbMsgUser = intent.getParcelableExtra(XChatReceiVer.MSGCHAT);
                xchatInx.sendOk(dbMsgUser);
            }
        }
    }
}
