/*
 * Keeps one process-wide XMPP connection to the chat server and the routines around it.
 * getXmppConnection builds a TCP connection that requires TLS and has stream management,
 * fixed-delay automatic reconnection, a ping responder and logging listeners. login prepares local
 * tables and server data, then connects and authenticates with the name and token stored in shared
 * preferences, and then starts a background ping loop. The connection and the heartbeat flag live
 * on the singleton and are shared by these methods and the heartbeat thread. closeConnection stops
 * the loop, detaches listeners and discards both the connection and the singleton, so the next
 * getInstance starts from scratch.
 */
package hk.ec.sz.netinfo.cnlient;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import hk.chat.room.RoomQueryTool;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.video.VideoHelp;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.bean.InfoRoomUser;
import hk.ec.sz.netinfo.bean.RxMsg;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.beandb.DbMsgRoom;
import hk.ec.sz.netinfo.beandb.DbMsgUser;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.NToast;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.help.UtilsSharePrefenrce;
import hk.ec.sz.netinfo.sqlite.SQLiteUtils;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;
import hk.jalvovia.org.OrgMng;
import hk.jalvovia.usermanager.UserImp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * XMPP 连接管理
 * 不要直接获取连接使用，如需修改，集中再这里修改
 *
 */
public class XConnection {
    /**
     * Assigned in login and cleared in closeConnection; the other methods only read it.
     */
    private XMPPTCPConnection xmppConnection; //接口连接
    /**
     * Kept so closeConnection can remove exactly the listener instance that getConnection added.
     */
    private XMConnectionListener xmConnectionListener; //接口连接监听
    /**
     * Loop condition of the heartbeat thread; volatile so the false written by closeConnection on
     * another thread is seen by the loop, which then exits after its current 10-second sleep.
     */
    volatile boolean isSendIq = true;
    private static XConnection xConnection;

    /**
     * Lazily creates the single instance under the class lock with a second null check, so
     * concurrent first calls do not create two. After closeConnection sets it to null, the next
     * call returns a new instance with no connection and isSendIq true.
     */
    public static XConnection getInstance() {
        if (xConnection == null) {
            synchronized (XConnection.class) {
                if (xConnection == null) {
                    xConnection = new XConnection();
                }
            }
        }
        return xConnection;

    }

    private XConnection() {
    }

