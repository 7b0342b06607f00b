/*
 * Exercises the group chat screen of a logged-in account while a second account, logged in through
 * Peer, sits in the same room as a plain XMPP client. That account sends to the room with say and
 * waits for a given text with next. Before each test every room is dropped and the peer logs in;
 * afterwards the peer closes and the session ends. The helpers run in a set order: make creates
 * the room and has the peer join, login starts the app and waits until it is in the room, and
 * enter opens the room from the conversation list. open chains all three, and he, muc and s carry
 * their state into each test and teardown.
 */
package hk.ec.sz.netinfo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import hk.ec.act.AcOtherUser;
import hk.ec.act.ChooseTipMen;
import hk.ec.sz.netinfo.act.ChooseUSer;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.cnlient.XConnection;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.RoomSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Group chat (RoomChatAct) as 冯雪, with 何军 in the room as a plain XMPP client. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Logged in afresh before every test and closed after it.
     */
    private Peer he;
    /**
     * The peer's handle on the room made last; make overwrites it, so a test that makes two rooms
     * keeps the first one itself.
     */
    private MultiUserChat muc;
    /**
     * Null until login runs, which close checks.
     */
    private AppStart.Screens s;

    @Before
    public void clean() throws Exception {
        // Every test starts with no rooms on the server, so room lists and the conversation list
        // hold only this test's rooms.
        dropRooms();
        he = Peer.login("13800000012", "123456");
    }

    @After
    public void close() {
        he.close();
        if (s != null) s.end();
    }

    /** A room of creator with me, 何军 and 许丽, with 何军 in it. */
    private String make(String creator) throws Exception {
        // Both branches give the same three members; only the account listed first, the creator,
        // changes.
        String room = creator.equals(ME) ? create(ME, HE, XU) : create(HE, ME, XU);
        muc = join(he, room);
        return room;
    }

    /** Logs the app in; it joins its rooms. */
    private void login() {
        s = AppStart.Screens.loginAs("13800000011", "123456");
        // Waits both for the third member to be stored as a user and for the app's account to show
        // in the peer's room, so members and messages can be seen.
        s.until(() -> USer.getQueryUser(XU) != null && inRoom(muc, ME), 20000);
    }

    /** Opens the room from the conversation list. */
    private void enter(String room) throws Exception {
        // The conversation list row carries the room's server-side name.
        String name = room(room).getString("name");
        show(s, name).settle(2100).clickText(name); // a tap within 2 s of another is dropped
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
    }

    private String open(String creator) throws Exception {
        String room = make(creator);
        login();
        enter(room);
        return room;
    }

    private void send(String text) {
        s.type(R.id.kbEtChat, text).click(R.id.kbSend);
    }

    @Test
    public void sendAndReceiveWithSenderNameAndPicture() throws Exception {
        open(HE);
        send("大家好");
        // Blocks until the peer receives a message containing the text and parses its JSON body.
        JSONObject body = JSON.parseObject(he.next("大家好", 15000));
        assertEquals("text", body.getString("msgType"));
        s.settle(500);
        // After a short wait the warning icon stays hidden, so the send was not marked failed.
        assertEquals(View.GONE, row(s, "大家好").findViewById(R.id.imgWarn).getVisibility());
        say(muc, "text", "收到");
        show(s, "收到");
        assertTrue(texts(row(s, "收到")).contains("何军"));
        // Tapping the sender's picture opens that member's contact card.
        row(s, "收到").findViewById(R.id.rxIcon).performClick();
        s.until(() -> s.top() instanceof AcOtherUser && s.texts().contains("手机   13800000012"), 15000);
    }

    @Test
    public void recallMineAndTheirs() throws Exception {
        open(HE);
        send("说错了");
        // The peer's copy gives the message id that the recall must carry.
        String id = JSON.parseObject(he.next("说错了", 15000)).getString("msgid");
        menu(s, "说错了", "撤回");
        // The recall travels as a message of its own, whose body names the recalled id.
        JSONObject recall = JSON.parseObject(he.next("recall", 15000));
        assertEquals(id, recall.getString("msgid"));
        show(s, "你撤回了一条消息");
        String his = say(muc, "text", "他也说错了");
        show(s, "他也说错了");
        // Built by hand, as another client would send it, naming the id of the peer's earlier
        // message.
        JSONObject m = new JSONObject();
        m.put("msgType", "recall");
        m.put("msgid", his);
        m.put("clientType", "PC");
        m.put("createTime", String.valueOf(System.currentTimeMillis()));
        muc.sendMessage(m.toJSONString());
        show(s, "何军撤回了一条消息");
        // The recalled text is replaced by the notice, not kept beside it.
        assertFalse(s.texts().contains("他也说错了"));
    }

    @Test
    public void aFailedSendIsRetriedByTappingTheWarning() throws Exception {
        open(HE);
        // Dropping the XMPP connection makes the send fail and shows the warning icon.
        XConnection.getInstance().getXmppConnection().disconnect();
        send("断网了");
        s.until(() -> row(s, "断网了").findViewById(R.id.imgWarn).getVisibility() == View.VISIBLE, 15000);
        XConnection.getInstance().reConnect1();
        s.until(() -> XConnection.getInstance().isAuthenticated(), 20000);
        // Waits out the two-second tap guard before tapping the warning to resend.
        s.settle(2100);
        row(s, "断网了").findViewById(R.id.imgWarn).performClick();
        s.settle(300);
        assertEquals("text", JSON.parseObject(he.next("断网了", 20000)).getString("msgType"));
        s.until(() -> row(s, "断网了").findViewById(R.id.imgWarn).getVisibility() == View.GONE, 15000);
    }

    /** 多选 (a received video's menu) shows checkboxes; the ticked messages are deleted, or forwarded to the chosen chat. */
    @Test
    public void multiSelectDeletesOrForwardsTheTickedMessages() throws Exception {
        String room = open(HE);
        say(muc, "text", "一起转");
        say(muc, "text", "再转");
        String gone = say(muc, "text", "删除它");
        // A video body whose url and sourceUrl point at test media; voicetime is its length in
        // seconds, so 3 shows as 00:03.
        JSONObject video = JSON.parseObject(MsgSteps.body("video", "", "V" + System.nanoTime()));
        video.put("url", MediaSteps.url("none.png"));
        video.put("sourceUrl", MediaSteps.url("none.mp4"));
        video.put("voicetime", 3);
        muc.sendMessage(video.toJSONString());
        s.until(() -> MediaSteps.text(s, R.id.rxVideoTime).equals("00:03"), 15000);
        he.next(video.getString("msgid"), 15000); // his own copies are back with him
        s.settle(2100); // a long-press within 2 s of a tap is dropped
        MediaSteps.menu(s, MediaSteps.last(s, R.id.rxLayout), "多选");
        MsgSteps.tick(s, "删除它");
        s.click(R.id.kbDel).until(() -> !s.texts().contains("删除它"), 15000);
        assertEquals(View.GONE, s.top().findViewById(R.id.kbMulBar).getVisibility());
        // The deleted message is also gone from the local store, looked up by its id.
        assertTrue(SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", gone).isEmpty());

        s.settle(2100);
        MediaSteps.menu(s, MediaSteps.last(s, R.id.rxLayout), "多选");
        MsgSteps.tick(s, "一起转");
        MsgSteps.tick(s, "再转");
        String name = room(room).getString("name");
        // Forwarding opens the chat picker. Picking the room sends each ticked message to it, so
        // the peer receives both.
        s.click(R.id.kbForward).until(() -> s.top() instanceof ChooseUSer && s.texts().contains(name), 15000);
        s.clickText(name);
        he.next("一起转", 15000);
        he.next("再转", 15000);
        s.until(() -> s.top() instanceof RoomChatAct && s.top().findViewById(R.id.kbMulBar).getVisibility() == View.GONE, 15000);
    }

    /** "@" opens the member picker; only the creator is offered everyone; the text goes as a tip naming them. */
    @Test
    public void mentionsGoAsTipsAndOnlyTheCreatorMayMentionEveryone() throws Exception {
        String mine = make(ME);
        // Kept here because the next make overwrites muc with the second room.
        MultiUserChat first = muc;
        String his = make(HE);
        login();
        // login waits only for the second room, so the first room is waited for here.
        s.until(() -> inRoom(first, ME), 20000);
        enter(mine);
        s.type(R.id.kbEtChat, "@");
        s.until(() -> s.top() instanceof ChooseTipMen, 15000);
        // The everyone entry shows only in the room this account created.
        s.until(() -> s.top().findViewById(R.id.allUSer).getVisibility() == View.VISIBLE, 15000);
        s.click(R.id.allUSer);
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        ((EditText) s.top().findViewById(R.id.kbEtChat)).append("开会");
        s.click(R.id.kbSend);
        JSONObject tip = JSON.parseObject(he.next("开会", 15000));
        assertEquals("tip", tip.getString("msgType"));
        // Picking everyone puts the everyone mention into the text, and the tip list holds the
        // single entry muc_all followed by a comma.
        assertEquals("@全体成员 开会", tip.getJSONObject("content").getString("text"));
        assertEquals("muc_all,", tip.getJSONObject("content").getString("tipList"));

        // Leaves after the tap guard so that the peer's room can be opened.
        s.settle(2100).click(R.id.topimg);
        enter(his);
        s.type(R.id.kbEtChat, "@");
        s.until(() -> s.top() instanceof ChooseTipMen, 15000);
        show(s, "许丽");
        // Here this account is not the creator, so the everyone entry stays hidden.
        assertEquals(View.GONE, s.top().findViewById(R.id.allUSer).getVisibility());
        s.clickText("许丽");
        s.until(() -> s.top() instanceof RoomChatAct, 15000);
        ((EditText) s.top().findViewById(R.id.kbEtChat)).append("看下");
        s.click(R.id.kbSend);
        tip = JSON.parseObject(he.next("看下", 15000));
        assertEquals("tip", tip.getString("msgType"));
        // The tip list holds the picked member's account followed by a comma.
        assertEquals(XU + ",", tip.getJSONObject("content").getString("tipList"));

        JSONObject mention = new JSONObject();
        mention.put("text", "@冯雪 看这里");
        mention.put("tipList", ME + ",");
        // A tip naming this account in its tip list shows in the chat as its text.
        say(muc, "tip", mention);
        show(s, "@冯雪 看这里");
    }

    /** A received mention is forwarded as the text that it shows. */
    @Test
    public void aForwardedMentionGoesAsItsText() throws Exception {
        String room = open(HE);
        JSONObject mention = new JSONObject();
        mention.put("text", "@冯雪 转给大家");
        mention.put("tipList", ME + ",");
        he.next(say(muc, "tip", mention), 15000); // his own copy
        String name = room(room).getString("name");
        show(s, "@冯雪 转给大家");
        menu(s, "@冯雪 转给大家", "转发");
        s.until(() -> s.top() instanceof ChooseUSer && s.texts().contains(name), 15000);
        s.clickText(name);
        JSONObject sent = JSON.parseObject(he.next("转给大家", 15000));
        assertEquals("text", sent.getString("msgType"));
        // The forward goes as a plain text message whose content is the mention's shown text, not
        // as a tip.
        assertEquals("@冯雪 转给大家", sent.getString("content"));
    }

    /** A message of a type that this client does not know is stored, and the session goes on. */
    @Test
    public void aMessageOfAnUnknownTypeIsKeptAndTheSessionGoesOn() throws Exception {
        open(HE);
        // The message type here is one this client does not handle; the text sent after it must
        // still arrive.
        String id = say(muc, "location", "x");
        say(muc, "text", "位置之后");
        show(s, "位置之后");
        // The unknown message is stored under its id, and the connection stays authenticated.
        s.until(() -> !SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", id).isEmpty(), 15000);
        assertTrue(XConnection.getInstance().isAuthenticated());
    }

    /** The chat shows the newest 20 stored messages; a pull at the top brings the older ones. */
    @Test
    public void olderMessagesComeByPull() throws Exception {
        String room = make(HE);
        login();
        String last = null;
        // Twenty-five messages plus the notice of being added give more than the first page of 20,
        // so a pull has more to load.
        for (int i = 0; i < 25; i++) {
            last = say(muc, "text", "第" + i + "条");
        }
        String id = last;
        // Waits until the last message is stored before counting the room's stored rows.
        s.until(() -> SQLiteUtils.qureyData(DbMsgRoom.class, "msgid", id).size() == 1, 20000);
        int stored = SQLiteUtils.qureyData(DbMsgRoom.class, "msgFrom", room).size(); // with the notice that I was added
        enter(room);
        RecyclerView list = s.top().findViewById(R.id.chatlistview);
        s.until(() -> list.getAdapter().getItemCount() == 20, 15000);
        pull(s);
        // After the pull the list holds every stored message of the room.
        s.until(() -> list.getAdapter().getItemCount() == stored, 15000);
    }

    /** Messages sent to the room while the app was off come from the stand-in's history at the next start. */
    @Test
    public void messagesMissedWhileOffArriveAtTheNextStart() throws Exception {
        String room = open(HE);
        say(muc, "text", "在线时");
        show(s, "在线时");
        // Ends the session; the next two messages reach the room while no app session is
        // connected.
        s.end();
        say(muc, "text", "离线时一");
        say(muc, "text", "离线时二");
        // The relaunch goes straight to the main screen without logging in again.
        s = AppStart.Screens.launch();
        s.until(() -> s.top() instanceof hk.ec.sz.netinfo.act.Style3Activity, 15000);
        // the chat shows what is stored when it opens: the history must have come in first
        s.until(() -> !SQLiteUtils.qureyData(DbMsgRoom.class, "msg", "离线时一").isEmpty() && !SQLiteUtils.qureyData(DbMsgRoom.class, "msg", "离线时二").isEmpty(), 20000);
        enter(room);
        show(s, "离线时一");
        show(s, "离线时二");
    }

    /** Drags the chat list down from its top, as a finger would. */
    private static void pull(AppStart.Screens s) throws Exception {
        RecyclerView list = s.top().findViewById(R.id.chatlistview);
        // Scrolls to the top so that the swipe layout takes the drag as a pull rather than a list
        // scroll.
        list.scrollToPosition(0);
        s.settle(300);
        View swipe = s.top().findViewById(R.id.swipeData);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Down at y 50, then 38 moves in 20-pixel steps from 60 to 800, each stamped y ms after
        // the down, then up at 800 after 900 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // The pull ends when the spinner's animation ends, which drawing frames would tell it: tell it.
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            View spinner = ((ViewGroup) swipe).getChildAt(i);
            if (spinner.getAnimation() != null) {
                // onAnimationEnd is protected on View, so it is reached through reflection.
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(spinner);
            }
        }
        // Lets the refresh's loading run before the caller checks the item count.
        s.settle(300);
    }
}
