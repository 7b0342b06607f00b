package hk.ec.media.video;

import com.huawei.tup.TupCall;
import com.huawei.tup.TupNotify;

import hk.ec.media.video.inf.CallService;
import hk.ec.media.video.inf.LoginService;
import hk.ec.media.video.inf.SessionBean;
import hk.ec.sz.netinfo.bean.USer;

/**
 * One video session of a call screen: registers the account with the video SDK and passes the
 * SDK's call events to the screen. uSer is the peer of a one-to-one call (null for a room's
 * conference); when this side was called (checkStatus 0) it sends "answer" once registered, which
 * makes the caller dial this account's meeting number.
 */
public class CallHold implements CallService.CallListener {
    USer uSer;
    DataCallBack dataCallBack;

    public interface DataCallBack {
        /** Registered: this side has answered and may dial. */
        void answerCall();

        /** A call came to this account's meeting number; join it by dialling getCalleeNumber(). */
        void incoming(SessionBean sessionBean);

        /** This side's call is waiting for the other side. */
        void ringBack(SessionBean sessionBean);

        /** This side's call has someone to talk to. */
        default void connected(SessionBean sessionBean) {
        }

        void callend();
    }

    public CallHold(USer uSer) {
        this.uSer = uSer;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    public void login() {
        CallService.getInstance().setCallListener(this);
        LoginService.getInstance().login();
    }

    public void ondestory() {
        CallService.getInstance().setCallListener(null);
        CallService.getInstance().endCall();
        LoginService.getInstance().logout();
    }

    @Override
    public void onTupEvent(int event, TupCall call) {
        switch (event) {
            case TupNotify.REGISTERED:
                if (uSer != null && uSer.getCheckStatus() == 0) {
                    VideoHelp.sendCallVideo(uSer.getName(), VideoHelp.ANSWER);
                }
                dataCallBack.answerCall();
                break;
            case TupNotify.INCOMING:
                dataCallBack.incoming(new SessionBean(call));
                break;
            case TupNotify.RING_BACK:
                dataCallBack.ringBack(new SessionBean(call));
                break;
            case TupNotify.CONNECTED:
                dataCallBack.connected(new SessionBean(call));
                break;
            case TupNotify.ENDED:
                dataCallBack.callend();
                break;
        }
    }
}
