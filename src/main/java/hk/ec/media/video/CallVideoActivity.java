/*
 * Runs a one-to-one video call screen for both sides: checkStatus 1 is the caller and 0 is the
 * callee. For the caller, onCreate queries the callee's status. A busy or failed reply records a
 * busy chat entry and closes the screen; otherwise startCallVideo logs in through CallHold and
 * sends a "call" signal one second later. startTime drives a once-a-second ringing thread with a
 * no-answer timeout for the caller. The connection arrives either as an XBus "answer" message or
 * as the CallHold callbacks incoming/ringBack; these stop the ringing loop, start the duration
 * timer and switch to the video layout. finish and onDestroy both go through videoDestory, which
 * sends a single callend signal if the call had connected.
 */
package hk.ec.media.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import hk.ec.common.chatport.ChatMsgSend;
import hk.ec.media.MediaControl;
import hk.ec.media.callback.MoveTouchView;
import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.video.inf.CallService;
import hk.ec.media.video.inf.LoginParams;
import hk.ec.media.video.inf.SessionBean;
import hk.ec.module.xchatact.XChatReceiVer;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.server.XFloatWindow;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.ThreadManager;
import hk.ec.utils.AudioUtils;
import hk.ec.utils.UtilsTime;
import hk.jalvovia.media.VideoImp;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

public class CallVideoActivity extends BaseActvity implements CallHold.DataCallBack {
    ImageView imgCall,imgHandup,imgHandup2,imgIcon,callfinish;
    LinearLayout callComing;
    TextView tvName,tvMsg,tvTime,tvIncoming,tvHandup,tvHandup2;
    USer uSer;
    FrameLayout videoCall;
    TextView tvMsgNo;
    /**
     * Last formatted call duration; the Timer thread writes it, and the main thread reads it for
     * the display, the float window and the callend message.
     */
    String value="00:00";
    RelativeLayout remote_videoview;
    MoveTouchView local_videoView;
    CallHold callHold;
    Timer timer;
    /**
     * Counts consecutive one-second ticks during which the videoCall overlay is visible, so the
     * overlay hides itself after ten such ticks.
     */
    int callVideoCount=0;

