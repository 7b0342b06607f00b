/*
 * Drives the chat settings screen and the search of one chat's history, using a peer that sends 40
 * numbered texts through ChatSteps.texts. chatWith40 logs in, waits for the newest text and opens
 * the chat from its row, leaving s on the chat that most tests start from. Prefixes join a word
 * with System.nanoTime() % 100000, a number of at most five digits, so each test looks for its own
 * texts. firstShown reads the first visible row of the chat list for the scroll test.
 */
package hk.ec.sz.netinfo;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import hk.ec.sz.netinfo.act.FindChatContent;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.ChatSteps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One-to-one chat settings (FriendInfoAct, from the chat's 详情) and the search of one chat's history. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    private AppStart.Screens s;

    @After
    public void end() {
        if (s != null) s.end();
    }

    /** Opens the chat with 周强 from its row after 40 of the peer's messages arrived. */
    private void chatWith40(Peer zq, String prefix) throws Exception {
        s = ChatSteps.login();
        ChatSteps.texts(zq, prefix, 40);
        // The newest text is prefix39: it is awaited in the list, tapped, then awaited again
        // inside the chat.
        show(s, prefix + 39).clickText(prefix + 39);
        show(s, prefix + 39);
    }

    private int firstShown() {
        RecyclerView list = s.top().findViewById(R.id.chatlistview);
        // The cast assumes the chat list uses a LinearLayoutManager.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void pinAndMuteShowInTheListAndASearchHitOpensTheChatAtThatMessage() throws Exception {
        String p = "设置" + System.nanoTime() % 100000 + "号";
        try (Peer zq = ChatSteps.peer()) {
            chatWith40(zq, p);
            // Switches pin (msgTop) and mute (msgdisturb) on, then topimg is tapped here and on
            // the next line to return to the main list.
            s.click(R.id.catfreiend).loaded().click(R.id.msgTop).click(R.id.msgdisturb).settle(2100).click(R.id.topimg);
            s.settle(2100).click(R.id.topimg);
            assertTrue(s.top() instanceof Style3Activity);
            View row = (View) s.top().findViewById(R.id.jumpItem).getParent();
            // view1 and disturb on the chat's row show that it is pinned and muted.
            assertEquals(View.VISIBLE, row.findViewById(R.id.view1).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.disturb).getVisibility());
            ChatSteps.texts(zq, p + "新", 1);
            // A muted chat shows a new message with a [1条] prefix, and the total badge maintvcount
            // stays hidden.
            show(s, "[1条]" + p + "新0");
            assertEquals(View.GONE, s.top().findViewById(R.id.maintvcount).getVisibility());

            s.settle(2100).clickText("[1条]" + p + "新0").click(R.id.catfreiend);
            // Reopened settings still have both switches on.
            s.until(() -> ((Switch) s.top().findViewById(R.id.msgTop)).isChecked(), 5000);
            assertTrue(((Switch) s.top().findViewById(R.id.msgdisturb)).isChecked());
            // Searching prefix5 and tapping the hit opens the chat at that message.
            s.settle(2100).click(R.id.findRecord).loaded().type(R.id.inputValue, p + "5");
            s.clickText(p + "5");
            show(s, p + "5");
            assertTrue(s.top() instanceof XChatAct);
            s.settle(800);
            // The first text with the prefix must be prefix5, so the chat starts at the hit rather
            // than at the newest messages.
            s.until(() -> (p + "5").equals(s.texts().stream().filter(t -> t.startsWith(p)).findFirst().get()), 15000);
        }
    }

    @Test
    public void clearingTheHistoryEmptiesTheChatAndDropsItsRow() throws Exception {
        String p = "清空" + System.nanoTime() % 100000 + "号";
        try (Peer zq = ChatSteps.peer()) {
            chatWith40(zq, p);
            // Clearing asks in a popup, and delHistory confirms it.
            s.click(R.id.catfreiend).click(R.id.clearRecord).popup(R.id.delHistory);
            assertTrue(s.top() instanceof XChatAct);
            assertFalse(s.texts().contains(p + 39));
            // No stored message from the peer remains.
            assertTrue(SQLiteUtils.qureyData(DbMsgUser.class, "msgFrom", ChatSteps.PEER).isEmpty());
            s.settle(2100).click(R.id.topimg);
            assertFalse(s.texts().contains(p + 39));
        }
    }

    @Test
    public void theChatSearchListsEveryTextHoldingTheWordAndAnEmptyWordShowsTheShortcuts() throws Exception {
        String p = "查找" + System.nanoTime() % 100000 + "号";
        try (Peer zq = ChatSteps.peer()) {
            chatWith40(zq, p);
            s.click(R.id.catfreiend).settle(2100).click(R.id.findRecord);
            assertTrue(s.top() instanceof FindChatContent);
            s.loaded().type(R.id.inputValue, p + "3");
            // 11 hits for the word prefix3: the text prefix3 itself and prefix30 to prefix39.
            assertEquals(11, ((ListView) s.top().findViewById(R.id.listview)).getAdapter().getCount());
            // An empty word hides the result list and shows the phonechoose shortcuts instead.
            s.type(R.id.inputValue, "");
            assertEquals(View.GONE, s.top().findViewById(R.id.listview).getVisibility());
            assertEquals(View.VISIBLE, s.top().findViewById(R.id.phonechoose).getVisibility());
        }
    }

    @Test
    public void aTargetAlreadyLoadedIsScrolledTo() throws Exception {
        String p = "定位" + System.nanoTime() % 100000 + "号";
        try (Peer zq = ChatSteps.peer()) {
            s = ChatSteps.login();
            // The msgids come back in send order, so ids.get(i) belongs to the text prefix plus i.
            List<String> ids = ChatSteps.texts(zq, p, 40);
            show(s, p + 39).clickText(p + 39);
            show(s, p + 39).settle(800);
            // the newest 30 are loaded: message 20 is row 10
            s.top(XChatAct.class).loadMsgIdToPositon(ids.get(20));
            s.settle(800);
            // Waits until the list has scrolled so that row 10 is the first one visible.
            s.until(() -> firstShown() == 10, 15000);
        }
    }
}
