/*
 * Robolectric tests drive the app's call-history screen end to end, against a local SIP core and a
 * second account that is logged in through the peer's client. Before each test no rooms exist for
 * either user, the SIP core is started with a primary contact, the peer is logged in and has
 * created a room with both users, and close() undoes all of this. The first test seeds a room
 * conference and a cancelled one-to-one call, then checks the rows, the grey colour, the name
 * search and the callback popups. The second sends enough cancelled audio calls to need paging and
 * pull-to-refresh. Every helper reads the current screen through s, which exists only after
 * login().
 */
package hk.ec.sz.netinfo;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import hk.ec.act.AcOtherUser;
import hk.ec.act.historyphone.HistoryPhone;
import hk.ec.media.video.CallVideoActivity;
import hk.ec.media.voice.AnswerCall;
import hk.ec.media.voice.RoomUserCall;
import hk.ec.sz.netinfo.act.Style3Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call history of 林欣 (the app) with 罗斌 (a plain XMPP client with his SIP phone 800116) and their room,
 * as the stand-in records the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
    static final String ME = "linxin@chat.example", PEER = "luobin@chat.example";
    /**
     * Local SIP core with the peer's number as its contact, so far() can see whether the app's
     * voice calls reach that number.
     */
    private final Core phone = Factory.instance().createCore(null, null, null);
    private Peer peer;
    private String room, name;
    private AppStart.Screens s;

    @Before
    public void room() throws Exception {
        // Dropping rooms for both users first keeps leftovers from an earlier run out of the
        // history list and its search.
        RoomSteps.dropRooms(ME, PEER);
        phone.setPrimaryContact("sip:800116@127.0.0.1");
        phone.start();
        peer = Peer.login("13800000016", "123456");
        room = RoomSteps.create(PEER, ME, PEER);
        // The room's display name is read back from the server because the history row and the
        // popup show this name.
        name = RoomSteps.room(room).getString("name");
    }

    @After
    public void close() throws Exception {
        phone.stop();
        // room is still null if room() failed before creating it, so no post is made for a room
        // that does not exist.
        if (room != null) {
            Peer.post("/admin/voice", "mucJid", room, "msgType", "2005");
        }
        peer.close();
        // s is only set by login(), so a test that failed before logging in has no screens to end.
        if (s != null) {
            s.end();
        }
        RoomSteps.dropRooms(ME, PEER);
    }

    private void login() {
        s = AppStart.Screens.loginAs("13800000015", "123456");
        s.sessionLoaded();
    }

    private Call.State far() {
        Call c = phone.getCurrentCall();
        // No current call counts as End, so the waits for IncomingReceived keep polling until the
        // call arrives instead of failing on null.
        return c == null ? Call.State.End : c.getState();
    }

    /** The main screen's call button. */
    private void history() {
        s.until(() -> s.top() instanceof Style3Activity, 15000).click(R.id.mediaHistory);
        s.until(() -> s.top() instanceof HistoryPhone, 15000);
    }

    private int rows() {
        ListView list = s.top().findViewById(R.id.listview);
        // Counts only data rows: a getCount of 22 with one header and one footer gives 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String popupText(int id) {
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheCallsSearchesByNameAndItsPopupsCallBack() throws Exception {
        // a group call 林欣 held in the room (from another of his devices), then his call to 罗斌 from the card
        Peer.post("/ec-server/voice/createConference", "mucJid", room, "userJid", ME, "userIds", PEER + ",");
        // The sleep puts just over a second between creating the conference and the room's 2005
        // post, and the later check expects a duration beginning 通话时长00:0.
        Thread.sleep(1100);
        Peer.post("/admin/voice", "mucJid", room, "msgType", "2005");
        login();
        s.click(R.id.record_tab);
        // Walks the organisation tree to the peer's card, and the department label is matched by
        // prefix because it ends in a count in parentheses.
        s.click(R.id.orgPart).until(() -> s.texts().contains("示例集团"), 15000).clickText("示例集团");
        s.until(() -> s.texts().stream().anyMatch(t -> t.startsWith("综合部(")), 15000);
        s.clickText(s.texts().stream().filter(t -> t.startsWith("综合部(")).findFirst().get());
        s.until(() -> s.texts().contains("罗斌"), 15000).clickText("罗斌");
        s.until(() -> s.top() instanceof AcOtherUser, 15000).click(R.id.imgPhone).popup(R.id.voice_call);
        s.until(() -> far() == Call.State.IncomingReceived, 15000);
        s.click(R.id.imgEnd);
        got("\"content\":\"cancel\""); // the stand-in records the call from this word
        // Back is pressed until the main screen is on top, however many screens deep the contact
        // navigation went.
        while (!(s.top() instanceof Style3Activity)) {
            s.clickText("返回");
        }

        history();
        s.until(() -> s.texts().containsAll(Arrays.asList("罗斌", "未接通", name))
                && s.texts().stream().anyMatch(t -> t.startsWith("通话时长00:0")), 15000);
        // my unanswered call is grey, a missed one would be red
        ListView list = s.top().findViewById(R.id.listview);
        // Index getHeaderViewsCount() is the first data row, just past the headers.
        TextView state = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.orgPart);
        assertEquals("未接通", state.getText().toString());
        assertEquals(s.top().getColor(R.color.c999), state.getCurrentTextColor());
        // Typing a name filters the list, so the one-to-one row goes while the room row stays, and
        // clearing the field brings the row back.
        s.type(R.id.inputValue, "林欣").until(() -> !s.texts().contains("罗斌"), 15000);
        assertTrue(s.texts().contains(name));
        s.type(R.id.inputValue, "").until(() -> s.texts().contains("罗斌"), 15000);

        s.clickText("罗斌");
        assertEquals("呼叫罗斌", popupText(R.id.tvTag));
        s.popup(R.id.generalCall);
        // The last entry of s.outside is the intent that the ordinary-call option sent out of the
        // app.
        Intent dial = s.outside.get(s.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000016", dial.getDataString());

        s.clickText("罗斌").popup(R.id.voice_call);
        s.until(() -> s.top() instanceof AnswerCall && far() == Call.State.IncomingReceived, 15000);
        assertTrue(s.texts().contains("罗斌"));
        s.click(R.id.imgEnd).until(() -> s.top() instanceof HistoryPhone, 15000);

        s.clickText("罗斌").popup(R.id.videocall);
        s.until(() -> s.top() instanceof CallVideoActivity, 15000);
        got("\"msgType\":\"callVideo\"", "\"content\":\"call\"");
        s.click(R.id.imgHandup2).until(() -> s.top() instanceof HistoryPhone, 15000);

        s.clickText(name);
        assertEquals("来源: " + name, popupText(R.id.tvTag));
        assertTrue(popupText(R.id.tvTag2).startsWith("成员: "));
        s.popup(R.id.voice_call);
        // Choosing a room voice call must also close the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        s.until(() -> s.top() instanceof RoomUserCall && s.texts().contains("正在发起语音通话..."), 15000);
        got("\"msgType\":\"2001\"", room);
        s.click(R.id.imgHandup).until(() -> s.top() instanceof Style3Activity, 15000);
    }

    @Test
    public void historyLoadsTheNextPageAtTheBottomAndRefreshesFromTheTop() throws Exception {
        // 罗斌 rings and gives up more than a page's worth of times
        for (int i = 0; i < 22; i++) {
            // nanoTime gives each of the 22 messages its own msgid, and 22 is more than the 20
            // rows of a first page.
            peer.send(ME, "{\"msgType\":\"callAudio\",\"content\":\"cancel\",\"msgid\":\"h" + System.nanoTime()
                    + "\",\"clientType\":\"ANDROID\",\"createTime\":\"" + System.currentTimeMillis() + "\"}");
        }
        login();
        history();
        // The first page holds 20 rows, scrolling to the last row must load more, and a drag down
        // from the top must reload a single page.
        s.until(() -> rows() == 20, 15000);
        ListView list = s.top().findViewById(R.id.listview);
        list.smoothScrollToPosition(list.getCount() - 1);
        s.until(() -> rows() > 20, 15000);
        list.setSelection(0);
        s.settle(300);
        drag(list, 100, 600);
        s.until(() -> rows() == 20, 15000);
    }

    /** 罗斌's client receives a message with these texts. */
    private void got(String... texts) {
        // removeIf both tests and consumes, returning true once one message contains every text
        // and removing it so a later got() cannot match the same message.
        s.until(() -> peer.inbox.removeIf(m -> Arrays.stream(texts).allMatch(m.getBody()::contains)), 15000);
    }

    /** A slow finger drag over the list from one height to another. */
    private void drag(ListView list, float from, float to) {
        long t = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Ten moves, 100 ms apart, each cover a tenth of the way, so a drag from 100 to 600 lands
        // at 150, 200, and so on up to 600.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        // After the loop t is 1000, so the lift comes at 2000 ms, a second after the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(0, t + 1000, MotionEvent.ACTION_UP, 100, to, 0));
        s.settle(300);
    }
}
