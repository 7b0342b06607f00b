/*
 * Runs the one-to-one voice call screen for both directions: a peer with checkStatus 1 is dialled
 * from here, and any other peer is an incoming call waiting to be answered. Button presses become
 * Messages for the call service through LinphoneManager, and VoiceMsg.sendCall reports hangup,
 * answer, cancel, end and timeout events to the peer by name. The service's replies come back
 * through an XBus subscription keyed by this class's simple name. The value 1987 starts the
 * duration timer, and any other value closes the call once. A background thread counts the seconds
 * spent waiting, and a headset receiver switches speaker output. onDestroy stops all of these.
 */
package hk.ec.media.voice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.ec.media.emoij.image.MyGlide;
import hk.ec.media.emoij.utils.T;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.BaseActvity;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.rxbus.XBus;
import hk.ec.sz.netinfo.server.XFloatWindow;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.Jutils;
import hk.ec.utils.AudioUtils;
import hk.ec.utils.UtilsTime;

import java.util.Timer;
import java.util.TimerTask;

public class AnswerCall extends BaseActvity {
    LinearLayout layout1, layout2;
    TextView tvMsg, tvTime;
    USer uSer;
    ImageView imgVoice, imgHandFree;
    Timer timer;
    String value;
    private boolean isConnect = false;
    /**
     * Keeps the waiting-seconds thread looping; onStop, onDestroy and every XBus callback clear
     * it, and nothing sets it back.
     */
    private volatile boolean callIsrun = true;
    /**
     * Set by the delayed dial, by imgEnd and by onDestroy, so whichever happens first decides
     * whether the dial is sent.
     */
    public volatile boolean isCallCancel = false;
    int countadd = 0;//等待接听的秒数
    /**
     * 1 while a wired headset is plugged in; the hands-free button ignores taps in that state.
     */
    volatile int phoneStatus = 0;
    HeadSetReceiver headSetReceiver;
    /**
     * Guards the end-of-call branch of the XBus callback so end or timeout is reported at most
     * once per screen.
     */
    boolean isFinish = false;

