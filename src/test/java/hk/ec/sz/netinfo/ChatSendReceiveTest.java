/*
 * Checks one-to-one text messaging between the app and a peer that is a plain XMPP client, reading
 * the peer's side as Smack Message objects. Each test opens the peer in try-with-resources so it
 * closes even when an assertion fails, and end calls MsgSteps.end after every test. Tests log in
 * through MsgSteps and act through the screen driver. They then wait with s.until for the newest
 * row's progress and warning views, or for texts in the list, to change.
 */
package hk.ec.sz.netinfo;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.cnlient.XConnection;

import static org.junit.Assert.assertEquals;

/** One-to-one chat between 陈静 (the app) and 赵磊 (a plain XMPP client): sending and receiving. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendReceiveTest {
    @After
    public void end() {
        MsgSteps.end();
    }

    @Test
    public void textAndEmoticonGoToThePeerAsAChatMessageAndTheRowTurnsSent() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            AppStart.Screens s = MsgSteps.chat(MsgSteps.login());
            String text = MsgSteps.unique("你好");
            // The face is picked after the text is typed.
            s.type(R.id.kbEtChat, text).click(R.id.kbFace);
            // The face grid sits inside kbFunc, so MsgSteps.find looks for a GridView there.
            GridView faces = (GridView) MsgSteps.find(s.top().findViewById(R.id.kbFunc), GridView.class);
            faces.performItemClick(faces.getChildAt(0), 0, 0);
            s.click(R.id.kbSend);

            Message m = MsgSteps.next(zl, text);
            assertEquals(Message.Type.chat, m.getType());
            // Bare JIDs are compared, so the resource part of the full address plays no part.
            assertEquals(MsgSteps.ME, m.getFrom().asBareJid().toString());
            assertEquals(MsgSteps.PEER, m.getTo().asBareJid().toString());
            JSONObject body = JSON.parseObject(m.getBody());
            assertEquals("text", body.getString("msgType"));
            // The sent content is the face tag followed by the text, though the text was typed
            // first.
            assertEquals("[微笑]" + text, body.getString("content"));
            assertEquals("ANDROID", body.getString("clientType"));
            // The spinner hides once the message is sent, and a hidden warning means no failure.
            s.until(() -> MsgSteps.last(s, R.id.proSend).getVisibility() == View.GONE, 15000);
            assertEquals(View.GONE, MsgSteps.last(s, R.id.imgWarn).getVisibility());
            assertEquals("[微笑]" + text, MsgSteps.<TextView>last(s, R.id.sendMsg).getText().toString());
        }
    }

    @Test
    public void aSendWhileOfflineFailsAndATapOnTheWarningSendsItAgain() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            AppStart.Screens s = MsgSteps.chat(MsgSteps.login());
            XMPPTCPConnection c = XConnection.getInstance().getXmppConnection();
            // Disconnecting the app's own XMPP connection makes the next send fail.
            c.disconnect();
            String text = MsgSteps.unique("离线发送");
            s.type(R.id.kbEtChat, text).click(R.id.kbSend);
            s.until(() -> MsgSteps.last(s, R.id.imgWarn).getVisibility() == View.VISIBLE, 15000);

            // the network is back: the session logs in again, as Smack's reconnection does
            c.connect().login();
            // Tapping the warning resends, and the peer must then receive the same text.
            MsgSteps.last(s, R.id.imgWarn).performClick();
            MsgSteps.next(zl, text);
            s.until(() -> MsgSteps.last(s, R.id.imgWarn).getVisibility() == View.GONE
                    && MsgSteps.last(s, R.id.proSend).getVisibility() == View.GONE, 15000);
            assertEquals(text, MsgSteps.<TextView>last(s, R.id.sendMsg).getText().toString());
        }
    }

    @Test
    public void messagesArriveInTheListTheOpenChatAndAfterBeingOfflineAtTheNextLogin() throws Exception {
        try (Peer zl = MsgSteps.peer()) {
            AppStart.Screens s = MsgSteps.login();
            String a = MsgSteps.unique("早上好"), b = MsgSteps.unique("在吗"), c = MsgSteps.unique("离线");
            MsgSteps.text(zl, a);
            s.until(() -> s.texts().contains(a), 15000);
            // The list row counts one unread message, and the badge totals 1.
            assertEquals("1", ((TextView) MsgSteps.row(s, a).findViewById(R.id.tvCount)).getText().toString());
            assertEquals(1, MsgSteps.badge(s));

            // Opening the chat clears its count; b arrives while the chat is open and is not
            // counted, so the badge is 0 after returning.
            s.clickText(a).until(() -> s.top() instanceof XChatAct && s.texts().contains(a), 15000);
            MsgSteps.text(zl, b);
            s.until(() -> s.texts().contains(b), 15000);
            s.settle(2100).clickText("返回").until(() -> s.top() instanceof Style3Activity, 15000);
            assertEquals(0, MsgSteps.badge(s));

            s.end();
            // c is sent while the app is closed; the next launch must list it with badge 1, and
            // the opened chat then holds all three texts.
            MsgSteps.text(zl, c);
            AppStart.Screens later = MsgSteps.launch();
            later.until(() -> later.texts().contains(c), 20000);
            assertEquals(1, MsgSteps.badge(later));
            later.settle(2100).clickText(c).until(() -> later.top() instanceof XChatAct, 15000);
            later.until(() -> later.texts().containsAll(Arrays.asList(a, b, c)), 15000);
        }
    }
}
