/*
 * Checks the conversation list tab of a logged-in account while a second account, driven through
 * Peer as a plain XMPP client, writes to it directly and through a room. MsgSteps supplies the
 * login, the peer, message texts, row lookup, the unread badge and the long-press menu, and
 * RoomSteps joins the room. The After method calls MsgSteps.end so the app session is closed after
 * every test. The room test also drops its rooms in its own finally block.
 */
package hk.ec.sz.netinfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import hk.ec.act.search.SearchAct;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.utils.UtilsTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list (the first tab) of 陈静, with 赵磊 (a plain XMPP client) writing to her. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
    @After
    public void end() {
        MsgSteps.end();
    }

    /** The names of the list's rows, top down. */
    private static List<String> names(AppStart.Screens s) {
        // Reads only the RecyclerView's attached children, in on-screen order, so rows scrolled
        // out of view are not listed.
        List<String> out = new ArrayList<>();
        RecyclerView list = s.top().findViewById(R.id.msgRecycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return out;
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // A hidden field reads as an empty string, so a hidden unread count compares equal to "".
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void rowsShowTheLatestMessageTimeAndUnreadAndTheMenuMarksReadPinsUnpinsAndDeletes() throws Exception {
        // try-with-resources closes the peer's connection even when an assertion fails.
        try (Peer zl = MsgSteps.peer()) {
            String room = MsgSteps.room();
            MultiUserChat muc = RoomSteps.join(zl, room);
            AppStart.Screens s = MsgSteps.login();
            String a = MsgSteps.unique("[微笑]第一条"), b = MsgSteps.unique("第二条"), g = MsgSteps.unique("群里说");
            MsgSteps.text(zl, a);
            s.until(() -> s.texts().contains(a), 15000);
            CharSequence shown = ((TextView) MsgSteps.row(s, a).findViewById(R.id.tvMsg)).getText();
            // The bracketed emoticon code, four characters long, must be drawn as exactly one
            // image span.
            assertTrue(shown instanceof Spanned && ((Spanned) shown).getSpans(0, 4, ImageSpan.class).length == 1); // the emoticon's picture
            // Recorded before sending so the expected time string is built by the same formatter
            // the row uses.
            long sent = System.currentTimeMillis();
            MsgSteps.text(zl, b);
            s.until(() -> s.texts().contains(b), 15000);
            // A row shows only the latest message, so the first text is gone once the second
            // arrives.
            assertFalse(s.texts().contains(a));
            View row = MsgSteps.row(s, b);
            assertEquals("赵磊", text(row, R.id.tvName));
            assertEquals(UtilsTime.getTStringTime(sent), text(row, R.id.tvTime));
            // Both messages are unread, so the count reads 2.
            assertEquals("2", text(row, R.id.tvCount));
            for (int id : new int[]{R.id.tvName, R.id.tvMsg, R.id.tvTime}) {
                assertTrue(row.findViewById(id).getWidth() > 0); // laid out beside the picture
            }
            // The badge sums unread messages over all conversations: 2 here, then 3 after the room
            // message.
            assertEquals(2, MsgSteps.badge(s));
            muc.sendMessage(MsgSteps.body("text", g, UUID.randomUUID().toString()));
            // The room message is newer, so the room row sorts above the one-to-one chat.
            s.until(() -> names(s).equals(Arrays.asList("陈赵小组", "赵磊")), 15000);
            assertEquals(3, MsgSteps.badge(s));

            assertEquals(Arrays.asList("标记已读", "置顶", "删除"), MsgSteps.menu(s, MsgSteps.row(s, b)));
            // Marking the chat read clears its two unread messages, leaving only the room's one: 3
            // - 2 = 1.
            MsgSteps.menu(s, MsgSteps.row(s, b), "标记已读");
            assertEquals("", text(MsgSteps.row(s, b), R.id.tvCount));
            assertEquals(1, MsgSteps.badge(s));

            // Pinning lifts the chat above the newer room row. Its menu then offers only unpin and
            // delete, and unpinning restores the time order.
            MsgSteps.menu(s, MsgSteps.row(s, b), "置顶");
            assertEquals(Arrays.asList("赵磊", "陈赵小组"), names(s));
            assertTrue(MsgSteps.pinned(MsgSteps.row(s, b)));
            assertEquals(Arrays.asList("取消置顶", "删除"), MsgSteps.menu(s, MsgSteps.row(s, b)));
            MsgSteps.menu(s, MsgSteps.row(s, b), "取消置顶");
            assertEquals(Arrays.asList("陈赵小组", "赵磊"), names(s));
            assertFalse(MsgSteps.pinned(MsgSteps.row(s, b)));

            // Deleting removes the chat's row, leaving only the room.
            MsgSteps.menu(s, MsgSteps.row(s, b), "删除");
            assertEquals(Arrays.asList("陈赵小组"), names(s));
        } finally {
            // Ends the session and removes the rooms made on the server here, even when the test
            // stops midway.
            MsgSteps.end();
            MsgSteps.dropRooms();
        }
    }

    @Test
    public void aDraftLeftInAChatShowsInItsRowAndComesBackInTheChat() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            AppStart.Screens s = MsgSteps.login();
            String a = MsgSteps.unique("草稿前");
            MsgSteps.text(zl, a);
            s.until(() -> s.texts().contains(a), 15000).clickText(a);
            s.until(() -> s.top() instanceof XChatAct && s.texts().contains(a), 15000);
            // Waiting just over two seconds keeps the back tap from being dropped by the
            // double-tap guard after typing.
            s.type(R.id.kbEtChat, "还没写完").settle(2100).clickText("返回");
            s.until(() -> s.top() instanceof Style3Activity, 15000);
            // The row's preview switches to the unsent text, shown with a draft prefix.
            assertTrue(s.texts().contains("[草稿]还没写完"));

            s.settle(2100).clickText("[草稿]还没写完").until(() -> s.top() instanceof XChatAct, 15000);
            assertEquals("还没写完", ((TextView) s.top().findViewById(R.id.kbEtChat)).getText().toString());
            // Clearing the field and leaving drops the draft, so the row shows the last message
            // again.
            s.type(R.id.kbEtChat, "").settle(2100).clickText("返回");
            s.until(() -> s.top() instanceof Style3Activity, 15000);
            assertTrue(s.texts().contains(a));
        }
    }

    @Test
    public void theSearchEntryOpensSearchAndANetworkLossShowsTheBannerUntilItIsBack() {
        AppStart.Screens s = MsgSteps.login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original connection can be put back after the outage.
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A disconnected wifi entry stands for the lost network, and the standard connectivity
        // broadcast tells the app it changed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the main looper deliver the broadcast before the banner is checked.
        s.settle(300);
        assertTrue(s.texts().contains("当前网络不可用，请检查网络设置"));
        shadowOf(cm).setActiveNetworkInfo(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        s.settle(300);
        assertFalse(s.texts().contains("当前网络不可用，请检查网络设置"));

        // The search entry on the list opens the search screen.
        s.click(R.id.msgSearch);
        assertTrue(s.top() instanceof SearchAct);
    }
}
