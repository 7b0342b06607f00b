package hk.ec.sz.netinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.tup.TUPInterfaceService;
import com.huawei.tup.TupNotify;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hk.ec.act.AcRoomVideo;
import hk.ec.media.video.CallRoomVideoActivity;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.USer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group video calls in a room of 梁燕 (the app) and 宋杰 (a plain XMPP client in the room, with his own video device). */
@RunWith(RobolectricTestRunner.class)
public class RoomVideoTest {
    static final String ME = "liangyan@chat.example", PEER = "songjie@chat.example";
    private final TUPInterfaceService device = new TUPInterfaceService();
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private Peer peer;
    private MultiUserChat muc;
    private String room;
    private AppStart.Screens s;

    @Before
    public void room() throws Exception {
        RoomSteps.dropRooms(ME, PEER);
        peer = Peer.login("13800000018", "123456");
        device.setNotify((e, c) -> events.add(e));
        device.register("700118", "m700118", "127.0.0.1");
        room = RoomSteps.create(ME, ME, PEER);
        muc = RoomSteps.join(peer, room);
    }

    @After
    public void close() throws Exception {
        device.ShutDownService();
        Peer.post("/admin/videoEnd", "mucJid", room);
        RoomSteps.dropRooms(ME, PEER);
        peer.close();
        if (s != null) {
            s.end();
        }
    }

    /** Logs in (the app joins the room) and opens the room from the conversation list. */
    private void enter() throws Exception {
        s = AppStart.Screens.loginAs("13800000017", "123456");
        s.until(() -> USer.getQueryUser(PEER) != null && RoomSteps.inRoom(muc, ME), 20000);
        String name = RoomSteps.room(room).getString("name");
        RoomSteps.show(s, name).settle(2100).clickText(name);
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
    }

    /** The next callVideo code of the room's messages (from the app), as 宋杰 reads it. */
    private JSONObject next(String code) {
        JSONObject[] got = new JSONObject[1];
        s.until(() -> {
            for (Message m; got[0] == null && (m = poll()) != null; ) {
                JSONObject body = m.getBody() == null ? new JSONObject() : JSON.parseObject(m.getBody());
                if ("callVideo".equals(body.getString("msgType")) && body.getString("content").contains("\"" + code + "\"")) {
                    got[0] = JSON.parseObject(body.getString("content"));
                }
            }
            return got[0] != null;
        }, 20000);
        return got[0];
    }

    private Message poll() {
        try {
            return muc.pollMessage();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 宋杰 starts a conference in the room: its access code. */
    private String peerStarts() throws Exception {
        String code = JSON.parseObject(Peer.post("/ec-server/video/createConference", "mucJid", room, "userJid", PEER))
                .getJSONObject("data").getString("accessCode");
        device.startCall(code, "127.0.0.1", true);
        return code;
    }

    /** A group video message of 宋杰's to the room. */
    private void say(String code, String invited, String accessCode) throws Exception {
        JSONObject v = new JSONObject();
        v.put("msgType", code);
        v.put("initator", PEER);
        v.put("opJid", PEER);
        v.put("sessionUsers", PEER + ",");
        v.put("invitUsers", invited);
        v.put("accessCode", accessCode);
        RoomSteps.say(muc, "callVideo", v.toJSONString());
    }

    private boolean ringing() {
        return s.top() instanceof CallRoomVideoActivity && s.texts().contains("邀请你加入视频会议");
    }

    @Test
    public void aGroupVideoCallFromTheRoomInvitesThePickedMemberAndEndsForAll() throws Exception {
        enter();
        s.click(R.id.kbApps).clickText("视频通话");
        s.until(() -> s.top() instanceof AcRoomVideo && s.texts().contains("宋杰"), 15000);
        s.clickText("宋杰").click(R.id.suerBtn).popup(R.id.delHistory);
        JSONObject invitation = next("3001");
        assertTrue(invitation.getString("invitUsers").contains(PEER));
        s.until(() -> s.top() instanceof CallRoomVideoActivity, 15000);
        s.until(() -> s.texts().contains("等待其他成员加入"), 15000);
        device.startCall(invitation.getString("accessCode"), "127.0.0.1", true);
        s.until(() -> events.contains(TupNotify.CONNECTED) && s.texts().contains("已加入视频会议"), 15000);

        s.click(R.id.callfinish);
        assertEquals(ME, next("3005").getString("opJid"));
        s.until(() -> s.top() instanceof RoomChatAct && events.contains(TupNotify.ENDED), 15000);
        assertTrue(s.texts().contains("你发起视频通话"));
    }

    @Test
    public void anInvitedMemberRingsJoinsAndTheServersEndClosesTheCall() throws Exception {
        enter();
        String code = peerStarts();
        say("3001", ME + ",", code);
        s.until(this::ringing, 15000);
        s.click(R.id.imgCall);
        s.until(() -> events.contains(TupNotify.CONNECTED) && s.texts().contains("已加入视频会议"), 15000);

        Peer.post("/admin/videoEnd", "mucJid", room);
        s.until(() -> s.top() instanceof RoomChatAct && events.contains(TupNotify.ENDED), 15000);
        s.until(() -> s.texts().contains("宋杰发起视频通话") && s.texts().contains("视频通话已结束"), 15000);
    }

    @Test
    public void aMemberAddedDuringTheCallRingsMayRefuseOrJoinAndAMembersEndClosesIt() throws Exception {
        enter();
        String code = peerStarts();
        say("3001", "", code);
        RoomSteps.show(s, "宋杰发起视频通话");
        assertTrue(s.top() instanceof RoomChatAct);

        say("3002", ME + ",", code);
        s.until(this::ringing, 15000);
        s.click(R.id.imgHandup);
        assertEquals(ME, next("3004").getString("opJid"));
        s.until(() -> s.top() instanceof RoomChatAct, 15000);

        say("3002", ME + ",", code);
        s.until(this::ringing, 15000);
        s.click(R.id.imgCall);
        s.until(() -> events.contains(TupNotify.CONNECTED) && s.texts().contains("已加入视频会议"), 15000);
        say("3005", "", code);
        s.until(() -> s.top() instanceof RoomChatAct && events.contains(TupNotify.ENDED), 15000);
        RoomSteps.show(s, "会议结束");
    }
}
