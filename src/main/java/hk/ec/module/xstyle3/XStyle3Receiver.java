/*
 * Relays xstyle3 events through app-wide broadcasts. Two static senders put either an int count or
 * an RxMsg under the single key XStyle3ReceiverMSGCHAT. onReceive maps the three filtered actions
 * to XStyleItf callbacks, and the action decides how that extra is read. A count must therefore be
 * sent with XStyle3ReceiverUPData and an RxMsg with XStyle3ReceiverLONGCLCK, while XStyleMsgMain
 * reads nothing.
 */
package hk.ec.module.xstyle3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.RxMsg;

public class XStyle3Receiver extends BroadcastReceiver{
    public static final String XStyle3ReceiverUPData = "XStyle3Receiver.updata.styele"; //有新数据到来
    public static final String XStyle3ReceiverLONGCLCK= "XStyle3Receiver.longclick.styele";  //长按消息
    public static final String XStyleMsgMain = "xstyleMain";  //获取主要消息
    /**
     * One extra key serves both payload kinds; only the action tells the receiver which type to
     * expect.
     */
    public static final String XStyle3ReceiverMSGCHAT = "XStyle3Receiver";
    private XStyleItf xchatInx;

    public XStyle3Receiver(XStyleItf xchatInx) {
        this.xchatInx = xchatInx;
    }
    //发送数量
    public static void sendXchatReceiver(int count,String type){
        Intent intent = new Intent(type);
        intent.putExtra(XStyle3ReceiverMSGCHAT, count);
        Qapp.application.sendBroadcast(intent);
    }

    public static void sendXchatReceiver(RxMsg rxMsg,String type){
        Intent intent = new Intent(type);
        intent.putExtra(XStyle3ReceiverMSGCHAT, rxMsg);
        Qapp.application.sendBroadcast(intent);
    }

    public static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XStyle3ReceiverUPData);
        intentFilter.addAction(XStyle3ReceiverLONGCLCK);
        intentFilter.addAction(XStyleMsgMain);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(XStyle3ReceiverUPData)) { //新数据++++
            if (xchatInx!=null){
                // A missing extra reads as 0, so getCount gets 0 rather than failing.
                int count =  intent.getIntExtra(XStyle3ReceiverMSGCHAT,0);
                xchatInx.getCount(count);
            }
        }else if (intent.getAction().equals(XStyle3ReceiverLONGCLCK)) { //长按消息
            if (xchatInx!=null){
                // Yields null if the sender attached no RxMsg.
                RxMsg rxMsg =  intent.getParcelableExtra(XStyle3ReceiverMSGCHAT);
                xchatInx.longClick(rxMsg);
            }
        } else if (intent.getAction().equals(XStyleMsgMain)) {  //主要消息
            if (xchatInx!=null){
                xchatInx.getMain();
            }
        }
    }
}
