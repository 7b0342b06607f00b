package hk.ec.sz.netinfo;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import hk.ec.act.AcRoomVoice;
import hk.ec.media.voice.RoomUserCall;
import hk.ec.sz.netinfo.act.RoomChatAct;

import static org.junit.Assert.assertTrue;

/**
 * Group voice calls in a room of 林欣 (the app) and 罗斌 (a plain XMPP client). The test plays the conference
 * bridge: its SIP side calls the members from the room's number, its reports go through /admin/voice.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomVoiceTest {
    static final String ME = "linxin@chat.example", PEER = "luobin@chat.example";
    private final Core bridge = Factory.instance().createCore(null, null, null);
    private Peer peer;
    private String room, name;
    private AppStart.Screens s;

    @Before
    public void room() throws Exception {
        RoomSteps.dropRooms(ME, PEER);
        peer = Peer.login("13800000016", "123456");
    }

    @After
    public void close() throws Exception {
        if (room != null) {
            endConference();
            bridge.stop();
        }
        peer.close();
        if (s != null) {
            s.end();
        }
        RoomSteps.dropRooms(ME, PEER);
    }

    /** Logs in; once the session's contacts are in, 罗斌 makes the room and it shows in the conversation list. */
    private void login() throws Exception {
        s = AppStart.Screens.loginAs("13800000015", "123456");
        s.sessionLoaded();
        room = RoomSteps.create(PEER, ME, PEER);
        name = RoomSteps.room(room).getString("name");
        bridge.setPrimaryContact("sip:" + room.substring(0, room.indexOf('@')) + "@127.0.0.1");
        bridge.start();
        RoomSteps.show(s, name);
    }

    private void openRoom() {
        s.settle(2100).clickText(name); // a tap within 2 s of another is dropped
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
    }

    /** The bridge calls the app from the room's number. */
    private void ring() {
        bridge.invite("sip:800115@127.0.0.1");
    }

    /** The conference ends: the bridge reports it (2005) and ends its calls, as a bridge does. */
    private void endConference() throws Exception {
        Peer.post("/admin/voice", "mucJid", room, "msgType", "2005");
        bridge.terminateAllCalls();
    }

    private Call.State leg() {
        Call c = bridge.getCurrentCall();
        return c == null ? Call.State.End : c.getState();
    }

    private int members() {
        return ((GridView) s.top().findViewById(R.id.gridUser)).getAdapter().getCount();
    }

    /** 罗斌's client gets the server's notice with this code and text. */
    private void notice(String code, String text) {
        s.until(() -> peer.inbox.removeIf(m -> m.getBody().contains("\"msgType\":\"" + code + "\"") && m.getBody().contains(text)), 15000);
    }

    @Test
    public void aGroupCallFromTheRoomIsAnsweredLosesAndRegainsAMemberAndEnds() throws Exception {
        login();
        openRoom();
        s.click(R.id.kbApps).clickText("语音通话");
        s.until(() -> s.top() instanceof AcRoomVoice && s.texts().contains("罗斌"), 15000);
        s.click(R.id.suerBtn);
        assertTrue(s.top() instanceof AcRoomVoice); // nobody picked
        s.clickText("罗斌").click(R.id.suerBtn).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomUserCall && s.texts().contains("正在发起语音通话..."), 15000);
        notice("2001", room);

        ring();
        s.until(() -> leg() == Call.State.Connected && s.texts().contains("已接通"), 15000);
        s.until(() -> members() == 2 && s.texts().contains("00:02"), 15000);

        Peer.post("/admin/voice", "mucJid", room, "msgType", "2004", "userIds", PEER);
        s.until(() -> members() == 1, 15000);
        s.click(R.id.imgAdd);
        s.until(() -> s.top() instanceof AcRoomVoice && s.texts().contains("罗斌"), 15000);
        s.clickText("罗斌").click(R.id.suerBtn).popup(R.id.delHistory);
        s.until(() -> s.top() instanceof RoomUserCall && members() == 2, 15000);
        notice("2002", PEER);

        Peer.post("/admin/notice", "to", ME, "msgType", "2012", "roomJid", room, "optJid", room, "destJid", PEER, "content", "");
        endConference();
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        s.until(() -> s.texts().containsAll(Arrays.asList("你发起了语音通话", "语音通话已结束")), 15000);
        // the app's voice service is idle again: a next call rings and is answered as before
        s.until(() -> ((Core) ReflectionHelpers.getField(AppStart.Screens.voice, "core")).getCurrentCall() == null, 15000);
        ring();
        s.until(() -> s.top() instanceof RoomUserCall && s.texts().contains("邀请你加入语音通话"), 15000).click(R.id.imgCall);
        s.until(() -> leg() == Call.State.Connected && s.texts().contains("已接通"), 15000);
        s.click(R.id.imgHandup).until(() -> leg() == Call.State.End && !(s.top() instanceof RoomUserCall), 15000);
        s.top().finish();
        openRoom();
        s.until(() -> s.texts().stream().anyMatch(t -> t.contains("忙线未接听")), 15000);
    }

    @Test
    public void aMemberDeclinesThenAnswersAndTheBridgeEndingItsLegClosesTheCall() throws Exception {
        login();
        Peer.post("/ec-server/voice/createConference", "mucJid", room, "userJid", PEER, "userIds", ME + ",");
        ring();
        s.until(() -> s.top() instanceof RoomUserCall && s.texts().contains("邀请你加入语音通话"), 15000);
        s.click(R.id.imgHandup);
        s.until(() -> leg() == Call.State.End && s.top() instanceof hk.ec.sz.netinfo.act.Style3Activity, 15000);

        ring();
        s.until(() -> s.top() instanceof RoomUserCall, 15000).click(R.id.imgCall);
        s.until(() -> leg() == Call.State.Connected && s.texts().contains("已接通") && members() == 2, 15000);
        bridge.terminateAllCalls();
        s.until(() -> !(s.top() instanceof RoomUserCall), 15000);
        openRoom();
        s.until(() -> s.texts().contains("罗斌发起了语音通话"), 15000);
    }
}