    /**
     * true shows layout1, the ringing controls of an incoming call; false shows layout2, used for
     * outgoing calls and after answering.
     */
    public void showLayout1(boolean value) {
        if (value) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        } else {
            layout2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the timer only once, so an answer tap and a later 1987 event do not start two
     * clocks. Its first tick comes 1 s after start, and only that tick marks the call as
     * connected. Because the Timer thread cannot touch views, the formatted time is handed to
     * baseHandle as message 0.
     */
    public void callTime() {
        if (timer != null) {
            return;
        }
        final long start = UtilsTime.getSystemTime();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isConnect = true;
                final long value = UtilsTime.getSystemTime() - start;
                AnswerCall.this.value = format(value);
                baseHandle.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    @Override
    public void baseHandleMessage(Message msg) {
        // Runs once per second on the UI thread. It pushes the time to the floating window's XBus
        // key, shows the timer and the float button, and schedules the "connected" text to hide 2
        // s later.
        if (msg.what == 0) {
            XBus.getNRxbus().setData(value, XFloatWindow.class.getSimpleName());
            tvTime.setText(value);
            tvMsg.setText("已接通");
            tvTime.setVisibility(View.VISIBLE);
            findViewById(R.id.imgFloat).setVisibility(View.VISIBLE);
            resigterXbus();
            baseHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvMsg.setVisibility(View.GONE);
                }
            }, 2000);

        }
    }

    /**
     * Splits milliseconds into fields, with hours wrapping modulo 60. Example: 3,725,000 ms is
     * 3725 s, so second = 5, minute1 = 62, minute = 2 and hour = 1, giving "01:02:05 ". Under an
     * hour, 65,000 ms gives "01:05 ". Both forms keep a trailing space.
     */
    private String format(long value1) {
        value1 = value1 / 1000;//1秒
        int second = (int) (value1 % 60);//秒单位 1分钟等于60秒
        long minute1 = value1 / 60; //获取共是多少分钟
        int minute = (int) (minute1 % 60);//不足一小时的分钟
        int hour = (int) ((minute1 / 60) % 60);//小时
        if (hour > 0) {
            return String.format("%02d:%02d:%02d ", hour, minute, second);
        } else {
            return String.format("%02d:%02d ", minute, second);
        }

    }

    @Override
    public void finish() {
        // Drops the subscription before the activity closes, so a late service reply does not
        // reach a finishing screen; onDestroy removes it again.
        XBus.getNRxbus().removenRxObject(AnswerCall.class.getSimpleName());
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The peer arrives as a Parcelable extra keyed by this class's simple name, and it must be
        // present because it is dereferenced below without a check.
        uSer = getIntent().getParcelableExtra(AnswerCall.class.getSimpleName());
        registerHeadPhone();
        setContentView(R.layout.answercall);
        // Every call starts on the earpiece; the hands-free button or a headset unplug turns the
        // speaker on.
        AudioUtils.setSpeakerOn(false);
        setHeadleftTitle("语音通话");
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        tvMsg = findViewById(R.id.tvMsg);
        tvTime = findViewById(R.id.tvTime);
        ImageView imgIcon = findViewById(R.id.imgIcon);

        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(uSer.getUserName());
        MyGlide.displayImage(this, imgIcon, uSer.getUserIcon());
        findViewById(R.id.imgHandup).setOnClickListener(this);
        findViewById(R.id.imgCall).setOnClickListener(this);
        findViewById(R.id.imgEnd).setOnClickListener(this);
        findViewById(R.id.imgFloat).setOnClickListener(this);
        imgVoice = findViewById(R.id.imgVoice);
        imgVoice.setOnClickListener(this);
        imgHandFree = findViewById(R.id.imgHandFree);
        imgHandFree.setOnClickListener(this);

        // Outgoing call: shows the in-call layout with a status message. Incoming call: shows the
        // answer controls and hides the float button until the first timer tick reveals it.
        if (uSer.getCheckStatus() == 1) {
            showLayout1(false);
            tvMsg.setText(R.string.msg5);
        } else {
            findViewById(R.id.imgFloat).setVisibility(View.GONE);
            showLayout1(true);
        }
        // The subscription is in place before the dial is posted, so the service's first reply has
        // a listener.
        resigterXbus();
        startTime();
        starCallVoice();
    }

    private void starCallVoice() {
        // Dials after 1 s. isCallCancel makes this fire at most once. Pressing imgEnd or leaving
        // the screen within that second sets it first, which suppresses the dial.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCallCancel) {
                    isCallCancel = true;
                    if (uSer.getCheckStatus() == 1) {
                        Message message = Message.obtain();
                        message.what = 11;
                        Bundle bundle = new Bundle();
                        bundle.putString("value", uSer.getSipNo());
                        message.setData(bundle);
                        LinphoneManager.getLinphoneManeger().sendMsgToService(message);
                    }
                }
            }
        }, 1000);
    }

    private void showNoPe(final boolean isDone) {
        // The no-answer hint applies only to calls dialled from this screen.
        if (uSer.getCheckStatus() != 1) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDone) {
                    findViewById(R.id.tvMsgNo).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tvMsgNo).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The counter ticks once per second. The check comes before the increment, so the hint first
     * appears when countadd reaches 31, about 31 s in, and is then re-shown every second. When the
     * loop ends, the hint is hidden.
     */
    public void startTime() {
        new Thread() {
            public void run() {
                while (callIsrun) {
                    if (countadd > 30) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoPe(true);
                            }
                        });
                    }
                    SystemClock.sleep(1000);
                    countadd += 1;
                }
                showNoPe(false);
            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        // The flags are cleared first, so a dial still pending within its first second is dropped
        // and the waiting thread exits on its next pass.
        callIsrun = false;
        isCallCancel = true;
        if (timer != null) {
            timer.cancel();
        }
        XBus.getNRxbus().removenRxObject(AnswerCall.class.getSimpleName());
        // Pairs with registerHeadPhone in onCreate, which always registers the receiver.
        unregisterReceiver(headSetReceiver);
        BaseStack.newIntance().stopServer(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgFloat:
                BaseStack.newIntance().startFloat(this);
                break;
            // Sends what 2 to the service and reports a hangup; closing the screen is left to the
            // service's reply through XBus.
            case R.id.imgHandup://挂断
                LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 2, 0, 0));
                Nlog.show("-----------uSer.getCheckStatus()----------" + uSer.getCheckStatus());
                VoiceMsg.sendCall(uSer.getName(), "hangup", uSer.getCheckStatus(), null);
                break;
            case R.id.imgVoice:
                // arg1 is 1 when the button is about to become selected and 0 when it is about to
                // be cleared. The selection flips afterwards, so arg1 always matches the new
                // state.
                if (v.isSelected()) {
                    LinphoneManager.getLinphoneManeger().sendMsgToService(
                            Message.obtain(null, 4, 0, 0));
                } else {
                    LinphoneManager.getLinphoneManeger().sendMsgToService(
                            Message.obtain(null, 4, 1, 0));
                }
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                break;
            case R.id.imgHandFree:
                // While a headset is plugged in, the speaker stays off and the button state is
                // left unchanged.
                if (phoneStatus == 1) {
                    return;
                }

                if (imgHandFree.isSelected()) {
                    imgHandFree.setSelected(false);
                } else {
                    imgHandFree.setSelected(true);
                }
                AudioUtils.setSpeakerOn(imgHandFree.isSelected());
                break;
            case R.id.imgCall:
                // Answering starts the local timer at once instead of waiting for 1987, then sends
                // what 3 to the service.
                VoiceMsg.sendCall(uSer.getName(), "answer", uSer.getCheckStatus(), null);
                showLayout1(false);
                callTime();
                LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 3, 0, 0));
                break;
            case R.id.imgEnd://结束
                // Setting the flag here cancels the delayed dial if it has not fired yet.
                if (!isCallCancel) {
                    isCallCancel = true;
                }
                LinphoneManager.getLinphoneManeger().sendMsgToService(Message.obtain(null, 2, 0, 0));
                // isConnect is set only by the first timer tick, so ending within 1 s of answering
                // still reports "cancel" rather than "end".
                if (isConnect == false) {//接通前挂断
                    VoiceMsg.sendCall(uSer.getName(), "cancel", uSer.getCheckStatus(), null);
                }
                break;
        }
    }

    private void startFloat() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = 200;
        layoutParams.height = 200;
    }

    @Override
    protected void onResume() {
        // Stops the floating-window service when the screen comes back to the front, then keeps
        // the window usable over the lock screen.
        BaseStack.newIntance().stopServer(this);
        super.onResume();
        Jutils.setAndroidNativeLightStatusBar(this, false);
        addFlag();
    }

    /**
     * A wired unplug (state 0) selects hands-free and turns the speaker on. A plug-in (state 1)
     * turns the speaker off but leaves the selection as it was. An intent without a state extra
     * changes nothing.
     */
    public class HeadSetReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter.getDefaultAdapter().
                        getProfileConnectionState(BluetoothHeadset.HEADSET);
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // 监听耳机状态
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        // 表示耳机已拔出
                        phoneStatus = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgHandFree.setBackgroundResource(R.drawable.imgfree);
                                imgHandFree.setSelected(true);
                                AudioUtils.setSpeakerOn(true);//打开扬声器
                            }
                        });
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // 表示耳机已插上
                        phoneStatus = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgHandFree.setBackgroundResource(R.mipmap.icon_mtgb);
                                AudioUtils.setSpeakerOn(false);//关闭扬声器
                            }
                        });
                    }
                }
            }
        }
    }

    public void registerHeadPhone() {
        headSetReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headSetReceiver, intentFilter);
    }

    public String toUserId() {
        // The peer's name, the same value used as the VoiceMsg.sendCall target.
        return uSer.getName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the waiting counter for good, since startTime runs only from
        // onCreate.
        callIsrun = false;
    }


    private void resigterXbus() {
        XBus.getNRxbus().addnRxObject(new XBus.NRxObject(AnswerCall.class.getSimpleName(), new XBus.JPCallData() {
            @Override
            public void calldata(Object data) {
                // The payload must be an Integer. Any value ends the waiting counter, and 1987 is
                // the value LinphoneManager posts from its what-2 reply.
                int status = (int) data;
                callIsrun = false;
                Nlog.show("calldata:" + data.toString());
                if (status == 1987) {
                    callTime();
                } else {
                    if (isFinish) {
                        return;
                    }
                    isFinish = true;
                    // A connected call reports its duration, "00:00" if no tick formatted one yet.
                    // An unconnected outgoing call reports timeout only after at least 30 waiting
                    // seconds; countadd > 29 means 30 or more.
                    if (isConnect) {
                        T.show("通话结束");
                        if (value==null){
                            value= "00:00";
                        }
                        VoiceMsg.sendCall(uSer.getName(), "end", uSer.getCheckStatus(), " 通话时长 " + value);
                    } else {
                        if (countadd > 29) {
                            if (uSer.getCheckStatus() == 1) {
                                VoiceMsg.sendCall(uSer.getName(), "timeout", uSer.getCheckStatus(), null);
                            }
                        }
                    }
                }
            }
        }));
    }

    private void addFlag(){
        // Lets an incoming call wake the screen and show over the keyguard, and keeps the display
        // on for the call.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }
}