    @Override
    public void baseHandleMessage(Message msg) {
        // what 0 is sent once a second by callStartTime's TimerTask. The same duration string is
        // also pushed over XBus so the floating window shows the same time.
        if(msg.what==0 ){
            XBus.getNRxbus().setData(value, XFloatWindow.class.getSimpleName());
            tvTime.setText(value);
            tvTime.setVisibility(View.VISIBLE);
            findViewById(R.id.imgFloat).setVisibility(View.VISIBLE);
            // A tick with the overlay hidden resets the count, so a tap that brings the overlay
            // back gives it a fresh ten seconds.
            if(videoCall.getVisibility()==View.VISIBLE){
                callVideoCount++;
            }else {
                callVideoCount=0;
            }
            if(callVideoCount>=10){
                callVideoCount=0;
                videoCall.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Turns elapsed milliseconds into "mm:ss " or "hh:mm:ss ", each with a trailing space. For
     * example, 65 000 ms gives 65 s, so mod 5, minf 1 and hour 0, producing "01:05 ". For 3 725
     * 000 ms, tempData is 62 and hour is 1, producing "01:02:05 ".
     */
    private String format(long num){
        String value="";
        long inData=num/1000;
        int mod=(int)(inData%60);
        long tempData=(inData/60);
        int minf=(int)(tempData%60);
        int hour=(int)(tempData/60%60);
        if(hour>0){
            value=String.format("%02d:%02d:%02d ",hour,minf,mod);
        }else {
            value=String.format("%02d:%02d ",minf,mod);
        }
        return value;
    }
    /**
     * The null check makes this run once, even though both the XBus "answer" path and incoming()
     * call it. The start time is captured once, and the first tick fires after one second. Ticks
     * run on the Timer thread, so the UI is updated through baseHandle.
     */
    public void callStartTime() {
        if(timer!=null){
            return;
        }
        long systemTime= UtilsTime.getSystemTime();
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long nowTime=UtilsTime.getSystemTime();
                long factLong=nowTime-systemTime;
                value=format(factLong);
                baseHandle.sendEmptyMessage(0);
            }
        },1000,1000);
    }
    public void initCallui(){
        callComing=findViewById(R.id.callComing);
        videoCall=findViewById(R.id.videoCall);
        tvTime=findViewById(R.id.tvTime);
        findViewById(R.id.switchCamera).setOnClickListener(this);
        findViewById(R.id.imgSlice).setOnClickListener(this);
        remote_videoview=(RelativeLayout)findViewById(R.id.remote_videoview);
        remote_videoview.setOnClickListener(this);
        local_videoView=(MoveTouchView) findViewById(R.id.local_videoView);//用于本地显示
        local_videoView.setCallBack(new MoveTouchView.CallBack() {
            @Override
            public void calllback() {
                // Each tap flips isLocal, and CallService swaps which container shows the local
                // render.
                if (isLocal){
                    isLocal=false;
                }else {
                    isLocal=true;
                }
                CallService.getInstance().addRenderToContain(local_videoView, remote_videoview,isLocal);
            }
        });
        // Routes audio to the speaker for the video call.
        AudioUtils.setSpeakerOn(true);
    }
    public String toRoomid(){
        return uSer.getName();
    }
    public String toId(){
        return uSer.getName();
    }
    /**
     * Seconds counted by the caller's ringing loop in startTime.
     */
    int countadd=0;
    /**
     * Keeps the ringing loop alive; it is cleared on answer, incoming or teardown, which ends the
     * loop.
     */
    boolean callIsrun=true;
    /**
     * Latched true by showVideoCall(true), and gates whether callEnd sends a callend signal.
     */
    boolean isConnect=false;
    public void showVideCall(){
        if(videoCall.getVisibility()==View.VISIBLE){
            videoCall.setVisibility(View.GONE);
        }else {
            videoCall.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Can run twice, from finish and again from onDestroy. The null checks on callHold and timer,
     * plus the isadd guard in callEnd, keep the second pass from releasing twice or signalling
     * again.
     */
    private void videoDestory(){
       callEnd();
        if(callHold!=null){
            callHold.ondestory();
            callHold=null;
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        MediaControl.getMediaControl().stop();
        callIsrun=false;
        BaseStack.newIntance().stopServer(this);
    }
    @Override
    public void finish() {
        MediaControl.getMediaControl().stop();
        videoDestory();
        // Drops the XBus listener registered in onCreate under the same key.
        XBus.getNRxbus().removenRxObject(CallVideoActivity.class.getSimpleName());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        videoDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        BaseStack.newIntance().stopServer(this);
        super.onResume();
    }
    /**
     * Acts only on the caller side. It posts to the UI thread because the ringing thread in
     * startTime calls it from the background.
     */
    private void showNoPe(final boolean isDone){
        if( uSer.getCheckStatus()!=1){
            return;
        }
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(isDone){
                    tvMsgNo.setVisibility(View.VISIBLE);
                }else {
                    tvMsgNo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On the callee side this only starts the ring media and returns, with no timeout here. On the
     * caller side a background thread ticks every second. After more than 30 ticks it shows the
     * no-answer notice. On the 56th check it sends "noresponse" and closes the screen. When
     * callIsrun turns false, the loop exits, and the media is stopped and the notice hidden.
     */
    public void startTime(){
        if( uSer.getCheckStatus()!=1){
            MediaControl.getMediaControl().play();
            return;
        }
        new Thread(){
            @Override
            public void run() {
                while (callIsrun){
                    if(countadd>30 &&uSer.getCheckStatus()==1){
                        showNoPe(true);
                    }
                    if(countadd>55){
                        callIsrun=false;
                        VideoHelp.sendCallVideo(uSer.getName(), "noresponse", "对方无应答", 1);
                        BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                        break;
                    }
                    SystemClock.sleep(1000);
                    countadd++;
                }
                MediaControl.getMediaControl().stop();
                showNoPe(false);
            }
        }.start();

    }
    public void setIconName(){
        tvName=(TextView)findViewById(R.id.tvName);
        tvMsg=(TextView)findViewById(R.id.tvMsg);
        imgIcon=(ImageView)findViewById(R.id.imgIcon);
        tvName.setText(uSer.getUserName());
        // Status 0 shows the invitation text; any other value shows the waiting-for-acceptance
        // text.
        if(uSer.getCheckStatus()==0){
            tvMsg.setText("邀请你视频通话...");
        }else {
            tvMsg.setText("正在等待对方接受邀请");
        }
        MyGlide.displayImage(this, imgIcon, uSer.getUserIcon());
    }
    public void initTop(){
        setHeadleftTitle("视频通话");
        findViewById(R.id.imgFloat).setOnClickListener(this::onClick);
    }
    /**
     * Static, so camera switches from any instance of this screen are serialised on one lock.
     */
    private static final Object MENULOCK = new Object();
    /**
     * Current camera index, toggled between 0 and 1 inside switchCamera.
     */
    private int videoIndex = 1;
    /**
     * True while a camera switch is in progress; it blocks further switch requests until the
     * background task finishes.
     */
    boolean isDone=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user extra must be present, because the methods below dereference uSer without
        // checks.
        uSer=getIntent().getParcelableExtra(CallVideoActivity.class.getSimpleName());
        setContentView(R.layout.call_videoactivity);
        initTop();
        setIconName();
        initCallui();
        imgHandup=findViewById(R.id.imgHandup);
        tvHandup2=findViewById(R.id.tvHandup2);
        tvMsgNo=findViewById(R.id.tvMsgNo);
        tvHandup=findViewById(R.id.tvHandup);
        tvIncoming=findViewById(R.id.tvIncoming);
        imgHandup2=findViewById(R.id.imgHandup2);
        imgCall=findViewById(R.id.imgCall);
        callfinish=findViewById(R.id.callfinish);
        imgCall.setOnClickListener(this);
        imgHandup2.setOnClickListener(this);
        imgHandup.setOnClickListener(this);
        callfinish.setOnClickListener(this);
        // CallHold reports incoming, ringBack and callend back to this activity through
        // DataCallBack.
        callHold=new CallHold(uSer);
        callHold.setDataCallBack(this);
        // The caller hides the answer and reject controls and checks whether the callee is free
        // before placing the call.
        if(uSer.getCheckStatus()==1){
            imgHandup.setVisibility(View.GONE);
            imgCall.setVisibility(View.GONE);
            tvHandup.setVisibility(View.GONE);
            tvIncoming.setVisibility(View.GONE);
            //检测对方状态
            new VideoImp().queryUserStatus(uSer, 1, new IResponseHandler() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        String body=response.body().string();
                        Nlog.show("videohttp:"+body);
                        HttpBean httpBean= JSON.parseObject(body,HttpBean.class);
                        // An unsuccessful status reply still places the call. Only the first entry
                        // of the returned list is consulted, and a busy flag there ends the
                        // attempt through addBusy.
                        if(!httpBean.isSuccess()){//异常直接进入
                            startCallVideo();
                            return;
                        }
                        List<CallBusyBean> list=JSON.parseArray(httpBean.getData().toString(),CallBusyBean.class);
                        if(list==null){
                            return;
                        }
                        if(list.size()==0){
                            return;
                        }
                        CallBusyBean callBusyBean=list.get(0);
                        if(callBusyBean.getIsBusy()){//繁忙状态，提示
                            addBusy();
                            return;
                        }
                        startCallVideo();

                    } catch (IOException e) {
                        e.printStackTrace();
                        addBusy();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // An HTTP failure or an unreadable body is treated the same as busy.
                    addBusy();
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {

                }

            });
        }else if(uSer.getCheckStatus()==0){//被叫
            imgHandup2.setVisibility(View.GONE);
            tvHandup2.setVisibility(View.GONE);
            findViewById(R.id.imgFloat).setVisibility(View.GONE);
        }
        startTime();
        // Listens on XBus under this class's simple name. "answer" ends the ringing loop, starts
        // the timer, shows the video layout and launches the call to the user's muc number at the
        // register server IP. "callend" closes the screen.
        XBus.getNRxbus().addnRxObject(new XBus.NRxObject(CallVideoActivity.class.getSimpleName(), new XBus.JPCallData() {
            @Override
            public void calldata(Object o) {
                Nlog.show("vidio from:"+o.toString());
                //answer回复
                if(o.toString().equals("answer")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CallVideoActivity.this.callIsrun=false;
                            callStartTime();
                            showVideoCall(true);
                            Nlog.show("uSer.getMucNo()"+uSer.getMucNo()+"===="+LoginParams.getInstance().getRegisterServerIp());
                            CallService.getInstance().launchCall(uSer.getMucNo(), LoginParams.getInstance().getRegisterServerIp(), true);
                        }
                    });

                }else if(o.toString().equals(("callend"))){//通话结束
                   BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                }
            }
        }));
        // Starts in the incoming/waiting layout; the connect paths switch it to video.
        showVideoCall(false);
    }
    /**
     * Volatile because it is read by the delayed main-looper runnable and by the hang-up click.
     * Whichever sets it first wins: either the "call" signal goes out, or the early hang-up
     * suppresses it.
     */
    public volatile boolean isCallCancel=false;
    /**
     * Login starts at once, but the "call" signal waits one second on the main looper. If the
     * caller hangs up within that second, isCallCancel is already true, the delayed runnable sends
     * nothing, and no "cancel" is sent either.
     */
    private void startCallVideo(){
        callHold.login();
        //如果1秒内还没对方回复，关闭把消息启动
        Handler handler=new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCallCancel){
                    isCallCancel=true;
                    VideoHelp.sendCallVideo(uSer.getName(), "call");
                }
            }
        },1*1000);
    }
    /**
     * Builds a local callVideo chat record marked busy, broadcasts it so an open chat view
     * updates, and stores it in SQLite. It then signals busy_noresponse to the callee and closes
     * the screen.
     */
    private void addBusy(){
        DbMsgUser dbMsgUser=new DbMsgUser();
        dbMsgUser.setMsgFrom(uSer.getName());
        dbMsgUser.setType(1);
        dbMsgUser.setMsgType( "callVideo");
        dbMsgUser.setMsg("对方忙线中");
        dbMsgUser.setLocalVideo("对方忙线中");
        dbMsgUser.setTime(UtilsTime.getSystemTime());
        dbMsgUser.setMsgid(ChatMsgSend.getMsgid());
        XChatReceiVer.sendXchatReceiver(dbMsgUser, "xchat.updata.msgchat");
        SQLiteUtils.addData(dbMsgUser);
        VideoHelp.sendCallVideo(uSer.getName(),"busy_noresponse",null,0);
        BaseStack.newIntance().removeActivity(CallVideoActivity.class);
    }

    boolean isadd=false;
    /**
     * Sends callend only after a connection and only once, thanks to isadd. The message carries
     * the current duration string and this side's checkStatus. The screen is removed in every
     * case.
     */
    private void callEnd(){
        if(isConnect){
            Nlog.show("我被执行callend");
            if(!isadd){
                isadd=true;
                VideoHelp.sendCallVideo(uSer.getName(), "callend", "通话时长 " + value, uSer.getCheckStatus());
            }
        }
        BaseStack.newIntance().removeActivity(CallVideoActivity.class);
    }

    boolean isLocal=false;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.callfinish:
                BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                break;
            case R.id.switchCamera:
                if(!isDone){
                    switchCamera();
                }
                break;
            case R.id.remote_videoview:
                // The overlay can only be toggled after ringing has stopped, which is when the
                // call is connected or being torn down.
                if(!this.callIsrun){
                    showVideCall();
                }
                break;
            case R.id.imgSlice:
                // The view's selected state doubles as the mute flag passed to setLocalMute.
                v.setSelected(!v.isSelected());
                CallService.getInstance().setLocalMute(true,v.isSelected());
                break;
            case R.id.imgHandup2:

                // If the delayed "call" signal has not gone out yet, marking the cancel and
                // popping is enough. Otherwise the callee has been rung and must receive "cancel".
                if(!isCallCancel){
                    isCallCancel=true;
                    BaseStack.newIntance().popActivity();
                    return;
                }else {
                    VideoHelp.sendCallVideo(uSer.getName(),"cancel","已取消",1);
                }
                BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                break;
            case R.id.imgHandup://拒绝
                // Callee rejection: sends "hangup" with status 0 before closing.
                VideoHelp.sendCallVideo(uSer.getName(),"hangup","已拒绝",0);
                BaseStack.newIntance().removeActivity(CallVideoActivity.class);
                break;
            case R.id.imgCall:
                // Callee acceptance only logs in; the connection is then reported through
                // incoming().
                callHold.login();
                break;
            case R.id.imgFloat:
                BaseStack.newIntance().startFloat(this);
                break;
            default:
        }
    }
    @Override
    public void onBackPressed() {
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    @Override
    public void answerCall() {

    }

    @Override
    public void incoming(SessionBean sessionBean) {
        // Stops the ringing loop and media before switching, on the UI thread, to the timer and
        // video layout. It then attaches the renderers and launches the call to the callee number
        // from the session.
        this.callIsrun=false;
        MediaControl.getMediaControl().stop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callStartTime();
                showVideoCall(true);
                CallService.getInstance().addRenderToContain(local_videoView, remote_videoview);
                CallService.getInstance().launchCall(sessionBean.getCalleeNumber(), LoginParams.getInstance().getRegisterServerIp(), true);
            }
        });
    }
    public void showVideoCall(boolean isconnect){
        if(isconnect){
            // isConnect is never reset here; showVideoCall(false) only swaps the layouts.
            isConnect=true;
            videoCall.setVisibility(View.VISIBLE);
            callComing.setVisibility(View.GONE);
        }else {
            videoCall.setVisibility(View.GONE);
            callComing.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ringBack(SessionBean sessionBean) {
        runOnUiThread(()->{
            showVideoCall(true);
            CallService.getInstance().addRenderToContain(local_videoView, remote_videoview);
        });
    }
    @Override
    public void callend() {
        BaseStack.newIntance().removeActivity(getClass());
    }
    public void switchCamera() {
        // Requires both cameras to report capacity, and proceeds only when getVoipStatus returns 8
        // or 9 and no switch is already running.
        if (CallService.getInstance().getCameraCapacty(0) == -1 || CallService.getInstance().getCameraCapacty(1) == -1) {
            Toast.makeText(Qapp.application, getString(R.string.camera_bad), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDone || (9 != CallService.getInstance().getVoipStatus() && 8 != CallService.getInstance().getVoipStatus())) {
            Nlog.show("other click not readly or camera is closed");
            return;
        }

        isDone = true;
        //切换摄像头肯定会导致卡顿，放到子线程里做
        ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MENULOCK) {
                    if (videoIndex == 0) {
                        videoIndex = 1;
                        CallService.getInstance().setCameraIndex(1);
                    } else {
                        videoIndex = 0;
                        CallService.getInstance().setCameraIndex(0);
                    }
                    String callId = CallService.getInstance().getCurrentCallID();
                    CallService.getInstance().setVideoOrient(Integer.parseInt(callId), videoIndex);
                    isDone = false;
                }
            }
        });
    }

}
