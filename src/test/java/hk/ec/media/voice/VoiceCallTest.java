/*
 * Drives the app through AppStart.Screens while a separate Linphone core plays the far phone and a
 * Peer XMPP client receives the app's call status messages. Each test logs in both sides, then
 * rings, answers, declines or hangs up from either end. It checks the far call state, the status
 * word the peer got and the call rows in the chat. close tears down the phone, the peer and the
 * app after every test, so each test starts a fresh app.
 */
package hk.ec.media.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import hk.ec.act.AcOtherUser;
import hk.ec.sz.netinfo.AppStart;
import hk.ec.sz.netinfo.Peer;
import hk.ec.sz.netinfo.R;
import hk.ec.sz.netinfo.act.XChatAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * One-to-one voice calls between 林欣 (the app, SIP 800115) and 罗斌: a plain XMPP client for the status words
 * and his SIP phone (the stand-in engine registered as 800116), which the test rings, answers and hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * The app user's JID, used as the target of the peer's cancel message and of the busy notices.
     */
    static final String ME = "linxin@chat.example";
    private Peer peer;
    /**
     * This core is created with no config files and drives the far end of every call.
     */
    private final Core phone = Factory.instance().createCore(null, null, null);
    private AppStart.Screens s;

    /**
     * Null checks are needed because start may fail before peer or s is set.
     */
    @After
    public void close() {
        phone.stop();
        if (peer != null) {
            peer.close();
        }
        if (s != null) {
            s.end();
        }
    }

    private void start() throws Exception {
        // The contact is set before start, so the far core answers under its own SIP number on the
        // local host.
        phone.setPrimaryContact("sip:800116@127.0.0.1");
        phone.start();
        peer = Peer.login("13800000016", "123456");
        s = AppStart.Screens.loginAs("13800000015", "123456");
        // the session's loading dialog closes once contacts and organisation are in (an unknown number is declined)
        s.sessionLoaded();
        peer.inbox.clear(); // words of earlier runs
    }

    /** Contacts tab, the organisation from the top, 综合部, 罗斌's card. */
    private void card() {
        s.click(R.id.record_tab);
        // Each step waits up to 15 s for the organisation data to load before it taps.
        s.click(R.id.orgPart).until(() -> s.texts().contains("示例集团"), 15000).clickText("示例集团");
        s.until(() -> s.texts().stream().anyMatch(t -> t.startsWith("综合部(")), 15000);
        // The department label carries a suffix after "(", so it is found by prefix and then
        // tapped by its full text.
        s.clickText(s.texts().stream().filter(t -> t.startsWith("综合部(")).findFirst().get());
        s.until(() -> s.texts().contains("罗斌"), 15000).clickText("罗斌");
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
    }

    /**
     * No current call counts as End, so the checks after a hang-up hold whether the core drops the
     * call or keeps it in its ended state.
     */
    private Call.State far() {
        Call c = phone.getCurrentCall();
        return c == null ? Call.State.End : c.getState();
    }

    private void ring() {
        // This calls the app's own SIP number, which brings up the app's incoming-call screen.
        phone.invite("sip:800115@127.0.0.1");
        s.until(() -> s.top() instanceof AnswerCall, 15000);
    }

    /** 罗斌's status word for this call, as his client received it. */
    private void word(String w) {
        // removeIf both finds and removes the message, so a later check for the same word needs a
        // new message. The match is on the JSON fragment "content":"word".
        s.until(() -> peer.inbox.removeIf(m -> m.getBody().contains("\"content\":\"" + w + "\"")), 15000);
    }

    /** The conversation with 罗斌 from the conversation list shows a call row with this text. */
    private void row(String text) {
        s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.Style3Activity, 15000);
        // The 2 s settle lets the conversation list pick up the new call message before the row is
        // tapped.
        s.until(() -> s.texts().contains("罗斌"), 15000).settle(2000).clickText("罗斌");
        s.until(() -> s.top() instanceof XChatAct, 15000);
        s.until(() -> s.texts().stream().anyMatch(t -> t.contains(text)), 15000);
        // Closing the chat returns to the conversation list, so row can be called again in the
        // same test.
        s.top().finish();
        s.settle(300);
    }

    @Test
    public void callFromTheContactCardIsAnsweredMutedOnSpeakerAndHungUp() throws Exception {
        start();
        card();
        // This is the voice option in the popup of the card's phone button.
        s.click(R.id.imgPhone).popup(R.id.voice_call);
        s.until(() -> s.top() instanceof AnswerCall, 15000);
        assertTrue(s.texts().contains("正在等待对方接听…"));
        s.until(() -> far() == Call.State.IncomingReceived, 15000);
        phone.getCurrentCall().accept();
        // The timer text ends with a space, and reaching 00:02 shows the call has been connected
        // for at least two seconds.
        s.until(() -> s.texts().contains("00:02 "), 15000);

        // The mute button is toggled twice to check that the microphone of the app's SIP core goes
        // off and comes back on.
        s.click(R.id.imgVoice);
        assertFalse(AppStart.Screens.voice.core.isMicEnabled());
        s.click(R.id.imgVoice);
        assertTrue(AppStart.Screens.voice.core.isMicEnabled());
        s.click(R.id.imgHandFree);
        // Hands-free must switch the system speakerphone on.
        assertTrue(((AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)).isSpeakerphoneOn());

        s.click(R.id.imgEnd);
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
        assertEquals(Call.State.End, far());
        word("end");
        s.click(R.id.imgChat);
        s.until(() -> s.top() instanceof XChatAct, 15000);
        // A call shorter than ten seconds gives a duration row that starts with " 通话时长 00:0".
        s.until(() -> s.texts().stream().anyMatch(t -> t.startsWith(" 通话时长 00:0")), 15000);
    }

    /** Leaving the call screen within its first second places no call. */
    @Test
    public void leavingTheCallScreenAtOnceCallsNobody() throws Exception {
        start();
        card();
        s.click(R.id.imgPhone).popup(R.id.voice_call);
        s.until(() -> s.top() instanceof AnswerCall, 15000);
        // Back is pressed before any settle, while the screen is still within its first second.
        s.top().onBackPressed();
        // The 3 s settle gives any delayed dial time to happen before the far state is checked.
        s.until(() -> s.top() instanceof AcOtherUser, 15000).settle(3000);
        assertEquals(Call.State.End, far());
    }

    @Test
    public void incomingCallRingsAndIsAnsweredUntilTheCallerHangsUp() throws Exception {
        start();
        ring();
        // The incoming screen shows the caller's name and the decline and answer buttons.
        assertTrue(s.texts().containsAll(Arrays.asList("罗斌", "拒绝", "接听")));
        s.click(R.id.imgCall);
        word("answer");
        assertEquals(Call.State.Connected, far());
        s.until(() -> s.texts().contains("00:01 "), 15000);
        phone.getCurrentCall().terminate();
        row("通话时长 00:0");
    }

    @Test
    public void declinedCancelledAndCallerCancelledCallsGiveTheirRows() throws Exception {
        start();
        ring();
        // Declining sends "hangup" and ends the far call.
        s.click(R.id.imgHandup);
        word("hangup");
        assertEquals(Call.State.End, far());
        row("已拒绝");

        // 罗斌 rings and gives up: his client sends "cancel" and his phone ends the call
        ring();
        // The msgid is kept unique with nanoTime, and createTime is the current time.
        peer.send(ME, "{\"msgType\":\"callAudio\",\"content\":\"cancel\",\"msgid\":\"c" + System.nanoTime()
                + "\",\"clientType\":\"ANDROID\",\"createTime\":\"" + System.currentTimeMillis() + "\"}");
        phone.getCurrentCall().terminate();
        row("对方已取消");

        // a call row calls back; hanging up before the answer cancels
        s.settle(2000).clickText("罗斌");
        s.until(() -> s.top() instanceof XChatAct, 15000);
        s.until(() -> s.texts().stream().anyMatch(t -> t.contains("已拒绝")), 15000);
        s.clickText(s.texts().stream().filter(t -> t.contains("已拒绝")).findFirst().get());
        s.until(() -> s.top() instanceof AnswerCall, 15000);
        s.until(() -> far() == Call.State.IncomingReceived, 15000);
        s.click(R.id.imgEnd);
        word("cancel");
        assertEquals(Call.State.End, far());
        s.until(() -> s.top() instanceof XChatAct, 15000);
        s.until(() -> s.texts().stream().anyMatch(t -> t.startsWith("已取消")), 15000);
    }

    @Test
    public void aCallNobodyAnswersTimesOut() throws Exception {
        start();
        card();
        s.click(R.id.imgPhone).popup(R.id.voice_call);
        s.until(() -> far() == Call.State.IncomingReceived, 15000);
        // The app's no-answer notice can take up to 40 s to appear.
        s.until(() -> s.texts().contains("对方可能暂时无法接听，建议稍后再试"), 40000);
        // 罗斌's phone gives up ringing
        phone.getCurrentCall().terminate();
        word("timeout");
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
        s.click(R.id.imgChat);
        s.until(() -> s.texts().stream().anyMatch(t -> t.startsWith("对方无应答")), 15000);
    }

    @Test
    public void busyNoticesGiveBusyRows() throws Exception {
        start();
        // Busy notices are posted in both directions, so the list row and the chat row are
        // checked.
        Peer.post("/admin/sipBusy", "caller", ME, "callee", peer.jid);
        Peer.post("/admin/sipBusy", "caller", peer.jid, "callee", ME);
        row("对方忙线中");
        s.settle(2000).clickText("罗斌");
        s.until(() -> s.texts().stream().anyMatch(t -> t.contains("忙线未接听")), 15000);
    }

    @Test
    public void floatWindowShowsTheTimeMovesAndATapReturnsToTheCallWhileASecondCallIsRefused() throws Exception {
        start();
        card();
        s.click(R.id.imgPhone).popup(R.id.voice_call);
        s.until(() -> far() == Call.State.IncomingReceived, 15000);
        phone.getCurrentCall().accept();
        s.until(() -> s.texts().contains("00:01 "), 15000);
        AnswerCall call = (AnswerCall) s.top();
        // without the overlay permission the button asks for it
        s.click(R.id.imgFloat);
        // The last intent sent outside the app must be the overlay-permission settings, and the
        // call screen stays on top.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, s.outside.get(s.outside.size() - 1).getAction());
        assertTrue(s.top() == call);

        ShadowSettings.setCanDrawOverlays(true);
        s.click(R.id.imgFloat);
        // With the permission granted, the call moves into a float window and the card comes back
        // to the front.
        s.until(() -> s.top() instanceof AcOtherUser && floatWindow() != null, 15000);
        TextView time = floatWindow().findViewById(R.id.tvTime);
        s.until(() -> time.getText().toString().startsWith("00:0"), 15000);
        String shown = time.getText().toString();
        // The text must change within 5 s, which shows the timer keeps ticking in the float
        // window.
        s.until(() -> !time.getText().toString().equals(shown), 5000);

        // a second call is refused while this one is on, placed or ringing
        Call first = phone.getCurrentCall();
        // Starting a call from the app while one is on is refused with a toast and leaves the
        // current call as it was.
        s.click(R.id.imgPhone).popup(R.id.voice_call);
        assertEquals("正在语音/视频通话，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(s.top() instanceof AcOtherUser);
        assertEquals(first, phone.getCurrentCall());
        // An incoming call during the current one must not open the call screen.
        Call second = phone.invite("sip:800115@127.0.0.1");
        s.settle(1000);
        assertTrue(s.top() instanceof AcOtherUser);

        View win = floatWindow();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) win.getLayoutParams();
        int x = at.x, y = at.y;
        // A drag from (100,100) to (150,220) must move the window by (50,120) and save the new
        // position under xvalue and yvalue.
        touch(win, MotionEvent.ACTION_DOWN, 100, 100);
        touch(win, MotionEvent.ACTION_MOVE, 150, 220);
        touch(win, MotionEvent.ACTION_UP, 150, 220);
        assertEquals(x + 50, at.x);
        assertEquals(y + 120, at.y);
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("float", 0);
        assertEquals(x + 50, saved.getInt("xvalue", 0));
        assertEquals(y + 120, saved.getInt("yvalue", 0));
        assertTrue(s.top() instanceof AcOtherUser);

        touch(win, MotionEvent.ACTION_DOWN, 150, 220);
        // A 2 by 1 px movement counts as a tap: it reopens the call screen and removes the float
        // window.
        touch(win, MotionEvent.ACTION_UP, 152, 221);
        s.until(() -> s.top() == call && floatWindow() == null, 15000);
        s.click(R.id.imgEnd);
        s.until(() -> s.top() instanceof AcOtherUser, 15000);
        assertEquals(Call.State.End, first.getState());
        // Ending the call also ends the refused second call.
        assertEquals(Call.State.End, second.getState());
    }

    /**
     * Searches the views held by the shadow window manager for the float window's root id, and
     * returns null when that window is not shown.
     */
    private View floatWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getId() == R.id.mainFloat) {
                return v;
            }
        }
        return null;
    }

    private void touch(View v, int action, float x, float y) {
        // The down and event times of 0 and the meta state of 0 are enough for these handlers, and
        // the 50 ms settle runs what the touch posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        s.settle(50);
    }
}
