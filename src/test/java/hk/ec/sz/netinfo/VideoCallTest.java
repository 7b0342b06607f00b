package hk.ec.sz.netinfo;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.tup.TUPInterfaceService;
import com.huawei.tup.TupCall;
import com.huawei.tup.TupNotify;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.ec.act.AcOtherUser;
import hk.ec.media.video.CallVideoActivity;
import hk.ec.media.video.VideoHelp;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.utils.UtilsTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One-to-one video calls between 梁燕 (the app) and 宋杰 (a plain XMPP client with its own video device). */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    static final String ME = "liangyan@chat.example";
    static final String PEER = "songjie@chat.example";
    /** No seed user: someone else 宋杰 may be on a call with. */
    static final String GUEST = "guest@chat.example";
    private Peer peer;
    /** 宋杰's video device, registered under his meeting number. */
    private final TUPInterfaceService device = new TUPInterfaceService();
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private AppStart.Screens app;

    /** Leaves no call open on the back end (a failed test would leave both reported busy). */
    @After
    public void close() throws Exception {
        device.ShutDownService();
        if (peer != null) {
            if (Peer.post("/ec-server/ec-user/queryUserStatus", "userIds", PEER).contains("\"isBusy\":true")) {
                word("cancel");
            }
            peer.close();
        }
        if (app != null) {
            app.end();
        }
    }

    private AppStart.Screens start() throws Exception {
        peer = Peer.login("13800000018", "123456");
        device.setNotify((e, c) -> events.add(new Object[]{e, c}));
        device.register("700118", "m700118", "127.0.0.1");
        app = AppStart.Screens.loginAs("13800000017", "123456");
        peer.inbox.clear();
        return app;
    }

    /** Contacts tab, the organisation, a search for 宋杰, his card, its call button and "video". */
    private void callFromCard(AppStart.Screens s) {
        s.until(() -> USer.getQueryUser(PEER) != null, 20000);
        s.click(R.id.record_tab).click(R.id.orgNext).type(R.id.inputValue, "songjie");
        s.until(() -> s.texts().contains("宋杰"), 15000);
        s.clickText("宋杰");
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
        s.click(R.id.imgPhone).popup(R.id.videocall);
    }

    /** The body of the peer's next chat message containing the text, while the app runs (others are dropped). */
    private String next(AppStart.Screens s, String contains) {
        String[] got = new String[1];
        s.until(() -> {
            for (Message m; got[0] == null && (m = peer.inbox.poll()) != null; ) {
                if (m.getBody().contains(contains)) {
                    assertEquals(Message.Type.chat, m.getType());
                    got[0] = m.getBody();
                }
            }
            return got[0] != null;
        }, 20000);
        return got[0];
    }

    private boolean got(int event) {
        for (Object[] e : events) {
            if ((int) e[0] == event) {
                return true;
            }
        }
        return false;
    }

    /** A callVideo status word from 宋杰, as his app sends it. */
    private void word(String word) throws Exception {
        word(ME, word, System.currentTimeMillis());
    }

    private void word(String to, String word, long time) throws Exception {
        peer.send(to, "{\"msgType\":\"callVideo\",\"content\":\"" + word + "\",\"msgid\":\"" + java.util.UUID.randomUUID()
                + "\",\"clientType\":\"ANDROID\",\"createTime\":\"" + time + "\"}");
    }

    /** Whether the back end reports 宋杰 in a call. */
    private static boolean busy() {
        try {
            return Peer.post("/ec-server/ec-user/queryUserStatus", "userIds", PEER).contains("\"isBusy\":true");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String content(String body) {
        return com.alibaba.fastjson.JSON.parseObject(body).getString("content");
    }

    /** The call of the app's video device that reached 宋杰's number. */
    private TupCall incoming() {
        for (Object[] e : events) {
            if ((int) e[0] == TupNotify.INCOMING) {
                return (TupCall) e[1];
            }
        }
        return null;
    }

    private static boolean shows(AppStart.Screens s, String part) {
        for (String t : s.texts()) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void videoCallFromTheContactCardIsAnsweredAndHungUp() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.Screens s = start();
        callFromCard(s);
        s.until(() -> s.top() instanceof CallVideoActivity, 15000);
        assertTrue(s.texts().contains("正在等待对方接受邀请"));
        assertEquals("call", content(next(s, "callVideo")));
        word("answer");
        s.until(() -> incoming() != null, 15000);
        TupCall call = incoming();
        device.startCall("700118", "127.0.0.1", true);
        s.until(() -> got(TupNotify.CONNECTED) && shows(s, "00:02"), 15000);

        s.click(R.id.imgSlice);
        assertTrue(call.isMediaMute(true));
        s.click(R.id.switchCamera);
        s.until(() -> call.getCamera() == 0, 5000);

        s.click(R.id.imgFloat);
        assertTrue(s.top() instanceof AcOtherUser);
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View bubble = windows.get(windows.size() - 1);
        TextView time = bubble.findViewById(R.id.tvTime);
        s.until(() -> time.getText().toString().startsWith("00:0"), 5000);
        View tap = bubble.findViewById(R.id.mainFloat);
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        s.until(() -> s.top() instanceof CallVideoActivity, 5000);

        s.click(R.id.callfinish);
        s.until(() -> s.top() instanceof AcOtherUser && got(TupNotify.ENDED), 15000);
        assertTrue(content(next(s, "callVideo")).equals("callend"));
        s.click(R.id.imgChat);
        s.until(() -> shows(s, "通话时长 00:0"), 15000);
    }

    /** Logged in and past the first 5 s in which call words (offline ones) ring nothing. */
    private AppStart.Screens ready() throws Exception {
        AppStart.Screens s = start();
        s.until(() -> USer.getQueryUser(PEER) != null && UtilsTime.getSystemTime() + UtilsTime.OFFTIME - VideoHelp.SystemInTime > 5000, 20000);
        return s;
    }

    /** The chat with 宋杰 from the conversation list (a tap within 2 s of the last one is ignored). */
    private static void openChat(AppStart.Screens s) {
        s.until(() -> {
            if (!(s.top() instanceof XChatAct)) {
                s.clickText("宋杰");
            }
            return s.top() instanceof XChatAct;
        }, 15000);
    }

    private boolean ringing(AppStart.Screens s) {
        return s.top() instanceof CallVideoActivity && s.texts().contains("邀请你视频通话...");
    }

    @Test
    public void anIncomingCallRingsAndIsAnsweredOnceRegisteredThenEndedByThePeer() throws Exception {
        AppStart.Screens s = ready();
        word("call");
        s.until(() -> ringing(s), 15000);
        s.click(R.id.imgCall);
        assertEquals("answer", content(next(s, "callVideo")));
        TupCall mine = device.startCall("700117", "127.0.0.1", true);
        s.until(() -> got(TupNotify.CONNECTED) && shows(s, "00:01"), 15000);
        word("callend");
        mine.end();
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        assertEquals("callend", content(next(s, "callVideo")));
        openChat(s);
        s.until(() -> shows(s, "[视频L] 通话时长 00:0"), 15000);
    }

    @Test
    public void anIncomingCallIsIgnoredWhenStaleAndStopsRingingWhenCancelledUnansweredOrDeclined() throws Exception {
        AppStart.Screens s = ready();
        word(ME, "call", System.currentTimeMillis() - 120000);
        s.settle(3000);
        assertTrue(s.top() instanceof Style3Activity);

        word("call");
        s.until(() -> ringing(s), 15000);
        word("cancel");
        s.until(() -> s.top() instanceof Style3Activity, 15000);

        word("call");
        s.until(() -> ringing(s), 15000);
        word("noresponse");
        s.until(() -> s.top() instanceof Style3Activity, 15000);

        word("call");
        s.until(() -> ringing(s), 15000);
        s.click(R.id.imgHandup);
        assertEquals("hangup", content(next(s, "hangup")));
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        openChat(s);
        s.until(() -> shows(s, "对方已取消") && shows(s, "无应答") && shows(s, "已拒绝"), 15000);
    }

    @Test
    public void aBusyCalleeIsNotRungAndTheChatSaysSo() throws Exception {
        AppStart.Screens s = start();
        // 宋杰 is in a call with someone else: the back end reports him busy
        word(GUEST, "call", System.currentTimeMillis());
        try {
            s.until(() -> busy(), 15000);
            callFromCard(s);
            assertEquals("busy_noresponse", content(next(s, "callVideo")));
            s.until(() -> s.top() instanceof AcOtherUser, 15000);
        } finally {
            word(GUEST, "cancel", System.currentTimeMillis());
        }
        // now free, but his device answers busy
        s.until(() -> !busy(), 15000).settle(1000).click(R.id.imgPhone).popup(R.id.videocall);
        assertEquals("call", content(next(s, "callVideo")));
        word("busy");
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
        s.click(R.id.imgChat);
        s.until(() -> s.texts().stream().filter(t -> t.contains("对方忙线中")).count() == 2, 15000);
    }

    @Test
    public void theCalleeDecliningOrTheCallerCancellingFromTheCallRowEndsTheCall() throws Exception {
        AppStart.Screens s = start();
        callFromCard(s);
        s.until(() -> s.top() instanceof CallVideoActivity, 15000);
        assertEquals("call", content(next(s, "callVideo")));
        word("hangup");
        s.until(() -> s.top() instanceof AcOtherUser, 15000);

        s.click(R.id.imgChat);
        s.until(() -> s.texts().contains("对方已拒绝 [视频R]"), 15000);
        s.clickText("对方已拒绝 [视频R]");
        s.until(() -> s.top() instanceof CallVideoActivity, 15000);
        assertEquals("call", content(next(s, "callVideo")));
        s.click(R.id.imgHandup2);
        assertEquals("cancel", content(next(s, "callVideo")));
        s.until(() -> s.top() instanceof XChatAct && shows(s, "已取消"), 15000);
    }
}
