package hk.ec.sz.netinfo;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.ec.act.AcOtherUser;
import hk.ec.act.search.SearchAct;
import hk.ec.act.search.SearchActSub;
import hk.ec.act.search.SearchHisAct;
import hk.ec.sz.netinfo.act.RoomChatAct;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;

import static hk.ec.sz.netinfo.ChatSteps.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search from the conversation list (SearchAct) and from the contacts (SearchActSub), and the kept search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppStart.Screens s;

    @After
    public void end() {
        if (s != null) s.end();
    }

    private void searchFor(String word, String shown) {
        s.loaded().type(R.id.inputValue, word);
        show(s, shown);
    }

    /** Back from the screen on top (its back arrow ignores taps within 2 s of the last). */
    private void back() {
        s.settle(2100).click(R.id.topimg);
    }

    @Test
    public void findsContactsByPinyinGroupsAndTextsAndKeepsTheWordUntilTheHistoryIsCleared() throws Exception {
        ChatSteps.group();
        String w = "搜" + System.nanoTime() % 100000 + "号";
        s = ChatSteps.login();
        try (Peer zq = ChatSteps.peer()) {
            ChatSteps.texts(zq, w, 1);
            show(s, w + 0);
        }
        s.until(() -> !SQLiteUtils.qureyData(InfoRoomUser.class, "name", ChatSteps.GROUP).isEmpty()
                && !SQLiteUtils.qureyData(DbMsgUser.class, "msg", w + 0).isEmpty(), 20000);
        s.click(R.id.msgSearch);
        assertTrue(s.top() instanceof SearchAct);
        searchFor("zhouq", "周强");
        searchFor(ChatSteps.GROUP, ChatSteps.GROUP);
        searchFor(w, w + 0);
        s.clickText(w + 0);
        assertTrue(s.top() instanceof XChatAct);
        back();
        assertTrue(s.top() instanceof SearchAct);
        assertEquals(View.VISIBLE, s.top().findViewById(R.id.history).getVisibility());
        assertTrue(s.texts().contains(w));
        s.click(R.id.clearHistory);
        assertEquals(View.GONE, s.top().findViewById(R.id.history).getVisibility());
        back();
        s.settle(2100).click(R.id.msgSearch);
        assertFalse(s.texts().contains(w));
    }

    @Test
    public void aDeletedHistoryWordStaysDeletedAndTheWordsLieSideBySide() throws Exception {
        s = ChatSteps.login();
        s.click(R.id.msgSearch);
        for (String w : new String[]{"zhouq", "sunm"}) {
            searchFor(w, w.startsWith("z") ? "周强" : "孙敏");
            s.clickText(w.startsWith("z") ? "周强" : "孙敏");
            assertTrue(s.top() instanceof AcOtherUser);
            back();
        }
        ViewGroup tags = s.top().findViewById(R.id.flowLayout);
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.getChildAt(1).getLeft() >= tags.getChildAt(0).getRight());
        tags.getChildAt(0).findViewById(R.id.tagDel).performClick();
        back();
        s.settle(2100).click(R.id.msgSearch);
        assertEquals("[sunm", s.texts().stream().filter(t -> t.equals("zhouq") || t.equals("sunm")).reduce("[", String::concat));
    }

    @Test
    public void severalHitsInOneChatListTogetherAndANarrowerWordOpensTheChatAtItsMessage() throws Exception {
        String w = "合" + System.nanoTime() % 100000 + "号";
        s = ChatSteps.login();
        try (Peer zq = ChatSteps.peer()) {
            ChatSteps.texts(zq, "早前", 5);
            ChatSteps.texts(zq, w + "甲", 1);
            ChatSteps.texts(zq, w, 2);
            show(s, w + 1);
        }
        s.until(() -> !SQLiteUtils.qureyData(DbMsgUser.class, "msg", w + 1).isEmpty(), 20000);
        s.click(R.id.msgSearch);
        searchFor(w, "3条相关消息");
        s.clickText("3条相关消息");
        assertTrue(s.top() instanceof SearchHisAct);
        show(s, w + "甲0");
        assertTrue(s.texts().containsAll(java.util.Arrays.asList(w + 0, w + 1)));
        back();
        searchFor(w + "甲", w + "甲0");
        s.clickText(w + "甲0");
        assertTrue(s.top() instanceof XChatAct);
        s.settle(800);
        s.until(() -> (w + "甲0").equals(s.texts().stream().filter(t -> t.contains(w) || t.startsWith("早前")).findFirst().get()), 15000);
    }

    @Test
    public void theContactsSearchFindsAGroupByAMembersName() throws Exception {
        ChatSteps.group();
        s = ChatSteps.login();
        s.until(() -> !SQLiteUtils.qureyData(InfoRoomUser.class, "name", ChatSteps.GROUP).isEmpty(), 20000);
        s.click(R.id.record_tab).click(R.id.showSearch);
        assertTrue(s.top() instanceof SearchActSub);
        searchFor("周强", ChatSteps.GROUP);
        s.clickText(ChatSteps.GROUP);
        assertTrue(s.top() instanceof RoomChatAct);
    }
}
