package hk.ec.sz.netinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hk.ec.sz.netinfo.bean.USer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the group tests share: 冯雪 is the app's user, 何军, 许丽 and 高峰 are plain XMPP clients; rooms are
 * read and dropped on the stand-in.
 */
class RoomSteps {
    static final String ME = "fengxue@chat.example", HE = "hejun@chat.example", XU = "xuli@chat.example",
            GAO = "gaofeng@chat.example";

    /** Empties every room of the four users on the stand-in (an empty room is dropped). */
    static void dropRooms() throws Exception {
        dropRooms(ME, HE, XU, GAO);
    }

    /** Empties every room of these users on the stand-in. */
    static void dropRooms(String... users) throws Exception {
        for (String u : users) {
            for (Object o : rooms(u)) {
                JSONObject r = (JSONObject) o;
                Peer.post("/ec-server/muc-room-user/removeUserNew", "roomJid", r.getString("jid"),
                        "userJids", r.getString("userJids"), "userJid", r.getString("creator"));
            }
        }
    }

    static JSONArray rooms(String user) throws Exception {
        return JSON.parseObject(Peer.post("/ec-server/muc-room/getRoomsOrUserByuser", "userJid", user)).getJSONArray("data");
    }

    static JSONObject room(String jid) throws Exception {
        return JSON.parseObject(Peer.post("/ec-server/muc-room/getRoomOrUserByRoomJid", "roomJid", jid)).getJSONObject("data");
    }

    /** A room made on the stand-in by creator with the members (as another client of the creator would). */
    static String create(String creator, String... members) throws Exception {
        return JSON.parseObject(Peer.post("/ec-server/muc-room/create", "userJid", creator,
                "userJids", String.join(",", members) + ",")).getJSONObject("data").getString("jid");
    }

    /** The next server notice of this code about this room that the peer gets. */
    static String notice(Peer p, String code, String room) throws Exception {
        for (String m = p.next(room, 15000); ; m = p.next(room, 15000)) {
            if (m.contains("\"msgType\":\"" + code + "\"")) {
                return m;
            }
        }
    }

    /** The peer enters the room's MUC under its localpart, as the app does. */
    static MultiUserChat join(Peer p, String room) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(p.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room));
        muc.join(Resourcepart.from(p.jid.substring(0, p.jid.indexOf('@'))));
        return muc;
    }

    /** Whether the room's occupants include this user's nick. */
    static boolean inRoom(MultiUserChat muc, String user) {
        return muc.getOccupants().toString().contains("/" + user.substring(0, user.indexOf('@')));
    }

    /** Waits until the screen shows the text. */
    static AppStart.Screens show(AppStart.Screens s, String text) {
        return s.until(() -> s.texts().contains(text), 20000);
    }

    /** Waits until the screen shows a text that starts with prefix; returns it. */
    static String shown(AppStart.Screens s, String prefix) {
        String[] t = new String[1];
        s.until(() -> s.texts().stream().filter(x -> x.startsWith(prefix)).peek(x -> t[0] = x).count() > 0, 20000);
        return t[0];
    }

    /** The texts under a view, in view order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static List<String> sorted(List<String> l) {
        Collections.sort(l);
        return l;
    }

    /** Taps the picture of the member grid's tile for this user name ("[add]", "[del]" or a member). */
    static void tile(AppStart.Screens s, String name) {
        s.until(() -> {
            GridView grid = s.top().findViewById(R.id.gridview);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((USer) grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i)).getUserName().equals(name)) {
                    grid.getChildAt(i).findViewById(R.id.img).performClick();
                    return true;
                }
            }
            return false;
        }, 20000);
        s.settle(300);
    }

    /** A room message from a peer, as the app's NChatMsg JSON (sent from the PC client); returns its msgid. */
    static String say(MultiUserChat muc, String type, Object content) throws Exception {
        JSONObject m = new JSONObject();
        m.put("msgType", type);
        m.put("content", content);
        m.put("msgid", "R" + System.nanoTime());
        m.put("createTime", String.valueOf(System.currentTimeMillis()));
        m.put("clientType", "PC");
        muc.sendMessage(m.toJSONString());
        return m.getString("msgid");
    }

    /** The list row (the RecyclerView's child) that shows the text. */
    static View row(AppStart.Screens s, String text) {
        View v = find(s.top().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Long-presses the message showing text and picks the menu item (a press within 2 s of a tap is dropped). */
    static void menu(AppStart.Screens s, String text, String item) {
        s.settle(2100);
        find(s.top().getWindow().getDecorView(), text).performLongClick();
        s.settle(300);
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
        s.settle(300);
    }
}
