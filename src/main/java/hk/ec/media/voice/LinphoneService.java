package hk.ec.media.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import hk.ec.common.chatport.USerUtils;
import hk.ec.net.XnetContants;
import hk.ec.sz.netinfo.help.Nlog;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.Factory;

/**
 * The SIP voice engine, registered with this account's sipno at XnetContants.SIPSERVER. Bound
 * clients (LinphoneManager) talk to it with numbered messages: 0 hello (its replyTo gets the
 * events), 11 dial Bundle "value", 2 hang up or decline, 3 answer, 4 mute (arg1 1) or unmute, 1 the
 * caller is no user or room here (declined). Events sent back, each with the far side's number in
 * "value": 1 incoming call, 2 connected, 3 ended (arg1 = the call state's ordinal).
 */
public class LinphoneService extends Service {
    Core core;
    Messenger client;
    Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Call call = core.getCurrentCall();
            switch (msg.what) {
                case 0:
                    client = msg.replyTo;
                    break;
                case 11:
                    core.invite("sip:" + msg.getData().getString("value") + "@" + XnetContants.SIPSERVER);
                    break;
                case 1:
                    if (call != null && call.getState() == Call.State.IncomingReceived) {
                        call.terminate();
                    }
                    break;
                case 2:
                    // also ends a second call left ringing while this one was on
                    core.terminateAllCalls();
                    break;
                case 3:
                    if (call != null) {
                        call.accept();
                    }
                    break;
                case 4:
                    core.setMicEnabled(msg.arg1 != 1);
                    break;
            }
        }
    });
    CoreListener coreListener = new CoreListener() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            Nlog.show("voice call:" + state);
            String remote = call.getRemoteAddress().getUsername();
            if (state == Call.State.IncomingReceived) {
                sendToClient(1, 0, remote);
            } else if (state == Call.State.Connected) {
                sendToClient(2, 0, remote);
            } else if (state == Call.State.End || state == Call.State.Error) {
                sendToClient(3, state.ordinal(), remote);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        core = Factory.instance().createCore(null, null, this);
        core.addListener(coreListener);
        core.setPrimaryContact("sip:" + USerUtils.getUserSipNo() + "@" + XnetContants.SIPSERVER);
        core.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        core.removeListener(coreListener);
        core.stop();
        super.onDestroy();
    }

    private void sendToClient(int what, int arg1, String value) {
        if (client == null) {
            return;
        }
        Message message = Message.obtain(null, what, arg1, 0);
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        message.setData(bundle);
        try {
            client.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
