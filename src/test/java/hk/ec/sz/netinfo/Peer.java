package hk.ec.sz.netinfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other side in a test: a seed user logged in to the back end's stand-in over HTTP and to prosody with a
 * plain Smack client, plus plain HTTP calls to the stand-in (its /admin endpoints play the PC, the call bridges
 * or an administrator).
 */
public class Peer implements AutoCloseable {
    public static final String HTTP = "http://127.0.0.1:" + System.getProperty("ec.http.port", "8089");

    public final String jid;
    public final String token;
    public final XMPPTCPConnection xmpp;
    public final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    private Peer(String jid, String token, XMPPTCPConnection xmpp) {
        this.jid = jid;
        this.token = token;
        this.xmpp = xmpp;
    }

    /** Logs a seed user in as the app does (/ec-user/login gives the token that is the XMPP password). */
    public static Peer login(String mobile, String password) throws Exception {
        JSONObject reply = JSON.parseObject(post("/ec-server/ec-user/login", "loginId", mobile, "userPass", password,
                "clientType", "PC", "clientId", "", "phoneType", "test"));
        JSONObject data = reply.getJSONObject("data");
        String jid = data.getString("ecCode");
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(JidCreate.domainBareFrom("chat.example"))
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setResource("peer").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        Peer p = new Peer(jid, data.getString("token"), c);
        c.addSyncStanzaListener(s -> p.inbox.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        c.connect().login(jid.replace("@chat.example", ""), p.token);
        return p;
    }

    /** Sends a one-to-one chat message with this body (the app's NChatMsg JSON). */
    public void send(String to, String body) throws Exception {
        Message m = new Message(JidCreate.from(to), Message.Type.chat);
        m.setBody(body);
        xmpp.sendStanza(m);
    }

    /** The next message's body that contains the text, waiting up to ms. */
    public String next(String contains, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (Message m; (m = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (m.getBody().contains(contains)) {
                return m.getBody();
            }
        }
        throw new AssertionError("no message with " + contains + " for " + jid);
    }

    @Override
    public void close() {
        xmpp.disconnect();
    }

    /** A form POST to the stand-in; returns the reply's text. */
    public static String post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(HTTP + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toString("UTF-8");
        }
    }
}
