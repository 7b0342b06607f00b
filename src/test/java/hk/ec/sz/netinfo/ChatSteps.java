package hk.ec.sz.netinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the chat settings, search, notice and share tests share: 孙敏 is the app's user, 周强 the peer (a plain
 * XMPP client), and their group on the stand-in.
 */
class ChatSteps {
    static final String ME = "sunmin@chat.example", PEER = "zhouqiang@chat.example", GROUP = "孙周小组";

    /** Logs in and waits for the first start's loading (users and organisations stored: its dialog closed). */
    static AppStart.Screens login() {
        return AppStart.Screens.loginAs("13800000007", "123456").sessionLoaded();
    }

    static Peer peer() throws Exception {
        return Peer.login("13800000008", "123456");
    }

    /** The peer sends count text messages "prefix0".."prefix(count-1)", a second apart; returns their msgids. */
    static List<String> texts(Peer p, String prefix, int count) throws Exception {
        List<String> ids = new ArrayList<>();
        long t = System.currentTimeMillis() - count * 1000L;
        for (int i = 0; i < count; i++) {
            JSONObject m = new JSONObject();
            m.put("msgType", "text");
            m.put("content", prefix + i);
            m.put("msgid", "S" + System.nanoTime());
            m.put("createTime", String.valueOf(t + i * 1000L));
            m.put("clientType", "PC");
            p.send(ME, m.toJSONString());
            ids.add(m.getString("msgid"));
        }
        return ids;
    }

    /** The group of 周强 and 孙敏 on the stand-in, made once; returns its JID. */
    static String group() throws Exception {
        for (Object o : RoomSteps.rooms(ME)) {
            if (GROUP.equals(((JSONObject) o).getString("name"))) {
                return ((JSONObject) o).getString("jid");
            }
        }
        return JSON.parseObject(Peer.post("/ec-server/muc-room/create", "userJid", PEER, "userJids", ME, "name", GROUP))
                .getJSONObject("data").getString("jid");
    }

    /** Waits until the screen shows the text. */
    static AppStart.Screens show(AppStart.Screens s, String text) {
        return s.until(() -> s.texts().contains(text), 20000);
    }
}
