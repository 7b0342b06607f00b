/*
 * Drives one group video conference screen. An invited user first sees the ringing panel; joining
 * stops the ring, swaps to the video panel and logs in to the video SDK. CallHold then calls
 * answerCall on registering, which dials the access code, places the render views and starts the
 * elapsed-time counter. The SDK's ENDED event, hanging up or refusing all close the screen, and
 * onDestroy stops the timer, the SDK session and the ring.
 */
package hk.ec.media.video;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.act.AcRoomVideo;
import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.MediaControl;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.video.inf.CallService;
import hk.ec.media.video.inf.LoginParams;
import hk.ec.media.video.inf.SessionBean;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.server.XFloatWindow;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.utils.UtilsTime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Group video call of one room (extra RUser: roomid, users in the session, videoRoom = the
 * conference's access code). comeFrom 1: this user started it and joins at once; comeFrom 0:
 * invited (3001/3002), it rings until the user joins or refuses (3004). Leaving sends 3003, or
 * 3005 (the end for everyone) from the one who started it.
 */
public class CallRoomVideoActivity extends BaseActvity implements CallHold.DataCallBack {
    /**
     * Read from the extra keyed by this class's simple name; later steps use its room id, users
     * and access code.
     */
    RUser rUser;
    CallHold callHold;
    TextView tvMsg, tvTime;
    ViewGroup local_videoView, remote_videoview;
    Timer timer;
    String value;
    /**
     * Starts at 1, the front camera that CallService also starts on; the switch button flips it
     * between 0 and 1.
     */
    int cameraIndex = 1;

    public String getId() {
        return rUser.getRoomid();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rUser = getIntent().getParcelableExtra(CallRoomVideoActivity.class.getSimpleName());
        setContentView(R.layout.call_room_video);
        setHeadleftTitle("视频会议");
        tvMsg = findViewById(R.id.tvMsg);
        tvTime = findViewById(R.id.tvTime);
        local_videoView = findViewById(R.id.local_videoView);
        remote_videoview = findViewById(R.id.remote_videoview);
        for (int id : new int[]{R.id.imgCall, R.id.imgHandup, R.id.callfinish, R.id.imgSlice, R.id.switchCamera, R.id.imgAdd, R.id.imgFloat}) {
            findViewById(id).setOnClickListener(this);
        }
        // There is no peer: with a null user, CallHold never sends "answer" when registered and
        // only calls answerCall.
        callHold = new CallHold(null);
        callHold.setDataCallBack(this);
        if (rUser.getComeFrom() == 1) {
            join();
        } else {
            tvMsg.setText("邀请你加入视频会议");
            MediaControl.getMediaControl().play();
        }
    }

    private void join() {
        MediaControl.getMediaControl().stop();
        findViewById(R.id.callComing).setVisibility(View.GONE);
        findViewById(R.id.videoCall).setVisibility(View.VISIBLE);
        tvMsg.setText("正在加入视频会议...");
        callHold.login();
    }

    /** 3003 leave, 3004 refuse, 3005 end, to the room. */
    private void sendRoomMsg(String msgType) {
        VideoMsgBean bean = new VideoMsgBean();
        bean.setMsgType(msgType);
        bean.setOpJid(USerUtils.getUserNameDomain());
        bean.setSessionUsers(rUser.getUsers());
        bean.setAccessCode(rUser.getVideoRoom());
        VideoMsgHold.sendInvation(rUser.getRoomid(), bean);
    }

    @Override
    public void answerCall() {
        // Dials the conference's access code on the register server as a video call.
        CallService.getInstance().launchCall(rUser.getVideoRoom(), LoginParams.getInstance().getRegisterServerIp(), true);
        CallService.getInstance().addRenderToContain(local_videoView, remote_videoview);
        tvMsg.setText("已加入视频会议");
        callTime();
    }

    @Override
    public void incoming(SessionBean sessionBean) {
    }

    @Override
    public void ringBack(SessionBean sessionBean) {
        tvMsg.setText("等待其他成员加入");
    }

    @Override
    public void connected(SessionBean sessionBean) {
        tvMsg.setText("已加入视频会议");
    }

    @Override
    public void callend() {
        BaseStack.newIntance().removeActivity(CallRoomVideoActivity.class);
    }

    private void callTime() {
        // Only the first call starts a counter; later calls keep the first start time.
        if (timer != null) {
            return;
        }
        final long start = UtilsTime.getSystemTime();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread each second: 65,000 ms after the start gives 65 seconds
                // for getVideoTime. The text is left in value, and the view is set from the
                // handler message.
                value = UtilsTime.getVideoTime((int) ((UtilsTime.getSystemTime() - start) / 1000));
                baseHandle.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    @Override
    public void baseHandleMessage(Message msg) {
        if (msg.what == 0) {
            // The same text goes to the floating window through the bus, so that window can show
            // it too.
            XBus.getNRxbus().setData(value, XFloatWindow.class.getSimpleName());
            tvTime.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgCall:
                join();
                break;
            case R.id.imgHandup:
                sendRoomMsg(VideoMsgHold.MSG_3004);
                BaseStack.newIntance().removeActivity(CallRoomVideoActivity.class);
                break;
            case R.id.callfinish:
                // Only the starter (comeFrom 1) ends the call for everyone with 3005; others just
                // leave with 3003.
                sendRoomMsg(rUser.getComeFrom() == 1 ? VideoMsgHold.MSG_3005 : VideoMsgHold.MSG_3003);
                BaseStack.newIntance().removeActivity(CallRoomVideoActivity.class);
                break;
            case R.id.imgSlice:
                // The button's selected state is the mute state; true as the first argument mutes
                // the video stream.
                v.setSelected(!v.isSelected());
                CallService.getInstance().setLocalMute(true, v.isSelected());
                break;
            case R.id.switchCamera:
                int index = 1 - cameraIndex;
                // Refused when the device has no camera at that index or the call has not reached
                // audio or video, i.e. it is still idle or dialling.
                if (CallService.getInstance().getCameraCapacty(index) == -1 || CallService.getInstance().getVoipStatus() < CallService.STATUS_AUDIO) {
                    T.show(getString(R.string.camera_bad));
                    return;
                }
                cameraIndex = index;
                CallService.getInstance().setCameraIndex(index);
                // The call id comes back as text and is parsed so it matches the current call
                // before that call's camera is changed.
                CallService.getInstance().setVideoOrient(Integer.parseInt(CallService.getInstance().getCurrentCallID()), index);
                break;
            case R.id.imgAdd:
                // A copy carrying this room, its users and the same access code for AcRoomVideo.
                RUser add = new RUser(rUser.getRoomid(), rUser.getUsers());
                add.setVideoRoom(rUser.getVideoRoom());
                ActJump.nextAct(this, AcRoomVideo.class, add);
                break;
            case R.id.imgFloat:
                BaseStack.newIntance().startFloat(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no tick posts to a screen being destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // Clears the listener, ends any current call and logs out of the video SDK; the next line
        // stops a ring left from an unanswered invitation.
        callHold.ondestory();
        MediaControl.getMediaControl().stop();
        BaseStack.newIntance().stopServer(this);
        super.onDestroy();
    }
}
