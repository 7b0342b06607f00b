/*
 * Drives the room call screen from three inputs: XBus notices handled by hold on the UI thread,
 * taps handled by onClick, and conference-status replies that rebuild the member grid. Call
 * control goes to the voice service as numbered messages through LinphoneManager (3 answer, 2 hang
 * up, 4 mute). Conference setup and status queries go through VoiceImp. Once answered, a
 * one-second Timer computes the elapsed time off the main thread and hands it to
 * baseHandleMessage, which shows it and forwards it to the floating window; onDestroy cancels that
 * timer.
 */
package hk.ec.media.voice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import hk.ec.act.AcRoomVoice;
import hk.ec.act.adapter.AdapterRVoice;
import hk.ec.act.bean.RUser;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.MsgHold;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.cnlient.ServerMsgHold;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.server.XFloatWindow;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.AudioUtils;
import hk.ec.utils.UtilsTime;
import hk.jalvovia.media.VoiceImp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

/**
 * Group voice call of one room (extra RUser: roomid, users = comma-separated jids). comeFrom 1:
 * this user starts it, the conference is created with those users and the server calls every
 * member over SIP, this user included ("IncomingReceived" on XBus, answered at once). comeFrom 0:
 * the room's conference is calling; the user answers or declines. The grid shows the members in
 * the conference from /voice/queryConferenceStatus (data {status, userIds: "a,b,"}), fetched again
 * on the server's notices 2002-2004; 2005 ends the call.
 */
public class RoomUserCall extends BaseActvity {
    /**
     * Read from the intent extra; its room id is the key every notice, status query and close
     * request is matched against.
     */
    RUser rUser;
    /**
     * Members shown in the grid; queryStatus clears and refills this list, then notifies the
     * adapter that was given it.
     */
    List<USer> uSers = new ArrayList<>();
    AdapterRVoice adapterRVoice;
    TextView tvMsg, tvTime;
    /**
     * Stays null until the call is answered; callTime checks it so a second answer does not start
     * a second clock.
     */
    Timer timer;
    /**
     * Latest formatted elapsed time, written on the timer thread and read in baseHandleMessage.
     */
    String value;

    public String toRoomId() {
        return rUser.getRoomid();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by the simple class name; the code below assumes the extra is present.
        rUser = getIntent().getParcelableExtra(RoomUserCall.class.getSimpleName());
        setContentView(R.layout.room_user_call);
        setHeadleftTitle("语音通话");
        // The call starts on the earpiece; imgHandFree switches the speaker on and off.
        AudioUtils.setSpeakerOn(false);
        tvMsg = findViewById(R.id.tvMsg);
        tvTime = findViewById(R.id.tvTime);
        GridView gridUser = findViewById(R.id.gridUser);
        adapterRVoice = new AdapterRVoice(uSers, this);
        adapterRVoice.setSize(4);
        gridUser.setAdapter(adapterRVoice);
        for (int id : new int[]{R.id.imgCall, R.id.imgHandup, R.id.imgVoice, R.id.imgHandFree, R.id.imgAdd, R.id.imgFloat}) {
            findViewById(id).setOnClickListener(this);
        }
        // Seeds the grid from the invite list with status 0 until a server status reply replaces
        // it; jids with no local user are dropped by addUser.
        if (rUser.getUsers() != null) {
            for (String jid : rUser.getUsers().split(",")) {
                addUser(jid, 0);
            }
        }
        // The subscription is keyed by this class's simple name and carries both the string
        // "IncomingReceived" and MsgHold notices.
        XBus.getNRxbus().addnRxObject(new XBus.NRxObject(RoomUserCall.class.getSimpleName(), new XBus.JPCallData() {
            @Override
            public void calldata(Object data) {
                // Notices come on the XMPP thread.
                runOnUiThread(() -> hold(data));
            }
        }));
        if (rUser.getComeFrom() == 1) {
            // The starter gets in-call controls at once; its own answer happens later, in hold.
            showInCall(true);
            tvMsg.setText("正在发起语音通话...");
            new VoiceImp().createConference(rUser.getRoomid(), rUser.getUsers());
        } else {
            showInCall(false);
            tvMsg.setText("邀请你加入语音通话");
            // The invitee sees who is already in the conference before choosing to answer.
            queryStatus();
        }
    }