    /**
     * Builds a new, unconnected connection on each call and does not store it. On an unresolvable
     * host or an invalid domain string it prints the trace and returns null, which login reports
     * with a toast.
     */
    private XMPPTCPConnection getConnection() {
        String mHost = MulChatManagerConstants.OPENFIRE_IP;
        Nlog.show("XMPP:服务器地址" + mHost);
        int mPort = 5222;
        String mServiceName = "chat.example";//域名
        InetAddress inetaddress;
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        try {
            // Resolves the host before any builder setting is applied; a failure here jumps
            // straight to the UnknownHostException catch.
            inetaddress = InetAddress.getByName(mHost);
            builder.setXmppDomain(JidCreate.from(mServiceName).asDomainBareJid());
            builder.setHostAddress(inetaddress);
            builder.setPort(mPort);
            builder.setResource("android");
            builder.setConnectTimeout(5000);
            builder.setCompressionEnabled(false);
            builder.setSendPresence(true);
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required); //启用TLS加密，密码加密传输
            // These are static defaults read when a connection is constructed, so they must be set
            // before the new XMPPTCPConnection below to enable stream management and session
            // resumption on it.
            XMPPTCPConnection.setUseStreamManagementDefault(true);
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
            XMPPTCPConnection connection = new XMPPTCPConnection(builder.build());
            xmConnectionListener = new XMConnectionListener(); //添加连接监听
            connection.addConnectionListener(xmConnectionListener);
            // USER mode makes outgoing stanzas carry the logged-in user's JID as sender.
            connection.setFromMode(XMPPConnection.FromMode.USER);
            // Only logs the stanzas that pass the NStanzaListener filter given as the second
            // argument; it runs asynchronously and changes nothing.
            connection.addAsyncStanzaListener(new StanzaListener() {
                                                  @Override
                                                  public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                                                      Nlog.show("addStanzaInterceptor:" + packet.toString());
                                                  }
                                              }, new NStanzaListener()
            );
            // Returns false for every stanza, so this predicate never requests a stream-management
            // acknowledgement; it only logs.
            connection.addRequestAckPredicate(new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    Nlog.show("addRequestAckPredicate:----------");
                    return false;
                }
            });
            // Answers server pings of type get with a pong built from the incoming ping; async
            // mode runs the handler apart from the thread that reads the stream.
            connection.registerIQRequestHandler(new AbstractIqRequestHandler("ping", "urn:xmpp:ping", IQ.Type.get, IQRequestHandler.Mode.async) {
                @Override
                public IQ handleIQRequest(IQ iq) {
                    Nlog.show("服务器Iq-接受:" + iq.toString());
                    Ping ping = (Ping) iq;
                    return ping.getPong();
                }
            });

            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            chatManager.addOutgoingListener(new OutgoingChatMessageListener() {
                @Override
                public void newOutgoingMessage(EntityBareJid to, Message message, Chat chat) {
                    Nlog.show("newOutgoingMessage:" + message.toString());
                }
            });

            // Retries every 3 seconds after an unexpected disconnect; the listener only logs the
            // countdown and failures.
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            reconnectionManager.setFixedDelay(3);
            reconnectionManager.addReconnectionListener(new ReconnectionListener() {
                @Override
                public void reconnectingIn(int i) {
                    Nlog.show("----------reconnectingIn-------------" + i);
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    Nlog.show("----------reconnectionFailed-------------" + e.getMessage());
                }
            });
            // The default policy and the enabled-per-default flag are static and apply to managers
            // created later; this connection's manager is switched on explicitly by the call
            // between them.
            ReconnectionManager.setDefaultReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);// 固定间隔的重新连接方案
            reconnectionManager.enableAutomaticReconnection(); // 设置是否开启服务器断开重连
            ReconnectionManager.setEnabledPerDefault(true);//在连接断开时是否进行自动重新连接
            return connection;
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送Iq心跳
     */
    public void
    sendIQ() {
        // Each call starts a new thread, and login calls this after every successful login. While
        // isSendIq stays true, the thread pings the user's own bare JID when the connection is
        // connected and authenticated, then waits up to 3000 ms for the result; any failure is
        // printed and the loop goes on. The 10-second sleep runs even when the connection is down.
        Thread iqThread = new Thread() {
            public void run() {
                while (isSendIq) {
                    // Local copy, so the null check and the calls below use the same object even
                    // if closeConnection clears the field meanwhile.
                    XMPPTCPConnection connection = xmppConnection;
                    if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                        try {
                            EntityJid loginUser = JidCreate.entityBareFrom(USerUtils.getUserNameDomain());
                            Ping ping = new Ping(loginUser);
                            ping.setType(IQ.Type.get);
                            // Logs the pong built from the outgoing ping, not the server's reply.
                            Nlog.show("服务器Iq-发送:" + ping.getPong().toString());
                            connection.createStanzaCollectorAndSend(ping).nextResultOrThrow((long) 3000);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (XmppStringprepException e) {
                            e.printStackTrace();
                        }
                    }
                    SystemClock.sleep(10 * 1000);
                }
            }
        };
        iqThread.start();
    }

    /**
     * SSL信任证书
     *
     * @param aContext 应用上下文
     * @return the created SSL context
     */
    private SSLContext createSSLContext(Context aContext) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException, IOException, CertificateException {
        // Builds a TLS context whose trust managers come from the keystore below. Key managers are
        // null, so the context presents no client certificate. Every declared exception goes to
        // the caller.
        InputStream truststoreStream = null;

        // Load the truststore keystore (no stream given, so it starts empty)
        final KeyStore truststore = KeyStore.getInstance("BKS");
        truststore.load(truststoreStream, "KEYSTORE_PASSWORD".toCharArray());

        // Create a TrustManagerFactory using the truststore keystore
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(KeyManagerFactory
                .getDefaultAlgorithm());
        tmf.init(truststore);

        // Create an SSLContext that will validate certificates using our TrustManagerFactory
        final SSLContext sslCtx = SSLContext.getInstance("TLS");
        sslCtx.init(null, tmf.getTrustManagers(), new SecureRandom());
        return sslCtx;
    }

    public boolean isAuthenticated() {
        // True only when a connection exists and is both connected and authenticated; the field is
        // read once for the same reason as in the heartbeat loop.
        XMPPTCPConnection connection = xmppConnection;
        return connection != null && connection.isConnected() && connection.isAuthenticated();

    }

    /**
     * 获取Connect连接
     *
     * @return
     */
    public XMPPTCPConnection getXmppConnection() {
        // When the field is null this returns a newly built connection without keeping it. Only
        // login stores the result, so repeated calls before login each build another connection.
        XMPPTCPConnection connection = xmppConnection;
        return connection == null ? getConnection() : connection;
    }

    /**
     * 关闭连接
     */
    public void closeConnection() {
        // Disconnects only an open connection. It then stops the heartbeat and removes the ack
        // predicates, the ack listeners and the connection listener before dropping the reference.
        if (xmppConnection != null) {
            if (xmppConnection.isConnected()) {
                xmppConnection.disconnect();
            }
            isSendIq = false;
            xmppConnection.removeAllRequestAckPredicates();
            xmppConnection.removeAllStanzaAcknowledgedListeners();
            xmppConnection.removeAllStanzaIdAcknowledgedListeners();
            xmppConnection.removeConnectionListener(xmConnectionListener);
            xmppConnection = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh object; a caller still
        // holding this instance sees a null connection.
        xConnection = null;
        Nlog.show("全部退出成功");
    }

    /**
     * @param mContext 当前Activity
     *                 连接,登陆
     */
    public void login(Activity mContext) {
        // Local data loading runs first and its outcome is not checked. The connection is then
        // taken from the singleton if this instance has none, and a null result ends the call with
        // a toast.
        loadDb(mContext);
        if (xmppConnection == null)
            xmppConnection = XConnection.getInstance().getXmppConnection();
        if (xmppConnection == null) {
            NToast.show(3);
            return;
        }
        VideoHelp.SystemInTime = System.currentTimeMillis();
        // The stored name may end with the domain suffix, which is stripped and trimmed; for
        // example, user1 followed by that suffix and a space becomes user1.
        String username = SharedPreferencesUtil.getStringSharedPreferences(Qapp.application, "userinfo", "name").replace("@chat.example", "").trim();
        String pwd = SharedPreferencesUtil.getStringSharedPreferences(Qapp.application, "userinfo", "token");
        try {
            // Connect is skipped when the connection is already open. sendIQ runs only after login
            // returns without an exception; each of the four caught failure types prints the trace
            // and calls NToast.show(3).
            if (!xmppConnection.isConnected())
                xmppConnection.connect();
            xmppConnection.login(username, pwd);
            sendIQ();
        } catch (SmackException e) {
            e.printStackTrace();
            NToast.show(3);
        } catch (IOException e) {
            e.printStackTrace();
            NToast.show(3);
        } catch (XMPPException e) {
            e.printStackTrace();
            NToast.show(3);
        } catch (InterruptedException e) {
            e.printStackTrace();
            NToast.show(3);
        }
    }

    /**
     * 加载数据库
     */
    public void loadDb(Context context) {
        //写入是否第一次启动标识
        if (UtilsSharePrefenrce.isFirstStart(context)) {
            // The flag is written false on the first call, so later calls skip this branch.
            UtilsSharePrefenrce.writeFirstStart(context, false);
        }

        // When the USer table does not exist, the full user list is fetched; otherwise only
        // getOrgVcode(false) runs. loadRoom follows in both cases.
        if (!SQLiteUtils.hasTable(USer.class)) {
            UserImp userImp = new UserImp();
            userImp.getAllUser(1);
        } else {
            OrgMng orgMng = new OrgMng();
            orgMng.getOrgVcode(false);
        }
        loadRoom();
    }

    /**
     * 加载所有群
     */
    private void loadRoom() {
        // Creates the message, user and room-member tables, so they exist before getAllRoom runs.
        createMainTable();
        SQLiteUtils.createTable(USer.class, "name");
        SQLiteUtils.createTable(InfoRoomUser.class);
        new RoomQueryTool().getAllRoom();
    }

    /**
     * 创建数据表
     */
    public void createMainTable() {
        SQLiteUtils.createTable(RxMsg.class);
        SQLiteUtils.createTable(DbMsgUser.class, "msgid");
        SQLiteUtils.createTable(DbMsgRoom.class, "msgid");
    }

    /**
     * 自动重连
     */
    boolean isRunConnect = false;

    /**
     * Returns at once while a run is marked in progress. The flag is reset after the catches, so a
     * run that ends in one of the caught exceptions does not block the next call. xmppConnection
     * must be set, because it is dereferenced without a null check.
     */
    public void reConnect1() {
        Nlog.show("reConnect:正在进行重连");
        if (isRunConnect) {
            return;
        }
        try {
            isRunConnect = true;
            Nlog.show("reConnect:连接状态" + xmppConnection.isConnected());
            Nlog.show("reConnect:授权状态" + xmppConnection.isAuthenticated());
            if (!xmppConnection.isConnected())
                xmppConnection.connect();
            if (!xmppConnection.isAuthenticated()) {
                // When getUser returns null, the stored name (with the domain suffix stripped) and
                // the token are passed explicitly, as in login; otherwise the no-argument login is
                // used.
                if (xmppConnection.getUser() == null) {
                    String username = SharedPreferencesUtil.getStringSharedPreferences(Qapp.application, "userinfo", "name").replace("@chat.example", "").trim();
                    String pwd = SharedPreferencesUtil.getStringSharedPreferences(Qapp.application, "userinfo", "token");
                    xmppConnection.login(username, pwd);
                } else
                    xmppConnection.login();
            }
            Nlog.show("reConnect1:连接状态" + xmppConnection.isConnected());
            Nlog.show("reConnect1:授权状态" + xmppConnection.isAuthenticated());
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isRunConnect = false;
    }

    public void isStatus() {
        // Logs the connected, authenticated, secure, stream-management-available and enabled
        // states on one line, or a null marker when there is no connection.
        if (xmppConnection == null) {
            Nlog.show("Xconnect-isStatus:null");
            return;
        }
        Nlog.show("Xconnect-isStatus:" + xmppConnection.isConnected() + "--isAuthenticated:" + xmppConnection.isAuthenticated()
                + "--isSecureConnection:" + xmppConnection.isSecureConnection() + "--isSmAvailable:" + xmppConnection.isSmAvailable() + "--isSmEnabled:" + xmppConnection.isSmEnabled());
    }
}
