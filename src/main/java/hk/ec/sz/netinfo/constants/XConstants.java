/*
 * Collects shared string keys and integer codes as public static final fields, so every class that
 * sends or reads a message, extra or status code refers to one definition. It has no behaviour or
 * state. Since the keys are plain strings, a sender and a receiver match only when both use the
 * same constant exactly.
 */
package hk.ec.sz.netinfo.constants;

/**
 * 一些常量
 */
public class XConstants {
    public static final String  CHATMSG="msgfragment.conserver.chat";
    public static final String  MODIFYNAME="msgfragment.conserver.modifyname";
    public static final String ACTIONSERVER = "netinfo.conserver";
    public static final String CODE="code";
    public static final String USERINFO = "userinfo";
    public static final int GETFREIEND = 1;
    public static final int RECEIVER = 274;
    public static final int SEND = 273;
    /**
     * 在线
     */
    public static final int ONLINE = 0;
    public static final String CHATMSHOLD="msgfragment.conserver.hold";
    public static final String CHATMSROOM="msgfragment.conserver.room";
    public static final String NETMSG="netmsg";
    public static final String RXMSG="rxmsg";
}
