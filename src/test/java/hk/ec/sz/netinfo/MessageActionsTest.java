/*
 * Drives the long-press menu of chat messages through the app's screens while a real peer client
 * sends and receives, checking copy, delete, recall and re-edit, multi-select forward and delete,
 * the recall time limit, and forwarding to a contact and a group at once. Each test holds the peer
 * in a try-with-resources block so his connection closes even when an assertion fails. The app
 * itself is ended after every test by MsgSteps.end, which clears its handle, so calling it twice
 * is harmless. Messages reach the peer in order, and MsgSteps.next drops any it skips while
 * searching.
 */
package hk.ec.sz.netinfo;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.EnumSet;

import hk.ec.sz.netinfo.act.ChooseUSer;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.utils.UtilsTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The long-press menu of the messages in 陈静's chat with 赵磊 (a plain XMPP client). */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    /**
     * Runs after each test, also a failed one, so the app's XMPP session never carries into the
     * next test.
     */
    @After
    public void end() {
        MsgSteps.end();
    }

    /** 赵磊 writes first; 陈静 opens the chat from its row. */
    private static AppStart.Screens chatAfter(Peer zl, String text) throws Exception {
        // The peer writes first, so the conversation row exists and can be tapped.
        AppStart.Screens s = MsgSteps.login();
        MsgSteps.text(zl, text);
        s.until(() -> s.texts().contains(text), 15000).clickText(text);
        // The 2.1 s settle keeps the first long-press from being taken as a repeat of the tap on
        // the row.
        return s.until(() -> s.top() instanceof XChatAct && s.texts().contains(text), 15000).settle(2100);
    }

    private static String input(AppStart.Screens s) {
        // Reads the chat's input field, where re-editing a recalled message puts its text back.
        return ((TextView) s.top().findViewById(R.id.kbEtChat)).getText().toString();
    }

    @Test
    public void copyDeleteAndRecallMineAndThePeers() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            // The nanoTime suffix keeps texts from earlier runs against the same server from
            // matching.
            String a = MsgSteps.unique("复制我"), b = MsgSteps.unique("删掉我"), mine = MsgSteps.unique("说错了");
            AppStart.Screens s = chatAfter(zl, a);
            // The msgid is kept so the peer can recall exactly this message later.
            String idB = MsgSteps.text(zl, b);
            s.until(() -> s.texts().contains(b), 15000);

            // A message of the peer offers no 撤回; the labels and their order must match exactly.
            assertEquals(Arrays.asList("复制", "删除", "转发", "多选"), MsgSteps.menu(s, MsgSteps.shown(s, a)));
            MsgSteps.menu(s, MsgSteps.shown(s, a), "复制");
            ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(a, cm.getPrimaryClip().getItemAt(0).getText().toString());

            MsgSteps.menu(s, MsgSteps.shown(s, a), "删除");
            assertFalse(s.texts().contains(a));

            s.type(R.id.kbEtChat, mine).click(R.id.kbSend);
            // The msgid the app gave the sent message, read from the body the peer got, is what
            // the recall must name.
            String sent = JSON.parseObject(MsgSteps.next(zl, mine).getBody()).getString("msgid");
            // Waits until the send spinner of the newest row that has one is gone, that is, until
            // sending ended.
            s.until(() -> MsgSteps.last(s, R.id.proSend).getVisibility() == View.GONE, 15000);
            MsgSteps.menu(s, MsgSteps.shown(s, mine), "撤回");
            // MsgSteps.next searches bodies for the msgid, so the recall that reaches the peer
            // carries the withdrawn message's id.
            assertEquals("recall", JSON.parseObject(MsgSteps.next(zl, sent).getBody()).getString("msgType"));
            s.until(() -> s.texts().contains("你撤回了一条消息"), 15000);
            assertFalse(s.texts().contains(mine));
            s.clickText("重新编辑");
            assertEquals(mine, input(s));

            // A recall from the peer has no content and reuses the msgid of the message it
            // withdraws.
            MsgSteps.send(zl, "recall", null, idB);
            s.until(() -> s.texts().contains("对方撤回了一条消息"), 15000);
            assertFalse(s.texts().contains(b));
        }
    }

    @Test
    public void multiSelectForwardsEachTickedMessageOrDeletesThemAndEnds() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            String a = MsgSteps.unique("转给你"), b = MsgSteps.unique("也转给你"), c = MsgSteps.unique("删掉它");
            AppStart.Screens s = chatAfter(zl, a);
            MsgSteps.text(zl, b);
            String idC = MsgSteps.text(zl, c);
            s.until(() -> s.texts().containsAll(Arrays.asList(b, c)), 15000);
            MsgSteps.menu(s, MsgSteps.shown(s, a), "多选");
            assertEquals(View.VISIBLE, s.top().findViewById(R.id.kbMulBar).getVisibility());
            assertEquals(View.GONE, s.top().findViewById(R.id.kbInputBar).getVisibility());
            MsgSteps.tick(s, a);
            MsgSteps.tick(s, b);
            // Forwarding opens the target picker; it is only ready once the peer is listed.
            s.click(R.id.kbForward).until(() -> s.top() instanceof ChooseUSer && s.texts().contains("赵磊"), 15000);
            assertTrue(s.texts().contains("最近聊天"));
            s.clickText("赵磊");
            // The ticked messages go out as separate texts, first a then b; next discards what it
            // skips, so b arriving before a would fail here.
            assertEquals("text", JSON.parseObject(MsgSteps.next(zl, a).getBody()).getString("msgType"));
            MsgSteps.next(zl, b);
            // After forwarding, the app returns to the chat and leaves multi-select.
            s.until(() -> s.top() instanceof XChatAct && s.top().findViewById(R.id.kbMulBar).getVisibility() == View.GONE, 15000);
            assertEquals(View.VISIBLE, s.top().findViewById(R.id.kbInputBar).getVisibility());
            // The forwarded b shows as the newest sent row in this chat too.
            s.until(() -> MsgSteps.<TextView>last(s, R.id.sendMsg).getText().toString().equals(b), 15000);

            MsgSteps.menu(s, MsgSteps.shown(s, c), "多选");
            MsgSteps.tick(s, c);
            // Deleting ticked messages also ends multi-select.
            s.click(R.id.kbDel).until(() -> !s.texts().contains(c), 15000);
            assertEquals(View.GONE, s.top().findViewById(R.id.kbMulBar).getVisibility());
            assertTrue(s.texts().contains(a));
            // The deleted message is gone from the database, not only from the screen.
            assertTrue(SQLiteUtils.qureyData(DbMsgUser.class, "msgid", idC).isEmpty());
        }
    }

    @Test
    public void afterTwoMinutesMyTextCanNoLongerBeRecalledNorARecalledOneEditedAgain() throws Exception {
        // OFFTIME is static and outlives this test, so it is restored in the finally block.
        long offset = UtilsTime.OFFTIME;
        try (Peer zl = MsgSteps.peer()) {
            String first = MsgSteps.unique("先撤回"), second = MsgSteps.unique("再发送");
            AppStart.Screens s = chatAfter(zl, MsgSteps.unique("你好"));
            s.type(R.id.kbEtChat, first).click(R.id.kbSend);
            MsgSteps.next(zl, first);
            s.until(() -> MsgSteps.last(s, R.id.proSend).getVisibility() == View.GONE, 15000);
            MsgSteps.menu(s, MsgSteps.shown(s, first), "撤回");
            // The recall is done once the 重新编辑 link shows.
            s.until(() -> s.texts().contains("重新编辑"), 15000);
            s.type(R.id.kbEtChat, second).click(R.id.kbSend);
            MsgSteps.next(zl, second);
            s.until(() -> MsgSteps.last(s, R.id.proSend).getVisibility() == View.GONE, 15000);
            // A fresh message of mine still offers 撤回 before the clock moves.
            assertTrue(MsgSteps.menu(s, MsgSteps.shown(s, second)).contains("撤回"));

            UtilsTime.OFFTIME -= 3 * 60 * 1000; // three minutes pass on the app's clock
            // The menu is read again for the same message, now judged against the shifted clock.
            assertEquals(Arrays.asList("复制", "删除", "转发", "多选"), MsgSteps.menu(s, MsgSteps.shown(s, second)));
            s.clickText("返回").until(() -> s.top() instanceof Style3Activity, 15000);
            // Leaving and reopening the chat rebuilds its rows against the shifted clock.
            s.settle(2100).clickText(second).until(() -> s.top() instanceof XChatAct && s.texts().contains("你撤回了一条消息"), 15000);
            assertFalse(s.texts().contains("重新编辑"));
        } finally {
            UtilsTime.OFFTIME = offset;
        }
    }

    @Test
    public void forwardingToSeveralChosenTargetsSendsToEachContactAndGroup() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            // The group is made before login, so the app loads it at start.
            String room = MsgSteps.room();
            // The peer must be in the room to receive what is forwarded to the group.
            RoomSteps.join(zl, room);
            String a = MsgSteps.unique("都转发");
            AppStart.Screens s = chatAfter(zl, a);
            // The group must be stored before it can show among forward targets.
            s.until(() -> !SQLiteUtils.qureyData(InfoRoomUser.class, "jid", room).isEmpty(), 15000);
            MsgSteps.menu(s, MsgSteps.shown(s, a), "转发");
            s.until(() -> s.top() instanceof ChooseUSer && s.texts().contains("赵磊"), 15000);
            // The header button, then a search for the shared character, lists both the contact
            // and the group.
            s.settle(2100).click(R.id.head_tvBeizhu).loaded().type(R.id.inputValue, "赵");
            s.until(() -> s.texts().containsAll(Arrays.asList("赵磊", "陈赵小组")), 15000);
            s.clickText("赵磊").clickText("陈赵小组");
            // The confirm label counts the two picked targets.
            assertTrue(s.texts().contains("确定(2)"));
            s.settle(2100).click(R.id.head_tvBeizhu);

            // The peer gets two copies, one direct and one echoed by the room, in no fixed order,
            // so the group copy is picked by its type.
            Message one = MsgSteps.next(zl, a), two = MsgSteps.next(zl, a);
            Message group = one.getType() == Message.Type.groupchat ? one : two;
            assertEquals(EnumSet.of(Message.Type.chat, Message.Type.groupchat), EnumSet.of(one.getType(), two.getType()));
            assertEquals(room, group.getFrom().asBareJid().toString());
            s.until(() -> s.top() instanceof XChatAct, 15000);
        } finally {
            // Ends the app before dropping its groups; the @After call then does nothing.
            MsgSteps.end();
            MsgSteps.dropRooms();
        }
    }
}
