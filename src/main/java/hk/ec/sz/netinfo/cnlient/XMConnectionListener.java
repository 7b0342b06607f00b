/*
 * Receives lifecycle callbacks of the XMPP connection; XConnection attaches one instance each time
 * it builds a connection. Connecting starts a history fetch on a new thread, and the other
 * callbacks only log.
 */
package hk.ec.sz.netinfo.cnlient;

import hk.ec.sz.netinfo.help.Nlog;
import hk.jalvovia.history.HistoryMsgImp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 这是一个接口交互监听类
 * 该类用来处理交互中的状态
 * 该类是全局的监听
 *
 */

public class XMConnectionListener implements ConnectionListener {

    /**
     * 在线
     *
     * @return 在线
     */
    public Presence setOnline() {
        // Builds an available presence with a fixed status text; nothing is sent here.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        presence.setStatus("我是在线状态");
        return presence;
    }

    /**
     * 该方法在和服务建立起连接后调用。
     */
    @Override
    public void connected(XMPPConnection xmppConnection) {
        Nlog.show("XMPP:", "connected");
        // Runs the history request on its own thread, so the callback returns without waiting for
        // it.
        new Thread() {
            public void run() {
                HistoryMsgImp historyMsgImp = new HistoryMsgImp();
                historyMsgImp.getMsgHisUser(null);
            }

        }.start();
    }

    /**
     * 该方法在成功进行认证后调用。参数 resumed 为 true 表示以前的session被重用了。
     */
    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {
        Nlog.show("XMPP:", "authenticated" + b);
    }

    @Override
    public void connectionClosed() {
        Nlog.show("XMPP:", "连接关闭");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Nlog.show("XMPP:", "连接关闭异常" + e.getMessage());

    }

    private void startReconect() {
        // Delegates to the singleton's reConnect1, which ignores the call while another run is in
        // progress.
        XConnection.getInstance().reConnect1();

    }

}