    /**
     * The only string handled is "IncomingReceived"; anything else on this channel must be a
     * MsgHold. Notices for other rooms are ignored, 2005 closes this screen through BaseStack, and
     * any other notice for this room refreshes the members.
     */
    private void hold(Object data) {
        if ("IncomingReceived".equals(data)) {
            answer();
            return;
        }
        MsgHold msgHold = (MsgHold) data;
        if (!toRoomId().equals(msgHold.getRoomJid())) {
            return;
        }
        if (ServerMsgHold.MSG_2005.equals(msgHold.getMsgType())) {
            BaseStack.newIntance().closeAnswerRoomCall(toRoomId());
        } else {
            queryStatus();
        }
    }

    /**
     * true hides the answer button and shows the in-call layout; false does the reverse.
     */
    private void showInCall(boolean inCall) {
        findViewById(R.id.imgCall).setVisibility(inCall ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout2).setVisibility(inCall ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached both from the answer tap and from the incoming-call notice; it accepts the SIP call,
     * switches the controls, starts the clock once, and refreshes the members.
     */
    private void answer() {
        LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 3, 0, 0));
        showInCall(true);
        tvMsg.setText("已接通");
        callTime();
        queryStatus();
    }

    /**
     * status 0 marks members taken from the invite list, 1 members reported by the server.
     */
    private void addUser(String jid, int status) {
        USer uSer = USer.getQueryUser(jid);
        if (uSer != null) {
            uSer.setCheckStatus(status);
            uSers.add(uSer);
        }
    }

    private void queryStatus() {
        new VoiceImp().queryConferenceStatus(toRoomId(), new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    HttpBean httpBean = JSON.parseObject(response.body().string(), HttpBean.class);
                    // An unsuccessful reply, like a failure below, leaves the grid as it was.
                    if (!httpBean.isSuccess()) {
                        return;
                    }
                    // With "a,b," the split gives "a" and "b", since Java's split drops trailing
                    // empty strings; a missing userIds empties the grid.
                    String ids = JSON.parseObject(httpBean.getData().toString()).getString("userIds");
                    // The list and adapter are changed only on the UI thread, where the grid reads
                    // them.
                    runOnUiThread(() -> {
                        uSers.clear();
                        for (String jid : ids == null ? new String[0] : ids.split(",")) {
                            addUser(jid, 1);
                        }
                        adapterRVoice.notifyDataSetChanged();
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }
        });
    }

    /** Starts the call clock once; it also feeds the floating window. */
    private void callTime() {
        if (timer != null) {
            return;
        }
        // Captured once, so each tick measures from the start; after 75000 ms, 75 seconds go to
        // getVideoTime.
        final long start = UtilsTime.getSystemTime();
        timer = new Timer();
        // The first tick comes one second after scheduling, then one each second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                value = UtilsTime.getVideoTime((int) ((UtilsTime.getSystemTime() - start) / 1000));
                // The timer thread may not touch views, so message 0 on baseHandle carries the
                // update to the main thread.
                baseHandle.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    @Override
    public void baseHandleMessage(Message msg) {
        if (msg.what == 0) {
            XBus.getNRxbus().setData(value, XFloatWindow.class.getSimpleName());
            tvTime.setText(value);
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgCall:
                answer();
                break;
            case R.id.imgHandup:
                // In the voice service this ends every call, then this screen closes.
                LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 2, 0, 0));
                BaseStack.newIntance().closeAnswerRoomCall(toRoomId());
                break;
            case R.id.imgVoice:
                // Selected = muted: arg1 1 mutes, 0 unmutes.
                v.setSelected(!v.isSelected());
                LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 4, v.isSelected() ? 1 : 0, 0));
                break;
            case R.id.imgHandFree:
                // Selected means the speaker is on.
                v.setSelected(!v.isSelected());
                AudioUtils.setSpeakerOn(v.isSelected());
                break;
            case R.id.imgAdd:
                // Joins the members' names with a trailing comma, e.g. "a,b,", and opens
                // AcRoomVoice for the same room.
                StringBuilder users = new StringBuilder();
                for (USer uSer : uSers) {
                    users.append(uSer.getName()).append(",");
                }
                ActJump.nextAct(this, AcRoomVoice.class, new RUser(toRoomId(), users.toString()));
                break;
            case R.id.imgFloat:
                BaseStack.newIntance().startFloat(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the call was never answered; cancelling stops the ticks after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        BaseStack.newIntance().stopServer(this);
        super.onDestroy();
    }
}
