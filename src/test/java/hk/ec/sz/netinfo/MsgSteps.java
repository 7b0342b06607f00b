package hk.ec.sz.netinfo;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import hk.ec.sz.netinfo.act.XChatAct;
import hk.ec.sz.netinfo.cnlient.XConnection;

import static org.robolectric.Shadows.shadowOf;

/** What the chat, conversation list and message action tests share: 陈静 is the app's user, 赵磊 the peer. */
class MsgSteps {
    static final String ME = "chenjing@chat.example", PEER = "zhaolei@chat.example";

    private static AppStart.Screens app;

    /** Logs in as 陈静 and waits for the XMPP session and the first start's loading (users stored). */
    static AppStart.Screens login() {
        AppStart.Screens s = app = AppStart.Screens.loginAs("13800000005", "123456");
        return s.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return XConnection.getInstance().isAuthenticated() && d != null && !d.isShowing();
        }, 20000);
    }

    /** Starts the app again after it ended: a later start, logged in. */
    static AppStart.Screens launch() {
        return app = AppStart.Screens.launch();
    }

    /** Ends the app (its XMPP session would outlive the test in this JVM). */
    static void end() {
        if (app != null) {
            app.end();
            app = null;
        }
    }

    static Peer peer() throws Exception {
        return Peer.login("13800000006", "123456");
    }

    /** Opens the chat with 赵磊 from his contact card (contacts tab, organisation tree). */
    static AppStart.Screens chat(AppStart.Screens s) {
        s.click(R.id.record_tab).click(R.id.orgNext).until(() -> s.texts().contains("赵磊"), 15000);
        s.clickText("赵磊").until(() -> s.texts().contains("手机   13800000006"), 15000);
        s.click(R.id.imgChat).until(() -> s.top() instanceof XChatAct, 15000);
        // taps and long-presses within 2 s of the last one count as repeats
        return s.settle(2100);
    }

    static String unique(String text) {
        return text + System.nanoTime() % 1000000;
    }

    /** The peer sends a text (the app's NChatMsg body, fresh msgid and time); returns the msgid. */
    static String text(Peer p, String content) throws Exception {
        return send(p, "text", content, UUID.randomUUID().toString().toUpperCase());
    }

    static String send(Peer p, String msgType, String content, String msgid) throws Exception {
        p.send(ME, body(msgType, content, msgid));
        return msgid;
    }

    /** A message body as the peer's client writes it (the app's NChatMsg JSON). */
    static String body(String msgType, String content, String msgid) {
        JSONObject m = new JSONObject();
        m.put("msgType", msgType);
        m.put("msgid", msgid);
        m.put("createTime", String.valueOf(System.currentTimeMillis()));
        m.put("clientType", "PC");
        m.put("content", content);
        return m.toJSONString();
    }

    /** The next message the peer gets whose body contains the text. */
    static Message next(Peer p, String contains) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (Message m; (m = p.inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (m.getBody().contains(contains)) {
                return m;
            }
        }
        throw new AssertionError("no message with " + contains + " for " + p.jid);
    }

    /** The view with this id in the newest chat row that has one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T last(AppStart.Screens s, int id) {
        RecyclerView list = s.top().findViewById(R.id.chatlistview);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        throw new IllegalStateException("no chat row with " + id); // not yet, inside an until
    }

    /** The shown view holding exactly this text. */
    static TextView shown(AppStart.Screens s, String text) {
        TextView v = find(s.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + s.texts());
        }
        return v;
    }

    /** The first view of this class under v. */
    static View find(View v, Class<?> c) {
        if (c.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Ticks the shown checkbox of the chat row that shows this text (multi-select). */
    static void tick(AppStart.Screens s, String text) {
        if (RoomSteps.row(s, text) == null) { // above the rows shown
            ((RecyclerView) s.top().findViewById(R.id.chatlistview)).scrollToPosition(0);
            s.settle(300);
        }
        View box = RoomSteps.row(s, text).findViewById(R.id.checkbox);
        if (box.getVisibility() != View.VISIBLE) {
            throw new AssertionError("no checkbox by " + text);
        }
        box.performClick();
        s.settle(100);
    }

    /** The conversation list row (its tappable part) that shows this text. */
    static View row(AppStart.Screens s, String text) {
        View v = shown(s, text);
        while (v.getId() != R.id.jumpItem) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Whether the row shows the pinned mark. */
    static boolean pinned(View row) {
        return ((View) row.getParent()).findViewById(R.id.view1).getVisibility() == View.VISIBLE;
    }

    /** Long-presses the view; returns the labels of the menu that pops up, and closes it. */
    static List<String> menu(AppStart.Screens s, View v) {
        List<String> out = new ArrayList<>();
        PopupWindow menu = longPress(s, v);
        for (int i = 0; i < ((ViewGroup) menu.getContentView()).getChildCount(); i++) {
            out.add(((TextView) ((ViewGroup) menu.getContentView()).getChildAt(i)).getText().toString());
        }
        menu.dismiss();
        // a next tap or long-press within 2 s counts as a repeat
        s.settle(2100);
        return out;
    }

    /** Long-presses the view and picks the label in the menu that pops up. */
    static void menu(AppStart.Screens s, View v, String label) {
        ViewGroup menu = (ViewGroup) longPress(s, v).getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                s.settle(2100);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    private static PopupWindow longPress(AppStart.Screens s, View v) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        v.performLongClick();
        s.settle(300);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu == before || !menu.isShowing()) {
            throw new AssertionError("no menu");
        }
        return menu;
    }

    /** The count on the messages tab, 0 when hidden. */
    static int badge(AppStart.Screens s) {
        TextView v = s.top().findViewById(R.id.maintvcount);
        return v.getVisibility() == View.VISIBLE ? Integer.parseInt(v.getText().toString()) : 0;
    }

    /** A group of 陈静 and 赵磊 on the stand-in, made before she logs in; returns its JID. */
    static String room() throws Exception {
        dropRooms();
        return JSON.parseObject(Peer.post("/ec-server/muc-room/create", "userJid", ME, "userJids", PEER + ",", "name", "陈赵小组"))
                .getJSONObject("data").getString("jid");
    }

    /** Drops every group of 陈静 on the stand-in. */
    static void dropRooms() throws Exception {
        for (Object o : RoomSteps.rooms(ME)) {
            JSONObject r = (JSONObject) o;
            Peer.post("/ec-server/muc-room-user/removeUserNew", "roomJid", r.getString("jid"), "userJids", r.getString("userJids"), "userJid", ME);
        }
    }
}
