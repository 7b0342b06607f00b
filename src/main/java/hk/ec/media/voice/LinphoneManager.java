/*
 * Process-wide link between call screens and the call service, built on a Messenger pair.
 * sendMsgToService stamps every message with meMessger as replyTo, so the service's replies land
 * in the handler below. There, the SIP number in the "value" extra is resolved to a user or a chat
 * room, and the reply becomes an XBus event or opens or closes a call screen. setMessenger must
 * run before any send, because tagMessager is used without a null check.
 */
package hk.ec.media.voice;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import hk.ec.act.bean.RUser;
import hk.ec.media.video.CallUtils;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.utils.BaseStack;

public class LinphoneManager {
    public static LinphoneManager linphoneManager;
    Messenger tagMessager;
    /**
     * new Handler() binds to the Looper of the thread that first calls getLinphoneManeger, so
     * replies are handled on that thread.
     */
    Messenger meMessger=new Messenger(new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Nlog.show("come from service:"+msg.toString());
            switch (msg.what){
                case 3://挂断
                    // A known user gets arg1 posted to AnswerCall's subscription and its screen
                    // closed. Otherwise the number is tried as a room with the group-chat suffix,
                    // and an unknown number gets a what 1 reply.
                    USer user=new USer().querySipUser(msg.getData().getString("value"));
                    if (user!=null){
                        XBus.getNRxbus().setData(msg.arg1, AnswerCall.class.getSimpleName());
                        BaseStack.newIntance().closeAnswerCall(user.getName());
                    }else{
                        InfoRoomUser roomUser= InfoRoomUser.getInfoRoomUser(msg.getData().getString("value")+"@muc.chat.example");
                        if (roomUser==null){
                            sendMsgToService(Message.obtain(null,1,0,0));
                        }else{
                            BaseStack.newIntance().closeAnswerRoomCall(roomUser.getJid());
                        }
                        //房间
                    }
                    break;
                case 1://能在service找到用户名,进行电话拨打,弹出界面
                    String sipid=msg.getData().getString("value");
                    USer user1=new USer().querySipUser(sipid);
                    if (user1==null){
                        InfoRoomUser roomUser= InfoRoomUser.getInfoRoomUser(sipid+"@muc.chat.example");
                        if (roomUser==null){//未找到
                            sendMsgToService(Message.obtain(null,1,0,0));
                            return;
                        };
                        // While a voice room is already active, a call for the same room is only
                        // forwarded as an event, and a call for another room is dropped, so no
                        // second room call opens.
                        String jid= BaseStack.newIntance().getVoiceRoomId();
                        if (jid!=null){
                            if (jid.equals(roomUser.getJid())){
                                XBus.getNRxbus().setData("IncomingReceived", RoomUserCall.class.getSimpleName());
                            }
                            return;
                        }
                        RUser rUser=null;
                        rUser=new RUser(roomUser.getJid(),null);
                        rUser.setComeFrom(0);
                        CallUtils.callRoomVoice(rUser);
                    }else{
                        // checkStatus 0 makes AnswerCall show the answer controls instead of
                        // dialling.
                        user1.setCheckStatus(0);
                        CallUtils.callVoice(user1);
                    }
                    break;
                case 2://对方已接通
                    USer user2=new USer().querySipUser(msg.getData().getString("value"));
                    if (user2!=null){
                        // Posts 1987 only for numbers that resolve to a user; room calls are left
                        // alone.
                        XBus.getNRxbus().setData(1987, AnswerCall.class.getSimpleName());
                    }
                    break;
            }

        }
    });


    /**
     * Creates the single instance lazily under a class lock.
     */
    public static LinphoneManager getLinphoneManeger(){
        if (linphoneManager==null){
            synchronized (LinphoneManager.class){
                if (linphoneManager==null){
                    linphoneManager=new LinphoneManager();
                }
            }
        }
        return linphoneManager;
    }

    public void sendMsgToService(Message msg){
        try {
            msg.replyTo=meMessger;
            tagMessager.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Messenger getMessenger() {
        return tagMessager;
    }

    public void setMessenger(Messenger messenger) {
        tagMessager = messenger;
        // Sends what 0 as soon as the service's Messenger is known, so the service learns this
        // side's reply Messenger.
        sendMsgToService(Message.obtain(null,0,0,0));
    }

    public void ondestory(){
    }
}
